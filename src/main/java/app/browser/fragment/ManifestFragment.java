/*
 * Shows a package's manifest entries as a list of InfoItem rows, with a source button that opens
 * the whole AndroidManifest.xml in SourceActivity. The manifest layout supplies the button, the
 * list and the empty view. The fragment listens to the button itself and to the adapter's clicks
 * and results. Callers set packageName and fromFlag before the button is used and fill rows
 * through setItems. onResultsPublished sets the empty text whenever the adapter reports no rows,
 * while tapping a row does nothing.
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

public class ManifestFragment extends Fragment implements SectionAdapter.OnItemClickListener, View.OnClickListener, SectionAdapter.OnResultsListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;
    public TextView sourceButton;

    public Context context;

    public List<InfoItem> items;

    /**
     * Read only when the source button is clicked, and sent as the "path_package" extra.
     */
    public String packageName;

    public boolean fromFlag;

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
        adapter.resultsListener = this;
        // Wired before onCreateView attaches the adapter, so its callbacks reach this fragment
        // from the first layout on.
        adapter.clickListener = this;

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.manifest, container, false);

        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.list_divider));

        sourceButton = v.findViewById(R.id.view_source_code);
        // Clicks go to onClick below, which reads packageName and fromFlag at that moment, so
        // later changes to those fields take effect on the next click.
        sourceButton.setOnClickListener(this);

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
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.view_source_code:
                // The class name is fixed to the manifest file name rather than taken from a row,
                // so the viewer opens the full manifest of packageName.
                startActivity(new Intent(getActivity(), SourceActivity.class)
                    .putExtra("path_package", packageName)
                    .putExtra("class_name", "AndroidManifest.xml")
                    .putExtra("from", (fromFlag)));
                break;
        }
    }

    public void setItems(List list)
    {
        adapter.setItems(list);
    }
}
