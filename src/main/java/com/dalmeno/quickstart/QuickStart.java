/*
 * Shows the apps that CheckItem collects in a layout and lets the user switch between all (0),
 * history (1) and favorites (2) with three radio buttons. The user can also find and launch an app
 * by typing or speaking its name. onCreate finds the views, builds CheckItem from the item layout
 * and refresh button, and attaches listeners. It then checks the radio button that matches
 * checkItem.radioInd, so that button's listener draws the list, and finally builds the
 * autocomplete adapter from CheckItem's names. A voice result sets bAudioSearch and fills the text
 * box; the adapter's filter reads and clears that flag and may launch a sole match.
 */
package com.dalmeno.quickstart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickStart extends Activity {
	/**
	 * Request code passed to startActivityForResult for speech recognition and checked again in
	 * onActivityResult.
	 */
	private static final int VOICE_RECOGNITION = 121;
	private ImageButton imageButton_voiceSearch;
	private ImageButton imageButton_refresh;
	private ImageButton imageButton_menu;
	private RadioButton radioButton_favorite;
	private RadioButton radioButton_history;
	private RadioButton radioButton_all;
	private LinearLayout linearLayout_item;
	private ImageAutoCompleteTextView autoCompleteTextView;
	/**
	 * Holds the app arrays, setting flags and launch logic; it is created in onCreate, and every
	 * listener and the filter below read it, so they need onCreate to have run.
	 */
	private CheckItem checkItem;
	/**
	 * Menu item whose dialog is open, kept so the dialog's button handlers can retitle it after
	 * changing the setting.
	 */
	private MenuItem selectItem;
	private NotificationManager mNotificationManager = null;
	/**
	 * Set true only when a speech result is put into the text box, so the next filter pass knows
	 * the text came from voice.
	 */
	private boolean bAudioSearch = false;
	
	/**
	 * Keeps two lists: mDataShown is the very list SimpleAdapter draws from, and mAllData is a
	 * copy of the full list made at construction. Filtering always searches mAllData and rewrites
	 * mDataShown in place, so shortening the typed text brings dropped rows back.
	 */
	private class FilterSimpleAdapter extends SimpleAdapter implements Filterable {
        private ArrayList<HashMap<String, Object>> mAllData;
        private ArrayList<HashMap<String, Object>> mDataShown;
        
        public FilterSimpleAdapter(Context context, List<HashMap<String, Object>> data,
            int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // The cast requires callers to pass an ArrayList, which setAutoCompleteTextView does.
            mDataShown = (ArrayList<HashMap<String, Object>>)data;
            // clone gives a new list holding the same map objects, so later clear and addAll on
            // mDataShown leave mAllData whole.
            mAllData = (ArrayList<HashMap<String, Object>>)mDataShown.clone();
        }
                    
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults returnValue;
                    // A null constraint returns empty results (count 0), so publishResults leaves
                    // the last filtered rows shown.
                    if (constraint != null ) {
                        ArrayList<HashMap<String, Object>> sourceData = mAllData;
                        // Fills a new list on the filter thread; publishResults puts it into the
                        // adapter's own backing list. For example, "cam" keeps "Camera" and drops
                        // "Clock".
                        ArrayList<HashMap<String, Object>> target = new ArrayList<HashMap<String, Object>>();
                        for(int x=0;x<sourceData.size();x++) {
                        	String candidateString = (String)sourceData.get(x).get("appName");
                            // Case-insensitive substring match on "appName"; each row needs a
                            // non-null String there or toLowerCase throws. An empty constraint
                            // keeps every row, since every string contains the empty string.
                            if( candidateString.toLowerCase().contains(constraint.toString().toLowerCase()) ) {
                                target.add(sourceData.get(x));
                            }
                        }
                    
						returnValue = new FilterResults();
                        returnValue.values = target;
                        returnValue.count = target.size();
                        return returnValue;
                    } else {
                        returnValue = new FilterResults();
                        return returnValue;
                    }
                }
                
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the shown rows in place and notifies so the dropdown redraws;
                    // results from a null constraint have null values and are skipped here.
                    if ((results != null) && (results.values != null)) {
                        mDataShown.clear();
                        mDataShown.addAll((ArrayList<HashMap<String, Object>>) results.values);
                        notifyDataSetChanged();
                    }
                    if ((results != null) && (results.count > 0)){
                        // Launches only when the text came from voice, auto-launch is on and
                        // exactly one app matched. For example, a spoken "camera" with one match
                        // launches it, while two matches just show the list. Item 0 is that sole
                        // match because mDataShown was just replaced.
                        if(bAudioSearch && checkItem.bAutoLaunch && (1 == results.count)) {
                        	HashMap<String, Object> selectedItem = (HashMap<String, Object>) autoCompleteTextView.getAdapter().getItem(0);
                        	// "index" holds the app's position in CheckItem's arrays as a string,
                        	// as set in setAutoCompleteTextView.
                        	checkItem.launch(Integer.valueOf((String) selectedItem.get("index")));
                        	
                            checkItem.refreshItem(checkItem.radioInd);
                            autoCompleteTextView.setText("");
                        }
                    }
                    // The voice flag covers just one filtering pass, matched or not.
                    bAudioSearch = false;
                }
                
                @Override
                public String convertResultToString(Object resultValue) {
                    return (String)((HashMap<String, Object>)resultValue).get("appName");
                }
            };
        }
    }
	
	@Override
	public void onResume() {
		imageButton_voiceSearch.getLayoutParams().width = imageButton_voiceSearch.getHeight();
		imageButton_refresh.getLayoutParams().width = imageButton_refresh.getHeight();
		imageButton_menu.getLayoutParams().width = imageButton_menu.getHeight();
		
		super.onResume();
		
		addNotification();
	}

	private void findViews() {
        // Requests a banner ad before the other views are looked up.
        AdView adView = (AdView)findViewById(R.id.adView);        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
		imageButton_voiceSearch = (ImageButton)findViewById(R.id.imageButton_voiceSearch);
		imageButton_refresh = (ImageButton)findViewById(R.id.imageButton_refresh);
		imageButton_menu = (ImageButton)findViewById(R.id.imageButton_menu);
		linearLayout_item = (LinearLayout)findViewById(R.id.linearLayout_item);
		radioButton_favorite = (RadioButton)findViewById(R.id.radioButton_favorite);
		radioButton_history = (RadioButton)findViewById(R.id.radioButton_history);
		radioButton_all = (RadioButton)findViewById(R.id.radioButton_all);
		autoCompleteTextView = (ImageAutoCompleteTextView)findViewById(R.id.autocomplete);
		
		
		// Each of the three buttons gets a global layout listener that keeps it square after every
		// layout pass; none of them removes itself afterwards.
		ViewTreeObserver voiceSearchObserver = imageButton_voiceSearch.getViewTreeObserver();
		if (voiceSearchObserver.isAlive()) {
			voiceSearchObserver.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							imageButton_voiceSearch.getLayoutParams().width = imageButton_voiceSearch.getHeight();
						}
					}
			);
		}
		
		ViewTreeObserver refreshObserver = imageButton_refresh.getViewTreeObserver();
		if (refreshObserver.isAlive()) {
			refreshObserver.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							imageButton_refresh.getLayoutParams().width = imageButton_refresh.getHeight();
						}
					}
			);
		}
		
		ViewTreeObserver menuObserver = imageButton_menu.getViewTreeObserver();
		if (menuObserver.isAlive()) {
			menuObserver.addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							imageButton_menu.getLayoutParams().width = imageButton_menu.getHeight();
						}
					}
			);
		}
		
	}
	
	/**
	 * Builds one map per app, with "appName" and the position as a string under "index", and
	 * installs a new FilterSimpleAdapter. CheckItem's appNum, appName and appIcon must be filled
	 * first. The refresh dialog calls this again so the suggestions match reloaded data.
	 */
	private void setAutoCompleteTextView() {
        // AutoCompleteTextView
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < checkItem.appNum; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("appName", checkItem.appName[i]);
			map.put("index", String.valueOf(i));
			list.add(map);
		}
		
		// Binds "index" to the image view and "appName" to the text view; the view binder turns
		// the index string into an icon.
		String[] from = { "index", "appName" };
		int[] to = { R.id.image, R.id.name };
		FilterSimpleAdapter adapter = new FilterSimpleAdapter(getBaseContext(),
			list, R.layout.image_auto_complete_text, from, to);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
	        public boolean setViewValue(View view, Object data,String textRepresentation) {
	            // Returning true means the binder set the view itself; false lets SimpleAdapter
	            // bind the value its own way, as it does for the name text.
	            if( (view instanceof ImageView) && (data instanceof Drawable) ) {
	                ImageView iv = (ImageView)view;
	                Drawable d = (Drawable)data;
	                iv.setImageDrawable(d);
	                return true;
	            }
	            else if( (view instanceof ImageView) && (data instanceof String) ) {
	                ImageView iv = (ImageView)view;
	                iv.setImageBitmap(checkItem.appIcon[Integer.valueOf((String)data)]);
	                return true;
	            } 
	            else if( (view instanceof ImageView) &&(data instanceof Uri) ) {
	                ImageView iv = (ImageView)view;
	                iv.setImageURI((Uri)data);
	                return true;
	            } 
	            else {
	                return false;
	            }
	        }
	    });
        
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItem returns the filtered row, whose "index" still points into the full
				// CheckItem arrays, so launch gets the right app even while the list is filtered.
				HashMap<String, Object> selectedItem = (HashMap<String, Object>) parent
						.getAdapter().getItem(position);
				checkItem.launch(Integer.valueOf((String) selectedItem.get("index")));
				checkItem.refreshItem(checkItem.radioInd);
				autoCompleteTextView.setText("");
			}
		};
		
		autoCompleteTextView.setOnItemClickListener(listener);
		autoCompleteTextView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful speech result with this request code and takes the first
		// entry, which the recognizer ranks highest.
		if( VOICE_RECOGNITION == requestCode && RESULT_OK == resultCode ) {
			ArrayList<String> matchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String match = matchList.get(0);
			
			// Set before setText because setText starts the filter, whose publishResults reads and
			// then clears this flag.
			bAudioSearch = true;			
			autoCompleteTextView.setText(match);			
			// Puts the cursor after the inserted text.
			autoCompleteTextView.setSelection(match.length());
		}
    }
	
	private void setListener() {
		imageButton_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		imageButton_voiceSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// If starting the recognizer throws, for example when no activity handles the
				// speech intent, a dialog offers to open the market page for voice search instead.
				try {
		            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.voice_prompt));
		            startActivityForResult(intent, VOICE_RECOGNITION);
                } catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(QuickStart.this);
					builder.setMessage(getString(R.string.download_voicesearch_msg));
					builder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.voicesearch"));
					            startActivity(intent);
							}
					});
					builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
					});
					builder.show();
                }
			}
		});
		
		imageButton_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The button labelled with R.string.no sets bLoadIcon false and the one labelled
				// yes sets it true. Both then reload app info, redraw the current tab and rebuild
				// the adapter, in that order, so the suggestions use the new arrays.
				AlertDialog.Builder builder = new AlertDialog.Builder(QuickStart.this);
				builder.setMessage(getString(R.string.refresh_msg));
				builder.setPositiveButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkItem.bLoadIcon = false;
							
							checkItem.getAppInfo();
							checkItem.refreshItem(checkItem.radioInd);
							
							setAutoCompleteTextView();
						}
				});
				builder.setNegativeButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkItem.bLoadIcon = true;
							
							checkItem.getAppInfo();
							checkItem.refreshItem(checkItem.radioInd);
							
							setAutoCompleteTextView();
						}
				});
				builder.show();
			}
		});
		// Each radio button redraws its tab when checked: favorites 2, history 1, all 0. Unchecks
		// are ignored, so a switch causes one redraw.
		radioButton_favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					checkItem.refreshItem(2);
				}
			}
		});
		radioButton_history.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					checkItem.refreshItem(1);
				}
			}
		});
		radioButton_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					checkItem.refreshItem(0);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void addNotification(){
		// Posts under id 21, the same id deleteNotification cancels, so posting again on each
		// resume replaces the notification rather than adding one. Tapping it opens this activity,
		// and FLAG_AUTO_CANCEL then removes it.
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(this);
		Intent notificationIntent = new Intent(this, QuickStart.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		mBuilder.setContentTitle("Quick Start");
		mBuilder.setContentText(getString(R.string.click_launch));
		mBuilder.setSmallIcon(R.drawable.quick_start_icon);
		mBuilder.setContentIntent(contentIntent);
		
		Notification notification = mBuilder.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(21, notification);
	}
	
	private void deleteNotification(){
		// The manager is set only after addNotification has run at least once.
		if (mNotificationManager != null){
			mNotificationManager.cancel(21);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_start);
		
		addNotification();
		
		// findViews must come first because CheckItem is given linearLayout_item and
		// imageButton_refresh. setListener must come before the radio check below so that
		// setChecked fires refreshItem for the starting tab.
		findViews();		
		checkItem = new CheckItem(QuickStart.this, linearLayout_item, imageButton_refresh);
		setListener();
	
		// Any radioInd other than 1 or 2 starts on the all tab.
		switch (checkItem.radioInd){
		case 1:
			radioButton_history.setChecked(true);
			break;
		case 2:
			radioButton_favorite.setChecked(true);
			break;			
		default:
			radioButton_all.setChecked(true);
			break;
		}
		
		setAutoCompleteTextView();

		// Keeps the soft keyboard hidden when the activity opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the typed text under "appName". It is put back in onRestoreInstanceState, which
		// runs after onCreate has built the adapter, so setting the text there filters again.
		outState.putString("appName", autoCompleteTextView.getText().toString());
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		String savedAppName = savedInstanceState.getString("appName");
		autoCompleteTextView.setText(savedAppName);
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quick_start, menu);
		
		// The items at positions 2 and 3 of the inflated menu are retitled to show the current
		// launch-dialog and auto-launch flags.
		if (checkItem.bLaunchDialog){
			menu.getItem(2).setTitle(getString(R.string.menu_dialog_on));
		}
		else{
			menu.getItem(2).setTitle(getString(R.string.menu_dialog_off));
		}
		
		if (checkItem.bAutoLaunch){
			menu.getItem(3).setTitle(getString(R.string.menu_autolaunch_on));
		}
		else{
			menu.getItem(3).setTitle(getString(R.string.menu_autolaunch_off));
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_setdialog:
			// Stored because the dialog callbacks run later and must retitle the item that opened
			// them.
			selectItem = item;
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string.menu_dialog_msg));
			builder1.setPositiveButton(getString(R.string.on),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkItem.setLaunchDialog(true);
						selectItem.setTitle(getString(R.string.menu_dialog_on));
					}
			});
			builder1.setNegativeButton(getString(R.string.off),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkItem.setLaunchDialog(false);
						selectItem.setTitle(getString(R.string.menu_dialog_off));
					}
			});
			builder1.show();
			break;
		case R.id.menu_setautolaunch:
			selectItem = item;
			
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage(getString(R.string.menu_autolaunch_msg));
			builder2.setPositiveButton(getString(R.string.on),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkItem.setAutoLaunch(true);
						selectItem.setTitle(getString(R.string.menu_autolaunch_on));
					}
			});
			builder2.setNegativeButton(getString(R.string.off),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkItem.setAutoLaunch(false);
						selectItem.setTitle(getString(R.string.menu_autolaunch_off));
					}
			});
			builder2.show();
			break;
		case R.id.menu_clearhistory:
			// Redraws the current tab after clearing so cleared entries disappear at once; clear
			// favorites below does the same.
			checkItem.clearHistory();
			checkItem.refreshItem(checkItem.radioInd);
			break;
		case R.id.menu_clearfavorite:
			checkItem.clearFavorite();
			checkItem.refreshItem(checkItem.radioInd);
			break;
		case R.id.menu_finish:
			// Cancels the notification before finishing, so no shortcut to this activity is left
			// behind.
			deleteNotification();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
