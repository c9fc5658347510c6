// Stand-in for the image preview library's loader holder as the older decompilation names it
// (com.previewlibrary, obfuscated b_2; used by the joined ui/MyPhotoActivity as b_2.a_2.a.a = loader).
// It hands out the same single instance as c_2, so either name sets the same loader.
package com.previewlibrary;

public final class b_2 {

    private b_2() {
    }

    public static final class a_2 {
        public static final c_2 a = c_2.a_2.a;

        private a_2() {
        }
    }
}
