/*
 * Second tutorial screen, where the user sets a count by holding a pulsing button. While the touch
 * lasts, a Runnable posted on a Handler adds one scan per second. Releasing stops the frame
 * animation and the counting. Once the count is above zero, the button ignores touches until reset
 * attaches the listener again. OK stores the count minus one under "duration" in shared
 * preferences and moves to ThirdStepActivity; with no count it shows a dialog instead. Back does
 * nothing.
 */
package com.gallerel.fingerscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class SecondStepActivity extends Activity {

    private ImageView resetImage;
    private ImageView scanButton;
    private ScaleAnimation pulseAnimation;
    private ImageView fingerprintImage;
    private AnimationDrawable lockAnimation;
    private TextView scanCountText;
    private ImageView okImage;
    /**
     * Shared by the counting Runnable, the OK click and the reset click. It returns to 0 only
     * through the reset click.
     */
    int scanCount = 0;
    private boolean scanDone = false;

    /**
     * Created with the activity on the main thread, so the posted Runnable also runs there and may
     * update views directly.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setup_second_screen);

        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");

        TextView txt1 = (TextView) findViewById(R.id.textView2);
        TextView txt2 = (TextView) findViewById(R.id.textView4);

        txt1.setTypeface(robotoMedium);
        txt2.setTypeface(robotoLight);

        scanButton = (ImageView)findViewById(R.id.button);

        // Animation for pulsing effect
        scanButton.measure(0, 0);
        int height = scanButton.getMeasuredHeight();
        int width = scanButton.getMeasuredWidth();

        // Unlike the first screen, this shrinks to 85% and back, about the centre taken from
        // measure(0, 0). Each half of the pulse lasts 750 ms.
        pulseAnimation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, width/2, height/2);
        pulseAnimation.setStartOffset(0);
        pulseAnimation.setDuration(750);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        scanButton.startAnimation(pulseAnimation);
        //end of pulsing effect

        fingerprintImage = (ImageView)findViewById(R.id.fingerprint);
        fingerprintImage.setBackgroundResource(R.drawable.lock_animation);
        // The background drawable is read back and cast, so R.drawable.lock_animation must be a
        // frame-animation resource or this cast throws.
        lockAnimation = (AnimationDrawable)fingerprintImage.getBackground();

        scanCountText = (TextView)findViewById(R.id.scan_number);
        resetImage = (ImageView) findViewById(R.id.resetImg);
        okImage = (ImageView) findViewById(R.id.okImg);

        // Counts one scan per second while the button is held
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                scanCount++;
                scanCountText.setText(scanCount+" Scan(s)");
                // Reposts itself every second until ACTION_UP or ACTION_CANCEL removes it.
                handler.postDelayed(this, 1000);
            }
        };

        touchListener = new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getActionMasked strips the pointer-index bits, so DOWN, UP and CANCEL compare
                // correctly even when a second finger touches.
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Clears the foreground bitmap so the animated background shows while the
                        // button is held.
                        fingerprintImage.setImageBitmap(null);
                        lockAnimation.start();
                        scanCountText.setText("0 Scan(s)");
                        // The first increment comes only after a full second, so a tap shorter
                        // than that leaves scanCount at 0. For example, a 3.5 s hold runs the
                        // Runnable at 1, 2 and 3 s, giving 3.
                        handler.postDelayed(runnable, 1000);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lockAnimation.stop();
                        handler.removeCallbacks(runnable);
                        fingerprintImage.setImageResource(R.drawable.unlocking_1);
                        // A hold under one second keeps the listener attached so the user can try
                        // again. After any counted scan, removing the listener freezes the count.
                        // ACTION_DOWN resets only the label, but each counted hold still starts
                        // from 0, because the listener only comes back through reset.
                        if (scanCount>0){scanButton.setOnTouchListener(null);}
                        break;
                }
                // Returning true claims the gesture. Without it, ACTION_UP and ACTION_CANCEL would
                // not reach this listener after ACTION_DOWN, and the Runnable would keep reposting
                // itself.
                return(true);
            }
        };
        scanButton.setOnTouchListener(touchListener);

        okImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no counted scan, nothing is saved and the screen stays open after the
                // dialog closes.
                if (scanCount==0){
                    showInvalidCountDialog();
                    return;
                }
                // Duration = scanCount-1
                SharedPreferences preferences = getSharedPreferences("gogonea", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                // With 3 scans this stores 2. commit writes synchronously, so the value is on disk
                // before this activity finishes.
                edit.putInt("duration", scanCount-1);
                edit.commit();

                Intent in = new Intent(SecondStepActivity.this, ThirdStepActivity.class);
                startActivity(in);
                finish();
            }
        });

        resetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reattaching the same touchListener instance undoes the removal made on release,
                // so a new hold can be counted from 0.
                scanCount = 0;
                scanCountText.setText(scanCount+" Scan(s)");
                scanButton.setOnTouchListener(touchListener);
            }
        });
    }

    /**
     * Kept in a field so the reset click can reattach the exact listener that was removed after a
     * counted hold.
     */
    View.OnTouchListener touchListener;

    // Disable back button
    @Override
    public void onBackPressed()
    {

    }

    // Pop-up Invalid-Count
    public void showInvalidCountDialog(){
        LayoutInflater li = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container for the view.
        final View dialogView = li.inflate(R.layout.invalid_count, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        TextView txt1 = (TextView) dialogView.findViewById(R.id.invalid_title);
        txt1.setText("Invalid Scan Count");

        TextView txt2 = (TextView) dialogView.findViewById(R.id.invalid_body);
        txt2.setTextColor(Color.parseColor("#373737"));
        txt2.setText("Please set the scan count in order to continue");

        // Not cancelable, so only the OK button closes the dialog. The user then stays on this
        // screen with scanCount still 0.
        builder.setCancelable(false)
                .setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
