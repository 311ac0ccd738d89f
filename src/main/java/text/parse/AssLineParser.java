/*
 * Concrete line parser that adds nothing to AbstractLineParser.
 */
package text.parse;

public class AssLineParser extends AbstractLineParser {

}
