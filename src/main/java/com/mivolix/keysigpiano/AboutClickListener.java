/*
 * Forwards each click on the view it listens to to the fragment's showAboutDialog method.
 */
package com.mivolix.keysigpiano;

import android.view.View;

class AboutClickListener implements View.OnClickListener {
    private final PianoFragment fragment;

    AboutClickListener(PianoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showAboutDialog();
    }
}
