/*
 * Host stand-in for Robolectric, which lists no classes of a dex: DexFile here reads the class
 * names of an APK's classes*.dex with dexlib2.
 */
package com.pridevan.android.shadows;

import dalvik.system.DexFile;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.MultiDexContainer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

@Implements(DexFile.class)
public class DexFileShadow extends ShadowDexFile {

    private String path;

    @Implementation
    protected void __constructor__(String fileName) {
        // Only the path is kept. The real DexFile opens the file here and throws IOException,
        // while this stub fails only in entries().
        path = fileName;
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        List<String> names = new ArrayList<>();
        MultiDexContainer<?> container = DexFileFactory.loadDexContainer(new File(path), Opcodes.getDefault());
        for (String entry : container.getDexEntryNames()) {
            for (ClassDef classDef : container.getEntry(entry).getDexFile().getClasses()) {
                String type = classDef.getType();
                names.add(type.substring(1, type.length() - 1).replace('/', '.'));
            }
        }
        return Collections.enumeration(names);
    }
}
