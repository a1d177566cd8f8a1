package com.dalmeno.quickstart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric plays the Android device. It installs the apps named by -Dapps
 * (comma separated) as non-system apps, starts QuickStart, lays the window out once more as a
 * device does, prints the rows of the app list and saves the window as target/quickstart.png.
 *
 * mvn -B test -Dtest=QuickStartLauncher -Dapps=Camera,Clock
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickStartLauncher {

	/**
	 * Installs NAME as package com.example.name, with a launch intent and a bitmap icon.
	 */
	public static String installApp(String name) {
		String packageName = "com.example." + name.toLowerCase();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = name;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);

		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);

		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xff000000 | name.hashCode());
		pm.setUnbadgedApplicationIcon(packageName,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
		return packageName;
	}

	/** Lays the button row out again, as a device's next layout pass does. */
	public static void layoutAgain(QuickStart activity) {
		((View) activity.findViewById(R.id.imageButton_menu).getParent()).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows of the app list, each as "Name count". */
	public static List<String> rows(QuickStart activity) {
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.linearLayout_item);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			shown.add(((TextView) row.getChildAt(1)).getText() + " "
					+ ((TextView) row.getChildAt(2)).getText());
		}
		return shown;
	}

	@Test
	public void start() throws Exception {
		for (String name : System.getProperty("apps", "").split(",")) {
			if (!name.trim().isEmpty()) {
				installApp(name.trim());
			}
		}
		QuickStart activity = Robolectric.buildActivity(QuickStart.class).setup().get();
		layoutAgain(activity);

		for (String row : rows(activity)) {
			System.out.println(row);
		}

		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/quickstart.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/quickstart.png");
	}
}
