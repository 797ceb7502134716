/*
 * Lists InfoItem rows for a package and, on tap, opens a LibraryDetailDialog for that row's path.
 * packageInfo is a public field the caller sets before any click, because it is copied into the
 * dialog arguments on every open. onCreate builds the adapter and registers the fragment for
 * clicks, and onCreateView attaches it to the list. setItems either forwards a non-empty list to
 * the adapter or only shows the empty text.
 */
package app.browser.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.apkinfo.InfoItem;
import app.ui.adapter.SectionAdapter;
import app.ui.libs.LibraryDetailDialog;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LibraryListFragment extends Fragment implements SectionAdapter.OnItemClickListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;

    public Context context;

    public List<InfoItem> items;

    /**
     * Stays null unless the caller sets it; it is then put as the "package_info" parcelable of
     * every dialog opened.
     */
    public PackageInfo packageInfo;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = getActivity();

        items = new ArrayList<>();
        adapter = new SectionAdapter(context, items);
        adapter.clickListener = this;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.common, container, false);

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));

        recyclerView = v.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);

        emptyView = v.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);

        return v;
    }

    public void onItemRemoved(int position)
    {

    }

    @Override
    public void onItemClick(View view, int position)
    {
        InfoItem item = items.get(position);

        // Taps are ignored for a null row or for one whose detail is null or empty, since detail
        // is the library path the dialog receives.
        if(item != null && !TextUtils.isEmpty(item.detail))
        {
            LibraryDetailDialog libDialog = new LibraryDetailDialog();

            // dialog style and theme
            libDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ContextMenu);

            Bundle args = new Bundle();
            args.putParcelable("package_info", packageInfo);
            args.putString("lib_path", item.detail);
            libDialog.setArguments(args);

            // Shown through the parent fragment manager, with the dialog class name as its tag.
            libDialog.show(getParentFragmentManager(), LibraryDetailDialog.class.getName());
        }
    }

    public void setItems(List list)
    {
        // An empty list never reaches the adapter, so rows from an earlier call stay in place and
        // only the empty text changes. That branch needs onCreateView to have assigned emptyView
        // first. A null list is not accepted, because size() is called on it directly.
        if(list.size() > 0)
            adapter.setItems(list);
        else
            emptyView.setText(R.string.empty);

    }
}
