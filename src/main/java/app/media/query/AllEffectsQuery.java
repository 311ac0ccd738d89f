/*
 * Lists every equalizer effect row of one preset type from the table EqualizerDao gives for that
 * type, with no bound arguments.
 */
package app.media.query;

import app.database4.EqualizerDao;

public class AllEffectsQuery extends EffectListQuery {
    public AllEffectsQuery(int type) {
        super(type);
    }

    @Override
    protected String getSql() {
        return "select * from " + EqualizerDao.getEqualizerTable(presetType);
    }

    @Override
    protected String[] getArgs() {
        return new String[0];
    }
}
