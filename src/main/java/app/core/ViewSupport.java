package app.core;

import java.util.WeakHashMap;

public abstract class ViewSupport {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
