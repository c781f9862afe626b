/*
 * Collects a four-digit PIN from the on-screen digit buttons, stores it with lock flags in private
 * shared preferences, and then closes. Each button release pushes one digit onto a stack. The
 * stack's size drives the four step indicators and whether the OK image is shown. OK saves the
 * code, sends a broadcast and opens a dialog that cannot be cancelled; its button finishes the
 * activity.
 */
package com.gallerel.fingerscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class ThirdStepActivity extends Activity {

	private ImageView okButton;
	private ImageView deleteButton;
	/**
	 * Holds the entered digits in entry order. Its size stays between 0 and 4, because the touch
	 * listener refuses a fifth digit.
	 */
	private Stack<Integer> pinStack = new Stack<Integer>();
	/**
	 * Set only when the fourth digit arrives. The delete handler leaves it unchanged, so it keeps
	 * the last full code until a new fourth digit overwrites it.
	 */
	String pinCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.pin_unlock);
		
		final Typeface medium = Typeface.createFromAsset(getAssets(),
								"fonts/roboto_medium.ttf");

		final Typeface light = Typeface.createFromAsset(getAssets(),
								"fonts/roboto_light.ttf");

		TextView title = (TextView) findViewById(R.id.enter_passcode);
		TextView subtitle = (TextView) findViewById(R.id.enter_passcode_subtitle);

		title.setTypeface(medium);
		subtitle.setTypeface(light);
		
		okButton = (ImageView) findViewById(R.id.okBtn);
		deleteButton = (ImageView) findViewById(R.id.deleteBtn);

		final View.OnTouchListener pinButtonListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// The cast holds because this listener is attached only to views whose class name
				// equals Button's.
				Button button = ((Button)view);

				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					// The half alpha dims the button while it is pressed, and release restores it.
					view.setAlpha(0.5f);

				} else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					view.setAlpha(1f);

					// Once four digits are held, further presses are ignored but still consumed.
					if(pinStack.size() >= 4)
							return true;

					// The button label must parse as an integer, such as "7"; a non-numeric label
					// would throw NumberFormatException.
					pinStack.add(Integer.parseInt((String) button.getText()));

					updatePinIndicators();

					// For example, presses 1, 2, 0, 7 give size 4, reveal OK and set pinCode to
					// "1207".
					if(pinStack.size() == 4) {
						okButton.setVisibility(View.VISIBLE);
						pinCode = stackToString(pinStack);
					}
				}
				return true;
			}
		};

		final Typeface btnFont = Typeface.createFromAsset(getAssets(),
                "fonts/Roboto-Thin.ttf");

		ViewGroup pinBtnContainer = (ViewGroup) findViewById(R.id.pin_btn_container);
		// Only views whose class is exactly Button are styled and wired, so Button subclasses are
		// skipped.
		final ArrayList<View> buttons = findViewsByClassName(pinBtnContainer, Button.class.getName());
		for(View v : buttons) 
		{
			((Button)v).setTypeface(btnFont);
			v.setOnTouchListener(pinButtonListener);
		}
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Saves only when a full four-digit code has been captured.
				if(pinCode.length() == 4) 
				{
					SharedPreferences prefs = getSharedPreferences("gogonea", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(getString(R.string.preferences_lock_pin_value_key), pinCode);
					editor.putBoolean(getString(R.string.preferences_lock_enabled_key), true);
					editor.putBoolean("tutorialComplete", true);
					editor.commit();
					editor.apply();

					// Announces completion through a broadcast with a custom action string, for
					// any receiver registered for it.
					Intent intent = new Intent( "com.scanner.lock.COMPLETE" );
					sendBroadcast(intent);

					showCompletionDialog();
				}
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Does nothing when the stack is empty. OK is hidden because fewer than four
				// digits will remain.
				if(pinStack.size() > 0) {
					okButton.setVisibility(View.INVISIBLE);
					pinStack.remove(pinStack.size()-1);
					updatePinIndicators();
				}
			}
		});
	}

    /**
     * An empty override, so the back key cannot leave the activity.
     */
    @Override
    public void onBackPressed() {
        // ignore the back button while this activity runs
    }
	
	private static ArrayList<View> findViewsByClassName(ViewGroup g, String className)
	{
		ArrayList<View> resViews = new ArrayList<View>();

		int cc = g.getChildCount();

		for(int i=0; i<cc; ++i)
		{
			View v = g.getChildAt(i);

			if( v instanceof ViewGroup )
			{
				// Nested layouts are searched before the current child itself is tested, giving a
				// depth-first order.
				resViews.addAll(findViewsByClassName((ViewGroup)v, className)); // recursive search in sub-layouts
			}

			String cName = v.getClass().getName();
			// An exact name match, not instanceof, so subclasses do not match.
			if( cName != null && cName.equals(className) )
			{
				resViews.add(v);
			}
		}

		return resViews;
	}
	
	/**
	 * Joins the digits in insertion order, keeping leading zeros; for example [0, 4, 1, 9] gives
	 * "0419".
	 */
	private static String stackToString(Stack<Integer> p_pinStack)
	{
		Iterator<Integer> it = p_pinStack.iterator();
		String strRes = "";

		while( it.hasNext() )
		{
			strRes += Integer.toString(it.next().intValue());
		}

		return strRes;
	}
	
	public void showCompletionDialog() {
        LayoutInflater li = getLayoutInflater();

        View view = li.inflate(R.layout.invalid_count, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view);

        TextView title = (TextView) view.findViewById(R.id.invalid_title);
        TextView body = (TextView) view.findViewById(R.id.invalid_body);

        title.setText("Complete");
        title.setTextColor(Color.parseColor("#000000"));

        body.setText("Fingerprint is ready. Your fingerprint can now be used " +
                " for unlocking your device.\nEnjoy the app!");
        body.setTextColor(Color.parseColor("#373737"));

        // Because the dialog cannot be cancelled, the OK button is the only way to close it.
        dialog.setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences sharedPrefs = getSharedPreferences("gogonea", MODE_PRIVATE);

                        // This flag is normally already true, since the OK handler stores it
                        // before the dialog opens.
                        if (!sharedPrefs.getBoolean("tutorialComplete", false))
                        {
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("tutorialComplete", true);
                            editor.commit();
                            editor.apply();
                        }

                        dialog.dismiss();
                        // Ends the activity only after the user acknowledges the dialog.
                        finish();
                    }
                });

        AlertDialog alert = dialog.create();
        alert.show();
    }

    public void updatePinIndicators()
	{
		// Indicator n is on when at least n digits are held. For example, size 2 lights steps 1
		// and 2 and turns 3 and 4 off.
		if(pinStack.size() > 0)
			((ImageView)findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_on);
		else
			((ImageView)findViewById(R.id.pin_step_1)).setImageResource(R.drawable.pin_step_off);

		if(pinStack.size() > 1)
			((ImageView)findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_on);
		else
			((ImageView)findViewById(R.id.pin_step_2)).setImageResource(R.drawable.pin_step_off);

		if(pinStack.size() > 2)
			((ImageView)findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_on);
		else
			((ImageView)findViewById(R.id.pin_step_3)).setImageResource(R.drawable.pin_step_off);

		if(pinStack.size() > 3)
			((ImageView)findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_on);
		else
			((ImageView)findViewById(R.id.pin_step_4)).setImageResource(R.drawable.pin_step_off);
	}
	
}
