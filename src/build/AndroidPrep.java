// Build helper run by exec-maven-plugin as a JDK single-file program (java AndroidPrep.java ...).
// It does the three jobs Maven cannot do by itself for an Android app built without Gradle:
//   aars     unpack AARs (listed by dependency:build-classpath): classes.jar + libs/*.jar go into a
//            class directory (target/classes or target/test-classes); res/, assets/, AndroidManifest.xml
//            and R.txt into <aar.work>/{main,test}/NN-<artifact>-<version>/ for aapt (NN = Maven's order)
//   aapt     run Debian's aapt (v1) on the app's res + every AAR's res: R.java for the app package and
//            for each AAR package (--extra-packages), and the compiled resource package (.ap_)
//   jetify   rewrite the classes of the AARs named in jetify= (comma-separated file-name prefixes) from the
//            support library's packages to AndroidX, as Gradle's Jetifier does (JETIFY below)
//   unshade  turn kotlin-android-extensions (built for kotlin-compiler-embeddable, which relocates
//            com.intellij to org.jetbrains.kotlin.com.intellij) into a jar for kotlin-compiler, the one
//            kotlin-maven-plugin runs
// Arguments are key=value pairs; each job runs when its keys are present (mkdir=DIR just creates DIR).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Takes key=value arguments and runs each build job whose keys are present: unshade the Kotlin
 * extensions jar, unpack the main and test AARs, run aapt, then write the log. The unpacked main
 * AAR directories are passed from the unpack step to aapt as a list. LOG collects lines from every
 * step.
 */
public class AndroidPrep {
    public static void main(String[] args) throws Exception {
        // Keeps insertion order, and a key given twice keeps the later value.
        Map<String, String> a = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value, got " + arg);
            // Splits at the first '=', so a value may contain '=' itself: jetify=a=b gives key
            // jetify and value a=b.
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        if (a.containsKey("mkdir")) Files.createDirectories(Paths.get(a.get("mkdir"))); // e.g. the tests' java.io.tmpdir
        // unshade.in and unshade.out are used together, and unshade does nothing when the output
        // is newer than the input.
        if (a.containsKey("unshade.in")) unshade(Paths.get(a.get("unshade.in")), Paths.get(a.get("unshade.out")));
        Path work = Paths.get(a.getOrDefault("aar.work", "target/android/aar"));
        List<Path> mainAars = new ArrayList<>();
        // With no jetify key the default "" splits to [""], and unpackAars ignores empty prefixes,
        // so nothing is jetified.
        List<String> jetify = Arrays.asList(a.getOrDefault("jetify", "").split(","));
        // Only the main AARs' directories are kept for aapt, so test AARs add classes and files
        // but no resources to the package.
        if (a.containsKey("aars.main")) mainAars = unpackAars(readList(a.get("aars.main")), work.resolve("main"), Paths.get(a.get("classes.main")), jetify);
        if (a.containsKey("aars.test")) unpackAars(readList(a.get("aars.test")), work.resolve("test"), Paths.get(a.get("classes.test")), jetify);
        // aapt gets an empty AAR list unless aars.main is in the same invocation, and aapt.r,
        // aapt.apk and aapt.res have no defaults.
        if (a.containsKey("aapt.manifest")) aapt(a, mainAars);
        if (a.containsKey("log")) {
            // The log is written last so it holds every step, and toAbsolutePath gives a bare file
            // name a parent directory to create.
            Files.createDirectories(Paths.get(a.get("log")).toAbsolutePath().getParent());
            Files.write(Paths.get(a.get("log")), LOG.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What was done, written to the log= file (stdout stays quiet for mvn -q). */
    static final StringBuilder LOG = new StringBuilder();

    static void log(String line) { LOG.append(line).append('\n'); }

    /** The file written by dependency:build-classpath: paths joined by the path separator. */
    static List<Path> readList(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        Path p = Paths.get(file);
        // A missing list file yields an empty list, so the unpack step then only clears its work
        // directory.
        if (!Files.exists(p)) return out;
        // The whole file is trimmed first so a trailing newline does not end up in the last path,
        // and blank pieces from doubled separators are skipped.
        for (String s : new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
            if (!s.trim().isEmpty()) out.add(Paths.get(s.trim()));
        }
        return out;
    }

    /** Unpacks each AAR; returns the unpacked directories in the given (Maven resolution) order. */
    static List<Path> unpackAars(List<Path> aars, Path work, Path classesDir, List<String> jetify) throws IOException {
        List<Path> dirs = new ArrayList<>();
        // The work directory is cleared so AARs dropped from the list leave no resources behind;
        // the class directory is not cleared.
        deleteTree(work);
        Files.createDirectories(classesDir);
        for (Path aar : aars) {
            // NN is the AAR's index, written with two digits: the third AAR, foo-1.2.aar, becomes
            // 02-foo-1.2. Only a trailing .aar is stripped.
            String name = String.format("%02d-%s", dirs.size(), aar.getFileName().toString().replaceAll("\\.aar$", ""));
            Path dir = work.resolve(name);
            // This is a prefix match on the file name, so jetify=foo matches foo-1.2.aar, and
            // empty prefixes match nothing.
            boolean jetified = jetify.stream().anyMatch(j -> !j.isEmpty() && aar.getFileName().toString().startsWith(j));
            Files.createDirectories(dir);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Classes from every AAR in this scope go into one directory, so a class file
                    // from a later AAR replaces one of the same name from an earlier AAR. Entries
                    // outside these patterns, such as jni/ or proguard.txt, are not extracted.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { extractJar(in, classesDir, jetified); }
                    } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                        // The entry path is checked to stay inside dir before anything is written.
                        Path out = safeResolve(dir, n);
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                    }
                }
            }
            // The directory is added even when the AAR had no res or R.txt, so the numbering and
            // aapt's order follow the input list.
            dirs.add(dir);
        }
        log("unpacked " + aars.size() + " AAR(s) into " + work + ", classes into " + classesDir);
        return dirs;
    }

    static void extractJar(InputStream jarStream, Path classesDir, boolean jetified) throws IOException {
        // The stream is not closed here because closing it would close jarStream, which the
        // caller's try block owns.
        ZipInputStream zin = new ZipInputStream(jarStream);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories are created from the file paths, and each jar's manifest is dropped so
            // none of them lands in the class directory.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            Path out = safeResolve(classesDir, n);
            Files.createDirectories(out.getParent());
            // Only .class files are rewritten and other files are copied as they are. Files.write
            // replaces an existing file, as the copy below does.
            if (jetified && n.endsWith(".class")) {
                Files.write(out, rewriteClass(zin.readAllBytes(), JETIFY_FROM, JETIFY_TO));
                log("jetified " + n);
            } else {
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static Path safeResolve(Path dir, String entry) {
        Path p = dir.resolve(entry).normalize();
        // The normalized path must stay under dir. An entry such as ../x or /x resolves outside it
        // and stops the build with IllegalStateException.
        if (!p.startsWith(dir.normalize())) throw new IllegalStateException("bad zip entry " + entry);
        return p;
    }

    static void aapt(Map<String, String> a, List<Path> aarDirs) throws Exception {
        // -f overwrites existing output and -m creates package directories under the -J directory.
        // --auto-add-overlay lets later -S directories add resources the first one lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", a.get("aapt.manifest"),
                "-I", a.getOrDefault("aapt.framework", "/usr/share/android-framework-res/framework-res.apk"),
                "-J", a.get("aapt.r"),
                "-F", a.get("aapt.apk")));
        // first -S wins: the app's res, then the AARs in Maven's order (a library before its dependencies)
        cmd.add("-S"); cmd.add(a.get("aapt.res"));
        // A linked set keeps first-seen order and drops a package that two AARs both name.
        Set<String> packages = new LinkedHashSet<>();
        for (Path dir : aarDirs) {
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
            Path rtxt = dir.resolve("R.txt");
            // An AAR with an empty or absent R.txt gets no R class. Any other AAR needs a package
            // attribute in its manifest, or manifestPackage throws.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        // assets: the app's first, then each AAR's (aapt v1 takes -A more than once)
        List<String> assetDirs = new ArrayList<>();
        if (a.get("aapt.assets") != null) assetDirs.add(a.get("aapt.assets"));
        // Every AAR's assets path is listed and filtered below, so AARs without assets add
        // nothing.
        for (Path dir : aarDirs) assetDirs.add(dir.resolve("assets").toString());
        for (String assets : assetDirs) {
            if (Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        }
        // Packages are joined with ':', for example --extra-packages a.b:c.d.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // The R output is wiped first so R.java files of packages no longer present do not remain.
        deleteTree(Paths.get(a.get("aapt.r")));
        Files.createDirectories(Paths.get(a.get("aapt.r")));
        Files.createDirectories(Paths.get(a.get("aapt.apk")).toAbsolutePath().getParent());
        log(String.join(" ", cmd));
        // aapt writes to this process's console, and waitFor blocks until it exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));
    }

    static String manifestPackage(Path manifest) throws IOException {
        String xml = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        // Finds the first <manifest tag and takes its double-quoted package attribute. The lazy
        // [^>]*? keeps the match inside that tag, and the required whitespace before package stops
        // a match inside a longer attribute name. For example, package="com.example.lib" gives
        // com.example.lib.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    // ---- unshade: rewrite org/jetbrains/kotlin/com/intellij -> com/intellij in class constant pools ----

    static final byte[][] FROM = {bytes("org/jetbrains/kotlin/com/intellij/"), bytes("org.jetbrains.kotlin.com.intellij.")};
    /**
     * FROM[k] becomes TO[k]. The slash form covers internal names and descriptors, and the dot
     * form covers names written with dots in string constants.
     */
    static final byte[][] TO = {bytes("com/intellij/"), bytes("com.intellij.")};

    // ---- jetify: the support library classes that the jetified AARs use, and their AndroidX names ----
    static final byte[][] JETIFY_FROM = {bytes("android/support/v7/widget/"), bytes("android/support/v4/util/")};
    /**
     * These are slash forms only, so dotted names inside string constants are left as they are.
     */
    static final byte[][] JETIFY_TO = {bytes("androidx/recyclerview/widget/"), bytes("androidx/collection/")};

    /**
     * Class files store strings as modified UTF-8, where ASCII characters are single bytes and
     * every byte of a multi-byte character is 0x80 or above. A byte match on these patterns
     * therefore never splits a character.
     */
    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.US_ASCII); }

    static void unshade(Path in, Path out) throws IOException {
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
        Files.createDirectories(out.toAbsolutePath().getParent());
        int changed = 0;
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // Each entry is read fully and written back under its own name; only the name is
                // carried over, not times or extra fields.
                byte[] data = zin.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    byte[] rewritten = rewriteClass(data, FROM, TO);
                    // This is an identity test, because rewriteClass returns the same array when
                    // nothing matched.
                    if (rewritten != data) changed++;
                    data = rewritten;
                }
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
        log("unshaded " + changed + " classes: " + out);
    }

    /** Rewrites CONSTANT_Utf8 entries; everything after the constant pool is copied unchanged. */
    static byte[] rewriteClass(byte[] c, byte[][] from, byte[][] to) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bout = new ByteArrayOutputStream(c.length);
        DataOutputStream out = new DataOutputStream(bout);
        out.writeInt(in.readInt());      // magic
        out.writeInt(in.readInt());      // minor + major version
        // A pool count of N holds entries 1 to N-1, because index 0 is unused.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean any = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: { // Utf8
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    byte[] r = s;
                    // The pairs are applied in turn, each one to the previous result.
                    for (int k = 0; k < from.length; k++) r = replaceAll(r, from[k], to[k]);
                    if (r != s) any = true;
                    out.writeShort(r.length);
                    out.write(r);
                    break;
                }
                case 3: case 4: out.writeInt(in.readInt()); break;
                // Long and double constants take two pool slots, so the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, string, method type, module and package constants each hold one two-byte
                // index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Field, method and interface-method refs, name-and-type, dynamic and
                // invokedynamic constants are four bytes each.
                case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
        // An unchanged class returns the input array itself, which unshade uses to count changes.
        if (!any) return c;
        // Pool indexes do not move when Utf8 lengths change, so everything after the pool, which
        // refers to it by index, is copied byte for byte. Example:
        // org/jetbrains/kotlin/com/intellij/ (34 bytes) becomes com/intellij/ (13 bytes), which
        // shortens that entry by 21.
        out.write(in.readAllBytes());
        return bout.toByteArray();
    }

    static byte[] replaceAll(byte[] s, byte[] from, byte[] to) {
        ByteArrayOutputStream o = null;
        int last = 0;
        // Matches are found left to right without overlap, and the scan resumes after each match.
        // Example: s = a/b/a/b/, from = a/, to = x/ gives x/b/x/b/.
        for (int i = 0; i + from.length <= s.length; ) {
            if (regionMatches(s, i, from)) {
                if (o == null) o = new ByteArrayOutputStream(s.length);
                o.write(s, last, i - last);
                o.write(to, 0, to.length);
                i += from.length;
                last = i;
            } else {
                i++;
            }
        }
        // With no match, the input array itself is returned.
        if (o == null) return s;
        o.write(s, last, s.length - last);
        return o.toByteArray();
    }

    static boolean regionMatches(byte[] s, int off, byte[] p) {
        // The caller's loop guarantees off + p.length <= s.length.
        for (int j = 0; j < p.length; j++) if (s[off + j] != p[j]) return false;
        return true;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (java.util.stream.Stream<Path> walk = Files.walk(dir)) {
            // Reverse order puts children before their parents, so files are deleted before the
            // directories that hold them.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
