/*
 * Shows the first tutorial screen. It applies bundled fonts to two labels and keeps a button
 * pulsing; a tap opens SecondStepActivity and closes this screen. Back is swallowed, so the only
 * way out is forward.
 */
package com.gallerel.fingerscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class FirstStepActivity extends Activity {

    private ImageView buttonImage;
    private ScaleAnimation pulseAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setup_first_screen);
        Typeface robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");

        TextView txt1 = (TextView) findViewById(R.id.textView);
        TextView txt2 = (TextView) findViewById(R.id.textView3);

        txt1.setTypeface(robotoMedium);
        txt2.setTypeface(robotoLight);

        buttonImage = (ImageView)findViewById(R.id.button);

        // Animation for pulsing effect
        buttonImage.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size before any
        // layout pass has run; getWidth() would still be 0 at this point in onCreate.
        int height = buttonImage.getMeasuredHeight();
        int width = buttonImage.getMeasuredWidth();

        // The pivot is given in absolute pixels at half the measured size, so the image grows from
        // its centre. For example, a 200 x 100 image scales about (100, 50).
        pulseAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, width/2, height/2);
        pulseAnimation.setStartOffset(0);
        pulseAnimation.setDuration(750);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        // REVERSE with INFINITE repeats turns each 750 ms grow into a 750 ms shrink, so one full
        // pulse takes 1500 ms and never stops while the screen is shown.
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        buttonImage.startAnimation(pulseAnimation);

        buttonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(FirstStepActivity.this, SecondStepActivity.class);
                startActivity(in);
                // Finishing drops this screen from the back stack, so it is not shown again after
                // the next screen closes.
                finish();
            }
        });
    }


    // Disable back button
    @Override
    public void onBackPressed()
    {

    }
}
