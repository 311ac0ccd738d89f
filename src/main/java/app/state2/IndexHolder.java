/*
 * Wraps one int index in a public final field.
 */
package app.state2;

/**
 * 用来表示一个序号的容器对象
 */
public class IndexHolder {
    public final int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
