package pinyin;

/**
 * Stand-in for the pinyin library (a PinyinHelper-style converter) that app.util.FileOpener.toPinym
 * calls. No pinyin table is shipped: every character has no reading, so the caller copies it
 * unchanged. Nothing in the app calls toPinym.
 */
public final class PinyinConverter {
    private PinyinConverter() {
    }

    public static String[] toPinyinArray(char c) {
        return new String[0];
    }
}
