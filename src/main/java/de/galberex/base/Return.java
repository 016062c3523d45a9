/*
 * Mutable single-value holder where null means empty: set accepts only non-null values, get throws
 * NoSuchElementException while empty, and unset empties it again.
 */
package de.galberex.base;

import java.util.NoSuchElementException;
import de.galberex.pb.PbArguments;

public final class Return<O> {

	public static <O> Return<O> newInstance() {
		return new Return<O>();
	}

	private O object;

	private Return() {
	}

	public boolean isSet() {
		return object != null;
	}

	public O get() {
		if (object != null) {
			return object;
		} else {
			throw new NoSuchElementException();
		}
	}

	public void set(final O object) {
		PbArguments.checkNotNull(object, "object");
		this.object = object;
	}

	public void unset() {
		object = null;
	}
}
