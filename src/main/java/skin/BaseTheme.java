package skin;

import theme.Theme;

/**
 * Base of the app's skins (ColorTheme, WebDefaultTheme); each overrides the colours it defines.
 */
public abstract class BaseTheme implements Theme {
}
