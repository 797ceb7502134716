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

import b.g.b.a_2;
import b.j.a.h;
import b.o.a.l;

import com.pridevan.android.R;
import com.pridevan.android.ui.activities.SourceActivity;
import com.pridevan.android.ui.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists classes of one package. Tapping a row opens SourceActivity with that row's text as the
 * class name.
 */
public class ClassListFragment extends h implements SectionAdapter.OnItemClickListener, SectionAdapter.OnResultsListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;
    public String packageName;
    public boolean fromFlag;

    public Context context;

    public List<InfoItem> items;

    @Override
    public void a(Bundle savedInstanceState)
    {
        I = true;
    }

    @Override
    public void b(Bundle savedInstanceState)
    {
        // The view method below reads context and adapter, so this must run before it.
        context = m();

        items = new ArrayList<>();
        adapter = new SectionAdapter(context, items);
        adapter.onResultsListener = this;
        adapter.onItemClickListener = this;

        super.b(savedInstanceState);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.common, container, false);

        l divider = new l(context, 1);
        divider.a(a_2.c(context, R.drawable.list_divider));

        recyclerView = v.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.a(divider);
        recyclerView.setAdapter(adapter);

        emptyView = v.findViewById(android.R.id.empty);
        recyclerView.setEmptyView(emptyView);

        return v;
    }

    @Override
    public void onResults()
    {

        if(adapter.isEmpty())
        {
            emptyView.setText(R.string.empty);
        }
    }

    @Override
    public void onItemClick(View view, int position)
    {
        // position is an index into items, the list passed to the adapter's constructor. An index
        // outside it throws IndexOutOfBoundsException.
        InfoItem item = items.get(position);

        // packageName and fromFlag are read when the row is clicked. If they were never set, null
        // and false are sent.
        a(new Intent(m(), SourceActivity.class)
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

        // emptyView must already exist if the adapter ends up empty, so call this only after the
        // view is created.
        if(adapter.isEmpty())
        {
            emptyView.setText(R.string.empty);
        }
    }

}
