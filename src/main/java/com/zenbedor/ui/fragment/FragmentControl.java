package com.zenbedor.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.zenbedor.funvking.R;

import java.util.ArrayList;

/**
 * The stack of full-screen pages shown over MainActivity's tabs, in R.id.main_frag_container.
 * Tags need not be unique: the same tag may be on the stack twice. MainActivity hands itself over
 * through setMainActivity when it is created and when it goes.
 */
public class FragmentControl {
    private static final FragmentControl instance = new FragmentControl();

    private FragmentActivity mainActivity;
    private final ArrayList<Fragment> frags = new ArrayList<Fragment>();
    private final ArrayList<String> tags = new ArrayList<String>();

    public static FragmentControl getInstance() {
        return instance;
    }

    /**
     * The pages of an earlier main activity went with it, so the stack starts empty.
     */
    public void setMainActivity(FragmentActivity activity) {
        mainActivity = activity;
        frags.clear();
        tags.clear();
    }

    /**
     * Pauses the page on top and shows f above it. f's Resume() comes with its onResume.
     */
    public void showMainFrag(Fragment f, String tag) {
        FragmentActivity act = mainActivity;
        if (act == null || f == null)
            return;
        Fragment top = getTopFragment();
        if (top instanceof BaseFragment)
            ((BaseFragment) top).Pause();
        frags.add(f);
        tags.add(tag);
        act.getSupportFragmentManager().beginTransaction()
                .add(R.id.main_frag_container, f, tag).commitAllowingStateLoss();
        updateContainer(act);
    }

    /**
     * Removes the page on top and resumes the one below it.
     */
    public void closeFragment() {
        closeFragment(getTopFragment());
    }

    void closeFragment(Fragment f) {
        int index = frags.indexOf(f);
        if (index < 0)
            return;
        boolean wasTop = index == frags.size() - 1;
        frags.remove(index);
        tags.remove(index);
        FragmentActivity act = mainActivity;
        if (act != null) {
            act.getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            updateContainer(act);
        }
        Fragment top = getTopFragment();
        if (wasTop && top instanceof BaseFragment)
            ((BaseFragment) top).Resume();
    }

    public Fragment getTopFragment() {
        return frags.isEmpty() ? null : frags.get(frags.size() - 1);
    }

    public String getTopFragmentName() {
        return tags.isEmpty() ? null : tags.get(tags.size() - 1);
    }

    /**
     * The top page gets the key first. BACK that it leaves closes it through its close().
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment top = getTopFragment();
        if (top == null)
            return false;
        if (top instanceof BaseFragment && ((BaseFragment) top).onKeyDown(keyCode, event))
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (top instanceof BaseSwipeFragment)
                ((BaseSwipeFragment) top).close();
            else
                closeFragment();
            return true;
        }
        return false;
    }

    /**
     * While pages are shown the container takes the touches they leave, so none reach the tabs.
     */
    private void updateContainer(FragmentActivity act) {
        View container = act.findViewById(R.id.main_frag_container);
        if (container != null)
            container.setClickable(!frags.isEmpty());
    }
}
