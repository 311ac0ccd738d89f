package callbacks;

/**
 * The "remember" check box of a file-operation confirm dialog: the dialog sets it, the operation
 * reads it.
 */
public class CheckOption {
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
