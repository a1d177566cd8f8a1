package com.dalmeno.quickstart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * A customized auto-complete text view whose suggestion items are HashMap
 * objects.
 * 
 */
public class ImageAutoCompleteTextView extends AutoCompleteTextView {

	/** default parameterized constructor **/
	public ImageAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		/** each item in the autocompletetextview suggestion list is a hashmap object **/
		HashMap<?, ?> hm = (HashMap<?, ?>) selectedItem;
		// Items must be HashMaps with an "appName" key. That name is the text placed in the field
		// when an item is chosen, and any other item type throws ClassCastException.
		return (CharSequence) hm.get("appName");
	}

}
