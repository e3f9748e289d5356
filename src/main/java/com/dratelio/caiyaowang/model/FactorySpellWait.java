/*
 * Carries one team-purchase record for a factory product as a mutable bean: string ids, product
 * display data, two prices, a target and a joined count, a status code, two timestamps and one
 * user's nickname and photo. Each setter stores its value unchecked, so no field constrains
 * another.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家拼团
 */
public class FactorySpellWait {
    /**
     * cid, gid and mid are Strings, so compare them with equals; an unset one stays null.
     */
    private String cid;
    private String gid;
    private String mid;
    private String good_name;
    private String good_photo;
    /**
     * price and team_price are text; any sum or comparison must parse them first, and
     * Double.parseDouble throws on null or non-numeric text.
     */
    private String price;
    private String team_price;
    /**
     * team_num and team_num_yes are unrelated ints here: nothing stops team_num_yes exceeding
     * team_num, and an unset one reads 0.
     */
    private int team_num;
    private int team_num_yes;
    private int status;
    /**
     * c_time and e_time are longs in whatever unit their source uses; unset, both read 0.
     */
    private long c_time;
    private long e_time;
    private String user_nickname;
    private String user_photo;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getGood_photo() {
        return good_photo;
    }

    public void setGood_photo(String good_photo) {
        this.good_photo = good_photo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTeam_price() {
        return team_price;
    }

    public void setTeam_price(String team_price) {
        this.team_price = team_price;
    }

    public int getTeam_num() {
        return team_num;
    }

    public void setTeam_num(int team_num) {
        this.team_num = team_num;
    }

    public int getTeam_num_yes() {
        return team_num_yes;
    }

    public void setTeam_num_yes(int team_num_yes) {
        this.team_num_yes = team_num_yes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getC_time() {
        return c_time;
    }

    public void setC_time(long c_time) {
        this.c_time = c_time;
    }

    public long getE_time() {
        return e_time;
    }

    public void setE_time(long e_time) {
        this.e_time = e_time;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }
}
