/*
 * Unchecked exception for failed HTTP exchanges; create takes any message, and networkError gives
 * a fixed message for 404 or 5xx codes.
 */
package http;

public class NetworkException extends RuntimeException {

    public NetworkException(String message) {
        super(message);
    }

    public static NetworkException create(String message) {
        return new NetworkException(message);
    }

    //网络异常，http code == 404 || http code >= 500
    public static NetworkException networkError() {
        return new NetworkException("network error! http response code is 404 or 5xx!");
    }

}
