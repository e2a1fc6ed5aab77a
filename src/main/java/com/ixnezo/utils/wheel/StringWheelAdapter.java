/*
 * Wheel adapter over a caller-supplied list of strings, shown in list order. A null list reads as
 * empty for the item count, getItem and the maximum length.
 */
package com.ixnezo.utils.wheel;

import java.util.List;

public class StringWheelAdapter implements WheelAdapter {

    int type;
    List<String> items;
    public StringWheelAdapter(List<String> items, int type)
    {
        super();
        this.items = items;
        this.type = type;
    }
    @Override
    public int getItemsCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }
    public int getItemIndex(String item) {
        // Returns -1 when the item is absent. Unlike the other methods, this one needs a non-null
        // list.
        return items.indexOf(item);
    }
    @Override
    public String getItem(int index) {
        if (items != null)
            return items.get(index);
        else
            return null;
    }

    @Override
    public int getMaximumLength() {
        int max = 0;
        if (items == null)
            return 0;
        // Length is counted in chars, and every element must be non-null.
        for (String item : items)
        {
            if (item.length() > max)
            {
                max = item.length();
            }

        }

        return max;
    }

    @Override
    public int getType() {
        return type;
    }
}
