package app.data2;

/**
 * Carries no data: the download list changed.
 */
public class DownloadListChangedEvent {
}
