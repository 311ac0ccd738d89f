/*
 * Concrete text parser that adds no members to its abstract parent.
 */
package text.parse;

public class TimedTextParser extends AbstractTextParser {

}
