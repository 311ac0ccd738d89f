/*
 * Event holding one public, mutable string set at construction.
 */
package app.data2;

public class UpdateItemEvent {
    public String value;

    public UpdateItemEvent(String value){
        this.value = value;
    }
}
