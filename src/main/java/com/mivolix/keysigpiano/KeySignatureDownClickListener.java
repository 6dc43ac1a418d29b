/*
 * Lowers the key signature one step per click through the up listener's shift, which ignores steps
 * below index 0.
 */
package com.mivolix.keysigpiano;

import android.view.View;

class KeySignatureDownClickListener implements View.OnClickListener {
    private final PianoFragment fragment;

    KeySignatureDownClickListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        KeySignatureUpClickListener.shift(fragment, -1);
    }
}
