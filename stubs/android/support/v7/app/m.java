// Stand-in for AppCompatActivity under its ProGuard name; c() hands on its fragment manager.
package android.support.v7.app;

import a.b.c.a.q;

public class m extends AppCompatActivity {
    public q c() {
        return new q(getSupportFragmentManager());
    }
}
