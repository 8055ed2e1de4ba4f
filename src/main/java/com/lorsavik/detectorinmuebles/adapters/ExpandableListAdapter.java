/*
 * Adapts two parallel lists to an expandable list. Group labels come from the string list. The
 * child list holds, at the same index, that group's rows, each a [name, distance] string list.
 * Both view methods read their texts straight from these lists and inflate through mInflater, so
 * setInflater has to be called before the list draws any view.
 */
package com.lorsavik.detectorinmuebles.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorsavik.detectorinmuebles.R;

import java.util.ArrayList;

/**
 * Shows the nearby places grouped by type. Each group's children are [name, distance] lists, at
 * the same index as the group's label.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<String> mParentItems;
    private ArrayList<Object> mChildItems;
    private LayoutInflater mInflater;
    private Activity mActivity;

    public ExpandableListAdapter(ArrayList<String> parents, ArrayList<Object> children) {
        this.mParentItems = parents;
        this.mChildItems = children;
    }

    /**
     * mInflater is used by both view methods; until this runs it is null and drawing a row throws
     * NullPointerException.
     */
    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.mInflater = inflater;
        this.mActivity = activity;
    }

    /**
     * The stored entries are cast without a check, so an entry of another type fails here with
     * ClassCastException rather than when the list was built.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<ArrayList<String>> getChildren(int groupPosition) {
        return (ArrayList<ArrayList<String>>) mChildItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mParentItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getChildren(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParentItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildren(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false: after the lists change,
     * the same id can name a different row.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is only relabelled; a layout is inflated only when the list has no view
        // to reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zone_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(mParentItems.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.zone_item, parent, false);
        }
        // Index 0 is shown as the place name and index 1 as its distance text; a row list shorter
        // than two throws IndexOutOfBoundsException.
        ArrayList<String> element = getChildren(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.place_name)).setText(element.get(0));
        ((TextView) convertView.findViewById(R.id.place_distance)).setText(element.get(1));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
