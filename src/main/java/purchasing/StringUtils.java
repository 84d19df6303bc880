package purchasing;

import android.graphics.Paint;

/**
 * Price string helpers for the store's formatted prices.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** Whether the device font has a glyph for every character of the text (spaces count as drawable). */
    public static boolean isDisplayable(String text) {
        Paint paint = new Paint();
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (!Character.isWhitespace(codePoint) && !paint.hasGlyph(new String(Character.toChars(codePoint)))) {
                return false;
            }
        }
        return true;
    }

    /** Narrow and thin spaces become plain spaces, runs of spaces one space, and the ends are trimmed. */
    public static String normalizePrice(String price) {
        return price.replace('\u202f', ' ').replace('\u2009', ' ').replaceAll(" {2,}", " ").trim();
    }
}
