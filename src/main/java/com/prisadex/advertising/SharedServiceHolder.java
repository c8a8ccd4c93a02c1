/*
 * Holds one shared FixedDpiDisplayInfo, created when this class is first used.
 */
package com.prisadex.advertising;

final class SharedServiceHolder {
	static final FixedDpiDisplayInfo shared = new FixedDpiDisplayInfo();

	private SharedServiceHolder() {
	}
}
