/*
 * Mutable bean for one manufacturer, holding id, name, logo and two boolean flags, all set through
 * plain setters.
 */
package com.dratelio.caiyaowang.model;

/**
 * 厂家（商家）
 */
public class DrugFactory {
    private int id;
    private String name;
    private String logo;
    /**
     * checked and show both default to false. Nothing here ties them together, so setting one
     * leaves the other unchanged.
     */
    private boolean checked;
    private boolean show;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
