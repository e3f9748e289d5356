/*
 * One entry with its own id, a sid, a name and an int status; all four are plain mutable fields,
 * unchecked, and the ints read 0 until set.
 */
package com.dratelio.caiyaowang.model;

/**
 * 物流
 */
public class Logisticslist {
    private int id;
    private int sid;
    private String name;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
