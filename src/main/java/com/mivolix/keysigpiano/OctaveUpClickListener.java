package com.mivolix.keysigpiano;

import android.view.View;

class OctaveUpClickListener implements View.OnClickListener {
    private final PianoFragment fragment;

    OctaveUpClickListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        shift(fragment, 1);
    }

    /**
     * Moves octaveOffset by step while it stays in 0..4, then relabels the rows, saves the offset
     * and redraws the keyboard.
     */
    static void shift(PianoFragment fragment, int step) {
        int offset = fragment.octaveOffset + step;
        if (offset < 0 || offset > 4) {
            return;
        }
        fragment.octaveOffset = offset;
        fragment.topOctaveView.setText(Integer.toString(offset + 3));
        fragment.middleOctaveView.setText(Integer.toString(offset + 2));
        fragment.bottomOctaveView.setText(Integer.toString(offset + 1));
        fragment.preferences.edit().putInt("octave_offset", offset).apply();
        fragment.pianoView.invalidate();
    }
}
