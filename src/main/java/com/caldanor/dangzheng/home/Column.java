/*
 * Holds one child column as read from menu data and maps it to the fragment that displays it. The
 * fields are plain values; only type takes part in choosing the fragment.
 */
package com.caldanor.dangzheng.home;

import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.tab.ColumnFragmentFactory;

/**
 * A child column of a home menu item; its type picks the fragment that shows it.
 */
public class Column {
    private String id;
    private String parentId;
    private String title;
    private String type;
    private String url;
    private String earthMark;

    /**
     * The choice rests on type alone, and no other field is passed to the factory. The factory is
     * asked again on every call.
     */
    public ColumnFragment getColumnFragment() {
        return ColumnFragmentFactory.getInstance().createColumnFragment(type);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEarthMark() {
        return earthMark;
    }

    public void setEarthMark(String earthMark) {
        this.earthMark = earthMark;
    }
}
