package de.galberex.base;

import java.util.Iterator;
import de.galberex.pb.PbArguments;

/**
 * An {@link Iterator} that does not support the {@link #remove()} method.
 *
 * @param <O>
 *            The element class.
 */
public final class ImmutableIterator<O> implements Iterator<O> {

	/**
	 * The delegate must not be null. It is shared, not copied, so it advances along with this
	 * iterator.
	 */
	public static <O> ImmutableIterator<O> newInstance(Iterator<O> delegate) {
		return new ImmutableIterator<>(delegate);
	}

	private final Iterator<O> delegate;

	private ImmutableIterator(Iterator<O> delegate) {
		PbArguments.checkNotNull(delegate, "delegate");
		this.delegate = delegate;
	}

	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public O next() {
		return delegate.next();
	}

	/**
	 * Throws an UnsupportedOperationException.
	 */
	@Override
	public void remove() {
		// Always refused, whatever the delegate supports, so the wrapped collection can be changed
		// only through its own API.
		throw new UnsupportedOperationException();
	}
}
