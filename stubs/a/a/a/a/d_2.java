// Stand-in for SectionedRecyclerViewAdapter's stateless section under the other decompilation's name
// (a.a.a.a.d_2, used by ui/fragment/Hybrid{Album,Article,Video}Fragment). The section logic and the
// abstract members a(), a(View), b(View), a(ViewHolder), a(ViewHolder, int) are those of
// io.github.luizgrp.sectionedrecyclerviewadapter.d. Written from the app's callers.
package a.a.a.a;

public abstract class d_2 extends io.github.luizgrp.sectionedrecyclerviewadapter.d {

    protected d_2(b_2 parameters) {
        super(parameters.shared);
    }
}
