/*
 * Turns finger actions into MotionEvents sent straight to views, so tests need no layout or screen
 * coordinates. A hold is a down at time 0 and an up at the given time, and a digit tap is a 50 ms
 * hold on the keypad child whose text is that digit.
 */
package com.gallerel.fingerscan;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Touches as a finger makes them, for the tests. */
class Touches {

    /** A press on the view held for the given time, down then up. */
    static void hold(View view, long millis) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps each digit's key on the keypad under the given view. */
    static void tapDigits(View root, String digits) {
        ViewGroup pad = (ViewGroup) root.findViewById(R.id.pin_btn_container);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                // A digit with no matching key is skipped; every child must be a TextView for the
                // cast.
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(digit))) {
                    hold(pad.getChildAt(i), 50);
                }
            }
        }
    }
}
