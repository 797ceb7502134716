/*
 * Shows a list of InfoItem rows in a vertical RecyclerView with a custom divider and opens
 * SourceActivity for the tapped row. onCreate builds the adapter and registers the fragment as its
 * click and results listener, and onCreateView binds the list and the empty view. Callers then
 * push data through setItems and set packageName and fromFlag, which are read only when a row is
 * clicked. Both setItems and onResultsPublished put the empty text into emptyView when the adapter
 * reports no rows.
 */
package app.browser.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.pridevan.android.ui.activities.SourceActivity;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClassListFragment extends Fragment implements SectionAdapter.OnItemClickListener, SectionAdapter.OnResultsListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;
    public String packageName;
    /**
     * Passed through unchanged as the boolean "from" extra to SourceActivity.
     */
    public boolean fromFlag;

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
        // context is captured here, before any view exists, because onCreateView uses it for the
        // divider and the layout manager; the adapter must also exist before onCreateView hands it
        // to the list.
        context = getActivity();

        items = new ArrayList<>();
        adapter = new SectionAdapter(context, items);
        adapter.resultsListener = this;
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

    @Override
    public void onResultsPublished()
    {

        if(adapter.isEmpty())
        {
            emptyView.setText(R.string.empty);
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // The position is looked up in items, the list object given to the adapter's constructor;
        // setItems never assigns this field itself.
        InfoItem item = items.get(position);

        startActivity(new Intent(getActivity(), SourceActivity.class)
            .putExtra("path_package", packageName)
            .putExtra("class_name", item.text)
            .putExtra("from", (fromFlag)));

    }

    public void onItemRemoved(int position)
    {

    }

    public void setItems(List list)
    {
        adapter.setItems(list);

        // emptyView is assigned only in onCreateView, so a call that leaves the adapter empty
        // expects the view to exist already.
        if(adapter.isEmpty())
        {
            emptyView.setText(R.string.empty);
        }
    }

}
