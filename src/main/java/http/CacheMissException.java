/*
 * Checked exception for a 304 response whose cached entry is null or expired; the factory puts the
 * cache key in the message.
 */
package http;

public class CacheMissException extends Exception {

    public CacheMissException(String message) {
        super(message);
    }

    public static CacheMissException cacheMissing(String cacheKey) {
        return new CacheMissException("the http response code is 304, but the cache with cacheKey = " + cacheKey + " is null or expired!");
    }

}
