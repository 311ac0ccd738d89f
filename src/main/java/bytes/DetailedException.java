/*
 * Unchecked exception that carries a growing text buffer next to its normal message, and prints
 * that buffer after the stack trace. When the cause is itself a DetailedException, its buffer text
 * is copied into the new one. wrapWithMessage reuses an existing DetailedException rather than
 * nesting a new one, so details pile up on a single object.
 */
package bytes;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DetailedException extends RuntimeException {

    /** 详细的异常信息 */
    private StringBuffer messageBuffer;

    public DetailedException(String msg) {
        this(msg, null);
    }

    public DetailedException(String msg, Throwable t) {
        /*
         * 未指定消息时沿用cause的消息；
         * cause为DetailedException时复制其详细信息。
         */
        super(msg == null ?
                (t == null ? null :t.getMessage()) :
                msg, t);
        if (t instanceof DetailedException) {
            // Only a snapshot string is copied, so later appends to the cause do not show up here.
            String m = ((DetailedException) t).messageBuffer.toString();
            this.messageBuffer = new StringBuffer(m.length() + 200);
            this.messageBuffer.append(m);
        } else {
            messageBuffer = new StringBuffer(200);
        }
    }

    public DetailedException(Throwable t) {
        this(null, t);
    }

    public static DetailedException wrapWithMessage(Throwable t, String msg) {
        // Repeated wrapping of the same exception keeps adding lines to one buffer instead of
        // building a chain.
        DetailedException ex = (t instanceof DetailedException) ? ((DetailedException) t) : new DetailedException(t);
        ex.appendMessage(msg);
        return ex;
    }

    public void appendMessage(String str) {
        if (str == null) {
            throw new NullPointerException("str == null");
        }
        messageBuffer.append(str);
        // Each appended piece ends on its own line: "a" is stored as "a\n", while "b\n" is kept
        // unchanged.
        if (!str.endsWith("\n")) {
            messageBuffer.append('\n');
        }
    }

    @Override
    public void printStackTrace(PrintStream err) {
        super.printStackTrace(err);
        err.println(messageBuffer);
    }

    @Override
    public void printStackTrace(PrintWriter err) {
        super.printStackTrace(err);
        err.println(messageBuffer);
    }

}
