package text.parse;

/**
 * Common base type of the text parsers in this package.
 */
public abstract class BaseParser {
}
