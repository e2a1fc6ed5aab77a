/*
 * Data of one group row in the linkage side menu: which entry it is, its icon, title and whether
 * an arrow shows. LinkageTabActivity chooses the click action by type.
 */
package com.galmevo.linkage.menu;

/**
 * One group row of the linkage side menu.
 */
public class MenuItem {
    public enum Type {
        SMART_HOME_LIST,
        HOME_MANAGE,
        LINKAGE_USER,
        MODIFY_PWD,
        LINKAGE_SWITCH_USER,
        SETTING,
        EXIT
    }

    public Type type;
    public int iconResId;
    public String title;
    public boolean showArrow;

    public MenuItem(Type type, int iconResId, String title, boolean showArrow) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
        this.showArrow = showArrow;
    }
}
