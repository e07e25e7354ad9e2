// Stand-in for AndBase's AbOneListView (a RelativeLayout holding one ListView), written from the app's callers.
package com.andbase.library.view.sample;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.andbase.library.view.listener.AbOnItemClickListener;

/**
 * One ListView directly inside a RelativeLayout (so callers may give the list RelativeLayout.LayoutParams).
 */
public class AbOneListView extends RelativeLayout {

    private final ListView listView;

    public AbOneListView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /** Fires with the clicked row and its adapter position. */
    public void setOnItemClickListener(final AbOnItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(view, position);
            }
        });
    }

    public void setSelector(int drawableRes) {
        listView.setSelector(drawableRes);
    }
}
