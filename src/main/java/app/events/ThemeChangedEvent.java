/*
 * Carries no data; a receiver learns only that this type arrived.
 */
package app.events;

public class ThemeChangedEvent {
}
