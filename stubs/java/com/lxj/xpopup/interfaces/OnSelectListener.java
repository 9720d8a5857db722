// Stand-in for XPopup (com.github.li-xiaojun:XPopup), interface
// com.lxj.xpopup.interfaces.OnSelectListener: an entry of a list popup was picked.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
