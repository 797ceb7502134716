/*
 * Host stand-in for Robolectric, which loads no class from a dex: DexClassLoader here turns the
 * APK's dex into JVM classes with dex2jar's translator and loads them from those. The loading
 * lives in BaseDexClassLoader, DexClassLoader's superclass, so that is the class shadowed.
 */
package com.pridevan.android.shadows;

import com.googlecode.d2j.dex.Dex2jar;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(BaseDexClassLoader.class)
public class DexClassLoaderShadow {

    private ClassLoader translated;

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent)
        throws IOException {
        Path jar = Files.createTempFile("dex2jar", ".jar");
        Dex2jar.from(new File(dexPath)).to(jar);
        Map<String, byte[]> classes = new HashMap<>();
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    classes.put(name.substring(0, name.length() - 6).replace('/', '.'), zip.getInputStream(entry).readAllBytes());
                }
            }
        }
        Files.delete(jar);
        translated = new ClassLoader(parent) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                byte[] bytes = classes.get(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                return defineClass(name, bytes, 0, bytes.length);
            }
        };
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return translated.loadClass(name);
    }
}
