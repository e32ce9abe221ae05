package com.da.contacts;

import android.view.View;

public interface OnListActionListener
{
    /**
     * Reports a selection change; onDestroyActionMode calls it with a null view, id 0 and size 0
     * when the selection is cleared.
     */
    public void onSelect(View view, int id, int size);
}
