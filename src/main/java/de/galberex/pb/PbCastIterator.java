/*
 * Presents an iterator of E as an iterator of a subtype CASTED without copying, and passes hasNext
 * and remove to the delegate unchanged.
 */
package de.galberex.pb;

import java.util.Iterator;

public final class PbCastIterator<E, CASTED extends E> implements Iterator<CASTED> {
	public static <E, CASTED extends E> PbCastIterator<E, CASTED> newInstance(final Iterator<E> delegate) {
		PbArguments.checkNotNull(delegate, "delegate");

		return new PbCastIterator<E, CASTED>(delegate);
	}

	private final Iterator<E> delegate;

	private PbCastIterator(final Iterator<E> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@SuppressWarnings("unchecked")
	@Override
	public CASTED next() {
		// Erasure removes this cast at runtime, so a wrongly typed element fails later, where the
		// caller uses it.
		return (CASTED)delegate.next();
	}

	@Override
	public void remove() {
		delegate.remove();
	}
}
