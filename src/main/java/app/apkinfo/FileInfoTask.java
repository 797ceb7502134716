/*
 * Describes one native ELF file inside the APK as rows: its path, size, machine and bitness,
 * needed libraries, dynamic symbols and regular symbols. AppUtils extracts the entry to a File,
 * which is then read twice. ElfParser reads the header and dynamic section, and ElfSymbolReader
 * reads the symbol tables. The finished row list is posted once to the owner's LiveData.
 */
package app.apkinfo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;

import androidx.lifecycle.MutableLiveData;

import app.apk.analyzer.elf.ElfSymbolReader;
import app.apk.analyzer.elf.parser.DynamicEntry;
import app.apk.analyzer.elf.parser.ElfClass;
import app.apk.analyzer.elf.parser.ElfHeader;
import app.apk.analyzer.elf.parser.ElfParser;
import app.util.AppUtils;

import com.pridevan.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileInfoTask implements Runnable {

    public final FileInfoViewModel owner;
    public final Application application;
    public final PackageInfo packageInfo;
    public final String filePath;

    public FileInfoTask(FileInfoViewModel viewModel, Application application, PackageInfo info, String filePath) {
        this.owner = viewModel;
        this.application = application;
        this.packageInfo = info;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        MutableLiveData<List<InfoRow>> result = owner.items;

        Context applicationContext = application.getApplicationContext();

        PackageInfo info = packageInfo;
        String filePath = this.filePath;

        List<InfoRow> docItems;
        try {
            docItems = new ArrayList<>();

            // The path row comes first, and it is the only row when extractEntry returns null.
            docItems.add(new InfoRow(R.string.file_path, filePath));

            File file = AppUtils.extractEntry(info.applicationInfo.publicSourceDir, filePath);
            if (file != null) {
                docItems.add(new InfoRow(R.string.file_size, Formatter.formatShortFileSize(applicationContext, file.length())));

                ElfParser elf = new ElfParser(file);
                ElfHeader header = elf.header;
                if (header != null) {
                    // Stays -1 when the header is neither 32-bit nor CLASS_64, and that -1 then
                    // appears in the architecture text.
                    int bitness = -1;
                    if (header.is32Bit()) {
                        bitness = 32;
                    } else if (header.elfClass == ElfClass.CLASS_64) {
                        bitness = 64;
                    }
                    docItems.add(new InfoRow(R.string.architecture, applicationContext.getString(R.string.architecture_val, header.machine.displayName, bitness)));
                }

                // This header is added even when no NEEDED entry exists.
                docItems.add(new InfoRow(R.string.section_dependencies));

                byte[] rawDump = elf.readDynamicStringTable();
                List<String> depList = new ArrayList<>();
                for (DynamicEntry entry : elf.dynamicEntries) {
                    if (DynamicEntry.Tag.NEEDED.equals(entry.getTag())) {
                        // NEEDED entries hold offsets into the dynamic string table rather than
                        // names. readString turns each offset into a name; for example, value 1
                        // reads the string starting at byte 1.
                        depList.add(ElfParser.readString(rawDump, (int) entry.value));
                    }
                }
                for (String line : depList) {
                    docItems.add(new InfoRow(line));
                }

                ElfSymbolReader libelf = new ElfSymbolReader(file);
                // The dynamic-symbols header is added before reading, so it appears even when no
                // symbol is found.
                docItems.add(new InfoRow(R.string.section_dynamic_symbols));

                List<String> usedList;
                try {
                    // Symbol maps are read on demand from the offsets and sizes the reader found.
                    // An IOException leaves an empty list instead of failing the whole task.
                    if (libelf.dynamicSymbols == null) {
                        libelf.dynamicSymbols = libelf.readSymbols(libelf.dynSymOffset, libelf.dynSymSize, libelf.dynStrOffset, libelf.dynStrSize);
                    }
                    usedList = new ArrayList<>(libelf.dynamicSymbols.keySet());
                    // Rows come from the map's keys, so each name appears once, sorted in String
                    // natural order.
                    Collections.sort(usedList);
                } catch (IOException e) {
                    usedList = Collections.emptyList();
                }

                if (usedList != null && usedList.size() > 0) {
                    for (String line : usedList) {
                        docItems.add(new InfoRow(line));
                    }
                }

                try {
                    if (libelf.symbols == null) {
                        libelf.symbols = libelf.readSymbols(libelf.symTabOffset, libelf.symTabSize, libelf.strTabOffset, libelf.strTabSize);
                    }
                    usedList = new ArrayList<>(libelf.symbols.keySet());
                    Collections.sort(usedList);
                } catch (IOException e) {
                    usedList = Collections.emptyList();
                }

                if (usedList != null && usedList.size() > 0) {
                    // Unlike the dynamic symbols, this header appears only when at least one name
                    // was read.
                    docItems.add(new InfoRow(R.string.section_symbols));
                    for (String line : usedList) {
                        docItems.add(new InfoRow(line));
                    }
                }

                libelf.close();
            }
        } catch (Exception e) {
            // Any other exception drops every row, including the path row, and posts an empty
            // list.
            docItems = Collections.emptyList();
        }

        result.postValue(docItems);
    }
}
