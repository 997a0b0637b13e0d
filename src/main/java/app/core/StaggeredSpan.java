/*
 * Tracks one span (column or row) of a StaggeredGridLayoutManager: its views in layout order plus
 * lazily cached start and end edge coordinates. Integer.MIN_VALUE in either cache means "not
 * computed", and clearCache resets both along with the view list. Visibility and focus searches
 * walk the list in index order, flipping direction when the manager uses reverse layout. All
 * coordinates come from OrientationHelper instances built from the manager's current orientation
 * on each call.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

public final class StaggeredSpan {
    /**
     * Index 0 supplies the start edge and the last index supplies the end edge.
     */
    public final ArrayList views;
    /**
     * A real coordinate equal to Integer.MIN_VALUE could not be told apart from "not cached".
     */
    public int cachedStart;
    public int cachedEnd;
    public int lastSpanIndex;
    public final int spanIndex;
    public final StaggeredGridLayoutManager layoutManager;

    public StaggeredSpan(StaggeredGridLayoutManager layoutManager, int i) {
        this.layoutManager = layoutManager;
        this.views = new ArrayList();
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.lastSpanIndex = 0;
        this.spanIndex = i;
    }

    /**
     * Precondition: views is non-empty, or get(size - 1) throws. getEndLine checks this before
     * calling.
     */
    public final void cacheEndFromView() {
        ArrayList arrayList = this.views;
        View view = (View) arrayList.get(arrayList.size() - 1);
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        this.cachedEnd = OrientationHelper.createOrientationHelper(this.layoutManager, this.layoutManager.getOrientation()).getDecoratedEnd(view);
        params.getClass();
    }

    public final void clearCache() {
        this.views.clear();
        this.cachedStart = Integer.MIN_VALUE;
        this.cachedEnd = Integer.MIN_VALUE;
        this.lastSpanIndex = 0;
    }

    /**
     * With reverse layout the visual start is the end of the list, so the scan runs backward from
     * the last index.
     */
    public final int findFirstVisible() {
        boolean z = this.layoutManager.getReverseLayout();
        ArrayList arrayList = this.views;
        return z ? findVisiblePosition(arrayList.size() - 1, -1) : findVisiblePosition(0, arrayList.size());
    }

    public final int findLastVisible() {
        boolean z = this.layoutManager.getReverseLayout();
        ArrayList arrayList = this.views;
        return z ? findVisiblePosition(0, arrayList.size()) : findVisiblePosition(arrayList.size() - 1, -1);
    }

    // Returns the position of the first view in [i, i2) that is only partly inside the visible area, or -1.
    public final int findVisiblePosition(int i, int i2) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        // The start and end after padding bound the visible area used by the partial-visibility
        // test below.
        int k = OrientationHelper.createOrientationHelper(staggeredGridLayoutManager, staggeredGridLayoutManager.getOrientation()).getStartAfterPadding();
        int g = OrientationHelper.createOrientationHelper(staggeredGridLayoutManager, staggeredGridLayoutManager.getOrientation()).getEndAfterPadding();
        // The step follows the range direction, and i2 is never visited. On an empty list, both
        // (0, 0) and (-1, -1) skip the loop and return -1.
        int i3 = i2 > i ? 1 : -1;
        View view = null;
        int i4 = i;
        while (i4 != i2) {
            view = (View) this.views.get(i4);
            int e = OrientationHelper.createOrientationHelper(staggeredGridLayoutManager, staggeredGridLayoutManager.getOrientation()).getDecoratedStart(view);
            int b = OrientationHelper.createOrientationHelper(staggeredGridLayoutManager, staggeredGridLayoutManager.getOrientation()).getDecoratedEnd(view);
            boolean z = e <= g;
            boolean z2 = b >= k;
            // Example with the area 0..1000: a view from -50 to 200 overlaps without fitting, so
            // its position is returned. A view from 100 to 300 fits fully and one from 1100 to
            // 1300 lies outside, so both are skipped.
            if (!z || !z2 || (e >= k && b <= g)) {
                i4 += i3;
            } else {
                return staggeredGridLayoutManager.getPosition(view);
            }
        }
        return -1;
    }

    /**
     * Returns the cached end, or the given default when the span is empty. The default is not
     * cached, so a view added later is still measured.
     */
    public final int getEndLine(int i) {
        int i2 = this.cachedEnd;
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        if (this.views.size() == 0) {
            return i;
        }
        cacheEndFromView();
        return this.cachedEnd;
    }

    /**
     * With i2 == -1, scans from the first view and keeps the last consecutive focusable view that
     * lies before position i in layout order. Any other i2 does the mirror scan from the last
     * view. For example, positions 2, 4 and 6, all focusable, with i = 5 and not reversed return
     * the view at 4. The result is null if the first view checked fails.
     */
    public final View findFocusableView(int i, int i2) {
        ArrayList arrayList = this.views;
        StaggeredGridLayoutManager staggeredGridLayoutManager = this.layoutManager;
        View view = null;
        if (i2 == -1) {
            int size = arrayList.size();
            for (int i3 = 0; i3 < size; i3++) {
                View view2 = (View) arrayList.get(i3);
                if ((staggeredGridLayoutManager.getReverseLayout() && staggeredGridLayoutManager.getPosition(view2) <= i)
                        || ((!staggeredGridLayoutManager.getReverseLayout() && staggeredGridLayoutManager.getPosition(view2) >= i) || !view2.hasFocusable())) {
                    break;
                }
                view = view2;
            }
        } else {
            int size2 = arrayList.size();
            for (int i4 = size2 - 1; i4 >= 0; i4--) {
                View view3 = (View) arrayList.get(i4);
                if ((staggeredGridLayoutManager.getReverseLayout() && staggeredGridLayoutManager.getPosition(view3) >= i)
                        || ((!staggeredGridLayoutManager.getReverseLayout() && staggeredGridLayoutManager.getPosition(view3) <= i) || !view3.hasFocusable())) {
                    break;
                }
                view = view3;
            }
        }
        return view;
    }

    /**
     * Mirrors getEndLine but measures and caches the decorated start of the first view.
     */
    public final int getStartLine(int i) {
        int i2 = this.cachedStart;
        if (i2 != Integer.MIN_VALUE) {
            return i2;
        }
        if (this.views.size() == 0) {
            return i;
        }
        View view = (View) this.views.get(0);
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        this.cachedStart = OrientationHelper.createOrientationHelper(this.layoutManager, this.layoutManager.getOrientation()).getDecoratedStart(view);
        params.getClass();
        return this.cachedStart;
    }
}
