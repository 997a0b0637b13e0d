package app.core;

import java.util.ArrayList;
import java.util.List;

public final class StringTruncator {
    /** Splits at each occurrence of any delimiter, keeping empty parts. */
    public static List split(String text, String[] delimiters) {
        ArrayList parts = new ArrayList();
        int start = 0;
        while (true) {
            int at = -1;
            String found = null;
            for (String delimiter : delimiters) {
                int index = text.indexOf(delimiter, start);
                if (index >= 0 && (at < 0 || index < at)) {
                    at = index;
                    found = delimiter;
                }
            }
            if (at < 0) {
                parts.add(text.substring(start));
                return parts;
            }
            parts.add(text.substring(start, at));
            start = at + found.length();
        }
    }

    /** Whether text holds other, optionally ignoring case. */
    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(text, other, ignoreCase);
    }
}
