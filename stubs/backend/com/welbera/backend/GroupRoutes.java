package com.welbera.backend;

/**
 * Group buying: items, specs, group orders.
 */
class GroupRoutes {

	static void register(final Backend b) {
	}
}
