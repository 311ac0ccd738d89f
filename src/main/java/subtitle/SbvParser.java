package subtitle;

/**
 * YouTube SubViewer (.sbv): "0:00:01.000,0:00:02.000" time lines followed by text.
 */
public class SbvParser extends SrtParser {

    @Override
    protected String separator() {
        return ",";
    }
}
