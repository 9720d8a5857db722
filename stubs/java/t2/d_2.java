package t2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for vivo Push's com.vivo.push.model.UnvarnishedMessage under the obfuscated name the
 * app uses (t2.d_2; vivo Push is not served here): a pass-through (transmission) message. a() is
 * its message text, j() its parameters.
 */
public class d_2 implements Serializable {

    private final String message;
    private final HashMap<String, String> params;

    public d_2(String message, Map<String, String> params) {
        this.message = message;
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    public String a() {
        return message;
    }

    public Map<String, String> j() {
        return params;
    }
}
