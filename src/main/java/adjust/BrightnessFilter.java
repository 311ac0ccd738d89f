/*
 * Adds half the strength to each channel and clamps to 0..1, keeping alpha. Example: progress 40
 * gives strength 0.4, which adds 0.2, so a channel of 0.7 becomes 0.9 and one of 0.9 clips to 1.0.
 */
package adjust;

import com.prisario.browser.R;

/** Brightness, -100 to 100: adds up to half the range to each channel. */
public class BrightnessFilter extends AdjustFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + vec3(strength * 0.5), 0.0, 1.0), color.a);\n"
            + "}";

    public BrightnessFilter() {
        super(SHADER, true, 0, R.string.editor_adjust_brightness, android.R.drawable.ic_menu_day);
    }
}
