/*
 * Mutable holder for one announcement title, which stays null until set.
 */
package com.dratelio.caiyaowang.model;

/**
 * 公告
 */
public class Announcement {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
