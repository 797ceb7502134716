/*
 * Holds a plain list of InfoItem rows in a vertical RecyclerView with a custom divider, and does
 * nothing on tap or removal. onCreate creates the adapter over an empty list and registers the
 * fragment for clicks before onCreateView attaches the adapter to the list. setItems then forwards
 * new data to the adapter. Unlike the class and library lists, this fragment never writes text
 * into emptyView; the list widget is only told which view to use when empty.
 */
package app.browser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.apkinfo.InfoItem;
import app.ui.adapter.SectionAdapter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends Fragment implements SectionAdapter.OnItemClickListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;

    public Context context;

    public List<InfoItem> items;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and before any view work, since onCreateView relies on both
        // context and adapter being ready.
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
        // Handing emptyView to the list lets the widget decide when to show it, and this fragment
        // leaves its text as inflated.
        recyclerView.setEmptyView(emptyView);

        return v;
    }

    public void onItemRemoved(int position)
    {

    }

    @Override
    public void onItemClick(View view, int position)
    {

    }

    public void setItems(List list)
    {
        adapter.setItems(list);
    }
}
