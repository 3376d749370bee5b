package com.caldanor.dangzheng.view;

import android.graphics.Bitmap;

/**
 * Told when a NetImageView has shown its picture, or could not get it.
 */
public interface NetImageFinishLoad {
    void onSuccess(Bitmap bitmap);

    void onFailure();
}
