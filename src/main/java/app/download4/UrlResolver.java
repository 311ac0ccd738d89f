/*
 * Single-method callback that resolves a download key to a string.
 */
package app.download4;

public interface UrlResolver {
    String resolve(String key);
}
