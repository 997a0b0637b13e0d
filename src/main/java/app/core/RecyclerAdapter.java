/*
 * Base RecyclerView adapter whose rows are ItemViewHolder instances.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> {
}
