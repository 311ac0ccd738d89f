/*
 * Selects mediatbl rows with type 1, show at most 1 and media_from 1; the SQL has no placeholders,
 * so getArgs returns null.
 */
package app.download.db;

import app.media.query.MediaItemListQuery;

public class LocalVideoQuery extends MediaItemListQuery {

    @Override
    protected String getSql() {
        return "select * from mediatbl where type = 1 and show  <= 1 and media_from = 1";
    }

    @Override
    protected String[] getArgs() {
        return null;
    }
}
