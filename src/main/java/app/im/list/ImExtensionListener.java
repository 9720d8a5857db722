/*
 * Callbacks for selecting or clicking an extension entry, which is passed as an untyped Object.
 */
package app.im.list;

public interface  ImExtensionListener {

    public void onImExtensionsSelect(Object obj);

    public void onImExtensionsClick(Object obj);

}
