// Stand-in for SectionedRecyclerViewAdapter's section parameters (io.github.luizgrp.sectionedrecyclerviewadapter,
// obfuscated b_2): the item and header layouts of a section. Written from the app's callers
// (ui/MyPhotoActivity; a.a.a.a.b_2 wraps it for ui/fragment/Hybrid*Fragment).
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class b_2 {

    final int itemLayout;
    /** 0 = the section has no header. */
    final int headerLayout;

    b_2(int itemLayout, int headerLayout) {
        this.itemLayout = itemLayout;
        this.headerLayout = headerLayout;
    }

    /** Starts the parameters. */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private int itemLayout;
        private int headerLayout;

        Builder() {
        }

        /** Layout of each item. */
        public Builder a(int itemLayout) {
            this.itemLayout = itemLayout;
            return this;
        }

        /** Layout of the header. */
        public Builder b(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        /** Builds the parameters. */
        public b_2 a() {
            if (itemLayout == 0) {
                throw new IllegalStateException("a section needs an item layout");
            }
            return new b_2(itemLayout, headerLayout);
        }
    }
}
