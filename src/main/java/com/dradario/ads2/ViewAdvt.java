/*
 * Ad rendered as an Android View; hide removes it from layout and zeroes both offsets.
 */
package com.dradario.ads2;

import android.view.View;

public abstract class ViewAdvt<T extends View> extends Advt<T> {

    protected int offsetX;
    protected int offsetY;

    public final void hide() {
        view.setVisibility(View.GONE);
        if (offsetX != 0 || offsetY != 0) {
            offsetX = offsetY = 0;
        }
    }

    protected ViewAdvt() {
        super(null, null);
    }
}
