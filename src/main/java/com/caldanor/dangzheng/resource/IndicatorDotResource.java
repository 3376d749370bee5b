package com.caldanor.dangzheng.resource;

/**
 * Drawables of the selected and unselected carousel dots.
 */
public class IndicatorDotResource {
    private int selectedIndicatorDotResourceId;
    private int unSelectedIndicatorDotResourceId;

    public int getSelectedIndicatorDotResourceId() {
        return selectedIndicatorDotResourceId;
    }

    public void setSelectedIndicatorDotResourceId(int selectedIndicatorDotResourceId) {
        this.selectedIndicatorDotResourceId = selectedIndicatorDotResourceId;
    }

    public int getUnSelectedIndicatorDotResourceId() {
        return unSelectedIndicatorDotResourceId;
    }

    public void setUnSelectedIndicatorDotResourceId(int unSelectedIndicatorDotResourceId) {
        this.unSelectedIndicatorDotResourceId = unSelectedIndicatorDotResourceId;
    }
}
