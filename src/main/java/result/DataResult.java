package result;

/**
 * The answer of an asynchronous load: code 1 when it worked, and the data.
 */
public class DataResult {
    private final int code;
    private final Object data;

    public DataResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
