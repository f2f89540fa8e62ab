/*
 * Declares no fields besides its fixed serialVersionUID, so an instance carries no data.
 */
package com.welbera.entry;

import java.io.Serializable;

/**
 * One item of a scanned pick-up reply (CaptureEntry); no screen reads its fields yet.
 */
public class CaptureDatasEntry implements Serializable {
	private static final long serialVersionUID = 1L;
}
