/*
 * Starts the app as Android would and reports what each launcher screen shows. start queries the
 * package manager for this package's launcher activities, builds each one through its full
 * start-up with an AppHost giving the app's services, and hands its decor view to printTexts and
 * then screenshot. printTexts walks the view tree depth first and prints the visible text, while
 * screenshot lays the view out at 480 by 800 pixels and saves it as a PNG. The native graphics
 * mode is what makes the drawn bitmap carry real pixels.
 */
package com.ixlerel.dev529291.app899437;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as Android does: the Application first, then each launcher activity of the
 * manifest, with the app's services running (AppHost). Prints what each screen shows and writes
 * its screenshot to target/screenshots/.
 * Run with {@code mvn -B test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());
        // setPackage keeps the query to this app's own activities with the main action and
        // launcher category.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // An empty result is only reported; the loop below then does nothing.
        if (launchers.isEmpty())
            System.out.println("The manifest declares no launcher activity.");
        AppHost host = new AppHost();
        for (ResolveInfo launcher : launchers) {
            String name = launcher.activityInfo.name;
            // The intent is copied for each activity and aimed at it by class name; setup takes
            // the activity through create, start and resume before get returns it.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                    new Intent(main).setClassName(app, name)).setup().get();
            // The condition is true from the outset, so no particular state is waited for; the
            // call only gives the host its turn before the screen is read.
            host.runUntil(() -> true);
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + name + " shows:");
            printTexts(root);
            // The file is named after the simple class name, the text after the last dot of the
            // activity name.
            File png = screenshot(root, name.substring(name.lastIndexOf('.') + 1));
            System.out.println("Screenshot: " + png);
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown ends the walk for its whole subtree, so the text inside hidden
        // groups is never printed.
        if (!view.isShown())
            return;
        // Empty text views are skipped so that only text a user could read is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    private static File screenshot(View root, String name) throws Exception {
        // Exact specs make the decor view fill a 480 by 800 frame whatever its own size wants, and
        // layout must follow measure before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs on the next line creates the
        // screenshots folder when it is missing.
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
