/*
 * Request whose result is the response body decoded as text, using the charset named in the
 * Content-Type header.
 */
package app.http;

import app.net.HttpMethod;
import app.net.Headers;
import app.util.HttpUtils;
import app.util.IoUtils;

public class StringRequest extends CacheRequest<String> {

    public StringRequest(String url) {
        this(url, HttpMethod.GET);
    }

    public StringRequest(String url, HttpMethod method) {
        super(url, method);
    }

    /**
     * A null or empty body yields an empty string without reading the headers. When Content-Type
     * has no charset parameter, an empty string is passed to IoUtils.decode.
     */
    public static String decodeString(Headers response, byte[] responseData) {
        if (responseData == null || responseData.length == 0) {
            return "";
        }
        String contentType = response.getContentType();
        String charset = HttpUtils.getParam(contentType, "charset", "");
        return IoUtils.decode(responseData, charset);
    }

    @Override
    public String parseResponse(Headers response, byte[] responseData) throws Exception {
        return decodeString(response, responseData);
    }
}
