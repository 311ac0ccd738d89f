package resource;

import java.io.File;

import app.resource.ResourcePaths;
import helper.SettingsManager;

/**
 * Where the material shop lives: the server its files are fetched from (the "server_url" setting
 * of the editor) and the local folders downloads are stored in.
 */
public class UrlConstants {
    /** Server root, ending with '/'; file paths of the shop index are relative to it. */
    public static String BASE_URL = SettingsManager.getInstance().getServerUrl();
    public static String baseUrl = BASE_URL;
    /** Folder downloaded groups are stored in, one sub-folder per type and group. */
    public static final String DOWNLOAD_DIR = ResourcePaths.BASE_PATH + "Download";
    public static final String SAVE_DIR = DOWNLOAD_DIR;
    public static final String RESOURCE_DIR = DOWNLOAD_DIR;
    public static final String STICKER_DIR = DOWNLOAD_DIR + "/Sticker/";
    public static final String CACHE_DIR = ResourcePaths.BASE_PATH + "Cache" + File.separator;
    /** Path of the shop index on the server. */
    public static final String INDEX_PATH = "resource/index.json";
}
