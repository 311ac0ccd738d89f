/*
 * Fetches one equalizer effect by _id from the table for its preset type; the id is the single
 * bound argument, and EffectRowReader maps the row.
 */
package app.media.query;

import app.database4.EqualizerDao;

public class EffectByIdQuery extends EffectRowReader {
    private int effectId;

    public EffectByIdQuery(int id, int type) {
        super(type);
        this.effectId = id;
    }

    @Override
    public String[] getArgs() {
        return new String[]{String.valueOf(effectId)};
    }

    @Override
    public String getSql() {
        return "select * from " + EqualizerDao.getEqualizerTable(presetType) + " where _id = ?";
    }
}
