/*
 * Declares a public class with no fields, methods or behaviour.
 */
package com.evtenix.android.menu;

public class Home {
}
