/*
 * Empty class with no fields or methods; only its type exists.
 */
package event;

public class TimePickerDialog {

}
