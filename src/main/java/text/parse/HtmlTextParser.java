/*
 * Keeps one shared regex for tags, newline characters and &nbsp; entities, plus a buffer for each
 * instance.
 */
package text.parse;

import java.util.regex.Pattern;

public class HtmlTextParser extends AbstractTextParser {
    private static final Pattern htmlPattern = Pattern.compile("(<.*?>)|([\\n])|(&nbsp;)");
    private StringBuilder buffer = new StringBuilder();

}
