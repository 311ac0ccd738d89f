package app.download4;

/** Extra settings of a download request; a request has none by default. */
public class DownloadOptions {
}
