/*
 * Turns this fragment's own lifecycle callbacks into LifecycleEvents for its activity, passing
 * them through XrayConfigUtils only on Android versions below Q. On start and resume it also
 * informs the LifecycleState held by the observer, if one is attached.
 */
package app.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import kotlin.jvm.internal.Intrinsics;

public final class LifecycleFragment extends Fragment {
    public static final int DEFAULT_FLAG;
    public MultiCallback observer;

    static {
        DEFAULT_FLAG = 0;
    }

    public LifecycleFragment() {
    }

    public final void dispatchLifecycle(LifecycleEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Activity activity = getActivity();
            // Throws if the fragment has no activity, because the event is sent to one.
            Intrinsics.checkNotNullExpressionValue(activity, "activity");
            XrayConfigUtils.dispatchActivityEvent(activity, event);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        dispatchLifecycle(LifecycleEvent.ON_CREATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dispatchLifecycle(LifecycleEvent.ON_DESTROY);
        // Once the observer is dropped after destroy, later start or resume calls no longer reach
        // the LifecycleState.
        this.observer = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        dispatchLifecycle(LifecycleEvent.ON_PAUSE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MultiCallback callbackDispatcher = this.observer;
        if (callbackDispatcher != null) {
            ((LifecycleState) callbackDispatcher.target).resume();
        }
        dispatchLifecycle(LifecycleEvent.ON_RESUME);
    }

    @Override
    public final void onStart() {
        super.onStart();
        MultiCallback callbackDispatcher = this.observer;
        if (callbackDispatcher != null) {
            LifecycleState owner = (LifecycleState) callbackDispatcher.target;
            // Only the first start, when the count goes from 0 to 1 while a start is pending,
            // dispatches ON_START, and the flag is cleared so it is not sent twice; a second start
            // raises the count to 2 and sends nothing.
            int i = owner.startCount + 1;
            owner.startCount = i;
            if (i == 1 && owner.pendingStart) {
                owner.registry.dispatch(LifecycleEvent.ON_START);
                owner.pendingStart = false;
            }
        }
        dispatchLifecycle(LifecycleEvent.ON_START);
    }

    @Override
    public final void onStop() {
        super.onStop();
        dispatchLifecycle(LifecycleEvent.ON_STOP);
    }

    public LifecycleFragment(int i) {
    }
}
