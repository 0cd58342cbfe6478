package stubserver;

/** One handler of the stub server. Returns a JSONObject, JSONArray, String or byte[] body; null means 404. */
public interface Route {
    Object handle(Request req) throws Exception;
}
