/*
 * Alert dialog whose body comes from a custom filter layout that carries its own negative and
 * positive buttons. onCreate installs that layout, clears the platform title divider and attaches
 * this dialog as click listener to both buttons. getButton is redirected to those layout buttons
 * instead of the built-in ones, so callers and onCreate reach the same views.
 */
package com.telvitia.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.telvitia.payporte.R;

import java.util.WeakHashMap;

public class AppConfigurableProductDialog extends AlertDialog  implements DialogInterface, View.OnClickListener{
	private WeakHashMap<Integer, Spinner> filterFieldHolder;
	private LinearLayout container;

	private static boolean isLoaded = false;
	
	public AppConfigurableProductDialog(Context context) {
		super(context);
		filterFieldHolder = new WeakHashMap<Integer, Spinner>();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		setContentView(R.layout.layout_filter_dialog);
		hideDefaultTitleDivider();
		// Must follow setContentView, since getButton looks the buttons up in the installed
		// layout.
		getButton(BUTTON_NEGATIVE).setOnClickListener(this);
		getButton(BUTTON_POSITIVE).setOnClickListener(this);

		container = (LinearLayout)findViewById(R.id.filter_content);
	}

	
	private void hideDefaultTitleDivider() {
		// Looks up the platform title divider by name. A window without that view has nothing to
		// hide.
		int dividerId = getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	@Override
	public Button getButton(int whichButton) {
		return getAppropriateButton(whichButton);
	}
	
	/**
	 * Returns null for any code other than BUTTON_NEGATIVE or BUTTON_POSITIVE, such as
	 * BUTTON_NEUTRAL.
	 */
	private Button getAppropriateButton(int whichButton) {
		AppButton button = null;

		switch(whichButton){
			case AlertDialog.BUTTON_NEGATIVE:
				button = (AppButton) findViewById(R.id.negative_button);
				break;

			case AlertDialog.BUTTON_POSITIVE:
				button = (AppButton) findViewById(R.id.positive_button);
				break;
		}
		return button;
	}
	
	public void cancel(){
		super.cancel();
	}
	
	public void show(String category_id) {
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Only the negative button is handled here, by dismissing the dialog.
		switch(v.getId()){
			case R.id.negative_button:
				this.dismiss();
				break;
		}
		
	}
	
}
