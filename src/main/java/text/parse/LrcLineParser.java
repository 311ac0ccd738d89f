/*
 * Concrete line parser with no members beyond AbstractLineParser.
 */
package text.parse;

public class LrcLineParser extends AbstractLineParser {

}
