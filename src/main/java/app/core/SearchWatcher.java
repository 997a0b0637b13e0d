/*
 * Text watcher for a rules search box: every finished edit stores the trimmed text as the
 * fragment's query and makes the fragment's adapter rebind its rows.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchWatcher implements TextWatcher {
    public final int kind;
    public final RulesFragment fragment;

    public SearchWatcher(int kind, RulesFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Trimming makes "  ab " and "ab" the same query, and a box holding only spaces gives an
        // empty query.
        this.fragment.query = String.valueOf(s).trim();
        this.fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
