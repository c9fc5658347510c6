// Stand-in for SectionedRecyclerViewAdapter's adapter under the other decompilation's name (a.a.a.a.c_2,
// used by ui/fragment/Hybrid{Album,Article,Video}Fragment): a(section) adds a d_2 section. The adapter
// logic is that of io.github.luizgrp.sectionedrecyclerviewadapter.c. Written from the app's callers.
package a.a.a.a;

public class c_2 extends io.github.luizgrp.sectionedrecyclerviewadapter.c {

    public c_2() {
    }
}
