/*
 * Creates a typeface with a given weight and italic flag through the API 28 overload.
 */
package app.core;

import android.graphics.Typeface;

public final class TypefaceApi28 {
    public static Typeface create(Typeface family, int weight, boolean italic) {
        return Typeface.create(family, weight, italic);
    }
}
