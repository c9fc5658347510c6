/*
 * Copies each entry of the jar named by the first argument into the jar named by the second, in
 * the same order. Entries whose name ends in ".class" are first parsed with ASM and rewritten
 * through the anonymous Remapper in main, which replaces the first matching PREFIXES key at the
 * start of an internal class name. readAll buffers each entry whole so that ClassReader can parse
 * it. All other entries are copied byte for byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step: rewrites an AAR's classes.jar that was built on the old Android support library so
 * that it names the androidx classes instead (what the Android Gradle plugin's jetifier does).
 * Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * Order matters because map returns on the first matching key. The ViewPager and animation
     * entries must come before "android/support/v4/view/", or the broader prefix would win and
     * send them to androidx/core/view. Keys without a trailing slash also match nested classes, so
     * "android/support/design/widget/AppBarLayout$Behavior" becomes
     * "com/google/android/material/appbar/AppBarLayout$Behavior".
     */
    private static final Map<String, String> PREFIXES = new LinkedHashMap<>();
    static {
        PREFIXES.put("android/support/annotation/", "androidx/annotation/");
        PREFIXES.put("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout");
        PREFIXES.put("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout");
        PREFIXES.put("android/support/v4/content/", "androidx/core/content/");
        PREFIXES.put("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager");
        PREFIXES.put("android/support/v4/view/animation/", "androidx/interpolator/view/animation/");
        PREFIXES.put("android/support/v4/view/", "androidx/core/view/");
        PREFIXES.put("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView");
        PREFIXES.put("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView");
        PREFIXES.put("android/support/v7/app/", "androidx/appcompat/app/");
        PREFIXES.put("android/support/v7/view/", "androidx/appcompat/view/");
    }

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> e : PREFIXES.entrySet()) {
                    if (name.startsWith(e.getKey())) {
                        // Keeps the rest of the name after the matched key, so
                        // "android/support/v4/content/Foo" becomes "androidx/core/content/Foo".
                        return e.getValue() + name.substring(e.getKey().length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // getNextEntry closes the previous entry, and readAll reads only up to the end of the
            // current one.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = readAll(in);
                if (entry.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    // With flags 0 the writer computes neither max stack sizes nor frames, and
                    // uses the values the reader passes through the remapper.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // The new entry carries only the name, so other attributes of the input entry are
                // not copied over.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads until the current entry ends and holds all of its bytes in memory.
        in.transferTo(buffer);
        return buffer.toByteArray();
    }
}
