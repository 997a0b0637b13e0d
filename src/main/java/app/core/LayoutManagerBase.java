package app.core;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public final class LayoutManagerBase {
    /** The adapter position a laid-out child stands for. */
    public static int getPosition(View view) {
        return ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
    }
}
