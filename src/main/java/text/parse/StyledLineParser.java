/*
 * Concrete style parser with no members beyond AbstractStyleParser.
 */
package text.parse;

public class StyledLineParser extends AbstractStyleParser {
}
