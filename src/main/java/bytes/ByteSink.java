/*
 * Contract for a sink that takes values one at a time through writeByte, each passed as an int.
 */
package bytes;

public interface ByteSink {

    void writeByte(int value);

}
