// Stand-in for XPopup (com.github.li-xiaojun:XPopup), interface
// com.lxj.xpopup.interfaces.OnCancelListener: the cancel button of a confirm popup was tapped.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
