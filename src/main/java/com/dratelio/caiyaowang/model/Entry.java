/*
 * Generic pair with public fields, so key and value can be reassigned directly despite the
 * getters.
 */
package com.dratelio.caiyaowang.model;

import java.io.Serializable;

/**
 * 键值对，Parameter的父类
 */
public class Entry<K, V> implements Serializable {

    /**
     * A fixed serialVersionUID keeps stored forms readable while the fields stay the same; a K or
     * V that is not Serializable still fails when written.
     */
    private static final long serialVersionUID = 1L;

    public K key;
    public V value;

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
