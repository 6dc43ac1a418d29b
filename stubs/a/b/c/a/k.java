// Stand-in for the support Fragment under its ProGuard name: each callback hands on to the
// mangled method, whose own body calls the real support method.
package a.b.c.a;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return a(inflater, parent, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onResume() {
        J();
    }

    public void J() {
        super.onResume();
    }

    @Override
    public void onPause() {
        I();
    }

    public void I() {
        super.onPause();
    }

    @Override
    public void onStop() {
        L();
    }

    public void L() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        E();
    }

    public void E() {
        super.onDestroy();
    }

    public final FragmentActivity b() {
        return getActivity();
    }

    public final Context h() {
        return getContext();
    }

    public final Resources r() {
        return getResources();
    }
}
