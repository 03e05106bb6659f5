// Stand-in for the online music SDK: a list of items the catalogue returned.
package com.baidu.music.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList<T> implements Serializable {

    public ArrayList<T> mItems = new ArrayList<T>();

    public ArrayList<T> getItems() {
        return mItems;
    }
}
