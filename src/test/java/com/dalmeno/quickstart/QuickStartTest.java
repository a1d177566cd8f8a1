/*
 * Drives the QuickStart activity under Robolectric, with native graphics so bitmaps hold real
 * pixels. Each test sets up fake apps with QuickStartLauncher.installApp or writes the
 * "QuickStart" preferences directly, then builds the activity. It acts through clicks, tabs,
 * dialog buttons and menu items, and checks the rows read as "Name count", started intents,
 * toasts, notifications and saved preferences. The helpers share one pattern: perform an action,
 * then idle the main looper so that posted work runs before the asserts. Only the voice test
 * applies the DeviceFilter shadow, so only there does filtering run on another thread and need
 * settle() before its results show.
 */
package com.dalmeno.quickstart;

import static com.dalmeno.quickstart.QuickStartLauncher.installApp;
import static com.dalmeno.quickstart.QuickStartLauncher.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives bitmaps real pixel data, which the cached-icon test depends on when
 * it reads a pixel colour with getPixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickStartTest {

	/** Filters on the filter's own thread and publishes later, as a device does. */
	@Implements(Filter.class)
	public static class DeviceFilter {
		/**
		 * Robolectric injects the Filter being shadowed here, so the call can be forwarded to the
		 * real object.
		 */
		@RealObject
		private Filter realFilter;

		@Implementation
		protected void filter(CharSequence constraint, Filter.FilterListener listener) {
			reflector(FilterReflector.class, realFilter).filter(constraint, listener);
		}

		@ForType(Filter.class)
		interface FilterReflector {
			@Direct
			void filter(CharSequence constraint, Filter.FilterListener listener);
		}
	}

	/**
	 * Robolectric gives each test a fresh application, so installed packages and preferences never
	 * carry over between tests. Within one test, though, a second start() sees what the first one
	 * saved.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Opens the same private preference file that QuickStart writes, so tests can seed it before a
	 * start and read it back after one.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences("QuickStart", Context.MODE_PRIVATE);
	}

	/**
	 * setup() carries the activity through create, start, resume and visible, so it is fully laid
	 * out and its start-up work has run.
	 */
	private static QuickStart start() {
		return Robolectric.buildActivity(QuickStart.class).setup().get();
	}

	/**
	 * Runs every task that is already due on the main looper; delayed tasks stay queued until the
	 * clock advances.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the filter thread publish to the main thread. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 20 ms, about 400 ms in all, give the worker-thread filter time to
		// finish. Each idle delivers whatever results it has posted so far.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/**
	 * Matches on the text of child 1, the name label, and returns null when no row matches.
	 * Callers that chain getChildAt onto the result therefore throw if the app is missing.
	 */
	private static LinearLayout row(QuickStart activity, String name) {
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.linearLayout_item);
		for (int i = 0; i < rows.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			if (name.equals(((TextView) row.getChildAt(1)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Accepts either a whole row, whose child 0 is the icon, or the image view itself. The
	 * drawable must be a BitmapDrawable; the assertNull checks expect a BitmapDrawable whose
	 * bitmap is null, not a different drawable.
	 */
	private static Bitmap icon(View view) {
		if (view instanceof LinearLayout) {
			view = ((LinearLayout) view).getChildAt(0);
		}
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	private static void tap(QuickStart activity, String name) throws InterruptedException {
		Thread.sleep(5); // distinct history times
		// Taps the name label. tapLaunchesCountsAndSaves shows that children 0 to 2 of a row all
		// launch the app.
		row(activity, name).getChildAt(1).performClick();
		idle();
	}

	/** Camera and Clock installed, then Clock, Camera and Clock tapped. */
	private static QuickStart startAndLaunch() throws InterruptedException {
		installApp("Camera");
		installApp("Clock");
		QuickStart activity = start();
		// Clock ends with count 2 and Camera with 1, and Clock's last tap is the newest, so the
		// history tab lists Clock before Camera.
		tap(activity, "Clock");
		tap(activity, "Camera");
		tap(activity, "Clock");
		return activity;
	}

	/**
	 * Checking the button fires the tab change at once, which is why callers read the rows without
	 * idling first.
	 */
	private static void tab(QuickStart activity, int id) {
		((RadioButton) activity.findViewById(id)).setChecked(true);
	}

	/**
	 * Takes the most recently shown dialog and presses the given AlertDialog button. The idle lets
	 * work posted by that button's listener run before the caller asserts.
	 */
	private static AlertDialog answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	/**
	 * The refresh button asks whether to load icons. In the refresh tests, BUTTON_POSITIVE rescans
	 * without icons and BUTTON_NEGATIVE rescans with them.
	 */
	private static void refresh(QuickStart activity, int button) {
		activity.findViewById(R.id.imageButton_refresh).performClick();
		answer(button);
	}

	/**
	 * The tests use these menu positions: 0 clears history, 1 clears favorite counts, 2 is the
	 * launch dialog option, 3 is auto launch, and 4 finishes.
	 */
	private static void select(QuickStart activity, int position) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onOptionsItemSelected(menu.getItem(position));
		idle();
	}

	/**
	 * Each call takes one intent off Robolectric's queue of started activities and returns null
	 * once the queue is empty. Calling it twice therefore proves that only one intent was started.
	 */
	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Takes (name, history time, tap count) triples and derives each package name the same way
	 * installApp does. The integer division drops any leftover values: twelve values give four
	 * apps at indices 0 to 3, while four values give only one. With defaultCheck set, the
	 * savedHistoryAndCountsGiveTheOrders test shows start() showing these entries, not the
	 * installed packages.
	 */
	private void saveList(String... values) {
		SharedPreferences.Editor edit = prefs().edit().putString("defaultCheck", "1")
				.putString("appNum", String.valueOf(values.length / 3))
				.putString("appMaxNum", String.valueOf(values.length / 3));
		for (int i = 0; i < values.length / 3; i++) {
			edit.putString("appName" + i, values[3 * i])
					.putString("appPackage" + i, "com.example." + values[3 * i].toLowerCase())
					.putString("appHistory" + i, values[3 * i + 1])
					.putString("appFavorite" + i, values[3 * i + 2]);
		}
		edit.commit();
	}

	@Test
	public void startShowsMainScreenAndPostsNotification() {
		QuickStart activity = start();
		for (int id : new int[] { R.id.autocomplete, R.id.imageButton_voiceSearch,
				R.id.imageButton_refresh, R.id.imageButton_menu, R.id.radioButton_all,
				R.id.radioButton_history, R.id.radioButton_favorite, R.id.linearLayout_item }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		// 21 is the id under which the start-up notification is expected.
		Notification notification = shadowOf(activity.getSystemService(android.app.NotificationManager.class))
				.getNotification(21);
		assertEquals("Quick Start", shadowOf(notification).getContentTitle());
		assertEquals(activity.getString(R.string.click_launch), shadowOf(notification).getContentText());
		assertEquals(R.drawable.quick_start_icon, notification.getSmallIcon().getResId());
	}

	/**
	 * The first start scans the launchable packages, with Quick Start itself as row 0, and saves
	 * them by index. A second start ignores the newly installed Maps, which shows that it reads
	 * the saved list and does not rescan.
	 */
	@Test
	public void firstStartScansThenLaterStartsReadSavedList() {
		installApp("Camera");
		installApp("Clock");
		assertEquals(Arrays.asList("Quick Start 0", "Camera 0", "Clock 0"), rows(start()));
		assertEquals("Camera", prefs().getString("appName1", null));
		assertEquals("com.example.clock", prefs().getString("appPackage2", null));

		installApp("Maps");
		assertEquals(Arrays.asList("Quick Start 0", "Camera 0", "Clock 0"), rows(start()));
	}

	/**
	 * History lists only launched apps, newest first. Favorite orders apps by count, highest
	 * first, and includes apps with count 0. All keeps the scan order. The chosen tab is stored,
	 * and a fresh start restores both the tab and its order.
	 */
	@Test
	public void tabsOrderRowsAndTheChosenTabIsKept() throws InterruptedException {
		QuickStart activity = startAndLaunch();
		tab(activity, R.id.radioButton_history);
		assertEquals(Arrays.asList("Clock 2", "Camera 1"), rows(activity));
		tab(activity, R.id.radioButton_favorite);
		assertEquals(Arrays.asList("Clock 2", "Camera 1", "Quick Start 0"), rows(activity));
		tab(activity, R.id.radioButton_all);
		assertEquals(Arrays.asList("Quick Start 0", "Camera 1", "Clock 2"), rows(activity));

		tab(activity, R.id.radioButton_history);
		QuickStart again = start();
		assertTrue(((RadioButton) again.findViewById(R.id.radioButton_history)).isChecked());
		assertEquals(Arrays.asList("Clock 2", "Camera 1"), rows(again));
	}

	/**
	 * Notes loses its launcher intent, so tapping it gives the no_intent toast and nothing is
	 * started. Camera's count is saved at index 1 because Quick Start holds index 0.
	 */
	@Test
	public void tapLaunchesCountsAndSaves() {
		installApp("Camera");
		String notes = installApp("Notes");
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(notes), notes);
		QuickStart activity = start();
		for (int view = 0; view < 3; view++) {
			row(activity, "Camera").getChildAt(view).performClick();
			assertEquals("com.example.camera", nextStarted().getPackage());
		}
		assertTrue(rows(activity).contains("Camera 3"));
		assertEquals("3", prefs().getString("appFavorite1", null));
		assertTrue(Long.parseLong(prefs().getString("appHistory1", "0")) > 0);

		row(activity, "Notes").getChildAt(1).performClick();
		assertEquals(activity.getString(R.string.no_intent), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	/**
	 * With launchDialog set to "true", a tap only asks. The negative answer starts nothing and
	 * keeps the count at 0; the positive answer launches and counts.
	 */
	@Test
	public void launchDialogAsksFirst() throws InterruptedException {
		installApp("Camera");
		prefs().edit().putString("launchDialog", "true").commit();
		QuickStart activity = start();
		tap(activity, "Camera");
		AlertDialog dialog = answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(activity.getString(R.string.launch_msg) + "\"Camera\"?",
				shadowOf(dialog).getMessage().toString());
		assertNull(nextStarted());
		assertTrue(rows(activity).contains("Camera 0"));

		tap(activity, "Camera");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("com.example.camera", nextStarted().getPackage());
		assertTrue(rows(activity).contains("Camera 1"));
	}

	/**
	 * A long press on any of the three children shows the refresh question and queues an uninstall
	 * intent. The dialog is dismissed on each pass so the latest-dialog lookup stays correct.
	 */
	@Test
	public void longPressOffersRefreshAndUninstall() {
		installApp("Camera");
		QuickStart activity = start();
		for (int view = 0; view < 3; view++) {
			row(activity, "Camera").getChildAt(view).performLongClick();
			assertEquals(activity.getString(R.string.refresh_msg),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			Intent delete = nextStarted();
			assertEquals(Intent.ACTION_DELETE, delete.getAction());
			assertEquals("package:com.example.camera", delete.getDataString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}

		View name = row(activity, "Camera").getChildAt(1); // held by touch: no tap follows
		long down = SystemClock.uptimeMillis();
		name.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the looper past the long-press timeout fires the long press while the finger
		// is still down. The later ACTION_UP must not also count as a tap, so only the delete
		// intent is queued.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		name.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		assertEquals(Intent.ACTION_DELETE, nextStarted().getAction());
		assertNull(nextStarted());
	}

	/**
	 * A rescan appends newly installed Maps with count 0 and keeps the earlier counts and history.
	 * Only the rescan with icons gives Camera a bitmap and writes it as a PNG named after the
	 * package under external storage.
	 */
	@Test
	public void refreshRescansAndKeepsCounts() throws InterruptedException {
		QuickStart activity = startAndLaunch();
		installApp("Maps");
		refresh(activity, AlertDialog.BUTTON_POSITIVE); // "no": without icons
		assertEquals(Arrays.asList("Quick Start 0", "Camera 1", "Clock 2", "Maps 0"), rows(activity));
		tab(activity, R.id.radioButton_history);
		assertEquals(Arrays.asList("Clock 2", "Camera 1"), rows(activity));
		assertNull(icon(row(activity, "Camera")));

		refresh(activity, AlertDialog.BUTTON_NEGATIVE); // "yes": with icons
		assertEquals(Arrays.asList("Clock 2", "Camera 1"), rows(activity));
		assertNotNull(icon(row(activity, "Camera")));
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"QuickStart/com.example.camera.png").exists());
	}

	/**
	 * The drop-down opens only while the field has focus and its window has focus, hence the
	 * windowFocusChanged and requestFocus calls. "cAM" matches Camera alone, so matching ignores
	 * case. Picking the suggestion launches the app, counts the launch and empties the field.
	 */
	@Test
	public void typedTextSuggestsAndLaunches() {
		installApp("Camera");
		installApp("Clock");
		ActivityController<QuickStart> controller = Robolectric.buildActivity(QuickStart.class).setup();
		QuickStart activity = controller.get();
		refresh(activity, AlertDialog.BUTTON_NEGATIVE); // icons for the suggestions
		controller.windowFocusChanged(true);
		ImageAutoCompleteTextView field = (ImageAutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		field.requestFocus();
		field.setText("cAM");
		idle();
		assertTrue(field.isPopupShowing());
		ListAdapter suggestions = field.getAdapter();
		assertEquals(1, suggestions.getCount());
		ViewGroup suggestion = (ViewGroup) suggestions.getView(0, null, new FrameLayout(activity));
		assertEquals("Camera", ((TextView) suggestion.findViewById(R.id.name)).getText().toString());
		assertNotNull(icon(suggestion.findViewById(R.id.image)));

		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("com.example.camera", nextStarted().getPackage());
		assertTrue(rows(activity).contains("Camera 1"));
		assertEquals("", field.getText().toString());
	}

	/**
	 * With autoLaunch on, the first recognized phrase fills the field, so "ck" is used and
	 * "camera" is ignored. An app launches only when the voice phrase leaves exactly one match.
	 * Text typed by hand after a voice result that matched nothing does not launch, even if it
	 * matches once.
	 */
	@Test
	@Config(shadows = DeviceFilter.class)
	public void voiceResultFillsFieldAndAutoLaunchesSingleMatch() throws InterruptedException {
		installApp("Camera");
		installApp("Clock");
		prefs().edit().putString("autoLaunch", "true").commit();
		QuickStart activity = start();
		activity.findViewById(R.id.imageButton_voiceSearch).performClick();
		Intent voice = nextStarted();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		assertEquals(activity.getString(R.string.voice_prompt), voice.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		ImageAutoCompleteTextView field = (ImageAutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		shadowOf(activity).receiveResult(voice, QuickStart.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("ck", "camera"))));
		assertEquals("ck", field.getText().toString());
		settle();
		assertNull(nextStarted()); // "Clock" and "Quick Start" both match

		shadowOf(activity).receiveResult(voice, QuickStart.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("xyz"))));
		settle();
		field.setText("camera"); // typed after a voice result that matched nothing
		settle();
		assertNull(nextStarted());

		shadowOf(activity).receiveResult(voice, QuickStart.RESULT_OK, new Intent()
				.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("camera"))));
		settle();
		assertEquals("com.example.camera", nextStarted().getPackage());
		assertTrue(rows(activity).contains("Camera 1"));
		assertEquals("", field.getText().toString());
	}

	/**
	 * With checkActivities on, starting an activity that nothing resolves fails. The voice button
	 * therefore finds no recognizer and shows the download question. The check is switched off
	 * before the positive answer so that the market intent can be recorded.
	 */
	@Test
	public void voiceWithoutRecognizerOffersTheMarket() {
		QuickStart activity = start();
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.imageButton_voiceSearch).performClick();
		assertEquals(activity.getString(R.string.download_voicesearch_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(app).checkActivities(false);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.google.android.voicesearch", nextStarted().getDataString());
	}

	@Test
	public void menuSetsOptionsClearsAndFinishes() throws InterruptedException {
		installApp("Camera");
		QuickStart activity = start();
		activity.findViewById(R.id.imageButton_menu).performClick();
		idle();
		// The activity window plus the options panel make two view roots.
		assertEquals(2, WindowManagerGlobal.getInstance().getViewRootNames().length); // the menu panel
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(activity.getString(R.string.menu_dialog_off), menu.getItem(2).getTitle());
		assertEquals(activity.getString(R.string.menu_autolaunch_off), menu.getItem(3).getTitle());

		// A positive answer turns an option on and a negative answer turns it off. Each menu title
		// follows the stored value.
		select(activity, 2);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", prefs().getString("launchDialog", null));
		assertEquals(activity.getString(R.string.menu_dialog_on), menu.getItem(2).getTitle());
		select(activity, 3);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", prefs().getString("autoLaunch", null));
		assertEquals(activity.getString(R.string.menu_autolaunch_on), menu.getItem(3).getTitle());
		select(activity, 3);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("false", prefs().getString("autoLaunch", null));
		assertEquals(activity.getString(R.string.menu_autolaunch_off), menu.getItem(3).getTitle());

		tap(activity, "Camera");
		answer(AlertDialog.BUTTON_POSITIVE);
		tab(activity, R.id.radioButton_history);
		// Clearing history empties the history tab but keeps Camera's count of 1; clearing
		// favorites then resets that count to 0.
		select(activity, 0); // clear history
		assertEquals(Arrays.asList(), rows(activity));
		tab(activity, R.id.radioButton_all);
		assertTrue(rows(activity).contains("Camera 1"));
		select(activity, 1); // clear favorites
		assertTrue(rows(activity).contains("Camera 0"));

		select(activity, 4); // finish
		assertTrue(activity.isFinishing());
		// Finishing from the menu is expected to cancel the notification as well.
		assertTrue(shadowOf(activity.getSystemService(android.app.NotificationManager.class))
				.getAllNotifications().isEmpty());
	}

	/**
	 * The field's text is saved in the instance state under "appName" and restored from a saved
	 * Bundle on the next create.
	 */
	@Test
	public void typedTextSurvivesRecreation() {
		ActivityController<QuickStart> controller = Robolectric.buildActivity(QuickStart.class).setup();
		((TextView) controller.get().findViewById(R.id.autocomplete)).setText("xyz");
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		assertEquals("xyz", state.getString("appName"));

		Bundle saved = new Bundle();
		saved.putString("appName", "xyz");
		QuickStart again = Robolectric.buildActivity(QuickStart.class).setup(saved).get();
		assertEquals("xyz", ((TextView) again.findViewById(R.id.autocomplete)).getText().toString());
	}

	@Test
	public void notificationReopensQuickStart() {
		QuickStart activity = start();
		Notification notification = shadowOf(activity.getSystemService(android.app.NotificationManager.class))
				.getNotification(21);
		// The notification's content intent must be an activity PendingIntent aimed at QuickStart
		// itself.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		assertEquals(QuickStart.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void savedHistoryAndCountsGiveTheOrders() {
		// The history times are A 0, B 300, C 100 and D 200, so history order is B, D, C, with A
		// left out at time 0. The counts 7, 5, 2 and 0 give the favorite order D, B, A, C.
		// radioIndex "1" opens the history tab.
		saveList("A", "0", "2", "B", "300", "5", "C", "100", "0", "D", "200", "7");
		prefs().edit().putString("radioIndex", "1").commit();
		QuickStart activity = start();
		assertEquals(Arrays.asList("B 5", "D 7", "C 0"), rows(activity));
		tab(activity, R.id.radioButton_favorite);
		assertEquals(Arrays.asList("D 7", "B 5", "A 2", "C 0"), rows(activity));
	}

	@Test
	public void savedSettingsAreReadBack() {
		// "yes" still reads as dialog on, "false" as auto launch off, and radioIndex "2" selects
		// the favorite tab.
		prefs().edit().putString("launchDialog", "yes").putString("autoLaunch", "false")
				.putString("radioIndex", "2").commit();
		QuickStart activity = start();
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButton_favorite)).isChecked());
		activity.findViewById(R.id.imageButton_menu).performClick();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals(activity.getString(R.string.menu_dialog_on), menu.getItem(2).getTitle());
		assertEquals(activity.getString(R.string.menu_autolaunch_off), menu.getItem(3).getTitle());
	}

	@Test
	public void refreshKeepsCountsByPackageAndCachesIcons() throws InterruptedException {
		QuickStart activity = startAndLaunch();
		// Counts follow the package, not the index: after Camera is removed and Alarm added,
		// Clock's count of 2 is saved at index 1 and Alarm starts at 0. Alarm's non-bitmap icon
		// still reaches the next start as a bitmap, green at pixel (24, 24).
		shadowOf(app.getPackageManager()).deletePackage("com.example.camera");
		installApp("Alarm"); // Clock moves from index 2 to 1, Alarm takes 2
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.alarm",
				new ColorDrawable(Color.GREEN)); // not a bitmap
		refresh(activity, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Quick Start 0", "Clock 2", "Alarm 0"), rows(activity));
		assertEquals("2", prefs().getString("appFavorite1", null));
		assertEquals("0", prefs().getString("appFavorite2", null));

		QuickStart again = start();
		assertEquals(Arrays.asList("Quick Start 0", "Clock 2", "Alarm 0"), rows(again));
		assertNotNull(icon(row(again, "Clock")));
		assertEquals(Color.GREEN, icon(row(again, "Alarm")).getPixel(24, 24));
	}

	@Test
	public void clearingResetsKeysPastTheList() {
		// appMaxNum 3 with a one-app list leaves stale keys at index 2. Clearing must reset every
		// index up to appMaxNum, not only those up to appNum, and A's own history and count drop
		// to 0.
		saveList("A", "100", "3");
		prefs().edit().putString("appMaxNum", "3").putString("appHistory2", "900")
				.putString("appFavorite2", "9").commit();
		QuickStart activity = start();
		select(activity, 0);
		select(activity, 1);
		assertEquals("0", prefs().getString("appHistory2", null));
		assertEquals("0", prefs().getString("appFavorite2", null));
		assertEquals(Arrays.asList("A 0"), rows(activity));
	}

	@Test
	public void searchFilterIgnoresCaseAndShortText() throws Exception {
		installApp("Camera");
		installApp("Clock");
		QuickStart activity = start();
		ImageAutoCompleteTextView field = (ImageAutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		// "CK" matches Quick Start and Clock regardless of case.
		field.setText("CK");
		idle();
		assertEquals(2, field.getAdapter().getCount()); // Quick Start, Clock
		Filter filter = ((Filterable) field.getAdapter()).getFilter();
		Method filtering = filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		filtering.invoke(filter, "clock"); // the filter thread's half
		assertEquals(2, field.getAdapter().getCount()); // rows change only when published
		// A one-letter text leaves the previous two results in place instead of filtering again.
		field.setText("m");
		idle();
		assertEquals(2, field.getAdapter().getCount());
	}
}
