/*
 * Asks the user to rate the app and records the answer in a preference. onCreate keeps the hosting
 * activity as the context. onCreateView inflates the layout, labels both buttons and registers
 * this dialog as their click listener. onActivityCreated fills the title, icon and message.
 * onClick writes the "rate_this_app" preference through AppUtils and then always closes the
 * dialog. Because either button sets the flag to false, other code that reads this key can use it
 * to tell whether the user has already answered.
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

import app.util.AppUtils;
import app.util.IntentHelper;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onCreate, then read in onClick both for the store call and for the preference writes.
     */
    public Context context;

    public ImageView iconView;
    public TextView messageView;
    public Button positiveButton, negativeButton;
    public MarqueeTextView titleView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(R.string.app_name);
        iconView.setImageResource(R.mipmap.ic_launcher);
        // These views were found in onCreateView, which runs before this callback.
        messageView.setText(R.string.rate_message);
    }

    @Override
    public void onClick(View view) {
        // Both buttons store false under "rate_this_app", so either answer saves the same flag.
        // Only the positive button also opens the store page for this app's own package. Any other
        // id skips the write but still reaches dismiss().
        switch (view.getId()) {
            case R.id.positive_button:
                IntentHelper.openPlayStore(context, context.getPackageName());
                AppUtils.setPref(context, "rate_this_app", false);
                break;
            case R.id.negative_button:
                AppUtils.setPref(context, "rate_this_app", false);
                break;
        }

        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rate_dialog, container, false);

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);
        messageView = view.findViewById(android.R.id.message);

        positiveButton = view.findViewById(R.id.positive_button);
        // The positive button's label is the same rate_this_app string resource.
        positiveButton.setText(R.string.rate_this_app);
        positiveButton.setOnClickListener(this);

        negativeButton = view.findViewById(R.id.negative_button);
        negativeButton.setText(R.string.rate_no_thanks);
        negativeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getActivity();

        super.onCreate(savedInstanceState);
    }
}
