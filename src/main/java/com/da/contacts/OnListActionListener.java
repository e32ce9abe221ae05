package com.da.contacts;

import android.view.View;

public interface OnListActionListener
{
    /**
     * Reports a selection change; onDestroyActionMode calls it with a null view, position 0 and size 0
     * when the selection is cleared.
     */
    public void onSelect(View view, int position, int size);
}
