/*
 * Holds an int background resource id and two arrays of tab titles. The arrays are stored and
 * returned by reference, so changes a caller makes to one show in the holder.
 */
package com.caldanor.dangzheng.media;

/**
 * Resources of the two-tab picture and forum columns: tab background and tab titles.
 */
public class MediaResource {
    private int pictureBottomBg;
    private String[] paiKeBoKeFragmetTitles;
    private String[] sheQingMinYiFragmentTitles;

    public int getPictureBottomBg() {
        return pictureBottomBg;
    }

    public void setPictureBottomBg(int pictureBottomBg) {
        this.pictureBottomBg = pictureBottomBg;
    }

    public String[] getPaiKeBoKeFragmetTitles() {
        return paiKeBoKeFragmetTitles;
    }

    public void setPaiKeBoKeFragmetTitles(String[] paiKeBoKeFragmetTitles) {
        this.paiKeBoKeFragmetTitles = paiKeBoKeFragmetTitles;
    }

    public String[] getSheQingMinYiFragmentTitles() {
        return sheQingMinYiFragmentTitles;
    }

    public void setSheQingMinYiFragmentTitles(String[] sheQingMinYiFragmentTitles) {
        this.sheQingMinYiFragmentTitles = sheQingMinYiFragmentTitles;
    }
}
