package t2;

import java.io.Serializable;

/**
 * Stand-in for vivo Push's com.vivo.push.model.UPSNotificationMessage under the obfuscated name
 * the app uses (t2.c_2; vivo Push is not served here): a notification the user tapped, with its
 * title and content.
 */
public class c_2 implements Serializable {

    private final String title;
    private final String content;

    public c_2(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
