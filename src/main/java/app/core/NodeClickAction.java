/*
 * A row click handler that passes the node it was given at construction to the adapter's listener;
 * the tapped view itself is not read.
 */
package app.core;

import android.view.View;

import org.json.JSONObject;

public final class NodeClickAction implements View.OnClickListener {
    public final NodeListAdapter adapter;
    public final int kind;
    public final JSONObject node;

    public NodeClickAction(NodeListAdapter adapter, int kind, JSONObject node) {
        this.adapter = adapter;
        this.kind = kind;
        this.node = node;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.listener.onNodeClick(this.node);
    }
}
