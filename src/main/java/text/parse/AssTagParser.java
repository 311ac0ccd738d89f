/*
 * Holds two precompiled regexes: shortest spans opened by < or { and closed by > or }, and literal
 * \N sequences.
 */
package text.parse;

import java.util.regex.Pattern;

public class AssTagParser extends BaseParser {
    private final Pattern tagPattern = Pattern.compile("[\\<\\{].*?[\\>\\}]");
    private final Pattern escapePattern = Pattern.compile("(\\\\N)");
}
