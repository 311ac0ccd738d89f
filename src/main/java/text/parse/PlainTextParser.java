/*
 * Concrete text parser that declares nothing beyond AbstractTextParser.
 */
package text.parse;

public class PlainTextParser extends AbstractTextParser {

}
