/*
 * Event holding one public, mutable string set at construction.
 */
package app.data2;

public class DeleteItemEvent {
    public String value;

    public DeleteItemEvent(String value) {
        this.value = value;
    }
}
