package app.factory;

/**
 * Makes the empty entity a database query fills, so callers choose the subclass (ImageEntity::new).
 */
public interface EntityFactory<K> {
    K create();
}
