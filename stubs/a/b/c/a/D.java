// Stand-in for the support FragmentTransaction under its ProGuard name; hands on to the real one.
package a.b.c.a;

import android.support.v4.app.FragmentTransaction;

public class D {
    private final FragmentTransaction transaction;

    D(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public D a(int containerId, k fragment) {
        transaction.add(containerId, fragment);
        return this;
    }

    public int a() {
        return transaction.commit();
    }
}
