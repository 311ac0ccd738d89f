package app.helper;

import app.resource.ResourcePaths;

/**
 * Where the collage templates' pictures (thumbnails, cell shapes) are found: below the editor's
 * resource folder.
 */
public class TemplateConstants {
    public static final String PATH_PREFIX = ResourcePaths.BASE_PATH;
}
