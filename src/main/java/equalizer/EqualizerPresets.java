/*
 * Supplies built-in equalizer presets as new arrays on each call, so a caller may change a row
 * without affecting later calls. In every row, column 0 is a name resource and the remaining
 * columns are levels, so the band count is the row length minus one.
 */
package equalizer;

import com.prisario.browser.R;

/**
 * Built-in equalizer presets. Each row is {name string resource, band levels in millibels...}:
 * five bands for the equalizer table, ten bands for equalizer_ten. Row 0 is the user's custom
 * setting.
 */
public class EqualizerPresets {

    /**
     * Returns 23 rows of six ints, with levels from -300 to 900. Row 4 (flat) has the same zeros
     * as row 0, and rows 14 to 22 exist only in this table.
     */
    public static int[][] getFiveBandPresets() {
        return new int[][]{
                {R.string.eq_custom, 0, 0, 0, 0, 0},
                {R.string.eq_normal, 300, 0, 0, 0, 300},
                {R.string.eq_classical, 500, 300, -200, 400, 400},
                {R.string.eq_dance, 600, 0, 200, 400, 100},
                {R.string.eq_flat, 0, 0, 0, 0, 0},
                {R.string.eq_folk, 300, 0, 0, 200, -100},
                {R.string.eq_heavy_metal, 400, 100, 900, 300, 0},
                {R.string.eq_hip_hop, 500, 300, 0, 100, 300},
                {R.string.eq_jazz, 400, 200, -200, 200, 500},
                {R.string.eq_pop, -100, 200, 500, 100, -200},
                {R.string.eq_rock, 500, 300, -100, 300, 500},
                {R.string.eq_bass, 700, 400, 0, 0, 0},
                {R.string.eq_treble, 0, 0, 0, 400, 700},
                {R.string.eq_vocal, -200, 0, 500, 300, -100},
                {R.string.eq_electronic, 400, 100, 0, 200, 400},
                {R.string.eq_acoustic, 400, 200, 100, 300, 300},
                {R.string.eq_piano, 200, 100, 0, 200, 300},
                {R.string.eq_latin, 300, 0, -100, 200, 400},
                {R.string.eq_lounge, -200, 100, 300, 100, 0},
                {R.string.eq_rnb, 600, 400, -100, 200, 300},
                {R.string.eq_small_speakers, 500, 300, 100, 0, -200},
                {R.string.eq_loudness, 600, 0, -100, 0, 500},
                {R.string.eq_spoken_word, -300, 0, 400, 200, -200},
        };
    }

    /**
     * Returns 14 rows of eleven ints, named in the same order as the first 14 five-band rows, so a
     * preset index means the same preset in both tables only below 14. The level for band i is in
     * column i + 1.
     */
    public static int[][] getTenBandPresets() {
        return new int[][]{
                {R.string.eq_custom, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {R.string.eq_normal, 300, 200, 0, 0, 0, 0, 0, 0, 200, 300},
                {R.string.eq_classical, 500, 400, 300, 200, -200, -200, 0, 300, 400, 400},
                {R.string.eq_dance, 600, 500, 100, 0, 200, 300, 400, 300, 100, 0},
                {R.string.eq_flat, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                {R.string.eq_folk, 300, 200, 0, 0, 0, 100, 200, 100, 0, -100},
                {R.string.eq_heavy_metal, 400, 300, 100, 500, 900, 600, 300, 200, 0, 0},
                {R.string.eq_hip_hop, 500, 400, 300, 100, 0, 0, 100, 200, 300, 300},
                {R.string.eq_jazz, 400, 300, 200, 100, -200, -200, 100, 200, 400, 500},
                {R.string.eq_pop, -100, 0, 200, 400, 500, 400, 100, 0, -100, -200},
                {R.string.eq_rock, 500, 400, 300, 0, -100, 0, 300, 400, 500, 500},
                {R.string.eq_bass, 700, 600, 400, 200, 0, 0, 0, 0, 0, 0},
                {R.string.eq_treble, 0, 0, 0, 0, 0, 200, 400, 500, 600, 700},
                {R.string.eq_vocal, -200, -100, 0, 300, 500, 400, 300, 100, 0, -100},
        };
    }
}
