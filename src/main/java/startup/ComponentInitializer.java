package startup;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import app.core.Component;
import log.Logger;

/**
 * Runs the app's components at start. init sets up the application component once per process;
 * start runs a startup task each time it is called.
 */
public final class ComponentInitializer {

    private static final List<Class<?>> initialized = new ArrayList<>();

    private ComponentInitializer() {
    }

    public static synchronized void init(Application application, Component component) {
        if (initialized.contains(component.getClass())) {
            return;
        }
        initialized.add(component.getClass());
        run(application, component);
    }

    public static void start(Application application, Component task) {
        run(application, task);
    }

    private static void run(Application application, Component component) {
        long start = System.currentTimeMillis();
        component.onCreate(application);
        Logger.info("ComponentInitializer %s done in %d ms", component.getClass().getSimpleName(), System.currentTimeMillis() - start);
    }
}
