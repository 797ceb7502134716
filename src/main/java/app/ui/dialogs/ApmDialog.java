/*
 * Presents a dialog that describes an APK manager app and has a "learn more" button and a "no
 * thanks" button. onCreate keeps the hosting activity as the context. onCreateView inflates the
 * layout, keeps the views, sets both button labels and registers this dialog as their shared click
 * listener. onActivityCreated runs after onCreateView, so the title, icon and description are set
 * on views that already exist. onClick tells the two buttons apart by their resource id.
 */
package app.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.IntentHelper;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;

public class ApmDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Assigned in onCreate and read by onClick when it opens the store.
     */
    public Context context;

    public ImageView iconView;
    public TextView messageView;
    public Button positiveButton, negativeButton;
    public MarqueeTextView titleView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(R.string.apk_manager);
        iconView.setImageResource(R.mipmap.ic_apm);
        messageView.setText(R.string.apk_manager_desc);
    }

    @Override
    public void onClick(View view) {
        // Only the positive button opens the store. Every click, either button, then reaches
        // dismiss().
        if (view.getId() == R.id.positive_button) {
            // The package name passed here is fixed, so this button opens another app's store
            // page, not this app's.
            IntentHelper.openPlayStore(context, "com.apkmanager.android");
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_dialog, container, false);

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);
        messageView = view.findViewById(android.R.id.message);

        positiveButton = view.findViewById(R.id.positive_button);
        // Button labels are set while the view is built, and the other texts wait until
        // onActivityCreated.
        positiveButton.setText(R.string.learn_more);
        positiveButton.setOnClickListener(this);

        negativeButton = view.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.apm_no_thanks);
        negativeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();

        super.onCreate(savedInstanceState);
    }
}
