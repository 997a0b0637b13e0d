package app.core;

import android.util.Property;
import android.view.View;

/** One size of an extended FAB set through public View API: 0 width, 1 height, 2 start, 3 end padding. */
public final class FabSizeProperty extends Property<View, Float> {
    public static final FabSizeProperty WIDTH = new FabSizeProperty("width", 0);
    public static final FabSizeProperty HEIGHT = new FabSizeProperty("height", 1);
    public static final FabSizeProperty PADDING_START = new FabSizeProperty("paddingStart", 2);
    public static final FabSizeProperty PADDING_END = new FabSizeProperty("paddingEnd", 3);

    public final int kind;

    public FabSizeProperty(String name, int kind) {
        super(Float.class, name);
        this.kind = kind;
    }

    @Override
    public Float get(View view) {
        switch (this.kind) {
            case 0:
                return (float) view.getLayoutParams().width;
            case 1:
                return (float) view.getLayoutParams().height;
            case 2:
                return (float) view.getPaddingStart();
            default:
                return (float) view.getPaddingEnd();
        }
    }

    @Override
    public void set(View view, Float value) {
        int size = value.intValue();
        switch (this.kind) {
            case 0:
                view.getLayoutParams().width = size;
                view.requestLayout();
                return;
            case 1:
                view.getLayoutParams().height = size;
                view.requestLayout();
                return;
            case 2:
                view.setPaddingRelative(size, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
                return;
            default:
                view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), size, view.getPaddingBottom());
        }
    }
}
