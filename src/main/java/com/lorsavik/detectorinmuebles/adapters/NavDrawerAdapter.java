/*
 * Turns a list of DrawerItem entries into drawer rows, each inflated from the layout id given at
 * construction and showing the entry's icon resource and name.
 */
package com.lorsavik.detectorinmuebles.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavik.detectorinmuebles.R;
import com.lorsavik.detectorinmuebles.models.DrawerItem;

import java.util.List;

/**
 * Shows each drawer entry with its icon and name.
 */
public class NavDrawerAdapter extends ArrayAdapter<DrawerItem> {

    private Context mContext;
    private int mLayoutResID;

    public NavDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.mContext = context;
        this.mLayoutResID = layoutResourceID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled rather than inflated again. The layout must contain the
        // drawer_icon and drawer_itemName views, or the lines below throw on a null view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResID, parent, false);
        }

        DrawerItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.drawer_icon)).setImageResource(item.getImgResID());
        ((TextView) convertView.findViewById(R.id.drawer_itemName)).setText(item.getItemName());

        return convertView;
    }
}
