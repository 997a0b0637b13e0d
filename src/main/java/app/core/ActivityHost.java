/*
 * Adapts Fragment's view callbacks to shorter hooks without the saved-state Bundle, so subclasses
 * override only those.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the Java screens: an androidx Fragment whose subclasses override the short view hooks.
 */
public class ActivityHost extends Fragment {

    /**
     * Returning null, as this default does, gives the fragment no view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved state is dropped here, so subclasses never see it.
        return onCreateView(inflater, container);
    }

    public void onViewCreated(View view) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        onViewCreated(view);
    }
}
