/*
 * Base activity that hosts one fragment, supplied by a subclass through createFragment, in the
 * layout's fragmentContainer.
 */
package com.mivolix.keysigpiano;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public abstract class SingleFragmentActivity extends AppCompatActivity {
    /**
     * Called only when the container holds no fragment yet.
     */
    protected abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the FragmentManager restores the earlier fragment, so a new one is
        // added only on first creation.
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        //容器中尚无碎片时才添加
        if (fragment == null) {
            fragment = createFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        }
    }
}
