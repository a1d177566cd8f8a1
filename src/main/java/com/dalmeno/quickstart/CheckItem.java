/*
 * Keeps a list of installed non-system apps and shows it as tappable rows in a container layout,
 * ordered by list position, most recent launch or launch count. Names, package names, launch
 * counts and last-launch times go to SharedPreferences as strings under index-suffixed keys. Icons
 * are cached as PNG files in a folder on external storage. The constructor creates that folder and
 * then calls getPref, which scans packages on the first run and reads the saved list after that. A
 * tap on a row goes through launch and executeLaunch, which update the counters, recompute both
 * sort orders and rebuild the rows through refreshItem.
 */
package com.dalmeno.quickstart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The arrays below are parallel, so the same index names one app in all of them. appHistoryInd and
 * appFavoriteInd hold indices into those arrays rather than values.
 */
public class CheckItem {
	/**
	 * Side of the icon bitmap in pixels when it is built and cached. The value 56 is also used as
	 * a dp width in addItem.
	 */
	private final static int ICON_HEIGHT = 56;

	/**
	 * Rows use these two colours in turn: a fully transparent one and a translucent grey.
	 */
	private final static int BG_COLOR1 = Color.argb(0, 255, 255, 255);
	private final static int BG_COLOR2 = Color.argb(50, 100, 100, 100);

	/**
	 * Stored as strings and parsed back when needed. A history of 0 means the app was never
	 * launched, and calHistory leaves such apps out.
	 */
	private final static String HISTORY_INIT = "0";
	private final static String FAVORITE_INIT = "0";

	private final static String PREF = "QuickStart";
	private final static String PREF_DEFAULTCHECK = "defaultCheck";
	/**
	 * appNum is the size of the current list. appMaxNum is the largest list size ever saved, so
	 * that clearHistory and clearFavorite also reset keys left over from a longer earlier list.
	 */
	private final static String PREF_APPNUM = "appNum";
	private final static String PREF_APPMAXNUM = "appMaxNum";
	private final static String PREF_APPNAME = "appName";
	private final static String PREF_APPPACKAGE = "appPackage";
	private final static String PREF_APPFAVORITE = "appFavorite";
	private final static String PREF_APPHISTORY = "appHistory";
	private final static String PREF_RADIOINDEX = "radioIndex";
	private final static String PREF_APPICON = "appIcon";
	private final static String PREF_LAUNCHDIALOG = "launchDialog";
	private final static String PREF_AUTOLAUNCH = "autoLaunch";

	/**
	 * Number of valid entries in the arrays. On a rescan the arrays are sized to every installed
	 * package, so they can be longer than appNum.
	 */
	public int appNum = 0;
	public int appMaxNum = 0;
	public String[] appName;
	public String[] appPackage;
	public Bitmap[] appIcon;
	/**
	 * Last-launch time in milliseconds for each app, or 0 if it was never launched.
	 */
	public long[] appHistory;
	/**
	 * Apps with a nonzero history, most recent first; slots after the last one hold -1.
	 */
	public int[] appHistoryInd;
	public int[] appFavorite;
	/**
	 * All indices 0..appNum-1, ordered by launch count from highest to lowest.
	 */
	public int[] appFavoriteInd;
	public int radioInd = 0;
	public boolean bLaunchDialog = false;
	public boolean bAutoLaunch = false;
	/**
	 * Only getAppInfo reads this flag. When it is false, a rescan stores no icons.
	 */
	public boolean bLoadIcon = false;

	private Context context;
	private int layoutInd = 0;
	public LinearLayout linearLayout_itemContainer;
	public ImageButton imageButton_refresh;

	private int currentInd;
	/**
	 * Holds the index chosen in launch until the dialog's OK button is pressed.
	 */
	private int executeLaunchInd = 0;
	/**
	 * Set by createFolder. getAppInfo and getPref both read it, so createFolder has to run first.
	 */
	private File folder = null;

	public CheckItem(Context context,
			LinearLayout linearLayout_itemContainer,
			ImageButton imageButton_refresh) {
		this.linearLayout_itemContainer = linearLayout_itemContainer;
		this.imageButton_refresh = imageButton_refresh;
		this.context = context;
		// Must come before getPref, because getPref builds icon file paths from folder.
		createFolder();
		getPref();
	}

	private void createFolder() {
		folder = new File(Environment.getExternalStorageDirectory(),
				"QuickStart");
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Writes the history value 0 for every index up to appMaxNum, including stale indices that are
	 * past the current array. It then rebuilds appHistoryInd, which ends up with every slot at -1.
	 */
	public void clearHistory() {
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		for (int i = 0; i < appMaxNum; i++) {
			if (i < appHistory.length) {
				appHistory[i] = Long.valueOf(HISTORY_INIT);
			}
			sp.edit().putString(PREF_APPHISTORY + String.valueOf(i),
					HISTORY_INIT).commit();
		}
		calHistory();
	}

	/**
	 * Works like clearHistory but for launch counts. After it runs, calFavorite keeps the indices
	 * in their original order, since no swap happens when all counts are equal.
	 */
	public void clearFavorite() {
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		for (int i = 0; i < appMaxNum; i++) {
			if (i < appFavorite.length) {
				appFavorite[i] = Integer.valueOf(FAVORITE_INIT);
			}
			sp.edit().putString(PREF_APPFAVORITE + String.valueOf(i),
					FAVORITE_INIT).commit();
		}
		calFavorite();
	}

	/**
	 * Rescans packages and rebuilds every array, but keeps counts and times for packages that were
	 * already known.
	 */
	public void getAppInfo() {
		// enumerate all installed non-system apps

		List<String> appPackageBak = null;
		List<Long> appHistoryBak = null;
		List<Integer> appFavoriteBak = null;

		// Backup current record and clear the content
		if (appNum != 0) {
			appPackageBak = new ArrayList<String>();
			appHistoryBak = new ArrayList<Long>();
			appFavoriteBak = new ArrayList<Integer>();
			for (int i = 0; i < appNum; i++) {
				appPackageBak.add(appPackage[i]);
				appHistoryBak.add(appHistory[i]);
				appFavoriteBak.add(appFavorite[i]);
			}
		}
		// Runs against the old arrays and old appNum, before they are replaced below, and zeroes
		// every stored history and favorite key.
		clearHistory();
		clearFavorite();

		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);

		// Reset the content to the package
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		// The arrays are sized for every package, system apps included; only the first appNum
		// entries get filled.
		int capacitySize = packages.size();
		this.appName = new String[capacitySize];
		this.appIcon = new Bitmap[capacitySize];
		this.appPackage = new String[capacitySize];
		this.appHistory = new long[capacitySize];
		this.appHistoryInd = new int[capacitySize];
		this.appFavorite = new int[capacitySize];
		this.appFavoriteInd = new int[capacitySize];

		appNum = 0;
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
				// Filter out system app
				continue;
			}
			String packageName = packageInfo.packageName;

			String appName = "";
			try {
				appName = packageInfo.applicationInfo.loadLabel(
						pm).toString();
			} catch (Exception e) {
				// If we go here, there's something wrong with the app, never
				// mind
			}
			if (appName != "")// If we go here, there's something wrong with the
			// app, never mind
			{
				this.appName[appNum] = appName;
				this.appPackage[appNum] = packageName;

				// If requested, load their icon from the system
				if (bLoadIcon) {
					Drawable d;
					d = packageInfo.applicationInfo.loadIcon(
							pm).getCurrent();
					if (d instanceof BitmapDrawable) {
						this.appIcon[appNum] = ((BitmapDrawable) d)
								.getBitmap();
					} else {
						// Adaptive, vector and other icons are drawn onto a bitmap.
						this.appIcon[appNum] = Bitmap.createBitmap(ICON_HEIGHT,
								ICON_HEIGHT, Bitmap.Config.ARGB_8888);
						d.setBounds(0, 0, ICON_HEIGHT, ICON_HEIGHT);
						d.draw(new Canvas(this.appIcon[appNum]));
					}
					// Scales even bitmap icons to 56x56, so cached files and rows all have the
					// same size.
					this.appIcon[appNum] = Bitmap.createScaledBitmap(
							this.appIcon[appNum], ICON_HEIGHT, ICON_HEIGHT,
							true);
					// save the icon out to the sd card
					try {
						// The cache file is named after the package, for example
						// com.example.app.png, and getPref reads it back by the same name. Any
						// write error is ignored, so the icon just stays missing from the cache.
						File f = new File(folder.toString(),
								this.appPackage[appNum] + ".png");
						try (FileOutputStream outStream = new FileOutputStream(f)) {
							this.appIcon[appNum].compress(Bitmap.CompressFormat.PNG, 100,
									outStream);
							outStream.flush();
						}
					} catch (Exception e) {
					}
				}
				// Otherwise leave the icon empty
				else {
					this.appIcon[appNum] = null;
				}

				// Load the history and favorite record back to current record
				if (appPackageBak == null) {
					this.appHistory[appNum] = Long.valueOf(HISTORY_INIT);
					this.appFavorite[appNum] = Integer.valueOf(FAVORITE_INIT);
				} else if (appPackageBak.contains(packageName)) {
					// Copies the saved values across to the new index and writes them under that
					// index, because the same package can sit at a different position after the
					// rescan.
					int j = appPackageBak.indexOf(packageName);
					this.appHistory[appNum] = appHistoryBak.get(j);
					this.appFavorite[appNum] = appFavoriteBak.get(j);
					sp.edit().putString(PREF_APPHISTORY + String.valueOf(appNum),
							String.valueOf(appHistory[appNum])).commit();
					sp.edit().putString(PREF_APPFAVORITE + String.valueOf(appNum),
							String.valueOf(appFavorite[appNum])).commit();
				}

				sp
				.edit()
				.putString(PREF_APPNAME + String.valueOf(appNum),
						this.appName[appNum]).commit();
				sp.edit()
				.putString(PREF_APPPACKAGE + String.valueOf(appNum),
						this.appPackage[appNum]).commit();

				// Only add it if there no error
				appNum++;
			}
		}
		calFavorite();
		calHistory();
		sp.edit().putString(PREF_APPNUM, String.valueOf(appNum)).commit();
		// appMaxNum only ever grows, so later clears still reach keys written by a larger list.
		if (appNum > appMaxNum) {
			appMaxNum = appNum;
			sp.edit().putString(PREF_APPMAXNUM, String.valueOf(appMaxNum))
			.commit();
		}
	}

	/**
	 * Exchange sort over the index array, descending by launch count and O(n²). Example: counts
	 * [2,5,1] give the order [1,0,2].
	 */
	private void calFavorite() {
		int i = 0;
		int j = 0;
		for (i = 0; i < appNum; i++) {
			appFavoriteInd[i] = i;
		}
		for (i = 0; i < appNum; i++) {
			for (j = i + 1; j < appNum; j++) {
				if (appFavorite[appFavoriteInd[i]] < appFavorite[appFavoriteInd[j]]) {
					int tmp = appFavoriteInd[i];
					appFavoriteInd[i] = appFavoriteInd[j];
					appFavoriteInd[j] = tmp;
				}
			}
		}
	}

	/**
	 * Builds appHistoryInd by insertion, newest time first. j counts the filled slots, and a new
	 * index either goes into the first -1 slot or shifts the entries after position k one place to
	 * the right. Example: times [0,300,100,200] give the order [1,3,2,-1], with app 0 left out.
	 */
	private void calHistory() {
		int i = 0;
		int j = 0;
		int k = 0;

		for (j = 0; j < appNum; j++) {
			appHistoryInd[j] = -1;
		}
		j = -1;
		for (i = 0; i < appNum; i++) {
			if (appHistory[i] == Long.valueOf(HISTORY_INIT)) {
				continue;
			}
			for (k = 0; k < appNum; k++) {
				if (appHistoryInd[k] == -1) {
					appHistoryInd[k] = i;
					k++;
					j = k;
					break;
				} else if (appHistory[i] > appHistory[appHistoryInd[k]]) {
					// Runs from slot j, the first empty one, down to k+1. Each entry moves one
					// place right to open slot k.
					for (int m = j; m > k; m--) {
						appHistoryInd[m] = appHistoryInd[m - 1];
					}
					appHistoryInd[k] = i;
					j++;
					break;
				}
			}
		}
	}

	/**
	 * Stores the flag as the string "true" or "false". getPref treats any value other than "false"
	 * as true.
	 */
	public void setLaunchDialog(boolean bLaunchDialog) {
		this.bLaunchDialog = bLaunchDialog;
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		if (this.bLaunchDialog) {
			sp.edit().putString(PREF_LAUNCHDIALOG, "true").commit();
		} else {
			sp.edit().putString(PREF_LAUNCHDIALOG, "false").commit();
		}
	}

	public void setAutoLaunch(boolean bAutoLaunch) {
		this.bAutoLaunch = bAutoLaunch;
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		if (this.bAutoLaunch) {
			sp.edit().putString(PREF_AUTOLAUNCH, "true").commit();
		} else {
			sp.edit().putString(PREF_AUTOLAUNCH, "false").commit();
		}
	}

	/**
	 * Reads the saved settings, and the saved app list too except on the first run.
	 */
	private void getPref() {
		// SharedPreferences is set to get the backup items such as radio button
		// setting
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);

		if ("false".equals(sp.getString(PREF_LAUNCHDIALOG,
				"false"))) {
			bLaunchDialog = false;
		} else {
			bLaunchDialog = true;
		}

		if ("false".equals(sp.getString(PREF_AUTOLAUNCH, "false"))) {
			bAutoLaunch = false;
		} else {
			bAutoLaunch = true;
		}

		// If it is the first time to run this program, the APP list is acquired
		// from the system
		radioInd = Integer.valueOf(sp.getString(PREF_RADIOINDEX, "0"));
		// The defaultCheck key is set to "1" before the first scan, so every later start reads the
		// saved list instead of scanning packages again.
		if (sp.getString(PREF_DEFAULTCHECK, "0").equals("0")) {
			sp.edit().putString(PREF_DEFAULTCHECK, "1").commit();
			// Only run for the first time
			getAppInfo();
		} else {// Otherwise, read the list from the preferences
			appMaxNum = Integer.valueOf(sp.getString(PREF_APPMAXNUM, "0"));
			appNum = Integer.valueOf(sp.getString(PREF_APPNUM, "0"));
			// These arrays are sized exactly to appNum, unlike the ones sized to the package count
			// in getAppInfo.
			appName = new String[appNum];
			appIcon = new Bitmap[appNum];
			appPackage = new String[appNum];
			appFavorite = new int[appNum];
			appFavoriteInd = new int[appNum];
			appHistory = new long[appNum];
			appHistoryInd = new int[appNum];
			for (int i = 0; i < appNum; i++) {
				appName[i] = sp.getString(PREF_APPNAME + String.valueOf(i),
						"");
				appPackage[i] = sp.getString(PREF_APPPACKAGE
						+ String.valueOf(i), "");
				// Load the cached icon from the sd card
				try {
					// If the file is missing or cannot be decoded, decodeFile returns null and
					// copy throws. The catch then leaves that app without an icon.
					File f = new File(folder.toString(), appPackage[i] + ".png");
					Bitmap bmp = BitmapFactory.decodeFile(f.toString());
					appIcon[i] = bmp.copy(Bitmap.Config.ARGB_8888, true);
				} catch (Exception e) {
					appIcon[i] = null;
				}
				String favo = sp.getString(PREF_APPFAVORITE + String.valueOf(i),
						"0");
				appFavorite[i] = Integer.valueOf(favo);
				favo = sp.getString(PREF_APPHISTORY + String.valueOf(i),
						"0");
				appHistory[i] = Long.valueOf(favo);
			}
			calFavorite();
			calHistory();
		}
	}

	/**
	 * Adds one to the launch count, stores the current time in milliseconds and saves both values.
	 * It then starts the app, re-sorts both orders and rebuilds the visible rows.
	 */
	private void executeLaunch(int ind) {

		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		// for the display order purpose, each time user clicks the item,
		// update
		// the favorite timers
		appFavorite[ind]++;
		Date currentTime = new Date();
		appHistory[ind] = currentTime.getTime();
		sp.edit().putString(PREF_APPFAVORITE + String.valueOf(ind),
				String.valueOf(appFavorite[ind])).commit();
		sp.edit().putString(PREF_APPHISTORY + String.valueOf(ind),
				String.valueOf(appHistory[ind])).commit();
		// Start the selected activity
		PackageManager packageManager = context.getPackageManager();
		Intent intent;
		// A package with no launchable activity, or a failed start, ends up in the catch and shows
		// the no_intent message instead.
		try {
			intent = packageManager.getLaunchIntentForPackage(appPackage[ind]);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.no_intent),
					Toast.LENGTH_LONG).show();
		}
		// For displaying sequence
		calFavorite();
		calHistory();
		refreshItem(radioInd);
	}

	/**
	 * When the confirmation setting is on, the launch is put off until OK is pressed. Cancel does
	 * nothing.
	 */
	public void launch(int executeLaunchInd) {
		if (bLaunchDialog) {

			// Stored in a field so the listener created below can read the index when the button
			// is pressed.
			this.executeLaunchInd = executeLaunchInd;
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setMessage(context.getString(R.string.launch_msg) + "\""
					+ appName[executeLaunchInd] + "\"?");
			b.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					executeLaunch(CheckItem.this.executeLaunchInd);
				}
			});
			b.setNegativeButton(context.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			b.show();
		} else {
			executeLaunch(executeLaunchInd);
		}

	}

	// Create linearlayout to display the APP name and icon
	public void addItem(int currentInd) {
		LinearLayout linearLayout_item = new LinearLayout(context);
		// layoutInd counts the rows added since the last refresh, so even rows get the grey
		// background and odd rows the transparent one.
		if (layoutInd % 2 == 0) {
			linearLayout_item.setBackgroundColor(BG_COLOR2);
		} else {
			linearLayout_item.setBackgroundColor(BG_COLOR1);
		}
		ImageView imageView_icon = new ImageView(context);
		TextView textView_name = new TextView(context);
		TextView textView_favorite = new TextView(context);

		int TextSize = 15;
		int width = 56;
		int paddingSize = 6;
		int FavoriteSize = 12;
		Resources r = context.getResources();
		// Turns dp into pixels using the screen density. At a density of 2.0, the 56 dp width
		// becomes 112 px.
		width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, r.getDisplayMetrics());
		paddingSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, paddingSize, r.getDisplayMetrics());
		int topPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());
		int rightPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
		TextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				TextSize, r.getDisplayMetrics());
		FavoriteSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, FavoriteSize,
				r.getDisplayMetrics());
		linearLayout_item.setOrientation(LinearLayout.HORIZONTAL);

		// The tag carries the array index, and the click and long-click handlers read it back to
		// find the app.
		imageView_icon.setTag(currentInd);
		imageView_icon.setImageBitmap(appIcon[currentInd]);
		imageView_icon.setLayoutParams(new LinearLayout.LayoutParams(width,
				width));
		imageView_icon.setPadding(paddingSize, topPadding, rightPadding,
				topPadding);
		// A long press first fires the refresh button's click, then opens the system uninstall
		// screen for the package. Any exception is ignored.
		imageView_icon.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				try {
					imageButton_refresh.performClick();
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:"
							+ appPackage[CheckItem.this.currentInd]));
					context.startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
		});
		imageView_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				// launch may finish right away or wait for a dialog, so the rows are rebuilt here
				// as well as inside executeLaunch.
				launch(CheckItem.this.currentInd);
				refreshItem(radioInd);
			}
		});
		textView_name.setGravity(Gravity.CENTER_VERTICAL);
		textView_name.setTextColor(Color.BLACK);
		textView_name.setTag(currentInd);
		textView_name.setText(appName[currentInd]);
		textView_name.setTextSize(TextSize);
		textView_name.setSingleLine(true);
		textView_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView_name.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				try {
					imageButton_refresh.performClick();

					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:"
							+ appPackage[CheckItem.this.currentInd]));
					context.startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
		});
		textView_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				launch(CheckItem.this.currentInd);
				refreshItem(radioInd);
			}
		});
		textView_favorite.setGravity(Gravity.CENTER);
		textView_favorite.setTextColor(Color.BLACK);
		textView_favorite.setTag(currentInd);
		textView_favorite.setText(String.valueOf(appFavorite[currentInd]));
		textView_favorite.setTextSize(FavoriteSize);
		textView_favorite.setTextColor(Color.BLUE);
		textView_favorite.setPadding(paddingSize * 2, 0, paddingSize, 0);
		textView_favorite
		.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				try {
					imageButton_refresh.performClick();
					Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri.parse("package:"
							+ appPackage[CheckItem.this.currentInd]));
					context.startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
		});
		textView_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckItem.this.currentInd = Integer.valueOf(v.getTag().toString());
				launch(CheckItem.this.currentInd);
				refreshItem(radioInd);
			}
		});
		linearLayout_item.addView(imageView_icon);
		// The name gets layout weight 1, so it fills the space between the fixed-width icon and
		// the count.
		linearLayout_item.addView(textView_name,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
		linearLayout_item.addView(textView_favorite,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.FILL_PARENT));

		linearLayout_itemContainer.addView(linearLayout_item);
		this.currentInd = currentInd;
		layoutInd++;
	}

	/**
	 * Saves the selected order and rebuilds every row. Mode 1 uses the history order, mode 2 uses
	 * the launch-count order, and any other value uses plain list order.
	 */
	public void refreshItem(int radioInd) {
		// Sort order
		this.radioInd = radioInd;
		SharedPreferences sp = context.getSharedPreferences(PREF,
				Context.MODE_PRIVATE);
		sp.edit()
		.putString(PREF_RADIOINDEX, String.valueOf(this.radioInd))
		.commit();
		// Clear the layout and re-add them
		linearLayout_itemContainer.removeAllViews();
		layoutInd = 0;
		if (radioInd == 1) {
			for (int i = 0; i < appNum; i++) {
				// The history order stops at the first -1, so apps that were never launched are
				// not shown in this mode.
				if (appHistoryInd[i] == -1) {
					break;
				}
				addItem(appHistoryInd[i]);
			}
		} else if (radioInd == 2) {
			for (int i = 0; i < appNum; i++) {
				addItem(appFavoriteInd[i]);
			}
		} else {
			for (int i = 0; i < appNum; i++) {
				addItem(i);
			}

		}

	}

}
