package app.net;

import java.io.InputStream;

/**
 * What sending a request gave: the response headers (with "ResponseCode") and the open body
 * stream, or the exception that stopped it.
 */
public class ExecutionResult {
    private final Headers response;
    private final InputStream stream;
    private final Exception exception;

    ExecutionResult(Headers response, InputStream stream, Exception exception) {
        this.response = response;
        this.stream = stream;
        this.exception = exception;
    }

    public Headers getResponse() {
        return response;
    }

    public InputStream getStream() {
        return stream;
    }

    public Exception getException() {
        return exception;
    }
}
