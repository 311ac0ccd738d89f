package event;

/**
 * Posted on the event bus when the material shop's index was fetched again, so the shop pages
 * reload their groups.
 */
public class StickerUpdateEvent {
}
