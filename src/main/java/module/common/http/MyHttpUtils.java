package module.common.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.UnsupportedEncodingException;

/**
 * Text requests over the shared client: the reply body, or null on any failure.
 */
public class MyHttpUtils {

    public static String getTextFromUrl(String url) {
        return request(url, false);
    }

    /** POST with the parameters in the URL's query and no body. */
    public static String postTextFromUrl(String url) {
        return request(url, true);
    }

    private static String request(String url, boolean post) {
        try {
            String uri = encode(url);
            HttpUriRequest request = post ? new HttpPost(uri) : new HttpGet(uri);
            HttpResponse response = Http.getInstance().execute(request);
            String text = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            int code = response.getStatusLine().getStatusCode();
            return code >= 200 && code < 300 ? text : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Percent-encodes what a URI may not hold as is (JSON braces and quotes, spaces, non-ASCII). */
    static String encode(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
