package com.ralverex;

import android.text.InputFilter;

/**
 * Input filters for the in-game edit box.
 */
public abstract class InputFilterFactory {
    /**
     * Keyboard types follow the engine's edit box input modes: 0 any, 1 e-mail address, 2 numeric,
     * 3 phone number, 4 URL, 5 decimal, 6 single line. With needSend the return key sends, so a
     * line break never enters the text.
     */
    public static InputFilter[] createFilters(int keyboardType, boolean needSend) {
        return new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isAllowed(keyboardType, needSend, c)) {
                    kept.append(c);
                }
            }
            return kept.length() == end - start ? null : kept;
        }};
    }

    private static boolean isAllowed(int keyboardType, boolean needSend, char c) {
        if ((needSend || keyboardType >= 1) && (c == '\n' || c == '\r')) {
            return false;
        }
        switch (keyboardType) {
            case 1:
                return Character.isLetterOrDigit(c) || "@._-+".indexOf(c) >= 0;
            case 2:
                return Character.isDigit(c);
            case 3:
                return Character.isDigit(c) || "+-() ".indexOf(c) >= 0;
            case 4:
                return !Character.isWhitespace(c);
            case 5:
                return Character.isDigit(c) || c == '.' || c == '-';
            default:
                return true;
        }
    }
}
