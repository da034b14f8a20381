/*
 * Checks that the two buttons of whichever activity the manifest marks as launcher start the
 * expected screens and finish the launcher. Each call to opened builds a fresh launcher, so the
 * two clicks share no state.
 */
package bengali.type.bengalitype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeSpeechActivityTest {

    @Test
    public void launcherOpensDictationAndSavedTexts() throws Exception {
        assertEquals(RecordSpeechActivity.class, opened(R.id.btn_record));
        assertEquals(SpeechActivity.class, opened(R.id.btn_saved));
    }

    private static Class<?> opened(int control) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, not from a hard-coded name, so the
        // test follows whatever activity is the launcher.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        activity.findViewById(control).performClick();
        assertTrue(activity.isFinishing());
        // If the click started nothing, getNextStartedActivity returns null and this line throws,
        // which fails the test.
        return Class.forName(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
