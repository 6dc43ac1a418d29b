// Stand-in for the support FragmentManager under its ProGuard name; hands on to the real one.
package a.b.c.a;

import android.support.v4.app.FragmentManager;

public class q {
    private final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    public k a(int containerId) {
        return (k) manager.findFragmentById(containerId);
    }

    public D a() {
        return new D(manager.beginTransaction());
    }
}
