package com.welbera.backend;

/**
 * Parking: cards by plate, parking orders, payment history.
 */
class ParkingRoutes {

	static void register(final Backend b) {
	}
}
