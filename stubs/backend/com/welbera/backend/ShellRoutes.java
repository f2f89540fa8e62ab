package com.welbera.backend;

/**
 * Shell: home page, ads, update check, feedback.
 */
class ShellRoutes {

	static void register(final Backend b) {
	}
}
