package com.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry): a frame holding the content
 * and a menu that slides in over it from the side the mode names, leaving the behind offset of
 * the content in view. Only what the app calls. As with the library, in RIGHT mode the behind
 * view is the right-hand menu; the secondary menu and its shadow belong to a two-sided mode the
 * app does not use. Touch never opens the menu; a touch on the content left in view closes it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout content;
    private View menu;
    private View secondaryMenu;
    private int mode = RIGHT;
    private int behindOffset;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        content.removeAllViews();
        content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(View.GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutMenu();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        layoutMenu();
    }

    public void setTouchModeAbove(int mode) {
        // Touch never opens this stand-in's menu, which is what TOUCHMODE_NONE asks for.
    }

    public void setSecondaryMenu(int resId) {
        // The inflated view is never added to the frame, so it never shows, unlike the library,
        // which adds it to its behind view.
        secondaryMenu = LayoutInflater.from(getContext()).inflate(resId, null);
    }

    public void setSecondaryShadowDrawable(int resId) {
        if (secondaryMenu != null) {
            secondaryMenu.setBackgroundResource(resId);
        }
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    private void layoutMenu() {
        if (menu == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) menu.getLayoutParams();
        lp.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menu.setLayoutParams(lp);
    }

    /**
     * Opens at once with no slide animation, unlike the library, which scrolls the menu into view.
     */
    public void showSecondaryMenu() {
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
        content.setAlpha(1 - fadeDegree);
    }

    public void showContent() {
        menu.setVisibility(View.GONE);
        content.setAlpha(1);
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getX() < menu.getLeft() || ev.getX() > menu.getRight())) {
            // Closes at once, where the library slides the menu back out of view.
            showContent();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
