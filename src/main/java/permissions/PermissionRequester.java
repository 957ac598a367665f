/*
 * request checks every permission and returns true at once when all are held, or false when the
 * activity cannot host fragments. Otherwise it adds a RequestFragment under TAG and returns the
 * fragment's subject. The fragment launches the system request in onCreate. In onResult it emits
 * one value, completes and removes itself.
 */
package permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Asks for runtime permissions and reports once whether all of them were granted. Permissions
 * already held answer at once; otherwise a small fragment without a view asks the system.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        // An empty permission list leaves this true, so the answer is true without asking.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            return Observable.just(true);
        }
        if (!(activity instanceof FragmentActivity)) {
            return Observable.just(false);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment.result;
    }

    public static class RequestFragment extends Fragment {
        /**
         * A PublishSubject passes the answer only to subscribers present when onResult runs.
         */
        final PublishSubject<Boolean> result = PublishSubject.create();
        String[] permissions;
        /**
         * Registered as a field because registerForActivityResult must be called before the
         * fragment is created.
         */
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system without a request: nothing to ask.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> grants) {
            // An empty map counts as refused, as does any single refused permission.
            boolean granted = !grants.isEmpty() && !grants.containsValue(false);
            result.onNext(granted);
            result.onComplete();
            // Removing the fragment once the answer is sent keeps it from staying in the
            // activity's fragment manager.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
