package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Two roles: the views of one item_node row, and a request builder that builds a panel Request
 * over OkHttp's Request.Builder.
 */
public final class NodeItemBinding {
    public final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
    public int kind;
    public Object root;
    public Object dotNode;
    public Object tvFlag;
    public Object tvMeta;
    public Object tvName;

    public NodeItemBinding() {
    }

    public NodeItemBinding(LinearLayout root, View dotNode, TextView tvFlag, TextView tvMeta, TextView tvName, int kind) {
        this.kind = kind;
        this.root = root;
        this.dotNode = dotNode;
        this.tvFlag = tvFlag;
        this.tvMeta = tvMeta;
        this.tvName = tvName;
    }

    public final NodeItemBinding url(String url) {
        builder.url(url);
        return this;
    }

    public final NodeItemBinding method(String method, okhttp3.RequestBody body) {
        builder.method(method, body);
        return this;
    }

    public final NodeItemBinding header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public final Request build() {
        return new Request(builder.build());
    }
}
