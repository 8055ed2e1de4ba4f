/*
 * Stand-in for the Wearable data layer's NodeApi. The local node's id is the setting wear.node
 * ("phone" unless set), so that one machine can act as the phone or as the watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class NodeApi {

    public static class GetLocalNodeResult implements Result {
        private final Node mNode;

        GetLocalNodeResult(Node node) {
            mNode = node;
        }

        public Node getNode() {
            return mNode;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    static String localNodeId() {
        return System.getProperty("wear.node", "phone");
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult(new Node(localNodeId())));
    }
}
