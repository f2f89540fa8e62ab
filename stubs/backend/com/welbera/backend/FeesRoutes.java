package com.welbera.backend;

/**
 * Fees and meter reading: utility bills, property fees, their addresses, meter readings.
 */
class FeesRoutes {

	static void register(final Backend b) {
	}
}
