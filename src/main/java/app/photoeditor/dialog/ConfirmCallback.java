/*
 * Callback ChoiceDialog calls on confirm; this base onConfirm throws a NullPointerException unless
 * overridden.
 */
package app.photoeditor.dialog;

public class ConfirmCallback {
    public void onConfirm() {
        throw null;
    }
}
