package com.welbera.backend;

/**
 * Courier: applications, express orders, grabbing.
 */
class CourierRoutes {

	static void register(final Backend b) {
	}
}
