/*
 * Shows a list of MenuEntry rows in a PopupWindow. The constructor sets a RecyclerView driven by
 * MenuAdapter as the content and registers the popup itself as the adapter's click listener.
 * show() places the popup over the activity's decor view. owner and itemListener are held for
 * click handling, and itemListener is public and set by the caller.
 */
package app.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.apkinfo.MenuEntry;
import app.ui.adapter.MenuAdapter;

import java.util.List;

/**
 * A popup menu over an activity's window. A click on a row reaches itemListener with owner, the
 * row's view and its position, then closes the popup.
 */
public class ContextMenuPopup extends PopupWindow implements MenuAdapter.OnMenuItemClickListener {

    public interface MenuItemListener {
        void onMenuItemClick(int itemId, View view, int position);
    }

    public final Context context;
    public final int gravity;
    public final int owner;
    public final MenuAdapter menuAdapter;
    public MenuItemListener itemListener;

    public ContextMenuPopup(Context context, int gravity, List<MenuEntry> items, int owner) {
        super(context);
        this.context = context;
        this.gravity = gravity;
        this.owner = owner;

        menuAdapter = new MenuAdapter(context, items);
        // Row clicks from the adapter come back to this popup.
        menuAdapter.listener = this;
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(menuAdapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A focusable popup takes key input, such as back, while it is shown.
        setFocusable(true);
    }

    public void show() {
        // context must be an Activity here or the cast fails; zero offsets place the popup exactly
        // at gravity.
        showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
    }
}
