package listener;

/**
 * Told the position of the entry picked in a popup menu (group, audio route, menu, message type,
 * call type).
 */
public interface ItemSelectListener {
    void onItemSelected(int position);
}
