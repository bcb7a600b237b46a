package com.wellarel.dxmore.view;

import android.view.View;

/**
 * Base of the small view holders kept in a row's tag (see KeyBoardDialog.KeyBoardAdapter.Panel):
 * holds the row view the subclass looks its children up in.
 */
public class BasePanel {

    protected final View convertView;

    public BasePanel(View convertView) {
        this.convertView = convertView;
    }
}
