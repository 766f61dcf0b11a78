// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library
// (not served by any registry): fills the swipe menu of each row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
