/*
 * Holds one side-menu row, set once in the constructor: the view code passed back on click, the
 * title text and the icon drawable.
 */
package cn.com.valneren.tlab.ui.main;

import android.graphics.drawable.Drawable;

/**
 * 侧边菜单的一行：画面代码（MainActivity.VIEW_*）、标题和图标。
 */
public class DrawerListItem {
    private int mViewType;
    private String mTitle;
    private Drawable mIcon;

    public DrawerListItem(int viewType, String title, Drawable icon) {
        mViewType = viewType;
        mTitle = title;
        mIcon = icon;
    }

    public int getViewType() {
        return mViewType;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
