/*
 * Fieldless class; its private constructor leaves create() as the way in.
 */
package event;

public class ResumeEvent {
    private ResumeEvent() {
    }

    public static ResumeEvent create() {
        return new ResumeEvent();
    }
}
