/*
 * Declares an empty public class with no fields or methods.
 */
package com.welbera.data;

public class XiaoQuHttpData {
}
