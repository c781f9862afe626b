/*
 * Builds one overlay window in steps. The constructor keeps the settings and gets the
 * WindowManager, create() makes the coloured view and its layout parameters, show() adds them, and
 * remove() takes the view off. create() must run before show(), because show() passes the view and
 * parameters that create() sets.
 */
package utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A bar in one colour laid over the system status bar through the WindowManager, so that the
 * lock screen's top stays covered. Unless it passes touches through, it takes them, and the
 * notification shade can't be pulled down over the lock screen.
 */
public class StatusBarView {

    private final Context context;
    private final boolean passTouches;
    private final String color;
    private final WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams layoutParams;

    public StatusBarView(Context context, boolean passTouches, String color) {
        this.context = context;
        this.passTouches = passTouches;
        this.color = color;
        this.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public void create() {
        view = new View(context);
        view.setBackgroundColor(Color.parseColor(color));

        // The height comes from the platform's own status_bar_height dimension, so the bar is as
        // tall as the system bar on each device.
        int heightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // TYPE_SYSTEM_ERROR puts the window above the status bar and needs the system alert window
        // permission. FLAG_LAYOUT_IN_SCREEN lets it sit at the very top, and FLAG_NOT_FOCUSABLE
        // leaves key input to the windows below.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(heightId),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        (passTouches ? WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : 0),
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP;
    }

    public void show() {
        windowManager.addView(view, layoutParams);
    }

    /**
     * Takes the bar off; does nothing when it was never shown.
     */
    public void remove() {
        // The parent is set only while the view is attached, so this check also covers create()
        // never having run and a second remove().
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
        }
    }
}
