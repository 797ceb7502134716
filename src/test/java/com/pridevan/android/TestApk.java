/*
 * Builds the fixture APK on first use and caches it for the rest of the test run, with the
 * certificate field marking that the build has finished. apk() writes the sources under
 * target/fixture, runs aapt, gcc and dexlib2, copies aapt's archive into a new zip with the dex
 * and the two libraries added, and then signs it with a fresh keystore. install registers the
 * parsed package and its certificate with Robolectric's package manager. waitFor lets tests poll
 * for results posted by background work. Building needs aapt, gcc, keytool, jarsigner and the
 * framework resources APK on the host.
 */
package com.pridevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableField;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;
import org.jf.dexlib2.immutable.ImmutableMethodParameter;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction10x;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction35c;
import org.jf.dexlib2.immutable.reference.ImmutableMethodReference;
import org.jf.dexlib2.writer.pool.DexPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Builds, once per test run, the APK that the tests inspect: a manifest with a component of each
 * kind and an XML resource (aapt), a classes.dex (dexlib2), two .so files (gcc: one linked against
 * libm, one stripped), signed with jarsigner.
 */
public final class TestApk {

    public static final String PACKAGE = "com.example.fixture";
    public static final File DIR = new File("target/fixture");
    public static final File APK = new File(DIR, "fixture.apk");
    /**
     * The library folder matches the host's CPU, because gcc builds the .so files for the machine
     * running the tests.
     */
    public static final String ABI_DIR = "lib/" + (System.getProperty("os.arch").contains("aarch64") ? "arm64-v8a" : "x86_64") + "/";
    /**
     * One component of each kind (activity, service, receiver and provider) with mixed exported
     * flags, two permissions and version 7 / 1.7, for the detail screens to list.
     */
    static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
        + " package=\"" + PACKAGE + "\" android:versionCode=\"7\" android:versionName=\"1.7\">\n"
        + " <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"30\"/>\n"
        + " <uses-permission android:name=\"android.permission.INTERNET\"/>\n"
        + " <uses-permission android:name=\"android.permission.CAMERA\"/>\n"
        + " <application android:label=\"Fixture\">\n"
        + "  <activity android:name=\".MainActivity\" android:exported=\"true\"/>\n"
        + "  <service android:name=\".SyncService\" android:exported=\"false\"/>\n"
        + "  <receiver android:name=\".BootReceiver\" android:exported=\"true\"/>\n"
        + "  <provider android:name=\".DataProvider\" android:authorities=\"com.example.fixture.data\""
        + " android:exported=\"false\"/>\n"
        + " </application>\n</manifest>\n";
    /**
     * An XML resource whose attributes are an integer, a boolean, a dimension and a string
     * reference, compiled by aapt into binary XML.
     */
    static final String SETTINGS = "<config xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
        + " <item android:max=\"10\" android:enabled=\"true\" android:width=\"16dp\" android:label=\"@string/title\"/>\n"
        + "</config>\n";

    /**
     * Set only as the last step of apk(), so a build that fails partway runs again from the start
     * on the next call.
     */
    private static Certificate certificate;

    /** The fixture APK, built on first use. */
    public static synchronized File apk() throws Exception {
        if (certificate != null) {
            return APK;
        }
        File res = new File(DIR, "res");
        write(new File(DIR, "AndroidManifest.xml"), MANIFEST);
        write(new File(res, "xml/settings.xml"), SETTINGS);
        write(new File(res, "values/strings.xml"), "<resources><string name=\"title\">Fixture</string></resources>");
        write(new File(DIR, "wave.c"), "#include <math.h>\ndouble wave(double x) { return cos(x); }\n");
        write(new File(DIR, "plain.c"), "int answer(void) { return 42; }\n");
        File base = new File(DIR, "base.apk");
        // aapt compiles the manifest and the res folder against the framework resources at that
        // fixed path; -f overwrites an earlier base.apk.
        run("aapt", "package", "-f", "-M", DIR + "/AndroidManifest.xml", "-S", res.getPath(),
            "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", base.getPath());
        // -lm gives libwave its libm dependency; the library keeps its full symbol table.
        run("gcc", "-shared", "-fPIC", "-o", DIR + "/libwave.so", DIR + "/wave.c", "-lm");
        // -s strips the symbol table, leaving only the dynamic symbols.
        run("gcc", "-shared", "-fPIC", "-s", "-o", DIR + "/libplain.so", DIR + "/plain.c");
        File dex = new File(DIR, "classes.dex");
        DexPool.writeTo(dex.getPath(), new ImmutableDexFile(Opcodes.getDefault(), Arrays.asList(worker(), helper())));

        // Entries are copied by name only into new ZipEntry objects, so the new zip uses its own
        // compression and times instead of aapt's.
        try (ZipFile in = new ZipFile(base); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(APK))) {
            for (ZipEntry entry : Collections.list(in.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(in.getInputStream(entry).readAllBytes());
            }
            // Each pair is the path inside the APK and then the file's name under DIR.
            for (String[] pair : new String[][] {{"classes.dex", "classes.dex"},
                    {ABI_DIR + "libwave.so", "libwave.so"}, {ABI_DIR + "libplain.so", "libplain.so"}}) {
                out.putNextEntry(new ZipEntry(pair[0]));
                out.write(Files.readAllBytes(new File(DIR, pair[1]).toPath()));
            }
        }
        File keystore = new File(DIR, "fixture.p12");
        // Removed first, because keytool refuses to generate an alias that already exists in the
        // keystore.
        keystore.delete();
        run("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "fixture",
            "-alias", "fixture", "-keyalg", "RSA", "-dname", "CN=Fixture Signer, O=Example", "-validity", "3650");
        // Signing runs after the try block has closed the zip, and jarsigner rewrites the APK in
        // place.
        run("jarsigner", "-keystore", keystore.getPath(), "-storepass", "fixture", APK.getPath(), "fixture");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "fixture".toCharArray());
        }
        // Kept for install, which attaches it as the package's signature.
        certificate = store.getCertificate("fixture");
        return APK;
    }

    /** Installs the fixture as a package of the host: parsed from its manifest, signed with its certificate. */
    public static PackageInfo install(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        // The package is parsed from the built archive, with its components and permissions.
        PackageInfo info = pm.getPackageArchiveInfo(apk().getPath(),
            PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                | PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // The signature is made from the keystore certificate, so what is installed matches the
        // key used by jarsigner.
        info.signatures = new Signature[] {new Signature(certificate.getEncoded())};
        shadowOf(pm).installPackage(info);
        return info;
    }

    /**
     * Calls apk() first, so the certificate is there even if no test has built the fixture yet.
     */
    public static Certificate certificate() throws Exception {
        apk();
        return certificate;
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds of sleep; each round runs whatever the
        // background work has posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            // The condition is checked once more after the last round, so one that became true on
            // the final idle still passes.
            throw new AssertionError("timed out");
        }
    }

    // public class com.example.fixture.Worker implements Runnable: two fields, a constructor, two methods
    private static ImmutableClassDef worker() {
        String type = "Lcom/example/fixture/Worker;";
        // Two registers: with the this and int parameters, this lands in v0, which is the one
        // register passed to Object's constructor before return-void.
        ImmutableMethodImplementation init = new ImmutableMethodImplementation(2, Arrays.asList(
            new ImmutableInstruction35c(Opcode.INVOKE_DIRECT, 1, 0, 0, 0, 0, 0,
                new ImmutableMethodReference("Ljava/lang/Object;", "<init>", null, "V")),
            new ImmutableInstruction10x(Opcode.RETURN_VOID)), null, null);
        // run and twice are native, so they carry no implementation; twice is also static.
        List<ImmutableMethod> methods = Arrays.asList(
            new ImmutableMethod(type, "<init>", params("I"), "V",
                AccessFlags.PUBLIC.getValue() | AccessFlags.CONSTRUCTOR.getValue(), null, null, init),
            new ImmutableMethod(type, "run", null, "V", AccessFlags.PUBLIC.getValue() | AccessFlags.NATIVE.getValue(),
                null, null, null),
            new ImmutableMethod(type, "twice", params("I"), "I",
                AccessFlags.PUBLIC.getValue() | AccessFlags.STATIC.getValue() | AccessFlags.NATIVE.getValue(), null, null, null));
        // Worker extends Object, implements Runnable, and has a private int field and a public
        // static final String field.
        return new ImmutableClassDef(type, AccessFlags.PUBLIC.getValue(), "Ljava/lang/Object;",
            Collections.singletonList("Ljava/lang/Runnable;"), null, null, Arrays.asList(
                new ImmutableField(type, "count", "I", AccessFlags.PRIVATE.getValue(), null, null, null),
                new ImmutableField(type, "NAME", "Ljava/lang/String;",
                    AccessFlags.PUBLIC.getValue() | AccessFlags.STATIC.getValue() | AccessFlags.FINAL.getValue(), null, null, null)),
            methods);
    }

    /**
     * A second class in another package, extending Exception and with no members.
     */
    private static ImmutableClassDef helper() {
        return new ImmutableClassDef("Lorg/other/Helper;", AccessFlags.PUBLIC.getValue() | AccessFlags.FINAL.getValue(),
            "Ljava/lang/Exception;", null, null, null, null, null);
    }

    private static List<ImmutableMethodParameter> params(String type) {
        return Collections.singletonList(new ImmutableMethodParameter(type, null, null));
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders, such as res/xml, before writing.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static void run(String... command) throws Exception {
        // stderr is merged into stdout, and that output is read fully before waitFor, so a full
        // pipe cannot stall the tool.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        // A nonzero exit fails the build, with the command and its output in the message.
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
    }
}
