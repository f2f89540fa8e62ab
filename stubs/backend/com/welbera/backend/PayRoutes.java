package com.welbera.backend;

/**
 * Payment types, and the payment notices that the billing stand-ins send.
 */
class PayRoutes {

	static void register(final Backend b) {
	}
}
