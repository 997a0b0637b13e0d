package app.core;

import android.view.View;

public interface InsetsListener {
    InsetsSnapshot applyInsets(View view, InsetsSnapshot insets);
}
