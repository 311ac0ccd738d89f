/*
 * Supplies the editor's resource descriptors, and each getter builds a fresh ResourceEntry for one
 * feature. The plain features get only a bundled asset name. The downloadable features (frame,
 * background, template, decorate, font, sticker) get a data file and a version file, each with a
 * local storage path and a remote URL. Both locations are built by prefixing the same relative
 * name with getStoragePath and getServerUrl for the chosen region flag. Subclasses can override
 * those two protected methods to move every downloadable entry at once.
 */
package app.gallery.album;

import app.editor.ResourceConfigProvider;
import app.editor.ResourceEntry;

import app.net.UrlConstants;

import util.FileUtils;

public class DialogFactory implements ResourceConfigProvider {

    @Override
    public ResourceEntry getFitBorderConfig() {
        // Single-argument form: only the bundled asset name is given, with no local or remote
        // location.
        return new ResourceEntry("galleryprivate/fit_border.xml");
    }

    @Override
    public ResourceEntry getCollageConfig() {
        return new ResourceEntry("galleryprivate/collage.json");
    }

    @Override
    public ResourceEntry getCutoutBackgroundConfig() {
        return new ResourceEntry("galleryprivate/cutout_bg.xml");
    }

    @Override
    public ResourceEntry getMosaicConfig() {
        return new ResourceEntry("galleryprivate/mosaic.xml");
    }

    @Override
    public ResourceEntry getMirrorConfig() {
        return new ResourceEntry("galleryprivate/mirror.xml");
    }

    @Override
    public ResourceEntry getDrawConfig() {
        return new ResourceEntry("galleryprivate/draw.xml");
    }

    @Override
    public ResourceEntry getLocalStickerConfig() {
        return new ResourceEntry("galleryprivate/local_sticker_new.json");
    }

    @Override
    public ResourceEntry getColorsConfig() {
        return new ResourceEntry("galleryprivate/colors.xml");
    }

    @Override
    public ResourceEntry getFreestyleConfig() {
        return new ResourceEntry("galleryprivate/freestyle.json");
    }

    @Override
    public ResourceEntry getFrameConfig(boolean isCn) {
        String fileName = "galleryprivate/frame_editor.json";
        String versionName = "galleryprivate/frame_version_editor.json";
        // The same relative name is appended to both the server base and the storage root, so the
        // remote and local copies share one layout. With isCn false, the local data path is
        // FileUtils.getRootPath() + "galleryprivate/frame_editor.json", and the remote one is
        // UrlConstants.getBaseUrl(false) + the same name.
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        // Argument order: asset name, local path and remote URL for the data file, then the same
        // three for the version file.
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    /**
     * Built exactly like getFrameConfig; only the two file names differ.
     */
    @Override
    public ResourceEntry getBackgroundConfig(boolean isCn) {
        String fileName = "galleryprivate/bg_editor.json";
        String versionName = "galleryprivate/bg_version_editor.json";
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    @Override
    public ResourceEntry getTemplateConfig(boolean isCn) {
        String fileName = "galleryprivate/template_new_editor.json";
        String versionName = "galleryprivate/template_new_version_editor.json";
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    @Override
    public ResourceEntry getDecorateConfig(boolean isCn) {
        String fileName = "galleryprivate/decorate.json";
        String versionName = "galleryprivate/decorate_version.json";
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    @Override
    public ResourceEntry getFontConfig(boolean isCn) {
        String fileName = "galleryprivate/font_editor.json";
        String versionName = "galleryprivate/font_version_editor.json";
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    /**
     * Same six-value layout as the other downloadable entries, with the sticker data and version
     * names.
     */
    @Override
    public ResourceEntry getStickerConfig(boolean isCn) {
        String fileName = "galleryprivate/sticker_editor.json";
        String versionName = "galleryprivate/sticker_version_editor.json";
        String extraPath = getServerUrl(isCn) + fileName;
        String extraVersionPath = getServerUrl(isCn) + versionName;
        String filePath = getStoragePath(isCn) + fileName;
        String versionPath = getStoragePath(isCn) + versionName;
        return new ResourceEntry(fileName, filePath, extraPath, versionName, versionPath, extraVersionPath);
    }

    /**
     * Remote base for every downloadable entry; the region flag goes straight to
     * UrlConstants.getBaseUrl.
     */
    protected String getServerUrl(boolean isCn) {
        return UrlConstants.getBaseUrl(isCn);
    }

    /**
     * With isCn true, files go into a "test/" subfolder of the root path; otherwise they go
     * directly under it. The two regions therefore resolve to different local paths for the same
     * name.
     */
    protected String getStoragePath(boolean isCn) {
        if (isCn) {
            return FileUtils.getRootPath().concat("test" + "/");
        }
        return FileUtils.getRootPath();
    }
}
