/*
 * Holds a single in-memory token for the process through a lazily created shared instance.
 */
package app.session;

public class SessionStore {

    private static SessionStore instance;

    public static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    private SessionStore() {
    }

    /**
     * Null until setToken is called.
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
