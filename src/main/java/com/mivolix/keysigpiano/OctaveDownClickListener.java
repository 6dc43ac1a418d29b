/*
 * Lowers the octave range by one per click through the up listener's shift, which refuses offsets
 * below 0.
 */
package com.mivolix.keysigpiano;

import android.view.View;

class OctaveDownClickListener implements View.OnClickListener {
    private final PianoFragment fragment;

    OctaveDownClickListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        OctaveUpClickListener.shift(fragment, -1);
    }
}
