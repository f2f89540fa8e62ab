/*
 * Decides emptiness for null, text, text fields, maps and collections; every other value counts as
 * non-empty.
 */
package com.welbera.util;

import android.widget.TextView;

import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

	/** True for null, "", a TextView (EditText) with no text, an empty Map or an empty Collection. */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		// The current text is checked as is, so a field holding only spaces is not empty.
		if (obj instanceof TextView) {
			return ((TextView) obj).getText().length() == 0;
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		// Any other type, including arrays and numbers such as 0, counts as non-empty.
		return false;
	}
}
