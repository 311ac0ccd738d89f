/*
 * Abstract BaseParser subtype with no members; AssLineParser and LrcLineParser extend it.
 */
package text.parse;

public abstract class AbstractLineParser extends BaseParser {

}
