// Stand-in for the online music SDK: the banner entries.
package com.baidu.music.model;

public class FocusList extends ItemList<FocusItem> {

    public void addItem(FocusItem item) {
        mItems.add(item);
    }
}
