package com.mivolix.keysigpiano;

import android.view.View;

class KeySignatureUpClickListener implements View.OnClickListener {
    private final PianoFragment fragment;

    KeySignatureUpClickListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        shift(fragment, 1);
    }

    /**
     * Moves keySignatureIndex by step while it stays in 0..14, then shows the key, saves it and
     * redraws the keyboard so that the marked keys follow.
     */
    static void shift(PianoFragment fragment, int step) {
        int index = fragment.keySignatureIndex + step;
        if (index < 0 || index >= PianoFragment.keyNames.length) {
            return;
        }
        fragment.keySignatureIndex = index;
        fragment.keySignatureView.setText("1 = " + PianoFragment.keyNames[index]);
        fragment.preferences.edit().putInt("jianpu_key_id", index).apply();
        fragment.pianoView.invalidate();
    }
}
