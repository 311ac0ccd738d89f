/*
 * Event holding one public, mutable string set at construction.
 */
package app.data2;

public class OpenFileEvent {
    public String value;

    public OpenFileEvent(String value){
        this.value = value;
    }
}
