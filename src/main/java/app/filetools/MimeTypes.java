package app.filetools;

import java.util.HashMap;
import java.util.Locale;

/**
 * 文件类型定义类
 */
public class MimeTypes {

    /**
     * The constructor copies category into type and mediaType and copies the MIME string into
     * label, so all four fields start equal to the two arguments. The fields stay public and
     * writable.
     */
    public static class MimeType {
        public int category;
        public String mimeType;
        public int type;
        public int mediaType;
        public String label;

        MimeType(int category, String mimeType) {
            this.category = category;
            this.mimeType = mimeType;
            this.type = category;
            this.mediaType = category;
            this.label = mimeType;
        }

        /**
         * Builds a new instance on every call, so changing the returned object has no effect on
         * later lookups. The instances stored in the table, by contrast, are shared.
         */
        public static final MimeType defaultType() {
            return new MimeType(8, "*/*");
        }
    }

    /**
     * Keyed by lowercase extension without the dot. Registered objects are handed as-is to every
     * caller.
     */
    private static HashMap<String, MimeType> mimeTypes = new HashMap<String, MimeType>();

    /**
     * A later register with the same extension replaces the earlier entry.
     */
    static void register(String extension, int category, String mimeType) {
        mimeTypes.put(extension, new MimeType(category, mimeType));
    }

    static {
        //apk: 安装包
        register("apk", 6, "application/vnd.android.package-archive");

        //bin, class, exe: 其他文件
        register("bin", 8, "application/octet-stream");
        register("class", 8, "application/octet-stream");
        register("exe", 8, "application/octet-stream");
        register(null, 8, "*/*");

        //doc, docx, xls, xlsx, pdf, rtf, mpc, msg, pps, ppt, wps, wpl, js, htm, html, c, conf, cpp, h, java, log, prop, rc, sh, txt, xml
        register("doc", 5, "application/msword");
        register("docx", 5, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        register("xls", 5, "application/vnd.ms-excel");
        register("xlsx", 5, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        register("pdf", 5, "application/pdf");
        register("rtf", 5, "application/rtf");
        register("mpc", 5, "application/vnd.mpohun.certificate");
        register("msg", 5, "application/vnd.ms-outlook");
        register("pps", 5, "application/vnd.ms-powerpoint");
        register("ppt", 5, "application/vnd.ms-powerpoint");
        register("wps", 5, "application/vnd.ms-works");
        register("wpl", 5, "application/vnd.ms-wpl");
        register("js", 5, "application/x-javascript");
        register("htm", 5, "text/html");
        register("html", 5, "text/html");
        register("c", 5, "text/plain");
        register("conf", 5, "text/plain");
        register("cpp", 5, "text/plain");
        register("h", 5, "text/plain");
        register("java", 5, "text/plain");
        register("log", 5, "text/plain");
        register("prop", 5, "text/plain");
        register("rc", 5, "text/plain");
        register("sh", 5, "text/plain");
        register("txt", 5, "text/plain");
        register("xml", 5, "text/plain");

        //jar, tgz, gtar, gz, rar, tar, z, zip: 压缩文件
        register("jar", 7, "application/java-archive");
        register("tgz", 7, "application/x-compressed");
        register("gtar", 7, "application/x-gtar");
        register("gz", 7, "application/x-gzip");
        register("rar", 7, "application/x-rar-compressed");
        register("tar", 7, "application/x-tar");
        register("z", 7, "application/x-compress");
        register("zip", 7, "application/zip");

        //amr, awb, imy, mid, xmf, rtttl, m4a, 4a, m4b, m4p, mpga, ogg, smf, mp2, mp3, m3u, wma, rmvb, pls, wav, ape, aac, flac 音频
        register("amr", 2, "audio/amr");
        register("awb", 2, "audio/amr-wb");
        register("imy", 2, "audio/imelody");
        register("mid", 2, "audio/midi");
        register("xmf", 2, "audio/midi");
        register("rtttl", 2, "audio/midi");
        register("m4a", 2, "audio/mp4");
        register("4a", 2, "audio/mp4a-latm");
        register("m4b", 2, "audio/mp4a-latm");
        register("m4p", 2, "audio/mp4a-latm");
        register("mpga", 2, "audio/mpeg");
        register("ogg", 2, "audio/ogg");
        register("smf", 2, "audio/sp-midi");
        register("mp2", 2, "audio/x-mpeg");
        register("mp3", 2, "audio/x-mpeg");
        register("m3u", 2, "audio/x-mpegurl");
        register("wma", 2, "audio/x-ms-wma");
        register("rmvb", 2, "audio/x-pn-realaudio");
        register("pls", 2, "audio/x-scpls");
        register("wav", 2, "audio/x-wav");
        register("ape", 2, "audio/x-ape");
        register("aac", 2, "audio/x-aac");
        register("flac", 2, "audio/x-flac");

        //bmp, gif, jpeg, jpg, png, wbmp: 图片
        register("bmp", 1, "image/bmp");
        register("gif", 1, "image/gif");
        register("jpeg", 1, "image/jpeg");
        register("jpg", 1, "image/jpeg");
        register("png", 1, "image/png");
        register("wbmp", 1, "image/vnd.wap.wbmp");

        //3gp, 3gpp, 3g2, 3gpp2, mp4, mpg4, mpe, mpeg, mpg, mov, m4u, m4v, asf, avi, mkv, wmv, vob, flv: 视频
        register("3gp", 3, "video/3gpp");
        register("3gpp", 3, "video/3gpp");
        register("3g2", 3, "video/3gpp2");
        register("3gpp2", 3, "video/3gpp2");
        register("mp4", 3, "video/mp4");
        register("mpg4", 3, "video/mp4");
        register("mpe", 3, "video/mpeg");
        register("mpeg", 3, "video/mpeg");
        register("mpg", 3, "video/mpeg");
        register("mov", 3, "video/quicktime");
        register("m4u", 3, "video/vnd.mpegurl");
        register("m4v", 3, "video/x-m4v");
        register("asf", 3, "video/x-ms-asf");
        register("avi", 3, "video/x-msvideo");
        register("mkv", 3, "video/x-matroska");
        register("wmv", 3, "video/x-ms-wmv");
        register("vob", 3, "video/x-ms-vob");
        register("flv", 3, "video/x-flv");
    }

    public static MimeType getMimeType(String url) {
        if (url == null) {
            return MimeType.defaultType();
        }

        String extension = null;

        // lastIndexOf keeps only the final extension, so "backup.tar.gz" gives "gz" and category
        // 7. A dot earlier in the path also counts: "/a.b/file" gives "b/file", which has no entry
        // and falls to the default.
        int dotPos = url.lastIndexOf(".");
        if (dotPos >= 0) {
            // Lowercasing makes the lookup case-insensitive: "IMG.JPG" gives "jpg", which maps to
            // image/jpeg, category 1. A trailing dot gives the empty string, which has no entry.
            extension = url.substring(dotPos + 1).toLowerCase(Locale.CHINA);
        }

        MimeType type = mimeTypes.get(extension);

        // An unknown extension gets a new default object rather than the null-key entry, though
        // the values are the same.
        if (type == null) {
            return MimeType.defaultType();
        }

        return type;
    }
}
