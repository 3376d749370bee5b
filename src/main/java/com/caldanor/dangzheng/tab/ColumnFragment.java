package com.caldanor.dangzheng.tab;

import com.caldanor.dangzheng.home.Column;

/**
 * A tab that shows one column.
 */
public class ColumnFragment extends TabFragment {
    protected Column column;

    public void setColumn(Column column) {
        this.column = column;
    }
}
