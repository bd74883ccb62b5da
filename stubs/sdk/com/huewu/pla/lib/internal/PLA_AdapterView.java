// Stand-in for the PLA (Pinterest-like adapter view) library (com.huewu.pla.lib.internal), which is not served:
// built on android.widget.GridView, so its columns are even rows rather than staggered.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

public abstract class PLA_AdapterView<T extends Adapter> extends GridView {
    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(this, view, position, id));
    }
}
