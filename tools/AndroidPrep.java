// Build step, run by exec-maven-plugin before compiling (see pom.xml).
// Maven puts no AAR on a class path, so this takes classes.jar (and libs/*.jar) out of every AAR
// dependency into the class output folder and res/ into target/aar-res; androidx.leanback is first
// mapped back to android.support.v17.leanback by jetifier (reverse mode). It then runs Debian's aapt
// over the app's and the libraries' resources to make R (for the manifest's package, the R packages
// of the code and each library's package) and the resource package that Robolectric loads.
//
// Usage: java -cp <jetifier class path> tools/AndroidPrep.java <basedir> <framework-res.apk> <r packages>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidPrep {
    /**
     * Finds the first package="…" attribute text, allowing spaces around the equals sign, and
     * captures the quoted value.
     */
    private static final Pattern PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    /**
     * args[0] is the project base folder, args[1] the framework resource APK given to aapt's -I,
     * and args[2] a colon-separated list of R packages; all three must be present or an
     * ArrayIndexOutOfBoundsException stops the build.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String frameworkRes = args[1];
        Path target = base.resolve("target");
        // A LinkedHashSet keeps the given order and drops duplicates, so a library package already
        // named on the command line reaches aapt once; e.g. "a.b:c.d" plus a library with package
        // c.d still gives a.b:c.d.
        Set<String> packages = new LinkedHashSet<>(Arrays.asList(args[2].split(":")));
        List<String> resDirs = new ArrayList<>();
        // The app's res/ goes first because aapt gives precedence to the earliest -S folder, so
        // app resources win over same-named library ones.
        resDirs.add(base.resolve("src/main/res").toString());

        // AARs are handled in sorted file order (see list), so when two AARs hold a class file of
        // the same name the later one overwrites it, the same way on every run.
        for (File aar : list(target.resolve("aar/main"))) {
            if (aar.getName().startsWith("androidx.leanback.")) {
                // The jetified copy keeps the file name, so the aar-res folder below is named as
                // for the original AAR, while its classes and manifest package are the rewritten
                // ones.
                aar = jetify(aar, target.resolve("aar/jetified").resolve(aar.getName()).toFile());
            }
            // Strips only a trailing .aar, e.g. foo-1.0.aar becomes foo-1.0, which names the
            // folder that receives this AAR's res/.
            String name = aar.getName().replaceAll("\\.aar$", "");
            Path res = target.resolve("aar-res").resolve(name);
            // Classes of every main AAR go into the one shared classes folder; pkg is empty when
            // the AAR has no manifest or the manifest has no package attribute.
            String pkg = extractAar(aar, target.resolve("classes"), res);
            // androidx libraries come only with ExoPlayer: their classes are needed, their resources
            // (which need a newer framework than aapt links against) are not.
            if (Files.isDirectory(res.resolve("res")) && !pkg.startsWith("androidx.")) {
                // The folder and its package are kept together, so aapt both links this library's
                // resources and writes an R class in its package.
                resDirs.add(res.resolve("res").toString());
                packages.add(pkg);
            }
        }
        // Test-only AARs add classes to test-classes only; passing null for res makes extractAar
        // skip their resources, and their package is ignored.
        for (File aar : list(target.resolve("aar/test"))) {
            extractAar(aar, target.resolve("test-classes"), null);
        }

        // aapt writes the R.java files under this folder through -J.
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("resources.ap_");
        // -f overwrites an existing resources.ap_, -m makes package folders under the -J folder,
        // --auto-add-overlay lets later -S folders add resources earlier ones lack, and
        // --no-version-vectors stops aapt generating versioned copies of vector drawables.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", frameworkRes,
                "-J", gen.toString(), "-F", apk.toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        // aapt already writes R for the manifest's package, so that package is dropped from
        // --extra-packages; e.g. packages a.b:c.d with manifest package a.b leaves c.d.
        String own = packageOf(Files.readString(manifest));
        packages.remove(own);
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO puts aapt's output in the build log; a non-zero exit stops the build and the
        // message carries the whole command line.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        // Robolectric finds the app's resources through this file (the form the Android build writes).
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Files.writeString creates or truncates the file, so each run replaces it; the manifest
        // and APK paths are written as resolved from base, absolute only if base is.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + own + "\n", StandardCharsets.UTF_8);
    }

    /**
     * Returns the .aar files directly in dir, sorted by path; a missing folder gives an empty list
     * because listFiles returns null for it.
     */
    private static List<File> list(Path dir) {
        File[] files = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        List<File> result = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(result);
        return result;
    }

    /**
     * Creates out's parent folder, has the jetifier Processor with its default config rewrite aar
     * into out, and returns out for the caller to use in place of aar.
     */
    private static File jetify(File aar, File out) {
        out.getParentFile().mkdirs();
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                true, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
        return out;
    }

    /** Unpacks the AAR's jars into classes and its res/ under res (when given); returns its package. */
    private static String extractAar(File aar, Path classes, Path res) throws IOException {
        // Stays empty if no AndroidManifest.xml entry is met or its package attribute is missing.
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String n = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only classes.jar and jars anywhere under libs/ are unpacked; other jars in the
                // AAR are ignored.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        unjar(in, classes);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        // The AAR's root manifest is plain XML, read whole as UTF-8 and searched
                        // by packageOf.
                        pkg = packageOf(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } else if (res != null && n.startsWith("res/")) {
                    // The entry name keeps its res/ prefix, so res/values/values.xml lands at
                    // <res>/res/values/values.xml, which is why main checks res.resolve("res").
                    Path file = res.resolve(n);
                    Files.createDirectories(file.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        // REPLACE_EXISTING lets a rerun overwrite files left by an earlier run.
                        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Copies each file entry of the jar stream into classes under its entry path, so a later jar
     * overwrites same-named files from an earlier one.
     */
    private static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // META-INF/ is skipped so that the jars' manifests and signature files are not merged
            // into the class output.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path file = classes.resolve(entry.getName());
            Files.createDirectories(file.getParent());
            // Files.copy reads only the current entry, since ZipInputStream ends each read at the
            // entry's end.
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Returns the first package attribute value, or an empty string when the text has none.
     */
    private static String packageOf(String manifest) {
        Matcher m = PACKAGE.matcher(manifest);
        return m.find() ? m.group(1) : "";
    }
}
