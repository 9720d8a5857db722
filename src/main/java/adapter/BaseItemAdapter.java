package adapter;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * Base of the list row providers that draw AlphaListItem rows (contacts, extensions, codecs,
 * destinations): each gives its layout, view type and binding; the list's context is the
 * inherited context field.
 */
public abstract class BaseItemAdapter<T> extends BaseItemProvider<T> {
}
