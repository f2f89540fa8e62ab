package com.welbera.backend;

/**
 * Orders: submit from the cart, follow, cancel, refund, confirm, review.
 */
class OrderRoutes {

	static void register(final Backend b) {
	}
}
