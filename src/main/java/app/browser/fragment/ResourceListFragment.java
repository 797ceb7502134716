/*
 * Displays InfoItem rows in a vertical list with a custom divider, and every interaction handler
 * is left empty. The fragment implements both the AppAdapter long-click callback and the
 * SectionAdapter click callback, but registers itself only as the SectionAdapter click listener,
 * in onCreate. onCreateView attaches that adapter, and setItems forwards data to it without
 * touching the empty view's text.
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
import app.ui.adapter.AppAdapter;
import app.ui.adapter.SectionAdapter;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ResourceListFragment extends Fragment implements AppAdapter.OnAppClickListener, SectionAdapter.OnItemClickListener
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
        context = getActivity();

        items = new ArrayList<>();
        adapter = new SectionAdapter(context, items);
        // Only the click listener is set; no results listener is registered, so the text of
        // emptyView is never changed here.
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
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(divider);
        // Tells RecyclerView that its own size does not change with the adapter's contents, so row
        // updates need not force a full relayout of the list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        emptyView = v.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);

        return v;
    }

    public void onItemRemoved(int position)
    {

    }

    @Override
    public void onItemLongClick(int adapterPosition)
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
