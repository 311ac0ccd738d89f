package com.prisario.photoeditor.view.collage.template;

/**
 * Built-in collage layouts: the default one for a number of photos is a grid.
 */
public class TemplateHelper {
    private static final TemplateHelper INSTANCE = new TemplateHelper();

    public static TemplateHelper get() {
        return INSTANCE;
    }

    public Template getDefaultTemplate(int photoCount) {
        return new Template(Math.max(1, photoCount), null, null, true);
    }
}
