/*
 * Starts the app's launcher activity under Robolectric with native graphics, prints the texts it
 * shows and saves a PNG of its window. start finds the launcher through the package manager the
 * same way HomeSpeechActivityTest does, then makes the activity visible so its views get a size.
 * It then walks the view tree with printTexts and draws the decor view onto a bitmap.
 */
package bengali.type.bengalitype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command, no test: runs the app's launcher screen in Robolectric, prints the texts it
 * shows and writes a picture of it to target/launch.png. Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is laid out; without it getWidth and
        // getHeight would be zero and createBitmap would throw.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + screen.getSimpleName() + "; it shows:");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws; an earlier picture
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/launch.png");
    }

    /**
     * Depth-first in child order. isShown also checks every ancestor, so texts inside a hidden
     * group are skipped even though the walk still descends into that group.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
