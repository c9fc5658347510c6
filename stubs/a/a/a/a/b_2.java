// Stand-in for SectionedRecyclerViewAdapter's section parameters under the other decompilation's name
// (a.a.a.a.b_2, used by ui/fragment/Hybrid{Album,Article,Video}Fragment). It wraps the implementation in
// io.github.luizgrp.sectionedrecyclerviewadapter.b_2. Written from the app's callers.
package a.a.a.a;

public final class b_2 {

    final io.github.luizgrp.sectionedrecyclerviewadapter.b_2 shared;

    private b_2(io.github.luizgrp.sectionedrecyclerviewadapter.b_2 shared) {
        this.shared = shared;
    }

    /** Starts the parameters. */
    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        private final io.github.luizgrp.sectionedrecyclerviewadapter.b_2.Builder inner =
                io.github.luizgrp.sectionedrecyclerviewadapter.b_2.a();

        Builder() {
        }

        /** Layout of each item. */
        public Builder a(int itemLayout) {
            inner.a(itemLayout);
            return this;
        }

        /** Layout of the header. */
        public Builder b(int headerLayout) {
            inner.b(headerLayout);
            return this;
        }

        /** Builds the parameters. */
        public b_2 a() {
            return new b_2(inner.a());
        }
    }
}
