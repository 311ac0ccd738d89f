package app.clean.event;

/**
 * Posted when files were deleted outside a scanner, so the overview scans again.
 */
public class DeleteEvent {
}
