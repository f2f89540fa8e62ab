package com.welbera.backend;

/**
 * Merchant console: merchant login, the shop's orders, sending.
 */
class MerchantRoutes {

	static void register(final Backend b) {
	}
}
