/*
 * Read-only reply holder with getters only, so code stays 0 and msg stays null unless filled by
 * reflection.
 */
package com.dratelio.caiyaowang.model;

/**
 * 服务器应答：code 与 msg（新建地址等接口）
 */
public class BuildSuccess {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
