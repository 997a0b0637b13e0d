package app.core;

/** Window insets handed to a view (WindowInsetsCompat role). */
public final class InsetsSnapshot {
    public final InsetsImpl impl;

    public InsetsSnapshot(InsetsImpl impl) {
        this.impl = impl;
    }

    public int insetLeft() {
        return impl.systemInsets().left;
    }

    public int insetTop() {
        return impl.systemInsets().top;
    }

    public int insetRight() {
        return impl.systemInsets().right;
    }

    public int insetBottom() {
        return impl.systemInsets().bottom;
    }
}
