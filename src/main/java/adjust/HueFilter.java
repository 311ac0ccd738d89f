/*
 * A shader hue adjust that rotates colours around the luma axis. Alpha is kept and the result is
 * clamped to 0..1.
 */
package adjust;

import com.prisario.browser.R;

/** Hue, 0 to 100: turns the colours round the hue circle (100 is a full turn). */
public class HueFilter extends AdjustFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float angle = strength * 6.2831853;\n"
            + "    highp float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    highp float i = dot(color.rgb, vec3(0.596, -0.274, -0.322));\n"
            + "    highp float q = dot(color.rgb, vec3(0.211, -0.523, 0.312));\n"
            + "    highp float ri = i * cos(angle) - q * sin(angle);\n"
            + "    highp float rq = i * sin(angle) + q * cos(angle);\n"
            + "    highp vec3 rgb = vec3(y + 0.956 * ri + 0.621 * rq, y - 0.272 * ri - 0.647 * rq, y - 1.106 * ri + 1.703 * rq);\n"
            + "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);\n"
            + "}";

    public HueFilter() {
        // Single-origin (false), so the slider runs from 0 to 100 and starts at 0.
        super(SHADER, false, 0, R.string.editor_adjust_hue, android.R.drawable.ic_menu_rotate);
    }
}
