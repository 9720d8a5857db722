package component;

import android.app.Application;

import app.base.BaseComponent;
import app.core.ServiceLocator;

/**
 * The application's own component: sets up the process-wide ServiceLocator (storage, caches,
 * database helper, repository).
 */
public class AppComponent extends BaseComponent {

    public AppComponent() {
    }

    @Override
    public void onCreate(Application application) {
        ServiceLocator.getInstance().init(application);
    }
}
