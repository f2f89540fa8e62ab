package com.welbera.backend;

/**
 * Community and shops: communities, shops, products, carts, reviews, favourites, coupons.
 */
class ShopRoutes {

	static void register(final Backend b) {
	}
}
