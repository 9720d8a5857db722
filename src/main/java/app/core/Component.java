package app.core;

import android.app.Application;

/**
 * A piece of the app that is set up at start. ComponentInitializer calls onCreate once per
 * init or start; the default does nothing.
 */
public class Component {

    public Component() {
    }

    public void onCreate(Application application) {
    }
}
