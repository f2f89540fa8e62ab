package com.welbera.backend;

/**
 * Property services: repairs, help requests, announcements, phone numbers, delivery addresses.
 */
class PropertyRoutes {

	static void register(final Backend b) {
	}
}
