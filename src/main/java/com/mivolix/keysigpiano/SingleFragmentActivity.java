package com.mivolix.keysigpiano;

import a.b.c.a.D;
import a.b.c.a.k;
import a.b.c.a.q;

import android.os.Bundle;
import android.support.v7.app.m;

/**
 * Subclasses supply the single fragment through createFragment. It is called only while
 * R.id.fragmentContainer is still empty, so an existing fragment is kept rather than duplicated.
 */
public abstract class SingleFragmentActivity extends m {
    protected abstract k createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        q fm = c();
        k fragment = fm.a(R.id.fragmentContainer);
        //容器中尚无碎片时才添加
        if (fragment == null) {
            fragment = createFragment();
            D transaction = fm.a();
            transaction.a(R.id.fragmentContainer, fragment);
            transaction.a();
        }
    }
}
