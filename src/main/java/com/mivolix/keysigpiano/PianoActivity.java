package com.mivolix.keysigpiano;

import a.b.c.a.k;

public class PianoActivity extends SingleFragmentActivity {
    @Override
    protected k createFragment() {
        return new PianoFragment();
    }
}
