/*
 * Part of the host, not of the app: Robolectric's Activity.onBackPressed only finishes the
 * activity, where Android's first pops the fragment back stack. This shadow, named in
 * robolectric.properties, does as Android does.
 */
package stubs;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ActivityBackPress extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fragments = activity.getFragmentManager();
        // Unlike Android, no expanded action view is collapsed first.
        if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
