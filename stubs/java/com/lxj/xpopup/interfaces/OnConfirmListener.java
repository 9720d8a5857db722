// Stand-in for XPopup (com.github.li-xiaojun:XPopup), interface
// com.lxj.xpopup.interfaces.OnConfirmListener: the confirm button of a confirm popup was tapped.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
