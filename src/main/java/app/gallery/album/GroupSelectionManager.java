package app.gallery.album;

/**
 * Album selection of the search results and album lists; the same selection of GroupEntity
 * as SelectionManager2, under the name those adapters use.
 */
public class GroupSelectionManager extends SelectionManager2 {
}
