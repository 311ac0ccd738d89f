package media.query;

import app.media.query.MediaItemListQuery;

/**
 * Videos removed from the library but kept on storage (show = 4), last removed first.
 */
public class TrashVideoQuery extends MediaItemListQuery {

    @Override
    protected String getSql() {
        return "select * from mediatbl where type = 1 and show = ? order by state_time desc";
    }

    @Override
    protected String[] getArgs() {
        return new String[]{String.valueOf(4)};
    }
}
