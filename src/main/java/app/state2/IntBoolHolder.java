/*
 * Holds an int and a boolean fixed at creation. Two pairs of getters read the same two fields:
 * getValue and getLevel return the int, and getFlag and isCharging return the boolean.
 */
package app.state2;

public class IntBoolHolder {

    private int value;
    private boolean flag;

    private IntBoolHolder(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    public static IntBoolHolder create(int value, boolean flag) {
        return new IntBoolHolder(value, flag);
    }

    public int getValue() {
        return value;
    }

    public boolean getFlag() {
        return flag;
    }

    /** Battery form (BatteryReceiver): level in percent and charging. */
    public int getLevel() {
        return value;
    }

    /**
     * Reads the same field as getFlag.
     */
    public boolean isCharging() {
        return flag;
    }
}
