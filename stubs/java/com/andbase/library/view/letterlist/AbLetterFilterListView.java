// Stand-in for AndBase's AbLetterFilterListView (a list with an A-Z side index), written from the app's callers.
package com.andbase.library.view.letterlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A ListView with a column of letters A–Z on its right. Touching a letter jumps the list to the first
 * row of that letter.
 * <p>
 * Contract with the list's adapter: it implements {@link SectionIndexer}, and
 * {@code getPositionForSection(int letter)} receives the letter's char code ('A'..'Z') and returns the
 * adapter position (header rows not counted) of the first item with that letter, or -1 if there is none.
 * The jump adds the ListView's header count.
 */
public class AbLetterFilterListView extends RelativeLayout {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final ListView listView;
    private final LinearLayout letterBar;

    public AbLetterFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        letterBar = new LinearLayout(context);
        letterBar.setOrientation(LinearLayout.VERTICAL);
        letterBar.setId(View.generateViewId());
        for (int i = 0; i < LETTERS.length(); i++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(LETTERS.charAt(i)));
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            letter.setTextColor(0xFF666666);
            letter.setGravity(Gravity.CENTER);
            letterBar.addView(letter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        LayoutParams barParams = new LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()),
                LayoutParams.MATCH_PARENT);
        barParams.addRule(ALIGN_PARENT_RIGHT);
        addView(letterBar, barParams);
        letterBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        letterBar.setBackgroundColor(0x22000000);
                        int height = v.getHeight();
                        if (height > 0) {
                            int index = (int) (event.getY() * LETTERS.length() / height);
                            index = Math.max(0, Math.min(LETTERS.length() - 1, index));
                            jumpToLetter(LETTERS.charAt(index));
                        }
                        return true;
                    default:
                        letterBar.setBackgroundColor(0);
                        return true;
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    /** Scrolls the list to the first row of the letter, if the adapter has one. */
    private void jumpToLetter(char letter) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        int position = ((SectionIndexer) adapter).getPositionForSection(letter);
        if (position >= 0) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }
}
