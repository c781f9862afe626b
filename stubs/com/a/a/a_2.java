package com.a.a;

/**
 * Stand-in for the crash-report SDK's kit, under the name the app creates it by. It holds nothing.
 */
public class a_2 {
}
