package com.jaltalin.linkus.im.business.ait;

/** The input whose text the mention manager edits. */
public interface AitTextChangeListener {
    /** Insert content at start. */
    void onTextAdd(String content, int start, int length);

    /** Delete length characters at start. */
    void onTextDelete(int start, int length);
}
