/*
 * When a transition ends, takes it off the list of running transitions kept for the holder's scene
 * root and unregisters itself from it.
 */
package app.core;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class TransitionRemover extends NoOpCallbacks {
    public final Holder owner;
    public final ViewTransitionMap runningMap;

    public TransitionRemover(Holder holder, ViewTransitionMap transitionMap) {
        this.owner = holder;
        this.runningMap = transitionMap;
    }

    @Override
    public final void onTransitionEnd(TransitionBase transitionBase) {
        Holder holder = this.owner;
        ViewGroup viewGroup = holder.sceneRoot;
        ArrayList arrayList = (ArrayList) this.runningMap.getOrDefault(viewGroup, null);
        arrayList.remove(transitionBase);
        // Removing itself after the first end call means it is not called again for this
        // transition.
        transitionBase.removeListener(this);
    }
}
