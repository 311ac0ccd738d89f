/*
 * Holds skip flags that LargeFileScanTask checks per row; a new instance has every flag false.
 */
package app.scanner;

public class ScanOptions {
    /**
     * 跳过图片
     */
    public boolean skipImages;
    /**
     * 跳过语音
     */
    public boolean skipAudio;
    /**
     * 跳过视频
     */
    public boolean skipVideos;
    /**
     * 跳过文档
     */
    public boolean skipDocuments;
    /**
     * 跳过apk安装包文件
     */
    public boolean skipApks;
}
