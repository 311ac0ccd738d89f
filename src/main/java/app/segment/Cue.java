/*
 * A timed text span from start to end that is also a node in a doubly linked list of spans.
 * Navigation walks the prev and next links, so getFirst and getLast take time in proportion to the
 * list length. toString prints the whole list from its head, whichever node it is called on.
 */
package app.segment;

public class Cue {
    private long start;
    private long end;
    private String label;
    private Cue prev;
    private Cue next;

    public Cue getNext() {
        return next;
    }

    public Cue getPrev() {
        return prev;
    }

    public Cue getFirst() {
        Cue now = this;
        while (now.getPrev() != null) {
            now = now.getPrev();
        }
        return now;
    }

    public Cue getLast() {
        Cue now = this;
        while (now.getNext() != null) {
            now = now.getNext();
        }
        return now;
    }

    public boolean isFirst() {
        return this.prev == null;
    }

    public boolean isLast() {
        return this.next == null;
    }

    public boolean isOnly() {
        return (this.prev == null && this.next == null);
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public String getLabel() {
        return label;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setNext(Cue next) {
        this.next = next;
    }

    public void setPrev(Cue prev) {
        this.prev = prev;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setLabel(String label) {
        // Strips one trailing newline only, so a label ending in two newlines keeps one. A null
        // label throws here, while setText stores text unchanged.
        this.label = label.endsWith("\n") ? label.substring(0, label.length() - 1) : label;
    }

    @Override
    public String toString() {
        // Starting from the head makes every node print the same text; do-while is fine because
        // the head is never null.
        Cue current = getFirst();
        StringBuilder stringBuilder = new StringBuilder();
        do {
            stringBuilder.append(current.getStart())
                    .append(" - ")
                    .append(current.getEnd())
                    .append(" - ")
                    .append(current.getLabel())
                    .append("\n");
            current = current.getNext();
        } while (current != null);
        return stringBuilder.toString();
    }

    // The same fields under the names the XML subtitle parser uses.
    public void setStartTime(long start) { this.start = start; }
    public void setEndTime(long end) { this.end = end; }
    public void setText(String text) { this.label = text; }
    public void setPrevious(Cue prev) { this.prev = prev; }
}
