/*
 * Feeds an expandable list whose groups are the title strings in list order and whose children are
 * the strings mapped to each title in the detail map. Views reuse the platform's one-line layouts,
 * with a bold face for titles and a light face for lines. Child counts and child lookups both go
 * through the title as the map key, so every title needs a list under it.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zallelia.utility.FontUtility;

import java.util.HashMap;
import java.util.List;

/**
 * Titles as groups, each with the detail lines stored under its title.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<String> expandableListTitle;
    private final HashMap<String, List<String>> expandableListDetail;

    public CustomExpandableListAdapter(Context mContext, List<String> expandableListTitle, HashMap<String, List<String>> expandableListDetail) {
        this.mContext = mContext;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the title at this position, then the size of its list; for example, titles [A,
        // B] with B mapped to three lines give 3 for position 1.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, such as 0 for the first line of every group; they are
        // unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; only its typeface and text are set again.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        TextView title = convertView.findViewById(android.R.id.text1);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        // The cast holds because every group object is a title string.
        title.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        TextView text = convertView.findViewById(android.R.id.text1);
        text.setTypeface(FontUtility.setMontserratLight(mContext));
        text.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail lines take no taps.
        return false;
    }
}
