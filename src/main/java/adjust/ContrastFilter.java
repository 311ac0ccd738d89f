/*
 * Scales each channel's distance from 0.5 by 1 + strength, then clamps. At progress 50 a channel
 * of 0.7 becomes 0.8 (0.2 × 1.5 + 0.5). At -100 every pixel turns flat 0.5 grey, alpha kept.
 */
package adjust;

import com.prisario.browser.R;

/** Contrast, -100 to 100: spreads the channels away from (or towards) mid grey. */
public class ContrastFilter extends AdjustFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * (1.0 + strength) + vec3(0.5), 0.0, 1.0), color.a);\n"
            + "}";

    public ContrastFilter() {
        super(SHADER, true, 0, R.string.editor_adjust_contrast, android.R.drawable.ic_menu_view);
    }
}
