package com.jaltalin.linkus.im.business.contact.core.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jaltalin.linkus.im.business.contact.core.model.ContactDataAdapter;

/** The view of one row of a contact list: made once by inflate, filled by refresh. */
public abstract class AbsContactViewHolder<T> {
    protected Context context;
    private View view;

    public abstract View inflate(LayoutInflater inflater);

    public abstract void refresh(ContactDataAdapter adapter, int position, T item);

    /** Inflates the row; the holder is kept as the view's tag. */
    public final View create(Context context) {
        this.context = context;
        view = inflate(LayoutInflater.from(context));
        view.setTag(this);
        return view;
    }

    public View getView() {
        return view;
    }
}
