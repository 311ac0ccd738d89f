/*
 * Adds (0.2, 0.05, -0.2) times the strength to red, green and blue, then clamps to 0..1, keeping
 * alpha. At progress 100 red gains 0.2 and blue loses 0.2; at -100 the opposite happens; at 0 the
 * image is unchanged.
 */
package adjust;

import com.prisario.browser.R;

/** Colour temperature, -100 (cool, bluer) to 100 (warm, redder). */
public class ColorTemperatureFilter extends AdjustFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 shift = vec3(0.2, 0.05, -0.2) * strength;\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + shift, 0.0, 1.0), color.a);\n"
            + "}";

    public ColorTemperatureFilter() {
        super(SHADER, true, 0, R.string.editor_adjust_temperature, android.R.drawable.ic_menu_compass);
    }
}
