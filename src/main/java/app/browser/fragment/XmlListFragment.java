/*
 * Lists InfoItem rows and opens SourceActivity for a row whose detail ends with the xml suffix
 * held in string resources. onCreate builds the adapter and registers this fragment for clicks and
 * results, onCreateView binds the list and the empty view, and setItems forwards rows to the
 * adapter. The caller sets packageName and fromFlag, which are read at click time.
 * onResultsPublished fills in the empty text whenever the adapter reports no rows.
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

public class XmlListFragment extends Fragment implements SectionAdapter.OnItemClickListener, SectionAdapter.OnResultsListener
{

    public MyRecyclerView recyclerView;
    public SectionAdapter adapter;
    public TextView emptyView;

    public Context context;

    public List<InfoItem> items;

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
        // As in the other lists, the position indexes items, the list object given to the adapter
        // in onCreate.
        InfoItem item = items.get(position);

        String extension = item.detail;

        // A row with a null detail is ignored, because detail is both the name tested for the
        // suffix and the name passed to the viewer.
        if(extension == null)
            return;

        // Only the detail is lowercased, so a row named in upper or mixed case still matches a
        // lowercase suffix from resources; the resource text is compared exactly as stored.
        extension = extension.toLowerCase();

        //查看xml文件
        if(extension.endsWith(getResources().getString(R.string.xml)))
        {

            // The intent carries item.detail in its original case, not the lowercased copy used
            // for the test.
            startActivity(new Intent(getActivity(), SourceActivity.class)
                .putExtra("path_package", packageName)
                .putExtra("class_name", item.detail)
                .putExtra("from", (fromFlag)));
        }
    }

    public void setItems(List list)
    {
        adapter.setItems(list);
    }

}
