/*
 * Prepares Android resources and AAR classes for a plain-Java build. main parses --key value pairs
 * into opt, fingerprints the inputs and returns early when the stamp still matches. Otherwise it
 * wipes the work and gen trees, unpacks every AAR, patches library XML through fixRes and
 * writeIds, merges the assets and runs a single aapt package command. unzip records each class
 * entry it copies in the shared unpacked list, which main saves beside the classes directory so
 * the next run can delete exactly those files. The listing and the stamp are written last, only
 * after aapt succeeds and the Robolectric properties file exists.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for an Android app built by plain Maven and tested under Robolectric.
 * Run as a single-file Java program (java AarRes.java ...) from exec-maven-plugin.
 *
 *  1. unzips every *.aar found in --aars (put there by maven-dependency-plugin)
 *  2. patches the library res/ so that Debian's aapt v1 accepts it (see fix*)
 *  3. runs aapt package: R.java for the app and every library package, resources.ap_
 *  4. unzips classes.jar (and libs/*.jar) of every AAR into --classes
 *     (assets: --assets and the AARs' assets/ are merged into one -A directory)
 *  5. writes com/android/tools/test_config.properties for Robolectric
 */
public class AarRes {
    /**
     * Maps each option key, without its leading dashes, to its value; a repeated key keeps the
     * last value given.
     */
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Arguments are read in pairs, so "--aars target/aars" gives aars=target/aars; an unpaired
        // last argument is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        // req throws for any missing required option, so a bad call fails before any file is
        // touched.
        Path aars = Paths.get(req("aars")), work = Paths.get(req("work"));
        Path manifest = Paths.get(req("manifest")), appRes = Paths.get(req("res"));
        Path gen = Paths.get(req("gen")), apk = Paths.get(req("apk")), classes = Paths.get(req("classes"));
        Path testRes = Paths.get(req("test-config-dir"));
        // Without --aapt the bare command name is run, so it is looked up on the PATH.
        String aapt = opt.getOrDefault("aapt", "aapt");
        String framework = req("framework");
        // Patching is on unless fix-res is exactly "false"; any other value, or none, keeps it on.
        boolean fix = !"false".equals(opt.get("fix-res"));

        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted by path so AARs are unpacked, passed to aapt and fingerprinted in a stable
            // order, which also decides who wins when class names clash.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // up-to-date check: skip everything if nothing changed since the last run
        Path stamp = work.resolve("stamp.txt");
        Path appAssets = opt.containsKey("assets") ? Paths.get(opt.get("assets")) : null;
        // The whole argument string is part of the key, so changing any option forces a full run.
        String key = fingerprint(aarFiles, manifest, appRes, appAssets, String.join(" ", args));
        // For classes at target/classes, the listing is target/classes-aar-files.txt, kept outside
        // the classes tree.
        Path listing = classes.resolveSibling(classes.getFileName() + "-aar-files.txt");
        // The key alone is not enough: a deleted apk, listing or gen directory forces a rebuild
        // even when the key matches.
        if (Files.exists(stamp) && Files.readString(stamp).equals(key) && Files.exists(apk)
                && Files.exists(listing) && Files.isDirectory(gen)) {
            System.out.println("[AarRes] up to date");
            return;
        }
        // classes unpacked by the previous run (other AAR versions) must not linger in target/classes
        if (Files.exists(listing))
            for (String f : Files.readAllLines(listing)) Files.deleteIfExists(classes.resolve(f));
        // Wiping work also drops the old stamp, the unpacked AARs and the merged assets, so
        // nothing from an earlier run leaks into this one.
        deleteTree(work); deleteTree(gen);
        Files.createDirectories(work); Files.createDirectories(gen); Files.createDirectories(classes);
        // unpacked is static, so it is emptied before this run records into it.
        unpacked.clear();

        // Holds alternating "-S" markers and library res paths, in AAR order.
        List<String> sArgs = new ArrayList<>();
        // Keeps insertion order and drops duplicates: two AARs declaring the same package give one
        // --extra-packages entry.
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        int nClasses = 0;
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve("aar").resolve(name);
            // Only these entries are extracted; everything else in the AAR is skipped.
            unzip(aar, dir, e -> e.startsWith("res/") || e.equals("AndroidManifest.xml") || e.startsWith("assets/")
                    || e.equals("classes.jar") || (e.startsWith("libs/") && e.endsWith(".jar")));
            // Classes go straight into the shared classes directory, and unzip replaces existing
            // files, so a later AAR in sorted order overwrites an earlier one's class of the same
            // name.
            for (Path jar : jarsOf(dir)) nClasses += unzip(jar, classes, AarRes::isClassEntry, unpacked);
            Path res = dir.resolve("res");
            // An AAR whose res holds no regular file at any depth is not passed to aapt and gets
            // no R package.
            if (Files.isDirectory(res) && hasFiles(res)) {
                if (fix) fixRes(res);
                sArgs.add("-S"); sArgs.add(res.toString());
                // Null when the AAR has no manifest or the manifest has no package attribute; that
                // library then gets no R class.
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null) packages.add(pkg);
            }
        }
        // Colon-separated list with blank parts skipped, e.g. "a.b::c.d" adds a.b and c.d.
        for (String p : opt.getOrDefault("extra-packages", "").split(":")) if (!p.isBlank()) packages.add(p);
        // ids referenced with @id/ before their @+id/ (aapt v1 cannot look ahead)
        Path idsRes = work.resolve("ids/res");
        // Every other sArgs element is a res path, so dropping the "-S" markers leaves the library
        // res dirs; the app res is scanned first, and the libraries have already been patched by
        // fixRes.
        if (fix) writeIds(idsRes, Stream.concat(Stream.of(appRes), sArgs.stream().filter(a -> !a.equals("-S")).map(Paths::get))
                .collect(Collectors.toList()));

        // assets: the app's own, then those of the AARs (first one wins); aapt v1 takes a single -A
        Path assets = work.resolve("assets");
        List<Path> assetDirs = new ArrayList<>();
        if (opt.containsKey("assets")) assetDirs.add(Paths.get(opt.get("assets")));
        // Same per-AAR directory naming as the unpack loop; an AAR without assets/ is skipped by
        // the directory check below.
        for (Path aar : aarFiles) assetDirs.add(work.resolve("aar").resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")).resolve("assets"));
        for (Path d : assetDirs) {
            if (!Files.isDirectory(d)) continue;
            try (Stream<Path> s = Files.walk(d)) {
                for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                    Path out = assets.resolve(d.relativize(f).toString());
                    // This existence check is what lets the earlier directory win, e.g. when the
                    // app and an AAR both have fonts/a.ttf, the app's copy is kept.
                    if (Files.exists(out)) continue;
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out);
                }
            }
        }
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", framework, "-S", appRes.toString()));
        // The merged directory is only created on the first copied file, so -A is passed only when
        // at least one asset exists.
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // aapt v1 gives earlier -S directories precedence, so the app's res overrides the
        // libraries' on equal names, and the generated ids directory comes last.
        cmd.addAll(sArgs);
        if (fix) cmd.addAll(List.of("-S", idsRes.toString()));
        // Makes aapt also write an R.java for each library package, holding the merged resource
        // ids.
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // -J writes R.java under gen (in package folders because of -m), -F writes the resource
        // package, and the text symbols file goes into work.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", work.toString()));
        // Whitespace-separated extra arguments, trimmed first and appended after everything else.
        if (opt.containsKey("aapt-extra")) cmd.addAll(Arrays.asList(opt.get("aapt-extra").trim().split("\\s+")));
        Files.createDirectories(apk.getParent());
        // The exact command is saved so a failing aapt call can be rerun by hand.
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        System.out.println("[AarRes] " + aarFiles.size() + " AARs, " + nClasses + " classes unpacked, "
                + packages.size() + " library R packages; running " + aapt + " (command in " + work.resolve("aapt-command.txt") + ")");
        // stderr is merged into stdout and read to the end before waitFor, so a full output pipe
        // cannot stall aapt.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // The log is written on success too, not only on failure.
        Files.writeString(work.resolve("aapt.log"), out);
        if (rc != 0) {
            System.err.println(out);
            throw new RuntimeException("aapt failed with exit code " + rc);
        }

        // Robolectric reads this from the test class path (see org.robolectric.RobolectricTestRunner)
        Path cfg = testRes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        String pkg = manifestPackage(manifest);
        // Absolute paths let the tests find the files whatever their working directory.
        Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + pkg + "\n");
        // Written only after aapt succeeded, so the listing always matches the classes actually
        // copied by a completed run.
        Files.write(listing, unpacked);
        Files.writeString(stamp, key);
    }

    /**
     * Entry names copied into classes by this run, in copy order; main clears it first and saves
     * it as the listing at the end.
     */
    static final List<String> unpacked = new ArrayList<>();

    /**
     * Fails fast and names the flag, e.g. "missing --gen".
     */
    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing --" + k);
        return v;
    }

    /**
     * Takes class files except module-info and the versioned copies inside multi-release jars,
     * plus Kotlin module metadata and service files.
     */
    static boolean isClassEntry(String e) {
        return (e.endsWith(".class") && !e.equals("module-info.class") && !e.startsWith("META-INF/versions/"))
                || e.endsWith(".kotlin_module") || e.startsWith("META-INF/services/");
    }

    /**
     * classes.jar comes first, then the libs jars by name, so on a clashing entry a libs jar
     * overwrites classes.jar.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> r = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) r.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(r::add); }
        return r;
    }

    // ---- resource fixes for aapt v1 -------------------------------------------------------
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    /**
     * Lazy as well, so each styleable block is matched on its own instead of one span from the
     * first opening tag to the last closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b.*?</declare-styleable>", Pattern.DOTALL);
    /**
     * Matches self-closing attr elements only; an attr with enum or flag children is left
     * unchanged.
     */
    static final Pattern EMPTY_ATTR = Pattern.compile("<attr\\b[^>]*/>");

    static void fixRes(Path res) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        Map<String, String> macros = new HashMap<>();
        for (Path x : xmls) {
            // Only value directories such as values or values-v21 get the four rewrites; layouts
            // and drawables are left for the second pass.
            if (!x.getParent().getFileName().toString().startsWith("values")) continue;
            String t = Files.readString(x), o = t;
            // 1. <id name="x"/>  ->  <item type="id" name="x"/>
            t = t.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
            // 2. <attr name="android:foo" format="..."/> inside declare-styleable: aapt v1 takes it as a
            //    second definition of android:foo ("Attribute ... has already been defined")
            Matcher m = STYLEABLE.matcher(t);
            StringBuilder sb = new StringBuilder();
            // quoteReplacement stops a $ or backslash inside the block from being read as a group
            // reference by appendReplacement.
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(
                    EMPTY_ATTR.matcher(m.group()).replaceAll(a -> Matcher.quoteReplacement(a.group().contains("name=\"android:")
                            ? a.group().replaceAll("\\s+format=\"[^\"]*\"", "") : a.group()))));
            m.appendTail(sb); t = sb.toString();
            // 3. <macro name="m">value</macro> (aapt2 of Android 12+): remember and drop
            Matcher mm = MACRO.matcher(t);
            while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
            // Every macro element is removed once it has been gathered; a later file's macro with
            // the same name replaces the earlier value.
            t = MACRO.matcher(t).replaceAll("");
            // 4. <dimen name="x">30%</dimen>: aapt2 stores a fraction, aapt v1 refuses it
            t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>",
                    "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            // Files that no rewrite changed are not written back.
            if (!t.equals(o)) Files.writeString(x, t);
        }
        if (!macros.isEmpty()) {
            for (Path x : xmls) {
                String t = Files.readString(x), o = t;
                // Up to five rounds, so a macro whose value is another @macro/ still resolves,
                // e.g. @macro/a gives @macro/b and then 12dp in round two; unknown names stay as
                // written.
                for (int round = 0; round < 5 && t.contains("@macro/"); round++) {
                    Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(t);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String v = macros.get(m.group(1));
                        m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
                    }
                    m.appendTail(sb); t = sb.toString();
                }
                if (!t.equals(o)) Files.writeString(x, t);
            }
        }
    }

    static void writeIds(Path idsRes, List<Path> resDirs) throws IOException {
        // Sorted and deduplicated: an id created in both the app and a library appears once.
        TreeSet<String> ids = new TreeSet<>();
        Pattern p = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path r : resDirs) {
            if (!Files.isDirectory(r)) continue;
            try (Stream<Path> s = Files.walk(r)) {
                // Scans every XML file, not only layouts, since any of them may create an id.
                for (Path x : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = p.matcher(Files.readString(x));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Path f = idsRes.resolve("values/ids.xml");
        Files.createDirectories(f.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(f, sb.append("</resources>\n").toString());
    }

    // ---- helpers ----------------------------------------------------------------------------
    static String manifestPackage(Path m) throws IOException {
        if (!Files.exists(m)) return null;
        // Plain text match, not XML parsing: the first package="..." anywhere in the file wins.
        Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    static boolean hasFiles(Path d) throws IOException {
        // True as soon as any regular file exists at any depth; a tree holding only empty folders
        // counts as empty.
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    interface Filter { boolean ok(String entry); }

    static int unzip(Path zip, Path dest, Filter f) throws IOException { return unzip(zip, dest, f, null); }

    /**
     * Returns how many files were written; record, when given, gets each entry name exactly as
     * stored in the zip.
     */
    static int unzip(Path zip, Path dest, Filter f, List<String> record) throws IOException {
        int n = 0;
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Directory entries are skipped because the parent folders are created for each
                // file anyway.
                if (e.isDirectory() || !f.ok(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path would land outside dest, such as ../x, are
                // skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Files.copy reads only the current entry from the zip stream and replaces an
                // existing file, so the last writer wins across zips.
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) record.add(e.getName());
                n++;
            }
        }
        return n;
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse path order puts children before their parent, so each directory is already empty
        // when it is deleted.
        try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
    }

    /**
     * A cheap change key rather than a content hash: the AARs by name and byte size, the manifest
     * and every regular file under res and assets by modification time.
     */
    static String fingerprint(List<Path> aars, Path manifest, Path res, Path assets, String args) throws IOException {
        StringBuilder sb = new StringBuilder(args).append('\n');
        // One line per AAR, e.g. "lib.aar 48213".
        for (Path a : aars) sb.append(a.getFileName()).append(' ').append(Files.size(a)).append('\n');
        List<Path> all = new ArrayList<>(List.of(manifest));
        for (Path d : Arrays.asList(res, assets))
            if (d != null && Files.isDirectory(d))
                try (Stream<Path> s = Files.walk(d)) { s.filter(Files::isRegularFile).sorted().forEach(all::add); }
        // The file lists are sorted, so the key stays stable between runs over unchanged files.
        for (Path p : all) sb.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis()).append('\n');
        return sb.toString();
    }
}
