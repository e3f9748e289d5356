package com.dratelio.caiyaowang.model;

/**
 * One row of the search history: its row id and the query typed.
 */
public class SQLSearchHistory {

    private String id;
    private String search;

    public void setId(String id) {
        this.id = id;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
