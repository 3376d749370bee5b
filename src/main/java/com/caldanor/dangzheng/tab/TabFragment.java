package com.caldanor.dangzheng.tab;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A page of a tab screen: its title names the tab, and onShow runs when the tab is first shown.
 */
public class TabFragment extends SherlockFragment {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void onShow() {
    }
}
