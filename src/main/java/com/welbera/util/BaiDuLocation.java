/*
 * Declares a class with no fields or methods of its own.
 */
package com.welbera.util;

public class BaiDuLocation {

}
