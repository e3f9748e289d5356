/*
 * Mutable holder for one record keyed by spellid. It carries goods_id, mid, two long times, two
 * team counts, and the photo and nickname Strings. Accessors read and write the fields directly,
 * so nothing here keeps the fields in agreement.
 */
package com.dratelio.caiyaowang.model;

public class Spell {

    private int spellid;
    private int goods_id;
    private int mid;
    private long c_time;
    /**
     * c_time and e_time are separate longs that read 0 when unset, and no check keeps them in
     * order.
     */
    private long e_time;
    /**
     * team_num and team_num_yes are independent ints, and nothing keeps team_num_yes at or below
     * team_num. A caller computing a remainder such as 5 - 3 = 2 must guard against a negative
     * result.
     */
    private int team_num;
    private int team_num_yes;

    //自己发起的拼团人的头像，用户名
    private String photo;
    private String nickname;

    public int getSpellid() {
        return spellid;
    }

    public void setSpellid(int spellid) {
        this.spellid = spellid;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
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

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
