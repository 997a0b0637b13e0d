/*
 * Clickable text span that, when tapped, forwards its fixed action id to the held node's
 * performAction, along with a fresh bundle whose ACCESSIBILITY_CLICKABLE_SPAN_ID entry carries
 * this span's id.
 */
package app.core;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickSpan extends ClickableSpan {
    public final int actionId;
    public final NodeInfoHolder nodeInfo;
    public final int spanId;

    public AccessibilityClickSpan(int spanId, NodeInfoHolder nodeInfo, int actionId) {
        this.spanId = spanId;
        this.nodeInfo = nodeInfo;
        this.actionId = actionId;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.nodeInfo.info.performAction(this.actionId, bundle);
    }
}
