/*
 * Carries a single checked flag, false until setChecked(true) is called.
 */
package com.dratelio.caiyaowang.model;

/**
 * 全选状态的事件
 */
public class MessageEvent {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
