/*
 * requestList splits the asked permissions into held and missing ones. With nothing missing, or
 * with no usable FragmentManager, it answers the listener directly. Otherwise it hands the full
 * list, the missing list and the listener to a new RequestFragment. That fragment launches the
 * multiple-permissions contract in onCreate, checks the result against the missing list only, then
 * removes itself. Each call that needs the dialog adds its own fragment under the same tag.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests. Permissions already held are reported granted at once; the rest
 * are asked through the system dialog, from a headless fragment added to the activity or
 * fragment, and the listener gets the granted ones (when all are granted) or the denied ones.
 */
public class PermissionRequester {

    /**
     * onSuccessful receives every permission asked for, not just the newly granted ones. onFailure
     * receives only those still not held.
     */
    public interface PermissionListener {
        void onSuccessful(List<String> permissions);

        void onFailure(List<String> permissions);
    }

    private static final String TAG = "permission_requester";

    private final Context context;
    private final FragmentManager fragmentManager;
    private final PermissionListener listener;

    public PermissionRequester(Activity activity) {
        this(activity, null);
    }

    public PermissionRequester(Activity activity, PermissionListener listener) {
        this.context = activity;
        // A plain Activity that is not a FragmentActivity leaves fragmentManager null, so every
        // request that needs the dialog fails at once.
        this.fragmentManager = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
        this.listener = listener;
    }

    /**
     * requireContext throws unless the fragment is attached. The child manager ties the headless
     * fragment to this fragment's lifecycle.
     */
    public PermissionRequester(Fragment fragment, PermissionListener listener) {
        this.context = fragment.requireContext();
        this.fragmentManager = fragment.getChildFragmentManager();
        this.listener = listener;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(String... permissions) {
        requestList(Arrays.asList(permissions));
    }

    /**
     * Example: asking for CAMERA and RECORD_AUDIO with only CAMERA held gives missing =
     * [RECORD_AUDIO]. If the user grants it, onSuccessful gets both; if not, onFailure gets
     * [RECORD_AUDIO].
     */
    public void requestList(List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onSuccessful(new ArrayList<>(permissions));
            }
            return;
        }
        // commitNow throws once the state is saved, so in that case the missing permissions are
        // reported as denied without asking.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            if (listener != null) {
                listener.onFailure(missing);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.listener = listener;
        // The fields above must be set before this commit, because the fragment's onCreate reads
        // them.
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
    }

    /** Asks for the missing permissions once it is attached, reports, and removes itself. */
    public static class RequestFragment extends Fragment {
        List<String> permissions;
        List<String> missing;
        PermissionListener listener;
        private ActivityResultLauncher<String[]> launcher;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // registerForActivityResult has to run before the fragment is started, which is why it
            // comes before the early return.
            launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
            // Fields set by the requester are not saved, so an instance recreated by the system
            // has missing == null and removes itself without asking.
            if (missing == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            launcher.launch(missing.toArray(new String[0]));
        }

        private void onResult(@NonNull Map<String, Boolean> result) {
            List<String> denied = new ArrayList<>();
            for (String permission : missing) {
                // A permission absent from the result map counts as denied.
                if (!Boolean.TRUE.equals(result.get(permission))) {
                    denied.add(permission);
                }
            }
            if (listener != null) {
                if (denied.isEmpty()) {
                    listener.onSuccessful(permissions);
                } else {
                    listener.onFailure(denied);
                }
            }
            // Allowing state loss lets the removal go through even if the host's state was saved
            // while the dialog was up.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
