package com.zenbedor.ui.fragment;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.funvking.R;

/**
 * A full-screen page shown over the tabs. close() takes it off the FragmentControl stack; a
 * swipe to the right over the page does the same. A page that an activity of its own hosts (the
 * video player's pager, VipInfoActivity) closes that activity instead.
 */
public class BaseSwipeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final GestureDetector detector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // A mostly horizontal fling to the right of at least a fifth of the page
                        if (e1 == null)
                            return false;
                        float dx = e2.getX() - e1.getX();
                        float dy = Math.abs(e2.getY() - e1.getY());
                        if (dx > getView().getWidth() / 5 && dx > dy * 2) {
                            close();
                            return true;
                        }
                        return false;
                    }
                });
        view.setClickable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void close() {
        if (getActivity() != null && getId() != R.id.main_frag_container)
            getActivity().finish();
        else
            FragmentControl.getInstance().closeFragment(this);
    }
}
