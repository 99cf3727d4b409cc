/*
 * Replacement for SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview is not
 * served): fills the menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
