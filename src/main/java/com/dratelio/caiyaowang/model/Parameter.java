/*
 * Pairs a String key with any Object value by passing both straight to the Entry constructor.
 */
package com.dratelio.caiyaowang.model;

/**
 * 功能说明：http参数类
 */
public class Parameter extends Entry<String, Object> {

    private static final long serialVersionUID = 1L;

    public Parameter(String key, Object value) {
        super(key, value);
    }
}
