/*
 * Shows a full-screen lock overlay in a system window and unlocks it when the user holds a
 * fingerprint image for a set time, falling back to a four-digit PIN pad after repeated misses.
 * onCreate adds the inflated layout through the WindowManager, reads settings with
 * applyPreferences, and wires one shared touch listener to the button and the fingerprint image. A
 * release inside a one-second window around the target time leads to dismissLock; any other
 * release raises the failure count. Digits typed on the PIN pad collect in a stack that
 * updatePinIndicators mirrors, and the stack is compared with the stored PIN once it holds four.
 * Background threads refresh the clock each minute, and a receiver tears the overlay down when a
 * call rings or is active.
 */
package com.gallerel.fingerscan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.MotionEventCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener {
    /**
     * Root container of the lock layout. applyPreferences assigns it, so onCreate must call that
     * method before it adds the layout listener to this view.
     */
    private RelativeLayout container = null;
    /**
     * PIN pad panel, looked up only when the pad first opens. onBackPressed uses it only while
     * pinShowing is true, and that flag is set right after this field is assigned.
     */
    private RelativeLayout pinContainer = null;
    private TextView dateView;
    private TextView clockView;
    private TextView periodView;
    private ImageView lockImage;
    private ImageView fingerprintImage;
    private AnimationDrawable fingerAnimation;
    private ImageView lockButton;
    private ImageView cancelButton;
    private Thread clockThread;
    private Thread refreshThread;
    private ScaleAnimation pulseAnimation;
    public static WindowManager windowManager;
    private LinearLayout textWrapper;
    /**
     * Length in milliseconds of the last press, taken from the release event; onCreate sets it to
     * -1 until the first release.
     */
    int pressDuration = 0;
    boolean pendingFlag = false;
    private boolean is24Hour = true;
    private boolean checkingPin = false;
    private boolean pinPending = false;

    private boolean vibrateEnabled = false;
    private TelephonyManager telephonyManager;
    /**
     * Target hold time in seconds. applyPreferences stores the saved "duration" plus one, so the
     * default of 2 becomes 3.
     */
    int unlockSeconds = 1;

    boolean keepOpenOnExit = false;
    private boolean pinShowing = false;

    /**
     * Digits typed on the PIN pad, in entry order. Its size drives the four indicator dots, and a
     * check runs when it reaches four.
     */
    private Stack<Integer> pinDigits = new Stack<Integer>();

    /**
     * PIN compared with the typed digits; applyPreferences overwrites it from the preferences.
     */
    private String pinCode = "0000";
    private int screenWidth;
    BroadcastReceiver screenReceiver;
    FrameLayout fingerprintContainer;
    /**
     * Starts as the display height and is replaced with the container's measured height after the
     * first layout pass.
     */
    public int screenHeight;
    public int containerHeight;
    /**
     * The inflated lock layout, added as an overlay window. It is static, so other classes can
     * reach it, and it stays on screen until some path calls removeView on it.
     */
    public static ViewGroup rootView;
    Typeface lightTypeface;
    Typeface boldTypeface;
    /**
     * Failed holds since onCreate. Once it is 2 or more, the next failed hold opens the PIN pad,
     * so the pad first appears on the third miss.
     */
    int failedAttempts;

    public static Context appContext;
    public static Activity activity;
    protected WindowManager.LayoutParams layoutParams;
    /**
     * Settings file read by applyPreferences. The isLockOn flag is written here on a successful
     * unlock and when a call interrupts.
     */
    SharedPreferences prefs;
    int stateCounter;
    private StartAppAd startAppAd = new StartAppAd(this);

    private utils.StatusBarView statusBar;
    private MyApplication app;
    /**
     * When the running unlock count is a multiple of this, dismissLock shows an ad instead of
     * taking the normal close path.
     */
    int adInterval = 100;
    Bundle savedInstanceState;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Calls the onFocusRefresh hook each time the window gains focus; the hook has no body.
        if (hasFocus) {
            onFocusRefresh();
        }
    }

    @SuppressLint("NewApi")
    public void onFocusRefresh() {

    }

    /**
     * Builds the lock screen as an overlay window, wires the touch handling and the PIN pad
     * fallback, and starts the pulse on the lock button.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        appContext = MainActivity.this;
        MainActivity.activity = this;
        failedAttempts = 0;

        // The receiver is registered on the application context, so onDestroy must unregister it
        // from the same context. It reacts to the screen turning on and to phone state changes.
        screenReceiver = new PhoneStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("android.intent.action.PHONE_STATE");
        getApplicationContext().registerReceiver(screenReceiver, filter);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        telephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        screenHeight = MainActivity.this.getWindowManager().getDefaultDisplay().getHeight();

        Display display = MainActivity.this.getWindowManager().getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = MainActivity.this.getWindowManager().getDefaultDisplay().getWidth();
        }

        screenWidth = MainActivity.this.getWindowManager().getDefaultDisplay().getWidth();

        prefs = getApplicationContext().getSharedPreferences("gogonea", Context.MODE_PRIVATE);

        // Overlay window parameters: a system-level window type that fills the screen, takes no
        // key focus, lets touches outside it pass through, and uses a transparent pixel format.
        // This places the lock UI above other apps rather than inside this activity's own window.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,        // width
                ViewGroup.LayoutParams.MATCH_PARENT,        // height
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);
        // Portrait lock on the overlay is set only above API 17.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        layoutParams.gravity = Gravity.BOTTOM;
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_lockscreen, null);
        // Because the layout is added through the window manager with no parent, it is a separate
        // window. Every teardown path must remove it with removeView, guarded by a non-null window
        // token.
        windowManager.addView(rootView, layoutParams);


        // Three 100 ms horizontal moves, measured as fractions of the view's own width: 0 to -10
        // %, -10 % to +10 %, then +10 % to -10 %.
        TranslateAnimation shake1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        TranslateAnimation shake2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        TranslateAnimation shake3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);

        shake1.setDuration(100);
        shake2.setDuration(100);
        shake3.setDuration(100);

        final AnimationSet pinShakeAnimation = new AnimationSet(true);
        pinShakeAnimation.addAnimation(shake1);
        pinShakeAnimation.addAnimation(shake2);
        // Start offsets of 100 and 200 ms run the moves one after another inside the set, giving a
        // 300 ms wiggle that the set is told to repeat twice.
        shake2.setStartOffset(100);
        pinShakeAnimation.addAnimation(shake3);
        shake3.setStartOffset(200);
        pinShakeAnimation.setRepeatCount(2);

        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        Typeface thinTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        stateCounter = 0;

        // getInstance returns the activity stored here by the latest onCreate.
        MainActivity.instance = this;
        this.app = (MyApplication) this.getApplication();

        // Must run before the layout listener below, because it assigns container. It also loads
        // the PIN, time format, hold time, vibration flag and status bar choice.
        applyPreferences();

        Typeface hlTypeface = Typeface.createFromAsset(getAssets(), "fonts/HLUL_.ttf");
        clockView = (TextView) rootView.findViewById(R.id.clock_big);
        clockView.setTypeface(thinTypeface);

        Typeface helveticaTypeface = Typeface.createFromAsset(getAssets(), "fonts/Helvetica LT 45 Light.ttf");
        dateView = (TextView) rootView.findViewById(R.id.date);
        dateView.setTypeface(lightTypeface);

        periodView = (TextView) rootView.findViewById(R.id.period);
        periodView.setTypeface(thinTypeface);

        // One-shot listener: it removes itself on the first layout pass and stores the container's
        // measured height in screenHeight.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int h = MainActivity.this.container.getMeasuredHeight();
                screenHeight = h;
            }
        });

        textWrapper = (LinearLayout)rootView.findViewById(R.id.textWrapper);
        cancelButton = (ImageView) rootView.findViewById(R.id.cancel_btn);
        lockImage = (ImageView)rootView.findViewById(R.id.lockImg);

        lockButton = (ImageView)rootView.findViewById(R.id.button);
        // Measuring with zero specs (UNSPECIFIED) gives the button's natural size before layout.
        // That size is used only as the pulse pivot below.
        lockButton.measure(0, 0);
        int height = lockButton.getMeasuredHeight();
        int width = lockButton.getMeasuredWidth();

        fingerprintContainer = (FrameLayout) rootView.findViewById(R.id.fingeprintContainer);
        fingerprintImage = (ImageView)rootView.findViewById(R.id.fingerprint);
        // The frame animation is set as the background. Clearing the foreground bitmap on press
        // lets its frames show through.
        fingerprintImage.setBackgroundResource(R.drawable.lock_animation);
        fingerAnimation = (AnimationDrawable) fingerprintImage.getBackground();


        fingerprintContainer.measure(0, 0);
        containerHeight = fingerprintContainer.getMeasuredHeight();
        pressDuration = -1;

        // Shrinks to 85 % around the button's centre over 750 ms and reverses forever, so one full
        // pulse takes 1.5 s.
        pulseAnimation = new ScaleAnimation(1, 0.85f, 1, 0.85f, width / 2, height / 2);
        pulseAnimation.setStartOffset(0);
        pulseAnimation.setDuration(750);
        pulseAnimation.setRepeatCount(Animation.INFINITE);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        lockButton.startAnimation(pulseAnimation);

        // One listener serves both the button and the fingerprint image. It is detached while a
        // result shows and reattached by the delayed reset or by onBackPressed.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (MotionEventCompat.getActionMasked(event)) {
                    // A press shows the hold prompt and starts the scan frames.
                    case MotionEvent.ACTION_DOWN:
                        //SET FRAME ANIMATION
                        lockImage.setImageResource(R.drawable.press_to_unlock);
                        fingerprintImage.setImageBitmap(null);
                        fingerAnimation.start();
                        Log.d("FRAME ANIMATION", "FRAME ANIMATION - starting the animation, action down");

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d("FRAME ANIMATION", "FRAME ANIMATION - stopping the animation, action up");
                        //SET FRAME ANIMATION
                        fingerAnimation.stop();

                        // Hold time is the release time minus the down time of the same gesture,
                        // in milliseconds.
                        pressDuration = (int) (event.getEventTime() - event.getDownTime());

                        // Accepts only a release strictly within half a second of the target. With
                        // unlockSeconds 3 the test is 2500 < d < 3500, so 2600 unlocks while 2500
                        // or 3500 fails.
                        if (pressDuration > ((unlockSeconds*1000)-500) && pressDuration < ((unlockSeconds*1000)+500)) {
                            //SUCCESS
                            fingerprintImage.setImageResource(R.drawable.unlocked_ok);
                            lockImage.setImageResource(R.drawable.access_granted);
                            pulseAnimation.cancel();

                            // Stores isLockOn as false; PhoneStateReceiver sets the same flag to
                            // true when a call interrupts.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.remove("isLockOn");
                            editor.putBoolean("isLockOn", false);
                            editor.commit();
                            editor.apply();

                            // Detaching both listeners blocks further presses while the granted
                            // image shows for 1.5 s before dismissLock runs.
                            lockButton.setOnTouchListener(null);
                            fingerprintImage.setOnTouchListener(null);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    pulseAnimation.cancel();
                                    dismissLock();
                                }
                            }, 1500);
                        } else {
                            //FAIL
                            if (failedAttempts >= 2) {

                                //THIS IS CODE FOR OPENING THE PIN dialog
                                pinContainer = (RelativeLayout) rootView.findViewById(R.id.pin_container);
                                // Runs on the third failed hold and on every later one, since
                                // failedAttempts only grows after this block. It hides the clock,
                                // texts and fingerprint views and shows the PIN pad in their
                                // place.
                                pinShowing = true;

                                lockButton.setVisibility(View.GONE);
                                fingerprintImage.setVisibility(View.GONE);
                                lockImage.setVisibility(View.GONE);
                                fingerprintContainer.setVisibility(View.GONE);
                                textWrapper.setVisibility(View.GONE);
                                RelativeLayout clock_cont = (RelativeLayout) rootView.findViewById(R.id.clock_container);
                                clock_cont.setVisibility(View.GONE);

                                pinContainer.setBackgroundResource(R.drawable.background);
                                pinContainer.setVisibility(View.VISIBLE);

                                cancelButton = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                cancelButton.setVisibility(View.VISIBLE);

                                // Each pad key dims to half opacity on press and, on release,
                                // pushes the number written on it. The cast and parse require
                                // every key to be a Button whose text is a whole number.
                                View.OnTouchListener keyboardOntouch = new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        Button b = (Button) v;
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            v.setAlpha(0.5f);
                                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                            v.setAlpha(1f);
                                            pinDigits.add(Integer.parseInt((String) b.getText()));
                                            updatePinIndicators();

                                            // The cancel key turns into a delete key while any
                                            // digit is typed.
                                            if (pinDigits.size() > 0) {
                                                ImageView cb = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                                cb.setImageResource(R.drawable.delete);
                                            }

                                            // At four digits the last dot is lit and the joined
                                            // digits are compared with pinCode.
                                            if (pinDigits.size() == 4) {
                                                //Check PIN
                                                String tempPin = stackToString(pinDigits);
                                                ImageView pinImg4 = (ImageView)  rootView.findViewById(R.id.pin_step_4);
                                                pinImg4.setImageResource(R.drawable.pin_step_on);

                                                // On a match the lock closes after 500 ms, so the
                                                // fourth dot stays visible briefly.
                                                if (tempPin.equals(pinCode)) {

                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            MainActivity.this.dismissLock();
                                                        }
                                                    }, 500);

                                                } else {
                                                    //Wrong PIN: shake the indicators, then reset the entry

                                                    LinearLayout l = (LinearLayout) rootView.findViewById(R.id.pin_step_container);
                                                    // The listener is set right after the start call but
                                                    // before the shake can end, so onAnimationEnd still
                                                    // runs. It clears the entry, restores the cancel
                                                    // icon and turns all dots off.
                                                    l.startAnimation(pinShakeAnimation);

                                                    pinShakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                                        public void onAnimationStart(Animation anim) {
                                                        }

                                                        public void onAnimationRepeat(Animation anim) {
                                                        }

                                                        public void onAnimationEnd(Animation anim) {
                                                            pinDigits.clear();

                                                            ImageView cb = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                                            cb.setImageResource(R.drawable.cancel);

                                                            updatePinIndicators();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        // Returning true consumes every event, so the key's own
                                        // click handling never runs.
                                        return true;
                                    }
                                };

                                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
                                ViewGroup keyboardContainer = (ViewGroup)rootView.findViewById(R.id.pin_btn_container);
                                // Keys are matched by exact class name, so only plain Button
                                // instances inside the pad get the thin typeface and the key
                                // listener.
                                ArrayList<View> keyboardBtns = findChildrenByClass(keyboardContainer, Button.class.getName());
                                for (View btn : keyboardBtns) {
                                    ((Button) btn).setTypeface(typeface);
                                    btn.setOnTouchListener(keyboardOntouch);
                                }

                                TextView enterPassTextView = (TextView)rootView.findViewById(R.id.enter_passcode);
                                enterPassTextView.setTypeface(lightTypeface);
                                // Cancel deletes the last digit and restores the cancel icon once
                                // the entry is empty. With nothing typed, it closes the pad
                                // through onBackPressed.
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (pinDigits.size() > 0) {
                                            // Stack.remove(int) removes by index, so this drops
                                            // the newest digit.
                                            pinDigits.remove(pinDigits.size() - 1);
                                            updatePinIndicators();

                                            if (pinDigits.size() == 0) {
                                                ImageView cb = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                                cb.setImageResource(R.drawable.cancel);
                                            }
                                        } else {
                                            ImageView cb = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                            cb.setImageResource(R.drawable.cancel);
                                            onBackPressed();
                                        }
                                    }
                                });
                            }

                            // The count grows on every failed hold, including those that open the
                            // PIN pad.
                            failedAttempts++;
                            lockImage.setImageResource(R.drawable.access_denied);
                            fingerprintImage.setImageResource(R.drawable.unlocked_denied);

                            // Listeners stay off for 1 s while the denied images show; the delayed
                            // task then restores them and the press prompt. This also runs when
                            // the PIN pad opens, while those views are hidden.
                            lockButton.setOnTouchListener(null);
                            fingerprintImage.setOnTouchListener(null);

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    lockButton.setOnTouchListener(touchListener);
                                    fingerprintImage.setOnTouchListener(touchListener);
                                    lockImage.setImageResource(R.drawable.press_to_unlock);
                                    fingerprintImage.setImageResource(R.drawable.unlocking_1);
                                }
                            }, 1000);
                        }
                        break;
                }
                return true;
            }
        };

        lockButton.setOnTouchListener(touchListener);
        fingerprintImage.setOnTouchListener(touchListener);
    }

    /**
     * Returns the activity stored by the latest onCreate; the field is static, so this works
     * without holding a reference.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    View.OnTouchListener touchListener;

    @SuppressLint("NewApi")
    public void applyPreferences() {
        container = (RelativeLayout) rootView.findViewById(R.id.container);

        // The PIN and the time format are read as strings; any time format other than "24" selects
        // the 12-hour clock.
        pinCode = prefs.getString(getString(R.string.preferences_lock_pin_value_key), "0000");
        is24Hour = prefs.getString(getString(R.string.preferences_time_format_key), "24").equals("24");
        // The hold time defaults to 2 and is raised by one, so a saved value of 2 gives a 3 s
        // target.
        unlockSeconds = prefs.getInt("duration", 2);
        unlockSeconds = unlockSeconds + 1;

        if (prefs.getBoolean(getString(R.string.preferences_vibrate_key), false)) {
            vibrateEnabled = true;
        }

        // A new status bar view is created on every call. onDestroy calls remove on it, which
        // relies on this method having run in onCreate.
        statusBar = new utils.StatusBarView(this, false, "#373737");

        boolean statusBarDisabled = prefs.getBoolean(getString(R.string.preferences_lock_status_bar_disabled_key), false);

        // When the preference is false, the status strip inside the layout is hidden and the
        // window leaves full-screen mode. When it is true, the window goes full screen and the
        // separate status bar view is created and shown along with the strip.
        if (!statusBarDisabled) {
            View viewStatus = rootView.findViewById(R.id.status_bar_ct);
            viewStatus.setVisibility(View.GONE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBar.create();
            statusBar.show();

            View viewStatus = rootView.findViewById(R.id.status_bar_ct);
            viewStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the menu key so that it does nothing; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back never finishes the activity. It only closes an
        // open PIN pad, clears the typed digits and restores the fingerprint screen with its pulse
        // and touch listener.
        if (pinShowing) {
            pinPending = false;
            pinShowing = false;
            pinDigits.clear();
            updatePinIndicators();
            pinContainer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            container.setBackgroundColor(Color.WHITE);


            fingerprintContainer.setVisibility(View.VISIBLE);
            textWrapper.setVisibility(View.VISIBLE);
            RelativeLayout clock_cont = (RelativeLayout) rootView.findViewById(R.id.clock_container);
            clock_cont.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            lockButton.startAnimation(pulseAnimation);

            lockImage.setImageResource(R.drawable.press_to_unlock);
            lockImage.setVisibility(View.VISIBLE);
            fingerprintImage.setImageResource(R.drawable.unlocking_1);
            fingerprintImage.setVisibility(View.VISIBLE);
            lockButton.setOnTouchListener(touchListener);
            fingerprintImage.setOnTouchListener(touchListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    static MainActivity instance;

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
        // On pause the window is flagged to dismiss the keyguard and show over it, and the system
        // keyguard is turned off through the KeyguardLock API.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the status bar view, unregisters the receiver from the application context it
        // was registered on, and clears the static activity. The overlay itself is not removed
        // here.
        statusBar.remove();
        getApplicationContext().unregisterReceiver(screenReceiver);
        MainActivity.activity = null;
    }

    //collects all descendants whose class name matches, used to style the PIN buttons
    private static ArrayList<View> findChildrenByClass(ViewGroup viewGroup, String childName) {
        ArrayList<View> children = new ArrayList<View>();

        // Depth-first: the matches inside a nested group are added before the group itself is
        // tested, so the result follows the layout nesting.
        for (int i = 0, childCount = viewGroup.getChildCount(); i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                children.addAll(findChildrenByClass((ViewGroup) child, childName));
            }

            // Compares the runtime class name, so subclasses of the wanted class do not match.
            String name = child.getClass().getName();
            if (name != null && name.equals(childName)) {
                children.add(child);
            }
        }
        return children;
    }

    public void dismissLock() {

        // The two branches do the same work, except that this one first vibrates for 50 ms.
        if (vibrateEnabled) {

            // Broadcasts the IS_OFF action before the overlay is removed.
            sendBroadcast(new Intent("com.gallerel.fingerscan.IS_OFF"));

            int dur = 50;
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(dur);

            // A non-null window token means the overlay is still attached. An
            // IllegalArgumentException for a view the manager no longer holds is logged and
            // ignored.
            if (rootView.getWindowToken() != null) try {
                windowManager.removeView(rootView);

            } catch (IllegalArgumentException e) {
                Log.e("removing vg", "view not found");
            }

            // Counts unlocks in a separate preferences file. If the stored count is 99, it becomes
            // 100; 100 % 100 is 0, so the ad path runs instead of the finish below.
            SharedPreferences settings = getSharedPreferences("your_prefs", MODE_PRIVATE);
            int times = settings.getInt("times", 0);

            ++times;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("times", times);
            editor.commit();
            if (times % adInterval == 0) {
                startAppAd.onBackPressed();
            } else {
                // After the PIN pad has been reached, the activity finishes here. The removal is
                // skipped because the overlay was removed above and no longer has a window token.
                if (failedAttempts >= 2) {
                    if (rootView.getWindowToken() != null)
                        try {
                            windowManager.removeView(rootView);

                        } catch (IllegalArgumentException e) {
                            Log.e("removing vg", "view not found");
                        }
                    finish();
                }
            }
            // Finishes the activity unless keepOpenOnExit has been set.
            if (!keepOpenOnExit) {
                finish();
            }

        } else {

            // Same steps as the branch above, without the vibration.
            sendBroadcast(new Intent("com.gallerel.fingerscan.IS_OFF"));

            if (rootView.getWindowToken() != null) try {
                windowManager.removeView(rootView);

            } catch (IllegalArgumentException e) {
                Log.e("removing vg", "view not found");
            }

            SharedPreferences settings = getSharedPreferences("your_prefs", MODE_PRIVATE);
            int times = settings.getInt("times", 0);

            ++times;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("times", times);
            editor.commit();
            if (times % adInterval == 0) {
                startAppAd.onBackPressed();
            } else {
                if (failedAttempts >= 2) {
                    if (rootView.getWindowToken() != null)
                        try {
                            windowManager.removeView(rootView);

                        } catch (IllegalArgumentException e) {
                            Log.e("removing vg", "view not found");
                        }
                    finish();
                }
            }
            if (!keepOpenOnExit) {
                finish();
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Ends the whole process when a media player that uses this listener completes.
        System.exit(0);

    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
        // Every resume makes the overlay visible and turns off the system keyguard again.
        rootView.setVisibility(View.VISIBLE);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock("keyguard");
        lock.disableKeyguard();

        // A running clock thread is reused by updating at once. Otherwise a new thread starts,
        // because one that ended on isFinishing or an interrupt cannot be restarted.
        if (clockThread != null && clockThread.isAlive()) {
            updateClock();
        } else {
            clockThread = new ClockThread();
            clockThread.start();
        }
        // The refresh thread is handled the same way as the clock thread.
        if (refreshThread != null && refreshThread.isAlive()) {
            tickRefresh();
        } else {
            refreshThread = new RefreshThread();
            refreshThread.start();
        }
    }

    private void updateClock() {
        int hour;
        // In 24-hour mode HOUR_OF_DAY gives 0 to 23. In 12-hour mode HOUR gives 0 to 11, and 0 is
        // shown as 12.
        if (is24Hour) {
            final Calendar d = Calendar.getInstance();
            hour = d.get(Calendar.HOUR_OF_DAY);

        } else {
            final Calendar d = Calendar.getInstance();
            hour = d.get(Calendar.HOUR) == 0 ? 12 : d.get(Calendar.HOUR);
        }

        int min = Calendar.getInstance().get(Calendar.MINUTE);
        int period = Calendar.getInstance().get(Calendar.AM_PM);
        // The pattern gives the full weekday name, the full month name and the day of the month
        // without padding.
        CharSequence date = DateFormat.format("EEEE, MMMM d", new Date());

        if (is24Hour) {
            // The 24-hour text pads both fields: hour 7, minute 5 gives "07:05" and hides the
            // AM/PM label. The 12-hour text leaves the hour unpadded, giving "7:05", and shows AM
            // or PM.
            clockView.setText(String.format("%02d:%02d", hour, min));
            periodView.setVisibility(View.GONE);

        } else {
            clockView.setText(String.format("%d:%02d", hour, min));
            periodView.setText(period == Calendar.AM ? "AM" : "PM");
            periodView.setVisibility(View.VISIBLE);
        }

        dateView.setText(date);
    }

    /**
     * Has no body; RefreshThread calls it every 90 ms and onResume calls it directly.
     */
    private void tickRefresh() {
    }

    public void updatePinIndicators() {

        // Dot n is lit when more than n - 1 digits are typed. For example, two digits light dots 1
        // and 2 and turn dots 3 and 4 off.
        if (pinDigits.size() > 0) {
            ImageView pinImg1 = (ImageView)  rootView.findViewById(R.id.pin_step_1);
            pinImg1.setImageResource(R.drawable.pin_step_on);
        } else {
            ImageView pinImg1 = (ImageView)  rootView.findViewById(R.id.pin_step_1);
            pinImg1.setImageResource(R.drawable.pin_step_off);
        }

        if (pinDigits.size() > 1) {
            ImageView pinImg2 = (ImageView)  rootView.findViewById(R.id.pin_step_2);
            pinImg2.setImageResource(R.drawable.pin_step_on);
        } else {
            ImageView pinImg2 = (ImageView)  rootView.findViewById(R.id.pin_step_2);
            pinImg2.setImageResource(R.drawable.pin_step_off);
        }

        if (pinDigits.size() > 2) {
            ImageView pinImg3 = (ImageView)  rootView.findViewById(R.id.pin_step_3);
            pinImg3.setImageResource(R.drawable.pin_step_on);
        } else {
            ImageView pinImg3 = (ImageView)  rootView.findViewById(R.id.pin_step_3);
            pinImg3.setImageResource(R.drawable.pin_step_off);
        }

        if (pinDigits.size() > 3) {
            ImageView pinImg4 = (ImageView)  rootView.findViewById(R.id.pin_step_4);
            pinImg4.setImageResource(R.drawable.pin_step_on);
        } else {
            ImageView pinImg4 = (ImageView)  rootView.findViewById(R.id.pin_step_4);
            pinImg4.setImageResource(R.drawable.pin_step_off);
        }

    }

    private static String stackToString(Stack<Integer> stack) {
        String output = "";
        // Iterates from the bottom of the stack, so the digits come out in entry order: pushes of
        // 1, 2, 3, 4 give "1234". An empty stack gives an empty string.
        for (Iterator<Integer> it = stack.iterator(); it.hasNext(); ) {
            output += Integer.toString(it.next());
        }
        return output;
    }

    /**
     * Posts tickRefresh to the UI thread about every 90 ms until the activity is finishing; an
     * interrupt ends the loop silently.
     */
    public class RefreshThread extends Thread {
        @Override
        public void run() {
            try {
                while (!MainActivity.this.isFinishing()) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            tickRefresh();
                        }
                    });
                    Thread.sleep(90);
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    public class ClockThread extends Thread {
        @Override
        public void run() {
            try {
                while (!MainActivity.this.isFinishing()) {
                    // Clock text must be set on the UI thread, so the update is posted there
                    // rather than run in this thread.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            updateClock();
                        }
                    });
                    long currentTime = new Date().getTime();
                    // Sleeps until one second past the next minute boundary. If the clock is 42
                    // 000 ms into a minute, it sleeps 60 000 - 42 000 + 1 000 = 19 000 ms and
                    // wakes just after the minute turns.
                    Thread.sleep(60000 - (currentTime % 60000) + 1000);
                }
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * Listens for screen-on and phone-state broadcasts. While a call rings or is active, it marks
     * isLockOn true, broadcasts the IS_ON action, removes the overlay and finishes the activity.
     */
    public class PhoneStateReceiver extends BroadcastReceiver {

        boolean ringingFlag  = false;
        boolean offHookFlag  = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception in this handler is swallowed, so a failure leaves the overlay in
            // place.
            try {

                // Call state as text. "0" is CALL_STATE_IDLE, so any other value means a ringing
                // or active call.
                String callStateText = String.valueOf(telephonyManager.getCallState());

                Log.d("state", "Value of state is state2 " + callStateText);
                Log.d("state", "Value of state is intent action" + intent.getAction());

                // When the screen turns on during a call, the overlay is dropped at once.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {


                    if (!callStateText.equals("0")) {

                        Intent broadcastIntent = new Intent("com.scanner.lock.IS_ON");
                        sendBroadcast(broadcastIntent);

                        if (rootView.getWindowToken() != null) {
                            try {
                                windowManager.removeView(rootView);
                            } catch (IllegalArgumentException e) {
                                Log.e("removing vg", "view not found");
                            }}

                        finish();
                    }

                    // For a screen-on intent the "state" extra is read. When it is present, the
                    // flag is saved and the same teardown runs; this may repeat the teardown
                    // above, in which case the removal is skipped because the token is already
                    // null.
                    String incomingNumber = intent.getStringExtra("state");

                    if (incomingNumber != null) {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isLockOn", true);
                        editor.commit();
                        Log.d("PHONE RECEIVER", "VALUE OF IsLockON ALERT!!!!!!!!!!!!!!!!!!!!: " + prefs.getBoolean("isLockOn", false));

                        Intent broadcastIntent = new Intent("com.scanner.lock.IS_ON");

                        sendBroadcast(broadcastIntent);

                        if (rootView.getWindowToken() != null) {
                            try {
                                windowManager.removeView(rootView);
                            } catch (IllegalArgumentException e) {
                                Log.e("removing vg", "view not found");
                            }}

                        finish();
                    }
                }

                else {

                    // Any other action, in practice a phone-state change, acts only when the phone
                    // is ringing or off-hook. It adds the extra "YES" to the IS_ON broadcast.
                    int callState = telephonyManager.getCallState();

                    if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isLockOn", true);
                        editor.commit();
                        Log.d("PHONE RECEIVER", "VALUE OF IsLockON ALERT!!!!!!!!!!!!!!!!!!!!: " + prefs.getBoolean("isLockOn", false));
                        Log.d("PHONE RECEIVER", "PHONE RECEIVER calling, closing activity 11111");

                        Intent broadcastIntent = new Intent("com.scanner.lock.IS_ON");

                        broadcastIntent.putExtra("extra", "YES");

                        sendBroadcast(broadcastIntent);

                        if (rootView.getWindowToken() != null) {
                            try {
                                windowManager.removeView(rootView);
                            } catch (IllegalArgumentException e) {
                                Log.e("removing vg", "view not found");
                            }}

                        finish();
                    }
                }

            } catch (Exception e) {

            }

        }
    }

}
