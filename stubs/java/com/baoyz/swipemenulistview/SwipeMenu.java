/*
 * Replacement for SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview is not served): the
 * items a row shows when it is swiped.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, there is no Context constructor and getMenuItems is package-private.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
