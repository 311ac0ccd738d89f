/*
 * Concrete text parser that inherits everything from AbstractTextParser.
 */
package text.parse;

public class NewlineTextParser extends AbstractTextParser {

}
