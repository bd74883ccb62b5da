package com.zenbedor.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Base of every page fragment. Resume() and Pause() tell the page that it became visible or
 * hidden; the fragment's own onResume/onPause hand on to them, so a host that only drives the
 * fragment lifecycle reaches them too. loadData() builds a page lazily; onKeyDown lets a page
 * consume a key before its host.
 */
public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public void Resume() {
    }

    public void Pause() {
    }

    public void loadData() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Pause();
    }
}
