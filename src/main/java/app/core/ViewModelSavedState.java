/*
 * Produces the saved-state Bundle by merging any state restored earlier with a fresh save from
 * each provider registered in a StateMap that is created lazily on first use.
 */
package app.core;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelSavedState implements StateProvider {
    public boolean restored;
    public Bundle restoredState;
    public final StateRegistry registry;
    public final LazyValue provider;

    public ViewModelSavedState(StateRegistry savedStateRegistry, StoreOwner viewModelStoreOwner) {
        Intrinsics.checkNotNullParameter(savedStateRegistry, "savedStateRegistry");
        Intrinsics.checkNotNullParameter(viewModelStoreOwner, "viewModelStoreOwner");
        this.registry = savedStateRegistry;
        this.provider = new LazyValue(new Factory(7, viewModelStoreOwner));
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = this.restoredState;
        if (bundle2 != null) {
            // Restored entries go in first, so a live provider's fresh output replaces any
            // restored bundle stored under the same key.
            bundle.putAll(bundle2);
        }
        Iterator it = ((StateMap) this.provider.getValue()).entries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            Intrinsics.checkNotNull(entry.getValue());
            bundle.putBundle(key, ((StateProvider) entry.getValue()).saveState());
        }
        // Marks the state as no longer freshly restored once it has been saved.
        this.restored = false;
        return bundle;
    }
}
