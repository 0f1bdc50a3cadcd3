/*
 * AndroidPrep: the part of the Android Gradle plugin that a Maven + Robolectric build needs,
 * as one JDK-only source file (run by exec-maven-plugin as `java tools/AndroidPrep.java k=v ...`).
 *
 *  1. unpacks every AAR named in the lists that maven-dependency-plugin:build-classpath wrote
 *     (classes.jar, libs/*.jar -> target/classes for main scope, target/test-classes for test-only
 *     AARs; res/, R.txt, AndroidManifest.xml, assets/ -> target/android/aar/NAME/);
 *  2. copies each AAR's res/ into target/android/res/NAME/, rewriting what Debian's aapt
 *     (Android 10, framework API 29) rejects: <id name=x/> -> <item type="id" name=x/>, private
 *     framework refs @android: -> @*android:, references to framework resources or attributes newer
 *     than API 29 dropped (whole file/element in -v30+ folders, which have a fallback; the single
 *     attribute or style item elsewhere), styleable entries android:X of unknown X renamed to a
 *     private attr android_X (the R field name stays the same, the slot never has a value);
 *  3. merges the app manifest with the AAR manifests (components by name, tools:node="merge"
 *     children united, ${applicationId} replaced, tools:* dropped);
 *  4. runs aapt package: app res first (wins), then every AAR res as overlay -> resources.ap_ and
 *     the merged R.txt with the final ids;
 *  5. writes R.java for every AAR package from its own R.txt names and the merged ids
 *     (non-transitive R like AGP, non-final ints), into target/generated-sources/android-r
 *     (test-only AARs: target/generated-test-sources/android-r);
 *  6. checks the hand-kept app R.java against the merged ids (fails the build on a mismatch);
 *  7. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
 *
 * Arguments (key=value): aars.main, aars.test (files holding ':'-joined AAR paths), manifest, res,
 * assets, rjava (hand-kept app R.java, optional), publicFromR (true: generate the app's public.xml from
 * rjava when res/values/public.xml is absent), out, classes, testClasses, gen, testGen, framework, aapt.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * One-pass build step whose static state is shared by every method: arg is filled once at the
 * start of main, fwPublic and fwAll are filled by loadFramework and then read by fixRefs,
 * knownAttr and stripTools, and notes, filterLog and missingLog collect messages that main prints
 * or writes to out only after every step has succeeded.
 */
public class AndroidPrep {
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final String TOOLS_NS = "http://schemas.android.com/tools";
    /**
     * Every key=value argument, keyed by the text before the first '='; fingerprint hashes the
     * whole map, so changing any argument forces a full run.
     */
    static Map<String, String> arg = new HashMap<>();
    /**
     * Keys are "type/name" as aapt prints them, e.g. "attr/textColor"; fwAll holds every framework
     * symbol, fwPublic only those whose spec flags carry the public bit.
     */
    static Set<String> fwPublic = new HashSet<>(), fwAll = new HashSet<>();
    static List<String> notes = new ArrayList<>();

    /**
     * name is the AAR file name without ".aar" and also names its folders under out; pkg is null
     * when the AAR has no manifest or no package attribute.
     */
    record Aar(String name, Path file, Path dir, boolean testOnly, String pkg) {}

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        // Each argument must contain '=': without one, substring(0, -1) throws; a repeated key
        // keeps its last value.
        for (String a : args) { int i = a.indexOf('='); arg.put(a.substring(0, i), a.substring(i + 1)); }
        Path out = p("out"), classes = p("classes"), testClasses = p("testClasses"), gen = p("gen");
        Files.createDirectories(out);

        // 1. unpack AARs
        List<Path> mainAars = readList(p("aars.main")), allAars = readList(p("aars.test"));
        // The test list holds every AAR, main ones included, so an AAR counts as test-only exactly
        // when the main list lacks it.
        Set<Path> mainSet = new HashSet<>(mainAars);
        List<Aar> aars = new ArrayList<>();
        for (Path f : allAars) {
            boolean testOnly = !mainSet.contains(f);
            String name = f.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = out.resolve("aar").resolve(name);
            // Unpacking runs before the up-to-date check because classes may have been wiped while
            // the resource outputs survived; unpackAar keeps its own stamp for that.
            unpackAar(f, dir, testOnly ? testClasses : classes);
            aars.add(new Aar(name, f, dir, testOnly, manifestPackage(dir.resolve("AndroidManifest.xml"))));
        }

        // fingerprint of everything the resource steps read; skip them when unchanged
        String fp = fingerprint(aars, List.of(p("manifest"), p("res"), p("assets"), Paths.get(arg.getOrDefault("rjava", "none"))));
        Path stamp = out.resolve("prep.stamp");
        Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");
        // Skipping needs the stamp to match and the outputs it stands for to still exist; if any
        // was deleted, everything below runs again.
        if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.exists(testConfig)
                && Files.exists(out.resolve("resources.ap_")) && Files.isDirectory(gen)) {
            System.out.println("[AndroidPrep] resources up to date (" + aars.size() + " AARs)");
            return;
        }

        // 2. framework symbols known to aapt's framework-res.apk
        loadFramework(p("framework"));
        Path resOut = out.resolve("res");
        // Filtered copies are rebuilt from scratch so a file removed from a source tree, or newly
        // dropped by the filter, does not linger.
        deleteTree(resOut);
        List<Path> resDirs = new ArrayList<>();
        Path appRes = resOut.resolve("_app");
        // The app's res goes to "_app" so it cannot collide with an AAR folder, and it is added to
        // resDirs first.
        filterRes(p("res"), appRes, "app");
        if (Boolean.parseBoolean(arg.getOrDefault("publicFromR", "false")) && arg.containsKey("rjava"))
            writePublicFromR(Paths.get(arg.get("rjava")), appRes);
        resDirs.add(appRes);
        for (Aar a : aars) {
            Path r = a.dir.resolve("res");
            // AARs with no res folder or an empty one add no -S directory.
            if (Files.isDirectory(r) && Files.list(r).findAny().isPresent()) {
                Path dst = resOut.resolve(a.name);
                filterRes(r, dst, a.name);
                resDirs.add(dst);
            }
        }

        // 3. manifest merge
        Path merged = out.resolve("AndroidManifest.xml");
        String appPkg = mergeManifests(p("manifest"), aars, merged);

        // assets: app first, then AARs
        Path assets = out.resolve("assets");
        deleteTree(assets);
        // copyTreeIfAbsent never overwrites, so with the app copied first an app asset beats any
        // AAR asset of the same path, and among AARs the earlier in the list wins.
        copyTreeIfAbsent(p("assets"), assets);
        for (Aar a : aars) copyTreeIfAbsent(a.dir.resolve("assets"), assets);

        // 4. aapt
        List<String> cmd = new ArrayList<>(List.of(arg.getOrDefault("aapt", "aapt"), "package", "-f", "--auto-add-overlay",
                "-M", merged.toString(), "-I", p("framework").toString(),
                "-F", out.resolve("resources.ap_").toString(), "--output-text-symbols", out.toString(),
                "-J", out.resolve("aapt-r").toString()));                  // aapt 1 writes R.txt only with -J
        // aapt needs the -J directory to exist; it is emptied first so no Java from an earlier run
        // stays beside the new output.
        deleteTree(out.resolve("aapt-r"));
        Files.createDirectories(out.resolve("aapt-r"));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // -A is passed only when at least one asset file was copied.
        if (Files.isDirectory(assets) && Files.list(assets).findAny().isPresent()) { cmd.add("-A"); cmd.add(assets.toString()); }
        // Deleting the old R.txt means ids come only from this run: if aapt writes none, reading
        // it fails instead of using stale ids.
        Files.deleteIfExists(out.resolve("R.txt"));
        // stderr is joined into stdout and read to the end before waitFor, so aapt cannot block on
        // a full pipe and all its messages end up in log.
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (pr.waitFor() != 0) {
            System.err.println(log);
            // The message shows at most the first 12 command words; the full output was printed
            // just above.
            throw new RuntimeException("aapt failed: " + String.join(" ", cmd.subList(0, Math.min(12, cmd.size()))) + " ...");
        }
        if (!log.isBlank()) Files.writeString(out.resolve("aapt.log"), log);
        // Maps "type/name" to the final value text, e.g. "drawable/icon" -> "0x7f020000"; every R
        // class below takes its numbers from here.
        Map<String, String> ids = readMergedRtxt(out.resolve("R.txt"));

        // 5. library R classes (those of test-only AARs go to the test sources)
        Path testGen = p("testGen");
        deleteTree(gen);
        deleteTree(testGen);
        Map<String, Set<String>> linesByPkg = new TreeMap<>();
        Set<String> mainPkgs = new HashSet<>();
        for (Aar a : aars) {
            Path rtxt = a.dir.resolve("R.txt");
            // AARs sharing the app's package get no generated R because the hand-kept app R.java
            // is checked in step 6 instead.
            if (a.pkg == null || !Files.exists(rtxt) || Files.size(rtxt) == 0 || a.pkg.equals(appPkg)) continue;
            // AARs that declare the same package pour their lines into one set, so one R class
            // serves them all; identical lines collapse here.
            linesByPkg.computeIfAbsent(a.pkg, k -> new LinkedHashSet<>()).addAll(Files.readAllLines(rtxt));
            // A package goes to the main sources if at least one main-scope AAR declares it; only
            // packages seen solely in test-only AARs go to testGen.
            if (!a.testOnly) mainPkgs.add(a.pkg);
        }
        int missing = 0;
        // The TreeMap writes packages in name order; missing sums the fields that got no compiled
        // value.
        for (var e : linesByPkg.entrySet()) missing += writeRClass(e.getKey(), e.getValue(), ids, mainPkgs.contains(e.getKey()) ? gen : testGen);
        if (missing > 0) notes.add(missing + " library R fields have no compiled resource (value 0): see " + out.resolve("r-missing.txt"));

        // 6. hand-kept app R.java
        if (arg.containsKey("rjava") && Files.exists(Paths.get(arg.get("rjava")))) checkAppR(Paths.get(arg.get("rjava")), ids);

        // 7. Robolectric's test_config.properties, as AGP writes it
        Files.createDirectories(testConfig.getParent());
        Properties tc = new Properties();
        tc.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
        tc.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
        tc.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        tc.setProperty("android_merged_resources", resOut.toAbsolutePath().toString());
        tc.setProperty("android_custom_package", appPkg);
        try (Writer w = Files.newBufferedWriter(testConfig)) { tc.store(w, "written by tools/AndroidPrep.java"); }

        // The stamp is written only after every step has finished, so a run that threw is fully
        // redone next time.
        Files.writeString(stamp, fp);
        if (!missingLog.isEmpty()) Files.write(out.resolve("r-missing.txt"), missingLog);
        Files.write(out.resolve("res-filter.log"), filterLog);
        for (String n : notes) System.out.println("[AndroidPrep] note: " + n);
        System.out.printf("[AndroidPrep] %d AARs, %d res dirs, %d resources, %d R packages, %d res edits (res-filter.log) in %d ms%n",
                aars.size(), resDirs.size(), ids.size(), linesByPkg.size(), filterLog.size(), System.currentTimeMillis() - t0);
    }

    /**
     * Looks up a required argument as a path; a missing key stops the run with the key name in the
     * message.
     */
    static Path p(String k) {
        String v = arg.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return Paths.get(v);
    }

    /**
     * A missing or blank list file means no AARs; entries are split on the platform path separator
     * and anything not ending in ".aar", such as plain jars, is ignored.
     */
    static List<Path> readList(Path f) throws IOException {
        if (!Files.exists(f)) return List.of();
        String s = Files.readString(f).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).filter(x -> x.endsWith(".aar")).map(Paths::get).toList();
    }

    // ---------------------------------------------------------------- 1. AARs
    static void unpackAar(Path aar, Path dir, Path classesDir) throws IOException {
        // the stamp lives beside the extracted classes, so a wiped target/classes is refilled
        Path done = classesDir.resolve("META-INF/aar-unpacked").resolve(dir.getFileName() + ".stamp");
        // The key changes when the AAR's path, size or modification time changes, or when it is
        // unpacked into a different classes directory, e.g. after moving from test to main scope.
        String key = aar + "|" + Files.size(aar) + "|" + Files.getLastModifiedTime(aar).toMillis() + "|" + classesDir.toAbsolutePath();
        if (Files.exists(done) && Files.readString(done).equals(key) && Files.isDirectory(dir)) return;
        // Deleting dir first keeps resources from a previous version of the AAR out of the new
        // extraction.
        deleteTree(dir);
        Files.createDirectories(dir);
        Files.createDirectories(classesDir);
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Entry names containing ".." are skipped, as are directory entries; folders are
                // created on demand.
                if (e.isDirectory() || n.contains("..")) continue;
                boolean jar = n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"));
                // The inner jar is read into memory because unpackJar closes its own
                // ZipInputStream, which would also close z and end the outer loop.
                if (jar) { unpackJar(new ByteArrayInputStream(z.readAllBytes()), classesDir); continue; }
                if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")
                        || n.equals("public.txt")) {
                    Path t = dir.resolve(n);
                    Files.createDirectories(t.getParent());
                    // Copies only the current entry: a ZipInputStream reports end of stream at the
                    // end of each entry.
                    Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The stamp is written last, so an unpack that failed midway is redone next run.
        Files.createDirectories(done.getParent());
        Files.writeString(done, key);
    }

    /**
     * Merges a jar's classes and resources into classesDir; with REPLACE_EXISTING a later jar
     * overwrites a same-named file from an earlier one.
     */
    static void unpackJar(InputStream in, Path classesDir) throws IOException {
        try (ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                // Leaves out the jar manifest, module descriptors, multi-release version trees and
                // .SF, .RSA or .DSA signature files directly under META-INF.
                if (e.isDirectory() || n.contains("..") || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                        || n.startsWith("META-INF/versions/") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
                Path t = classesDir.resolve(n);
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Hashes metadata rather than file contents: AAR path, scope and size, then each input tree's
     * paths with modification times and sizes, in sorted order so walk order does not matter.
     */
    static String fingerprint(List<Aar> aars, List<Path> inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Aar a : aars) md.update((a.file + "|" + a.testOnly + "|" + Files.size(a.file) + "\n").getBytes());
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                // Sorting fixes the order, so the same tree always hashes the same.
                for (Path f : s.sorted().toList())
                    md.update((f + "|" + Files.getLastModifiedTime(f).toMillis() + "|" + (Files.isRegularFile(f) ? Files.size(f) : 0) + "\n").getBytes());
            }
        }
        // Resolved against the working directory; when absent from there the script text is simply
        // not hashed.
        Path self = Paths.get("tools/AndroidPrep.java");
        if (Files.exists(self)) md.update(Files.readAllBytes(self));
        // A TreeMap sorts the arguments, so their order on the command line does not change the
        // hash.
        md.update(new TreeMap<>(arg).toString().getBytes());
        return HexFormat.of().formatHex(md.digest());
    }

    // ---------------------------------------------------------------- 2. resources
    static void loadFramework(Path fw) throws Exception {
        // Parses aapt's text dump of the framework package; only "spec resource" lines carry the
        // symbol name and flags.
        Process pr = new ProcessBuilder(arg.getOrDefault("aapt", "aapt"), "dump", "resources", fw.toString()).redirectErrorStream(true).start();
        Pattern sp = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = sp.matcher(l);
                if (!m.find()) continue;
                String k = m.group(1) + "/" + m.group(2);
                fwAll.add(k);
                // Entries with bit 0x40000000 of the flags set are counted as public; all others
                // can be referenced only in the private "@*android:" form.
                if ((Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) fwPublic.add(k);
            }
        }
        // The exit status is not checked; an empty public set is taken as the sign that the dump
        // failed.
        pr.waitFor();
        if (fwPublic.isEmpty()) throw new RuntimeException("could not read framework symbols from " + fw);
    }

    static List<String> filterLog = new ArrayList<>();
    /**
     * Groups: 1 is '@' or '?', 2 an optional '*', 3 an optional type, 4 the name; e.g.
     * "?android:attr/textColor" gives type "attr", name "textColor".
     */
    static final Pattern REF = Pattern.compile("([@?])(\\*?)android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");
    /**
     * Matches the version qualifier of a folder: "values-v31" gives 31, "drawable-night-v30" gives
     * 30, while "values" or "values-vi" do not match.
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:$|-)");

    /** null: the value names a framework resource aapt does not know; else the value, made aapt-valid */
    static String fixRefs(String v) {
        // Values without "android:" cannot hold a framework reference and come back unchanged,
        // null included.
        if (v == null || !v.contains("android:")) return v;
        Matcher m = REF.matcher(v);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String type = m.group(3) != null ? m.group(3) : "attr";
            if (m.group(1).equals("?") && m.group(3) == null) type = "attr";
            String key = type + "/" + m.group(4);
            if (fwPublic.contains(key)) m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            else if (fwAll.contains(key)) m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "*android:" + (m.group(3) != null ? m.group(3) + "/" : "") + m.group(4)));
            else return null;
        }
        // Text between and after matches is copied unchanged by appendReplacement and appendTail.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Private framework attributes count as known too.
     */
    static boolean knownAttr(String name) { return fwAll.contains("attr/" + name); }

    /**
     * Writes a filtered copy of one res tree to dst; files needing no change are copied byte for
     * byte, changed XML is reserialised, and every edit is logged with lib as prefix.
     */
    static void filterRes(Path src, Path dst, String lib) throws Exception {
        if (!Files.isDirectory(src)) return;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder db = f.newDocumentBuilder();
        db.setErrorHandler(null);
        // One parser and one transformer serve all files of this tree.
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).toList(); }
        for (Path file : files) {
            Path rel = src.relativize(file);
            if (rel.getNameCount() != 2) continue;                      // res/<folder>/<file> only
            String folder = rel.getName(0).toString();
            Matcher vm = VERSION.matcher(folder);
            // Under the folder's own version qualifier a lower-version variant of the same file
            // exists to fall back on, so a newer file can be dropped whole.
            boolean newer = vm.find() && Integer.parseInt(vm.group(1)) > 29; // aapt's framework is API 29
            Path t = dst.resolve(rel);
            Files.createDirectories(t.getParent());
            // Non-XML files such as images are copied without parsing.
            if (!file.toString().endsWith(".xml")) { Files.copy(file, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            Document d = db.parse(file.toFile());
            boolean changed;
            if (folder.startsWith("values")) changed = filterValues(d, lib + "/" + rel, newer);
            else {
                int r = filterXmlFile(d.getDocumentElement(), newer);
                // A dropped file is simply not written, so aapt never sees it in dst.
                if (r < 0) { filterLog.add(lib + "/" + rel + ": dropped (framework resource/attribute newer than API 29; " + (newer ? "a lower-version variant remains" : "no fallback") + ")"); continue; }
                changed = r > 0;
                if (changed) filterLog.add(lib + "/" + rel + ": " + r + " attribute(s) newer than API 29 removed");
            }
            if (changed) {
                // Only changed documents go through the transformer; unchanged ones keep their
                // original bytes.
                try (OutputStream o = Files.newOutputStream(t)) { tr.transform(new DOMSource(d), new StreamResult(o)); }
            } else Files.copy(file, t, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** -1: drop the file; else the number of attributes removed */
    static int filterXmlFile(Element e, boolean newer) {
        int n = 0;
        NamedNodeMap at = e.getAttributes();
        // Iterates backwards so removing an attribute does not shift the ones still to be visited.
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) at.item(i);
            // An attribute in the android namespace whose name the framework lacks is removed even
            // if its value is fine.
            boolean bad = ANDROID_NS.equals(a.getNamespaceURI()) && !knownAttr(a.getLocalName());
            String v = fixRefs(a.getValue());
            if (v == null) bad = true;
            if (bad) {
                // Earlier edits to the document do not matter here: the caller writes nothing when
                // the result is -1.
                if (newer) return -1;
                e.removeAttributeNode(a); n++;
            } else if (!v.equals(a.getValue())) a.setValue(v);
        }
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            // A -1 from any descendant drops the whole file.
            if (c instanceof Element ce) { int r = filterXmlFile(ce, newer); if (r < 0) return -1; n += r; }
            else if (c instanceof Text tx && tx.getData().contains("android:")) {
                String v = fixRefs(tx.getData());
                // An unknown reference in text outside a newer folder leaves the text empty and
                // counts as one removal.
                if (v == null) { if (newer) return -1; tx.setData(""); n++; } else tx.setData(v);
            }
        }
        return n;
    }

    /**
     * Applies per-resource rules to the direct children of a values file and returns whether the
     * document changed; an unknown reference drops just the item or resource, never the file.
     */
    static boolean filterValues(Document d, String where, boolean newer) {
        boolean changed = false;
        Element root = d.getDocumentElement();
        List<Element> top = new ArrayList<>();
        // The top-level children are collected first because the loop below replaces or removes
        // them, which would break a sibling walk.
        for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element ce) top.add(ce);
        for (Element r : top) {
            String tag = r.getTagName(), name = r.getAttribute("name");
            if (tag.equals("id")) {                     // aapt 1 knows only <item type="id">
                Element it = d.createElement("item");
                it.setAttribute("type", "id"); it.setAttribute("name", name);
                // The new element keeps only type and name; other attributes and any text of the
                // old id element are not carried over.
                root.replaceChild(it, r); changed = true; continue;
            }
            if (tag.equals("declare-styleable")) {
                for (Element a : children(r)) {
                    String an = a.getAttribute("name");
                    // Only "android:"-prefixed entries whose attribute is missing from the
                    // framework are renamed; known ones, public or private, stay.
                    if (an.startsWith("android:") && !knownAttr(an.substring(8))) {
                        a.setAttribute("name", "android_" + an.substring(8));   // same R field name, a private attr
                        // An entry without a format gets every basic format, so the new private
                        // attribute can hold values of any of these kinds.
                        if (!a.hasAttribute("format")) a.setAttribute("format", "reference|string|integer|float|boolean|color|dimension|fraction");
                        filterLog.add(where + ": styleable " + name + ": android:" + an.substring(8) + " -> private attr android_" + an.substring(8));
                        changed = true;
                    }
                }
                continue;
            }
            if (tag.equals("style")) {
                String parent = r.getAttribute("parent");
                // Short parents like "android:Theme.Material" are expanded to
                // "@android:style/Theme.Material" for the check; the attribute is rewritten only
                // if fixRefs changed the expanded form, otherwise it keeps its short text.
                if (parent.matches("@?\\*?android:[^/]+")) {     // android:Theme -> @android:style/Theme
                    String full = parent.replaceFirst("^@?(\\*?)android:", "@$1android:style/");
                    String fixed = fixRefs(full);
                    // An empty parent means the style no longer inherits from the unknown
                    // framework style.
                    if (fixed == null) { r.setAttribute("parent", ""); filterLog.add(where + ": style " + name + ": parent " + parent + " unknown, emptied"); changed = true; }
                    else if (!fixed.equals(full)) { r.setAttribute("parent", fixed); changed = true; }
                } else if (!parent.isEmpty()) {
                    String fixed = fixRefs(parent);
                    if (fixed == null) { r.setAttribute("parent", ""); filterLog.add(where + ": style " + name + ": parent " + parent + " unknown, emptied"); changed = true; }
                    else if (!fixed.equals(parent)) { r.setAttribute("parent", fixed); changed = true; }
                }
                // children returns a copy, so removing items inside the loop is fine.
                for (Element it : children(r)) {
                    String in = it.getAttribute("name");
                    String v = fixRefs(it.getTextContent());
                    boolean badName = in.startsWith("android:") && !knownAttr(in.substring(8));
                    // An item is removed when its name is an unknown framework attribute or its
                    // value names an unknown framework resource.
                    if (badName || v == null) {
                        r.removeChild(it); changed = true;
                        filterLog.add(where + ": style " + name + ": item " + in + " removed (newer than API 29)");
                    } else if (!v.equals(it.getTextContent())) { it.setTextContent(v); changed = true; }
                }
                continue;
            }
            // any other resource: fix or drop framework references in its text and attributes
            boolean bad = false;
            // Checks the resource's own attributes plus the text and attributes of everything
            // inside it; the first unknown reference stops the scan.
            for (Node c : descendantsAndSelfText(r)) {
                String v = fixRefs(c.getNodeValue());
                if (v == null) { bad = true; break; }
                if (!v.equals(c.getNodeValue())) { c.setNodeValue(v); changed = true; }
            }
            if (bad) {
                // Edits made before the break are discarded along with the element.
                root.removeChild(r); changed = true;
                filterLog.add(where + ": " + tag + " " + name + " dropped (names a framework resource newer than API 29" + (newer ? "; the default variant remains)" : ")"));
            }
        }
        return changed;
    }

    /**
     * Returns a fresh list of the direct element children, so callers may change the tree while
     * iterating it.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element ce) l.add(ce);
        return l;
    }

    /**
     * Collects the attributes of e and of every element below it plus all text nodes, in document
     * order; comments and processing instructions are left out.
     */
    static List<Node> descendantsAndSelfText(Element e) {
        List<Node> l = new ArrayList<>();
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) l.add(at.item(i));
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Text) l.add(c);
            else if (c instanceof Element ce) l.addAll(descendantsAndSelfText(ce));
        }
        return l;
    }

    // ---------------------------------------------------------------- 3. manifests
    static String manifestPackage(Path m) throws Exception {
        // Reads the first package="..." of the raw text with a regex instead of parsing XML; no
        // manifest or no match gives null.
        if (!Files.exists(m)) return null;
        Matcher x = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(m));
        return x.find() ? x.group(1) : null;
    }

    /**
     * Builds the merged manifest inside the app's own document, so app elements and attributes
     * always come first and win. Components inside application are matched by tag and full class
     * name, other top-level elements by tag and android:name; unmatched library elements are
     * imported, matched components get their children united. Returns the app package.
     */
    static String mergeManifests(Path appManifest, List<Aar> aars, Path out) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder db = f.newDocumentBuilder();
        Document app = db.parse(appManifest.toFile());
        Element manifest = app.getDocumentElement();
        String appPkg = manifest.getAttribute("package");
        Element application = first(manifest, "application");
        if (application == null) { application = app.createElement("application"); manifest.appendChild(application); }
        Map<String, Element> byKey = new HashMap<>();
        // App components are keyed with the app package, so ".Main" becomes e.g. "com.app.Main".
        for (Element c : children(application)) byKey.put(c.getTagName() + "|" + fullName(c, appPkg), c);
        Map<String, Element> topByKey = new HashMap<>();
        for (Element c : children(manifest)) if (!c.getTagName().equals("application")) topByKey.put(c.getTagName() + "|" + c.getAttributeNS(ANDROID_NS, "name"), c);
        for (Aar a : aars) {
            Path m = a.dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Element lib = db.parse(m.toFile()).getDocumentElement();
            String libPkg = lib.getAttribute("package");
            for (Element c : children(lib)) {
                String tag = c.getTagName();
                // uses-sdk of libraries is never copied, so the app's own values stay in force.
                if (tag.equals("uses-sdk")) continue;
                if (tag.equals("application")) {
                    NamedNodeMap at = c.getAttributes();
                    for (int i = 0; i < at.getLength(); i++) {
                        Attr x = (Attr) at.item(i);
                        // A library only fills application attributes the app and earlier AARs
                        // left unset; the first AAR in list order wins.
                        if (ANDROID_NS.equals(x.getNamespaceURI()) && !application.hasAttributeNS(ANDROID_NS, x.getLocalName()))
                            application.setAttributeNS(ANDROID_NS, "android:" + x.getLocalName(), resolveName(x.getLocalName(), x.getValue(), libPkg, appPkg));
                    }
                    for (Element comp : children(c)) {
                        // The library key uses the library package, so a relative name matches the
                        // app's entry only if the app names it in full.
                        String key = comp.getTagName() + "|" + fullName(comp, libPkg);
                        Element have = byKey.get(key);
                        if (have == null) {
                            Element imported = (Element) app.importNode(comp, true);
                            // Relative names are resolved against the library package before
                            // insertion, so the imported element carries the same full name as its
                            // key.
                            fixImported(imported, libPkg, appPkg);
                            application.appendChild(imported);
                            byKey.put(key, imported);
                        } else {                          // same component (tools:node="merge"): unite children
                            Set<String> seen = new HashSet<>();
                            for (Element hc : children(have)) seen.add(hc.getTagName() + "|" + hc.getAttributeNS(ANDROID_NS, "name"));
                            for (Element cc : children(comp)) {
                                // Intent filters have no name and are always appended; other
                                // children are added only if no child with the same tag and
                                // android:name exists yet.
                                if (cc.getTagName().equals("intent-filter") || seen.add(cc.getTagName() + "|" + cc.getAttributeNS(ANDROID_NS, "name"))) {
                                    Element imported = (Element) app.importNode(cc, true);
                                    fixImported(imported, libPkg, appPkg);
                                    have.appendChild(imported);
                                }
                            }
                        }
                    }
                } else {
                    // Lets a library entry with "${applicationId}" in its name match an app entry
                    // that spells the name out, e.g. a permission.
                    String key = tag + "|" + resolveName("name", c.getAttributeNS(ANDROID_NS, "name"), libPkg, appPkg);
                    if (!topByKey.containsKey(key)) {
                        Element imported = (Element) app.importNode(c, true);
                        fixImported(imported, libPkg, appPkg);
                        // Imported top-level elements go before application, keeping it the last
                        // child.
                        manifest.insertBefore(imported, application);
                        topByKey.put(key, imported);
                    }
                }
            }
        }
        // Runs after every import so tools attributes from libraries are removed too.
        stripTools(manifest);
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.INDENT, "yes");
        try (OutputStream o = Files.newOutputStream(out)) { tr.transform(new DOMSource(app), new StreamResult(o)); }
        return appPkg;
    }

    static Element first(Element e, String tag) {
        for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
        return null;
    }

    /**
     * A leading '.' makes the name relative to pkg: ".Svc" in "com.lib" gives "com.lib.Svc"; other
     * names are returned as written.
     */
    static String fullName(Element c, String pkg) {
        String n = c.getAttributeNS(ANDROID_NS, "name");
        return n.startsWith(".") ? pkg + n : n;
    }

    /**
     * Replaces "${applicationId}" everywhere, then prefixes the library package for class-name
     * attributes that start with '.'; e.g. targetActivity ".Main" in "com.lib" becomes
     * "com.lib.Main".
     */
    static String resolveName(String attr, String v, String libPkg, String appPkg) {
        v = v.replace("${applicationId}", appPkg);
        if ((attr.equals("name") || attr.endsWith("Factory") || attr.equals("targetActivity")) && v.startsWith(".")) v = libPkg + v;
        return v;
    }

    /**
     * Resolves each attribute of the imported element and its subtree against the library and app
     * packages.
     */
    static void fixImported(Element e, String libPkg, String appPkg) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) {
            Attr x = (Attr) at.item(i);
            String ln = x.getLocalName() == null ? x.getName() : x.getLocalName();
            String v = resolveName(ln, x.getValue(), libPkg, appPkg);
            // Outside components and application, name does not hold a class (e.g. meta-data or
            // permission names), so only the placeholder is replaced and no package is prefixed.
            if (!e.getTagName().matches("activity|activity-alias|service|receiver|provider|application") && ln.equals("name")) v = x.getValue().replace("${applicationId}", appPkg);
            x.setValue(v);
        }
        for (Element c : children(e)) fixImported(c, libPkg, appPkg);
    }

    static void stripTools(Element e) {
        NamedNodeMap at = e.getAttributes();
        // Backwards so removal does not skip the next attribute; relies on loadFramework having
        // filled fwAll.
        for (int i = at.getLength() - 1; i >= 0; i--) {
            Attr x = (Attr) at.item(i);
            if (TOOLS_NS.equals(x.getNamespaceURI()) || (x.getName().equals("xmlns:tools"))) e.removeAttributeNode(x);
            // attributes newer than aapt's framework (API 29), e.g. android:localeConfig: left out of the merged copy
            else if (ANDROID_NS.equals(x.getNamespaceURI()) && !knownAttr(x.getLocalName())) e.removeAttributeNode(x);
        }
        for (Element c : children(e)) stripTools(c);
    }

    /**
     * Copies regular files from src into dst unless a file with that relative path is already
     * there; a missing src is ignored.
     */
    static void copyTreeIfAbsent(Path src, Path dst) throws IOException {
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                // Relativising as a string lets src and dst live on different file systems.
                Path t = dst.resolve(src.relativize(f).toString());
                if (Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(f, t);
            }
        }
    }

    // ---------------------------------------------------------------- 5. R classes
    /** "type/name" -> value text ("0x7f..." or "{ 0x..., ... }" or an index) */
    static Map<String, String> readMergedRtxt(Path f) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String l : Files.readAllLines(f)) {
            String[] p = l.split(" ", 4);
            if (p.length == 4) m.put(p[1] + "/" + p[2], p[3]);
        }
        return m;
    }

    static List<String> missingLog = new ArrayList<>();

    /**
     * Builds one R source per package from the library's own names with the merged ids. Name
     * clashes keep the first line, missing names get 0 or an empty array, and the count of missing
     * names is returned.
     */
    static int writeRClass(String pkg, Set<String> lines, Map<String, String> ids, Path gen) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        Set<String> done = new HashSet<>();
        int missing = 0;
        for (String l : lines) {
            String[] p = l.split(" ", 4);
            // The first line for a type and name wins, so a second AAR with the same package and a
            // different value cannot add a duplicate field.
            if (p.length != 4 || !done.add(p[1] + "/" + p[2])) continue;
            String v = ids.get(p[1] + "/" + p[2]);
            // Each missing name is also logged as package.R.type.name for r-missing.txt.
            if (v == null) { missing++; missingLog.add(pkg + ".R." + p[1] + "." + p[2]); v = p[0].equals("int[]") ? "{ }" : "0"; }
            // Fields are not final, so code compiled against them reads the value at run time
            // rather than a copied constant.
            String decl = p[0].equals("int[]") ? "public static int[] " + p[2] + " = " + v + ";" : "public static int " + p[2] + " = " + v + ";";
            byType.computeIfAbsent(p[1], k -> new ArrayList<>()).add(decl);
        }
        StringBuilder sb = new StringBuilder("/* generated by tools/AndroidPrep.java from the AAR's R.txt and the ids aapt gave */\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
        // The TreeMap writes the nested classes in alphabetical order of type.
        for (var e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey()).append("() {}\n");
            for (String d : e.getValue()) sb.append("    ").append(d).append('\n');
            sb.append("  }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
        return missing;
    }

    /**
     * Compares each hex int field of the hand-kept R.java with aapt's value for the same type and
     * name; a differing value fails the build, a name aapt lacks is only listed.
     */
    static void checkAppR(Path rjava, Map<String, String> ids) throws IOException {
        // int[] fields and non-hex values such as styleable indexes do not match the field pattern
        // and are not checked.
        Pattern cls = Pattern.compile("\\bclass\\s+(\\w+)"), field = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
        List<String> bad = new ArrayList<>(), undefined = new ArrayList<>();
        int ok = 0;
        String type = null;
        for (String line : Files.readAllLines(rjava)) {
            Matcher cm = cls.matcher(line);
            // The type is the name of the last class line seen, so fields belong to the nearest
            // class declared above them.
            if (cm.find()) type = cm.group(1);
            Matcher fm = field.matcher(line);
            if (!fm.find() || type == null) continue;
            String key = type + "/" + fm.group(1), got = ids.get(key);
            if (got == null) undefined.add(key);                   // reported: a name no code in the build uses may stay undefined
            else if (Long.decode(got).longValue() != Long.decode(fm.group(2)).longValue()) bad.add(key + " = " + fm.group(2) + " in R.java, aapt gave " + got + " (pin it in res/values/public.xml)");
            else ok++;
        }
        if (!bad.isEmpty()) throw new RuntimeException("hand-kept " + rjava + " disagrees with the compiled resources:\n  " + String.join("\n  ", bad));
        System.out.println("[AndroidPrep] " + rjava + ": all " + ok + " defined ids agree with aapt");
        if (!undefined.isEmpty()) {
            // Written into the out directory beside the other logs.
            Files.writeString(Paths.get(arg.get("out"), "r-undefined.txt"), String.join("\n", undefined) + "\n");
            System.out.println("[AndroidPrep] " + undefined.size() + " names of R.java have no resource yet (listed in r-undefined.txt)");
        }
    }

    /** publicFromR=true: pin every id of the hand-kept R.java with a generated values/public.xml
     *  (unless res/values/public.xml exists). R field names have '_' where resource names may have '.'
     *  (styles): the real names are looked up in the app's res. */
    static void writePublicFromR(Path rjava, Path appRes) throws Exception {
        // An existing public.xml, copied from the app's res by filterRes, takes precedence and
        // nothing is generated.
        if (Files.exists(appRes.resolve("values/public.xml"))) return;
        Map<String, String> realName = new HashMap<>();          // "type/sanitized" -> real name
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        try (Stream<Path> st = Files.walk(appRes)) {
            for (Path f : st.filter(Files::isRegularFile).toList()) {
                // The resource type is the folder name up to its first '-': "drawable-hdpi" gives
                // "drawable", "values-v21" gives "values".
                String folder = f.getParent().getFileName().toString(), type = folder.split("-")[0];
                if (type.equals("values")) {
                    for (Element e : children(db.parse(f.toFile()).getDocumentElement())) {
                        String t = e.getTagName().equals("item") ? e.getAttribute("type") : e.getTagName();
                        // Maps tag names to the R class names, e.g. string-array to array, so keys
                        // match the class names in R.java.
                        t = switch (t) { case "string-array", "integer-array" -> "array"; case "declare-styleable" -> "styleable"; default -> t; };
                        String n = e.getAttribute("name");
                        // Key "style/Theme_App" leads back to the real name "Theme.App".
                        realName.put(t + "/" + n.replace('.', '_'), n);
                    }
                } else {
                    // Everything from the first dot is cut, so "icon.9.png" gives "icon".
                    String n = f.getFileName().toString().replaceFirst("\\..*$", "");
                    realName.put(type + "/" + n.replace('.', '_'), n);
                }
            }
        }
        Pattern cls = Pattern.compile("\\bclass\\s+(\\w+)"), field = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- generated by tools/AndroidPrep.java from " + rjava.getFileName() + " -->\n<resources>\n");
        String type = null;
        int n = 0;
        for (String line : Files.readAllLines(rjava)) {
            Matcher cm = cls.matcher(line);
            if (cm.find()) type = cm.group(1);
            Matcher fm = field.matcher(line);
            // styleable fields are skipped since public.xml does not pin them.
            if (!fm.find() || type == null || type.equals("styleable")) continue;
            String name = realName.get(type + "/" + fm.group(1));
            if (name == null) continue;                           // checkAppR reports it
            // Each field found becomes a public entry pinning its R.java value, so aapt assigns
            // that same id and checkAppR then agrees.
            sb.append("    <public type=\"").append(type).append("\" name=\"").append(name).append("\" id=\"").append(fm.group(2)).append("\" />\n");
            n++;
        }
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/public.xml"), sb.append("</resources>\n"));
        System.out.println("[AndroidPrep] pinned " + n + " ids of " + rjava.getFileName() + " with a generated public.xml");
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse sorted order puts children before their parents, so each directory is empty when
        // it is deleted.
        try (Stream<Path> s = Files.walk(d)) { for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x); }
    }
}
