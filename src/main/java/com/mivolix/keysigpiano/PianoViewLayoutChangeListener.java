package com.mivolix.keysigpiano;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Sizes the keyboard to its view: stores the size, makes the bitmap that drawKeys draws into,
 * and rebuilds the key outlines.
 */
class PianoViewLayoutChangeListener implements View.OnLayoutChangeListener {
    private final PianoFragment fragment;

    PianoViewLayoutChangeListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        fragment.viewWidth = right - left;
        fragment.viewHeight = bottom - top;
        fragment.bitmap = Bitmap.createBitmap(fragment.viewWidth, fragment.viewHeight, Bitmap.Config.ARGB_8888);
        fragment.canvas.setBitmap(fragment.bitmap);
        fragment.pianoView.buildKeyPaths();
        fragment.pianoView.invalidate();
    }
}
