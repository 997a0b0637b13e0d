package app.core;

import java.util.ArrayList;
import java.util.List;

public abstract class TextSplit {
    /** Splits at every delimiter, keeping empty parts (Kotlin's String.split). */
    public static List split(String text, String[] delimiters) {
        List parts = new ArrayList();
        int start = 0;
        while (true) {
            int at = -1;
            String found = null;
            for (String d : delimiters) {
                int i = text.indexOf(d, start);
                if (i >= 0 && (at < 0 || i < at)) {
                    at = i;
                    found = d;
                }
            }
            if (at < 0) break;
            parts.add(text.substring(start, at));
            start = at + found.length();
        }
        parts.add(text.substring(start));
        return parts;
    }
}
