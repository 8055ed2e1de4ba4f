/*
 * Stand-in for the Wearable data layer's DataItemBuffer: the data items a query found.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Result, Iterable<DataItem> {
    private final List<DataItem> mItems;

    DataItemBuffer(List<DataItem> items) {
        mItems = new ArrayList<>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public DataItem get(int index) {
        return mItems.get(index);
    }

    @Override
    public Iterator<DataItem> iterator() {
        return mItems.iterator();
    }

    /**
     * Release here just empties the list, so later gets or iterations find no items.
     */
    public void release() {
        mItems.clear();
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }
}
