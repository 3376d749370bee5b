package com.caldanor.dangzheng.tab;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.dangzheng.home.Column;

/**
 * A tab that shows one column: its title, unless a subclass gives the column a view of its own.
 */
public class ColumnFragment extends TabFragment {
    protected Column column;

    public void setColumn(Column column) {
        this.column = column;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(column.getTitle());
        return textView;
    }
}
