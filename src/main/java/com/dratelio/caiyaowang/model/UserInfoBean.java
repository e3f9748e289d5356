/*
 * Holds an int code and the user's data, with username, nickname, photo, birthday and identity_id
 * set only by reflection.
 */
package com.dratelio.caiyaowang.model;

/**
 * 用户信息
 */
public class UserInfoBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String nickname;
        private String photo;
        /**
         * birthday is a String, not a date type, so age or formatting work must parse it first.
         */
        private String birthday;
        /**
         * identity_id reads 0 when absent.
         */
        private int identity_id;

        public String getUsername() {
            return username;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getIdentity_id() {
            return identity_id;
        }
    }
}
