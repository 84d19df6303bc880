/*
 * Forwards each Android lifecycle callback and activity result to every listener in
 * lifecycleListeners, in list order. Setup callbacks (start, resume, result) reach listeners after
 * the superclass call, and teardown callbacks (pause, stop, destroy) reach them before it. onStart
 * first runs the onLaunchRequested hook, at most once per activity object, and then notifies
 * listeners. onCreate passes a newly built SplashConfig to the applyConfig hook, so subclasses
 * only fill the list and override the hooks.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralverex.ActivityLifecycleListener;
import com.ralverex.R;
import com.ralverex.SplashConfig;

import java.util.ArrayList;

/**
 * Base of the launch activities: hands the activity's lifecycle to the registered listeners and
 * asks the subclass to launch once the activity has started.
 */
public abstract class BaseActivity extends Activity {
    /**
     * The listeners that follow this activity's lifecycle.
     */
    public static class ListenerList extends ArrayList<ActivityLifecycleListener> {
        /**
         * Returns the first listener that is an instance of type, so subclasses match too, or null
         * when none does; the result is Object, so callers cast it.
         */
        public Object findByType(Class<?> type) {
            for (ActivityLifecycleListener listener : this) {
                if (type.isInstance(listener)) {
                    return listener;
                }
            }
            return null;
        }
    }

    protected final ListenerList lifecycleListeners = new ListenerList();

    /**
     * Belongs to this activity object, so an onStart after onStop does not launch again.
     */
    private boolean launchRequested;

    /**
     * Empty by default; it gets a new SplashConfig on every onCreate.
     */
    protected void applyConfig(SplashConfig config) {}

    /**
     * Called once, when the activity first starts without finishing.
     */
    protected void onLaunchRequested() {}

    public boolean isLoggingEnabled() {
        return getResources().getBoolean(R.bool.config_logging_enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyConfig(new SplashConfig());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is set before the hook runs, so later onStart calls skip it; an activity
        // already finishing never launches.
        if (!launchRequested && !isFinishing()) {
            launchRequested = true;
            onLaunchRequested();
        }
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Listeners pause before the superclass does, which is the reverse of resume, so they act
        // while the activity is still in its earlier state.
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing filters the results, so each listener must check requestCode itself.
        for (ActivityLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
