// Stand-in for SectionedRecyclerViewAdapter's stateless section (io.github.luizgrp.sectionedrecyclerviewadapter,
// obfuscated d): a header (optional) followed by a number of items, each made and bound by the subclass.
// Written from the app's callers (ui/MyPhotoActivity; a.a.a.a.d_2 extends it for ui/fragment/Hybrid*Fragment).
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class d {

    final b_2 parameters;

    protected d(b_2 parameters) {
        this.parameters = parameters;
    }

    /** Number of items in the section (without the header). */
    public abstract int a();

    /** Holder for an item view inflated from the item layout. */
    public abstract RecyclerView.ViewHolder a(View view);

    /** Holder for the header view inflated from the header layout. */
    public RecyclerView.ViewHolder b(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Binds the header. */
    public void a(RecyclerView.ViewHolder holder) {
    }

    /** Binds the item at position (counted within this section). */
    public abstract void a(RecyclerView.ViewHolder holder, int position);

    final boolean hasHeader() {
        return parameters.headerLayout != 0;
    }

    /** Rows the section takes in the adapter. */
    final int rows() {
        return a() + (hasHeader() ? 1 : 0);
    }
}
