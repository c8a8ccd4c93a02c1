/*
 * Holds one shared AdSharedHelper, created when this class is first used.
 */
package com.prisadex.advertising;

final class SharedHandlerHolder {
	static final AdSharedHelper shared = new AdSharedHelper();

	private SharedHandlerHolder() {
	}
}
