/*
 * Binding for the connection-info dialog layout. inflate builds the view tree, and the constructor
 * looks up the status dot and twelve text views once, so callers can set text without repeated
 * lookups. getRoot hands the LinearLayout to whatever shows the dialog.
 */
package com.elvefen.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.elvefen.client.R;

/** View binding of dialog_conn_info.xml, the connection-info dialog (written by hand, as AGP would generate it). */
public final class DialogConnInfoBinding implements ViewBinding {
    /**
     * rootView stays private; callers reach it through getRoot.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final View statusDot;
    @NonNull public final TextView statusText;
    @NonNull public final TextView nodeNameText;
    @NonNull public final TextView latencyText;
    @NonNull public final TextView elapsedText;
    @NonNull public final TextView todayUpText;
    @NonNull public final TextView todayDownText;
    @NonNull public final TextView totalUpText;
    @NonNull public final TextView totalDownText;
    @NonNull public final TextView speedText;
    @NonNull public final TextView todayTrafficText;
    @NonNull public final TextView expireText;
    @NonNull public final TextView footerText;

    private DialogConnInfoBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id missing from the layout, so each id here must exist
        // there despite the NonNull marks.
        this.statusDot = rootView.findViewById(R.id.statusDot);
        this.statusText = rootView.findViewById(R.id.statusText);
        this.nodeNameText = rootView.findViewById(R.id.nodeNameText);
        this.latencyText = rootView.findViewById(R.id.latencyText);
        this.elapsedText = rootView.findViewById(R.id.elapsedText);
        this.todayUpText = rootView.findViewById(R.id.todayUpText);
        this.todayDownText = rootView.findViewById(R.id.todayDownText);
        this.totalUpText = rootView.findViewById(R.id.totalUpText);
        this.totalDownText = rootView.findViewById(R.id.totalDownText);
        this.speedText = rootView.findViewById(R.id.speedText);
        this.todayTrafficText = rootView.findViewById(R.id.todayTrafficText);
        this.expireText = rootView.findViewById(R.id.expireText);
        this.footerText = rootView.findViewById(R.id.footerText);
    }

    @NonNull @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogConnInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent and attachToRoot false returns the layout's root itself, which
        // must be a LinearLayout for the cast; with no parent, the layout params in the root's XML
        // are not applied until the root is added somewhere.
        return new DialogConnInfoBinding((LinearLayout) inflater.inflate(R.layout.dialog_conn_info, null, false));
    }
}
