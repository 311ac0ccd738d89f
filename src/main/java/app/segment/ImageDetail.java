/*
 * Looks up cues by playback time in a linked Cue list. It keeps a cursor that both lookups move,
 * so nearby times are found with short walks. findSegment returns the cue covering a time.
 * distanceToNext returns the time until the next cue start or end, capped at 20. The name is only
 * stored and returned.
 */
package app.segment;

public class ImageDetail {
    private Cue current;
    private final String name;

    public ImageDetail(String name, Cue cue) {
        this.name = name;
        current = cue;
    }

    /**
     * With cues 0-100 and 200-300 and the cursor on the second: 250 gives min(20, 300 - 250) = 20,
     * and 290 gives 10. 150 walks back, finds 150 > 100 and returns min(20, 200 - 150) = 20. 350
     * finds no later cue and returns -1.
     */
    public long distanceToNext(long millis) {
        if (current == null) {
            return -1;
        }
        long targetTime;
        if (millis < current.getStart()) {
            targetTime = current.getStart();
            while (!current.isFirst()) {
                current = current.getPrev();
                if (millis > current.getEnd()) {
                    break;
                } else if (millis > current.getStart()) {
                    targetTime = current.getEnd();
                    break;
                } else {
                    targetTime = current.getStart();
                }
            }
        } else if (millis > current.getEnd()) {
            targetTime = -1;
            while (!current.isLast()) {
                current = current.getNext();
                if (millis < current.getStart()) {
                    targetTime = current.getStart();
                    break;
                } else if (millis < current.getEnd()) {
                    targetTime = current.getEnd();
                    break;
                }
            }
        } else {
            targetTime = current.getEnd();
        }
        if (targetTime >= millis) {
            return Math.min(20, targetTime - millis);
        }
        return -1;
    }

    public Cue findSegment(long millis) {
        if (current == null) {
            return null;
        }
        // Walking back stops at the first gap, so with cues 0-100 and 200-300 and the cursor on
        // the second, 150 moves the cursor to the first cue and returns null.
        if (millis < current.getStart()) {
            while (!current.isFirst()) {
                current = current.getPrev();
                if (millis > current.getEnd()) {
                    break;
                } else if (millis >= current.getStart()) {
                    return current;
                }
            }
            return null;
        } else if (millis <= current.getEnd()) {
            return current;
        } else {
            while (!current.isLast()) {
                current = current.getNext();
                // Going forward the end is exclusive, while the backward walk and the current-cue
                // check include it; a gap ends the walk with null.
                if (millis < current.getStart()) {
                    break;
                } else if (millis < current.getEnd()) {
                    return current;
                }
            }
            return null;
        }
    }

    public String getName() {
        return name;
    }
}
