package app.list;

/**
 * An entry of an ItemListContainer's list.
 */
public interface ListItem {
}
