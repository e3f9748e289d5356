/*
 * One customer entry: an int mid with a nickname and photo. Accessors are unchecked, so mid reads
 * 0 and both strings null until set.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家的客户
 */
public class MsgFactoryClientBean {
    private int mid;
    private String nickname;
    private String photo;

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
