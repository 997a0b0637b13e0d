/*
 * Receives a loaded typeface, rebuilds it on API 28 and up when a weight is given, stores it on
 * the shared TextHelper and applies it to the TextView with the helper's style. The TextView is
 * held weakly, so if it has been collected the apply is simply skipped.
 */
package app.core;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 字体加载完成后，把字体按 weight / italic 应用到目标 TextView。
 */
public final class TypefaceApplyCallback extends FontCallback {

    /** 弱引用，避免 TextView 已销毁仍持有。 */
    public final WeakReference textViewRef;

    public final int fontWeight;
    public final int flags;
    public final TextHelper holder;

    public TypefaceApplyCallback(@NonNull TextHelper holder,
                                 final int fontWeight,
                                 final int flags,
                                 @NonNull WeakReference textViewRef) {
        this.holder = holder;
        this.fontWeight = fontWeight;
        this.flags = flags;
        this.textViewRef = textViewRef;
    }

    @Override
    public void onFontRetrieved(@Nullable Typeface typeface) {
        // API 28 起按 weight 与 flags 的 bit1（italic）重新生成字体。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && fontWeight != -1) {
            // A fontWeight of -1 skips the rebuild. For example, flags 3 has the ITALIC bit set,
            // while flags 1 does not.
            final boolean italic = (flags & Typeface.ITALIC) != 0;
            typeface = TypefaceApi28.create(typeface, fontWeight, italic);
        }
        // When the helper no longer expects an async font, the result is dropped, even if it was
        // rebuilt above.
        if (!holder.asyncFontPending) return;
        holder.fontTypeface = typeface;
        TextView tv = (TextView) textViewRef.get();
        if (tv == null) return;
        // An attached view gets the typeface through a posted runnable, while a detached one has
        // it set directly.
        if (tv.isAttachedToWindow()) {
            tv.post(new ApplyTypefaceRunnable(tv, typeface, holder.style));
        } else {
            tv.setTypeface(typeface, holder.style);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
    }
}
