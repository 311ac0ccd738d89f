/*
 * Concrete text parser that adds no members to AbstractTextParser.
 */
package text.parse;

public class EscapedTextParser extends AbstractTextParser {

}
