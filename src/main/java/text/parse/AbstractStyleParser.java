/*
 * Abstract BaseParser subtype with no members; StyledLineParser is its only shown subclass.
 */
package text.parse;

public abstract class AbstractStyleParser extends BaseParser {

}
