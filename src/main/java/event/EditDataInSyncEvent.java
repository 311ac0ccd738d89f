/*
 * Empty type carrying no data; subscribers can act only on its class.
 */
package event;

public class EditDataInSyncEvent {
}
