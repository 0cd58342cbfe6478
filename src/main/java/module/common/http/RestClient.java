package module.common.http;

/**
 * The shared REST client instance held by the login screen.
 */
public class RestClient {

    private static RestClient instance;

    private RestClient() {
    }

    public static synchronized RestClient getInstance() {
        if (instance == null) {
            instance = new RestClient();
        }
        return instance;
    }
}
