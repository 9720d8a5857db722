/*
 * Single-method callback interface whose onClose takes no arguments and returns nothing.
 */
package app.im.list;

public interface CloseListener {

    void onClose();
}
