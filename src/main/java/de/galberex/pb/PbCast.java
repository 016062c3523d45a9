/*
 * Wraps Class.cast: null passes through, and a mismatched object throws ClassCastException.
 */
package de.galberex.pb;

public final class PbCast {
	public <T> T cast(final Class<T> clazz, final Object obj) {
		PbArguments.checkNotNull(clazz, "clazz");

		return clazz.cast(obj);
	}

	private PbCast() {
		// empty
	}
}
