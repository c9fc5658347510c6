// Stand-in for SectionedRecyclerViewAdapter's adapter (io.github.luizgrp.sectionedrecyclerviewadapter,
// obfuscated c): a RecyclerView adapter made of sections (d), each a header row followed by its item rows.
// Written from the app's callers (ui/MyPhotoActivity; a.a.a.a.c_2 extends it for ui/fragment/Hybrid*Fragment).
//
// View types: every section owns 6 consecutive view types, section index * 6 + kind, with kind 0 = header
// and 2 = item (the other kinds are unused here). So getItemViewType(p) % 6 == 0 marks a header row, as
// ui/MyPhotoActivity's span lookup expects, and a(p) gives the kind of row p.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class c extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Kind of a header row. */
    private static final int KIND_HEADER = 0;
    /** Kind of an item row. */
    private static final int KIND_ITEM = 2;

    private static final int TYPES_PER_SECTION = 6;

    private final List<d> sections = new ArrayList<>();

    public c() {
    }

    /** Adds a section after the existing ones. Call notifyDataSetChanged() afterwards. */
    public void a(d section) {
        if (section != null) {
            sections.add(section);
        }
    }

    /** Kind of the row at position within its section: KIND_HEADER (0) or KIND_ITEM (2). */
    public int a(int position) {
        return getItemViewType(position) % TYPES_PER_SECTION;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (d section : sections) {
            count += section.rows();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            d section = sections.get(i);
            int end = start + section.rows();
            if (position < end) {
                boolean header = section.hasHeader() && position == start;
                return i * TYPES_PER_SECTION + (header ? KIND_HEADER : KIND_ITEM);
            }
            start = end;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        d section = sections.get(viewType / TYPES_PER_SECTION);
        boolean header = viewType % TYPES_PER_SECTION == KIND_HEADER;
        int layout = header ? section.parameters.headerLayout : section.parameters.itemLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.b(view) : section.a(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (d section : sections) {
            int end = start + section.rows();
            if (position < end) {
                int offset = position - start;
                if (section.hasHeader()) {
                    if (offset == 0) {
                        section.a(holder);
                        return;
                    }
                    offset--;
                }
                section.a(holder, offset);
                return;
            }
            start = end;
        }
    }
}
