/*
 * Empty class with no fields, methods or declared supertype.
 */
package com.evtenix.android.bean;

public class Entity {
}
