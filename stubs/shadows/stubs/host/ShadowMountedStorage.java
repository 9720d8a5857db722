// Stand-in for the device's storage: Robolectric's host reports external storage as removed; a phone
// running the app has it mounted (its folder is Robolectric's temporary external storage directory).
package stubs.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
