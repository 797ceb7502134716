/*
 * Produces readable text for one APK entry. Names that end with the R.string.xml text after
 * lowercasing are decoded as binary XML, and any other name is loaded as a class from the file and
 * dumped. Either way, the text and its digest go into a DumpResult posted to the owner. A failure,
 * or an XML entry that is not binary XML, posts null.
 */
package app.apkinfo;

import android.app.Application;
import android.content.Context;

import app.apk.analyzer.dump.ClassDumper;
import app.util.AppUtils;
import app.util.text.digest.TextDigest;

import com.pridevan.android.R;

import dalvik.system.DexClassLoader;

public class DumpTask implements Runnable {

    public final DumpViewModel owner;
    public final String entryName;
    public final Application application;
    public final String filePath;

    public DumpTask(DumpViewModel viewModel, String entryName, Application application, String filePath) {
        owner = viewModel;
        this.entryName = entryName;
        this.application = application;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        DumpResult result = null;
        if (entryName.toLowerCase().endsWith(application.getString(R.string.xml))) {
            try {
                byte[] bs = AppUtils.readEntry(filePath, entryName);
                // first chunk type of a binary XML file is 3
                short s = (short) (bs[0] & 255 | (bs[1] << 8));
                boolean isXmlChunk = true;
                if (s != 3) {
                    isXmlChunk = false;
                }
                if (isXmlChunk) {
                    String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + AppUtils.decodeXml(bs);
                    result = new DumpResult(content, TextDigest.getInstance().digest(content));
                }
            } catch (Exception e) {
            }
        } else {
            Context appContext = application.getApplicationContext();
            try {
                // The parent is the parent of this app's own class loader, so lookups skip this
                // app's classes and entryName resolves from filePath. No optimized directory or
                // native library path is given.
                DexClassLoader dexClassLoader = new DexClassLoader(filePath, null, null, appContext.getClassLoader().getParent());
                Class<?> clazz = dexClassLoader.loadClass(entryName);
                ClassDumper dumper = new ClassDumper(clazz);
                dumper.dump();

                String text = "";
                if (dumper.lines != null) {
                    StringBuilder sb = new StringBuilder();
                    for (ClassDumper.Line line : dumper.lines) {
                        sb.append(line.text);
                    }
                    text = sb.toString();
                }
                result = new DumpResult(text, TextDigest.getInstance().digest(text));
            } catch (Exception e) {
            }
        }
        owner.result.postValue(result);
    }
}
