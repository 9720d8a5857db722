package event;

/**
 * Posted with the local URL a recording or voicemail can be played from.
 */
public class ProxyUrlEvent {
    private final String url;

    public ProxyUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
