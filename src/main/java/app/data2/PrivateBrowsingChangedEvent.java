/*
 * Carries no fields; its type alone marks a private-browsing change.
 */
package app.data2;

public class PrivateBrowsingChangedEvent {
}
