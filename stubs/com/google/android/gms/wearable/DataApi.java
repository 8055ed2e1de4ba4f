/*
 * Stand-in for the Wearable data layer's DataApi. Items are kept in this process by their URI
 * wear://<node id>/<path>; a put writes at the local node. A URI with no node matches that path
 * on every node, and a URI with a node only that node's item.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Wearable API, which syncs items to other nodes and stores them, items here live only
 * in this process's static map.
 */
public class DataApi {
    public static final int FILTER_LITERAL = 0;
    public static final int FILTER_PREFIX = 1;

    private static final Map<String, DataItem> ITEMS = new LinkedHashMap<>();

    public static class DataItemResult implements Result {
        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static class DeleteDataItemsResult implements Result {
        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final Asset mAsset;

        GetFdForAssetResult(Asset asset) {
            mAsset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(mAsset.mData);
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    private static boolean matches(Uri filter, Uri uri, int filterType) {
        String node = filter.getAuthority();
        if (node != null && !node.isEmpty() && !node.equals(uri.getAuthority())) {
            return false;
        }
        String path = filter.getPath() == null ? "" : filter.getPath();
        return filterType == FILTER_PREFIX ? uri.getPath().startsWith(path) : uri.getPath().equals(path);
    }

    /**
     * Every put succeeds at once here, with no size limit and no data event sent.
     */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Uri uri = new Uri.Builder().scheme("wear").authority(NodeApi.localNodeId())
                .path(request.mPath).build();
        synchronized (ITEMS) {
            ITEMS.put(uri.toString(), new DataItem(uri, request.mDataMap.copy()));
        }
        return new PendingResult<>(new DataItemResult());
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
        synchronized (ITEMS) {
            return new PendingResult<>(new DataItemBuffer(new ArrayList<>(ITEMS.values())));
        }
    }

    public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
        List<DataItem> found = new ArrayList<>();
        synchronized (ITEMS) {
            for (DataItem item : ITEMS.values()) {
                if (matches(uri, item.getUri(), FILTER_LITERAL)) {
                    found.add(item);
                }
            }
        }
        return new PendingResult<>(new DataItemBuffer(found));
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
        return deleteDataItems(client, uri, FILTER_LITERAL);
    }

    public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType) {
        synchronized (ITEMS) {
            ITEMS.values().removeIf(item -> matches(uri, item.getUri(), filterType));
        }
        return new PendingResult<>(new DeleteDataItemsResult());
    }

    /**
     * Any Asset works here, even one never put in a data item, and its bytes are read from memory.
     */
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<>(new GetFdForAssetResult(asset));
    }
}
