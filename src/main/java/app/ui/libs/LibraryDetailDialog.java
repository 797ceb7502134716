package app.ui.libs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.common.io.Files;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.apkinfo.FileInfoFactory;
import app.apkinfo.FileInfoViewModel;
import app.apkinfo.InfoRow;
import app.ui.adapter.ItemListAdapter;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows for one library file of a package. It needs the "package_info" and "lib_path"
 * arguments.
 */
public class LibraryDetailDialog extends DialogFragment implements View.OnClickListener, ItemListAdapter.OnItemListener {

    public Context context;
    public ImageView iconView;
    public MarqueeTextView titleView;

    public String libPath;
    public PackageInfo packageInfo;

    public List<InfoRow> entries;
    public ItemListAdapter adapter;

    public TextView emptyView;
    public MyRecyclerView recyclerView;

    /**
     * Reads the package info and library path from the arguments; closes the
     * dialog when one of them is missing.
     *
     * @param savedInstanceState instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();

        Bundle args = getArguments();
        if (args.containsKey("package_info")) {
            packageInfo = args.getParcelable("package_info");
        }
        if (args.containsKey("lib_path")) {
            libPath = args.getString("lib_path");
        }

        // A missing package info or an empty path dismisses the dialog. The entries and the
        // adapter are then never created, and the later callbacks have nothing to load.
        if (packageInfo == null || TextUtils.isEmpty(libPath)) {
            super.onCreate(savedInstanceState);
            dismiss();
            return;
        }

        entries = new ArrayList<>();
        adapter = new ItemListAdapter(context, entries);
        adapter.listener = this;

        super.onCreate(savedInstanceState);
    }

    /**
     * Called when a view has been clicked; any click closes the dialog.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Only button1 is registered, and any click ends with dismiss().
        view.getId();
        dismiss();
    }

    /**
     * Shows the library name and loads its entries into the list.
     *
     * @param savedInstanceState instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter == null) {
            return;
        }

        // Builds two format arguments for the title. The second is the text after the last dot of
        // the file name: "libx.so" gives "so", and a name with no dot gives "". A dot in a
        // directory name is ignored because only the file name is searched.
        Object[] args = new Object[2];
        args[0] = Files.getNameWithoutExtension(libPath);

        if (libPath == null) {
            throw new NullPointerException();
        } else {
            String name = new File(libPath).getName();
            int index = name.lastIndexOf('.');
            if (index == -1) {
                args[1] = "";
            } else {
                args[1] = name.substring(index + 1);
            }
        }
        titleView.setText(getString(R.string.name_with_ext, args));
        iconView.setImageResource(R.drawable.ic_libs);

        FileInfoFactory factory = new FileInfoFactory(getActivity().getApplication(), packageInfo, libPath);

        emptyView.setText(R.string.loading);
        // Rows come from a FileInfoViewModel built with the factory. A non-empty result replaces
        // the adapter's items. An empty result keeps the current items and switches the text to
        // "empty".
        new ViewModelProvider(this, factory).get(FileInfoViewModel.class).getItems().observe(this, entries -> {
            if (entries.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(entries);
                adapter.notifyDataSetChanged();
            } else {
                emptyView.setText(R.string.empty);
            }
        });
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState instance state
     * @return the view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_dialog, container, false);

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);

        View buttonView = view.findViewById(android.R.id.button1);
        buttonView.setOnClickListener(this);

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));

        recyclerView = view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(divider);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        emptyView = view.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);
        return view;
    }

    public void onItemClick(View v, int pos) {
    }
}
