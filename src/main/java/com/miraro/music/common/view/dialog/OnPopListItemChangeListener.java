/*
 * Callback that reports a changed list item by its index.
 */
package com.miraro.music.common.view.dialog;

public interface OnPopListItemChangeListener {
    public void onItemChanged(int index);
}
