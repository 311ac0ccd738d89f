/*
 * Pairs an index letter with a position; equality and hash use only the letter, so entries with
 * the same letter but different positions are equal, and letter must be non-null for both.
 */
package ui.fastscroll;

public class LetterPosition {
    public String letter;
    public int position;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        LetterPosition that = (LetterPosition) obj;

        return letter.equals(that.letter);
    }

    @Override
    public int hashCode() {
        return letter.hashCode();
    }

    @Override
    public String toString() {
        return "LetterPosition{" +
                "letter='" + letter + '\'' +
                ", position=" + position +
                '}';
    }
}
