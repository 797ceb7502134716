/*
 * Shows an "about" dialog with the app icon, a title and a message that contains the installed
 * version name, closed by a single button. onCreate keeps the hosting activity as the context.
 * onCreateView inflates the layout, keeps the icon, title and message views, and registers this
 * dialog as the click listener of button1. onActivityCreated then fills those views. The order
 * matters because each step uses fields that an earlier step set.
 */
package app.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import app.util.AppUtils;

import com.pridevan.android.R;
import com.pridevan.android.ui.widget.MarqueeTextView;

public class AboutDialog extends DialogFragment implements View.OnClickListener {
    public Context context;

    public ImageView iconView;
    public TextView messageView;
    public MarqueeTextView titleView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(R.string.about);
        iconView.setImageResource(R.mipmap.ic_launcher);

        // The version name comes from the package info of the context's own package and is
        // substituted into the about_content format string.
        String message = getString(R.string.about_content,
                AppUtils.getPackageInfo(context.getPackageManager(),
                        context.getPackageName()).versionName);

        messageView.setText(message);
    }

    @Override
    public void onClick(View view) {
        // Only button1 is registered, and any click ends with dismiss().
        view.getId();
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_dialog, container, false);

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);
        messageView = view.findViewById(android.R.id.message);

        View buttonView = view.findViewById(android.R.id.button1);
        buttonView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the context is available to the later lifecycle
        // callbacks.
        context = getActivity();

        super.onCreate(savedInstanceState);
    }
}
