package skin;

/**
 * The plain light skin in use until one is chosen: white background, the default accent, and the
 * colours BaseTheme gives every skin from them.
 */
public class DefaultSkin extends BaseTheme {
}
