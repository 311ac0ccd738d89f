/*
 * Abstract BaseParser subtype with no members, extended by the five text parsers.
 */
package text.parse;

public abstract class AbstractTextParser extends BaseParser {

}
