/*
 * Holds one category or collection row as three strings, all set by the constructor and never
 * changed afterwards; only the id and name can be read back.
 */
package com.velvalix.wallpapers.android.pojo;

/**
 * One row of the category or collection list.
 */
public class CategoryList {

    private String id;
    private String name;
    private String total_wallpapers;

    public CategoryList(String id, String name, String total_wallpapers) {
        this.id = id;
        this.name = name;
        this.total_wallpapers = total_wallpapers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
