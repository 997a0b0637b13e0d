/*
 * Holds a node row's binding; the binding's root must be a View for the superclass.
 */
package app.core;

import android.view.View;

public final class NodeViewHolder extends ItemViewHolder {
    public final NodeItemBinding binding;

    public NodeViewHolder(NodeItemBinding binding) {
        super((View) binding.root);
        this.binding = binding;
    }
}
