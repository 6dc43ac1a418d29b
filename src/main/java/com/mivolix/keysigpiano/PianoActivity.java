/*
 * Returns a new PianoFragment from createFragment, the one hook this SingleFragmentActivity
 * subclass overrides.
 */
package com.mivolix.keysigpiano;

import android.support.v4.app.Fragment;

public class PianoActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new PianoFragment();
    }
}
