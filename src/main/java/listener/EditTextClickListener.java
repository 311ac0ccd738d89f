package listener;

/**
 * Told when the search field's text is tapped.
 */
public interface EditTextClickListener {
}
