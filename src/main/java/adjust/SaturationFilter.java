/*
 * Blends each pixel with its grey luminance using the factor 1 + strength. Progress -100 gives
 * factor 0, pure grey; progress 0 leaves the pixel as it is; progress 100 gives factor 2, pushing
 * each channel twice as far from the grey before clamping to 0..1.
 */
package adjust;

import com.prisario.browser.R;

/** Saturation, -100 (grey) to 100 (twice as saturated). */
public class SaturationFilter extends AdjustFilter {
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp float luminance = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    gl_FragColor = vec4(clamp(mix(vec3(luminance), color.rgb, 1.0 + strength), 0.0, 1.0), color.a);\n"
            + "}";

    public SaturationFilter() {
        super(SHADER, true, 0, R.string.editor_adjust_saturation, android.R.drawable.ic_menu_gallery);
    }
}
