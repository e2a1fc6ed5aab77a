package com.galmevo.linkage.menu;

/**
 * A child row of the linkage side menu: one family in the family list.
 */
public class MenuItemChild {
    public String title;
    public boolean isSelected;
    /** 家庭id */
    public int id;

    public MenuItemChild(String title, boolean isSelected, int id) {
        this.title = title;
        this.isSelected = isSelected;
        this.id = id;
    }
}
