// Stand-in for AndBase's AbLetterFilterTwoListView (a two-level group/child picker), written from the app's callers.
package com.andbase.library.view.letterlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.andbase.library.app.model.AbSampleItem;
import com.andbase.library.view.listener.AbOnItemSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists side by side: groups on the left (with their letter shown as a section label where it changes)
 * and the children of the selected group on the right. Rows show {@link AbSampleItem#getText()}.
 * The view keeps the lists it is given; after changing them call {@link #notifyDataSetChanged()}.
 */
public class AbLetterFilterTwoListView extends LinearLayout {

    private final ListView groupListView;
    private final ListView childListView;
    private final GroupAdapter groupAdapter = new GroupAdapter();
    private final ChildAdapter childAdapter = new ChildAdapter();

    private List<AbSampleItem> groups = new ArrayList<AbSampleItem>();
    private List<ArrayList<AbSampleItem>> childrens = new ArrayList<ArrayList<AbSampleItem>>();
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private int item1NormalRes;
    private int item1SelectedRes;
    private int item2NormalRes;
    private int item2SelectedRes;
    private AbOnItemSelectListener onItemSelectListener;

    public AbLetterFilterTwoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        groupListView = new ListView(context);
        groupListView.setAdapter(groupAdapter);
        addView(groupListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        childListView = new ListView(context);
        childListView.setAdapter(childAdapter);
        addView(childListView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedGroup = position;
                selectedChild = -1;
                groupAdapter.notifyDataSetChanged();
                childAdapter.notifyDataSetChanged();
                childListView.setSelection(0);
                if (onItemSelectListener != null) {
                    onItemSelectListener.onSelect(position, -1);
                }
            }
        });
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedChild = position;
                childAdapter.notifyDataSetChanged();
                if (onItemSelectListener != null) {
                    onItemSelectListener.onSelect(selectedGroup, position);
                }
            }
        });
    }

    /** Backgrounds (colour or drawable resource ids) of group rows: normal and selected. */
    public void setItem1ResId(int normalRes, int selectedRes) {
        this.item1NormalRes = normalRes;
        this.item1SelectedRes = selectedRes;
        groupAdapter.notifyDataSetChanged();
    }

    /** Backgrounds (colour or drawable resource ids) of child rows: normal and selected. */
    public void setItem2ResId(int normalRes, int selectedRes) {
        this.item2NormalRes = normalRes;
        this.item2SelectedRes = selectedRes;
        childAdapter.notifyDataSetChanged();
    }

    /** A group click fires onSelect(group, -1); a child click fires onSelect(group, child). */
    public void setOnItemSelectListener(AbOnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /** Replaces the groups with the given list. */
    public void addGroups(List<AbSampleItem> groups) {
        this.groups = groups != null ? groups : new ArrayList<AbSampleItem>();
        notifyDataSetChanged();
    }

    /** Replaces the children; childrens.get(i) belongs to group i. */
    public void addChildrens(List<ArrayList<AbSampleItem>> childrens) {
        this.childrens = childrens != null ? childrens : new ArrayList<ArrayList<AbSampleItem>>();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (selectedGroup >= groups.size()) {
            selectedGroup = -1;
        }
        if (selectedChild >= currentChildren().size()) {
            selectedChild = -1;
        }
        groupAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    /** Highlights a group and one of its children and shows them; does not call the listener. */
    public void setDefaultSelect(int group, int child) {
        selectedGroup = group >= 0 && group < groups.size() ? group : -1;
        selectedChild = child >= 0 && child < currentChildren().size() ? child : -1;
        groupAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
        if (selectedGroup >= 0) {
            groupListView.setSelection(selectedGroup);
        }
        if (selectedChild >= 0) {
            childListView.setSelection(selectedChild);
        }
    }

    private List<AbSampleItem> currentChildren() {
        if (selectedGroup >= 0 && selectedGroup < childrens.size() && childrens.get(selectedGroup) != null) {
            return childrens.get(selectedGroup);
        }
        return new ArrayList<AbSampleItem>();
    }

    private TextView newItemText() {
        TextView text = new TextView(getContext());
        int padH = dp(12);
        int padV = dp(10);
        text.setPadding(padH, padV, padH, padV);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setTextColor(0xFF333333);
        return text;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setOrientation(VERTICAL);
                TextView label = new TextView(getContext());
                label.setPadding(dp(12), dp(2), dp(12), dp(2));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                label.setTextColor(0xFF888888);
                label.setBackgroundColor(0xFFEEEEEE);
                row.addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                row.addView(newItemText(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView label = (TextView) row.getChildAt(0);
            TextView text = (TextView) row.getChildAt(1);
            AbSampleItem item = groups.get(position);
            String letter = item.getLetter();
            String previous = position > 0 ? groups.get(position - 1).getLetter() : null;
            if (!TextUtils.isEmpty(letter) && !letter.equals(previous)) {
                label.setText(letter);
                label.setVisibility(VISIBLE);
            } else {
                label.setVisibility(GONE);
            }
            text.setText(item.getText());
            text.setBackgroundResource(position == selectedGroup ? item1SelectedRes : item1NormalRes);
            return row;
        }
    }

    private class ChildAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return currentChildren().size();
        }

        @Override
        public Object getItem(int position) {
            return currentChildren().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView != null ? (TextView) convertView : newItemText();
            text.setText(currentChildren().get(position).getText());
            text.setBackgroundResource(position == selectedChild ? item2SelectedRes : item2NormalRes);
            return text;
        }
    }
}
