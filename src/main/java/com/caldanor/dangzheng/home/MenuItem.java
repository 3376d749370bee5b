/*
 * Plain holder of a home menu entry: id, title, type, a remote image URL or a local icon id, and
 * its child columns.
 */
package com.caldanor.dangzheng.home;

import java.util.List;

/**
 * A home menu entry and its child columns; imageResId is the icon an app gives it.
 */
public class MenuItem {
    private String id;
    private String title;
    private String type;
    private String imageUrl;
    /**
     * An int, so it stays 0 until an icon is set.
     */
    private int imageResId;
    /**
     * Held by reference and null until set; Column objects are not copied.
     */
    private List<Column> columns;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }
}
