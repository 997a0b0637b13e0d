/*
 * Holds a row's views in Object-typed fields, so users cast them back, as NodeViewHolder does with
 * root.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of one item_node row. */
public final class NodeItemBinding {
    public int kind;
    public Object root;
    public Object dotNode;
    public Object tvFlag;
    public Object tvMeta;
    public Object tvName;

    /**
     * The constructor takes typed views, so the fields hold those types until something reassigns
     * them.
     */
    public NodeItemBinding(LinearLayout root, View dotNode, TextView tvFlag, TextView tvMeta, TextView tvName, int kind) {
        this.kind = kind;
        this.root = root;
        this.dotNode = dotNode;
        this.tvFlag = tvFlag;
        this.tvMeta = tvMeta;
        this.tvName = tvName;
    }
}
