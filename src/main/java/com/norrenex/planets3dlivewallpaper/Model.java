package com.norrenex.planets3dlivewallpaper;

/**
 * One row of a launcher menu: the text that the row shows.
 */
public class Model {
    private final String name;

    public Model(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
