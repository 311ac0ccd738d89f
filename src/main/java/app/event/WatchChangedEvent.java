package app.event;

/**
 * Posted after the watch list (watchtb) changed, so open lists reload it.
 */
public class WatchChangedEvent {
}
