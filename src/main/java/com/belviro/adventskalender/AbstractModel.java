/*
 * Holds a title fixed at construction and exposes it read-only.
 */
package com.belviro.adventskalender;

public class AbstractModel {

    private String title;

    public AbstractModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
