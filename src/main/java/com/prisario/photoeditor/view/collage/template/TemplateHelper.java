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

    /** The default layout of every photo count from 1 to 18, in that order. */
    public java.util.List<Template> getAllTemplates() {
        java.util.List<Template> templates = new java.util.ArrayList<>();
        for (int count = 1; count <= 18; count++) {
            templates.add(getDefaultTemplate(count));
        }
        return templates;
    }

    /** The layouts for a number of photos: its default grid. */
    public java.util.List<Template> getTemplates(int photoCount) {
        java.util.List<Template> templates = new java.util.ArrayList<>();
        templates.add(getDefaultTemplate(photoCount));
        return templates;
    }
}
