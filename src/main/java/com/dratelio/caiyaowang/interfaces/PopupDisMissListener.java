/*
 * One-method callback whose implementer runs code after a popup is dismissed.
 */
package com.dratelio.caiyaowang.interfaces;

public interface PopupDisMissListener {
    /**
     * popupWindow 消失事件
     */
    void onDisMissListener();
}
