/*
 * Event carrying an integer index and an arbitrary value; the no-argument constructor starts the
 * index at -1 and leaves the value null.
 */
package app.data2;

public class ActionEvent {
    private int index;
    private Object value;

    public ActionEvent() {
        index = -1;
    }


    public ActionEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValueAndIndex(Object value, int index) {
        this.value = value;
        this.index = index;
    }

    /**
     * setAction and setData are the same operation as setValueAndIndex, setting both fields
     * together.
     */
    public void setAction(Object value, int index) {
        setValueAndIndex(value, index);
    }

    public void setData(Object value, int index) {
        setValueAndIndex(value, index);
    }

    /**
     * Returns the same field as getIndex, so type and index are one value.
     */
    public int getType() {
        return index;
    }
}
