/*
 * Wraps a caller-supplied Set and forwards each call to it, while keeping nulls out. add and
 * addAll reject null elements, and contains, remove, containsAll, retainAll and removeAll reject a
 * null argument. Each rejection is an IllegalArgumentException thrown before the delegate is
 * touched. Elements already in the delegate are not checked when the wrapper is built.
 */
package de.galberex.pb.deprecated;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * Wraps a set and makes sure that no <code>null</code> values are stored in it.<br>
 *
 * @param <E> The type of elements in the set
 */
public class PbDeprecatedNoNullSet<E> implements Set<E>
{
	/**
	 * Held by reference, not copied, so code that still has the original set can add null directly
	 * and bypass these checks.
	 */
	private Set<E> delegate;


	/**
	 * @param delegate (not null)
	 */
	public PbDeprecatedNoNullSet(final Set<E> delegate)
	{
		super();

		// Failing here means no forwarding method can later hit a null delegate.
		if (delegate == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("delegate"));

		this.delegate = delegate;
	}


	@SuppressWarnings("javadoc")
	@Override
	public int size()
	{
		return delegate.size();
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean isEmpty()
	{
		return delegate.isEmpty();
	}

	/**
	 * @param object (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean contains(final Object object)
	{
		if (object == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("object"));

		return delegate.contains(object);
	}

	@SuppressWarnings("javadoc")
	@Override
	public Iterator<E> iterator()
	{
		// The delegate's own iterator is returned, so its remove() changes the wrapped set.
		// Iterators cannot add elements, so the no-null rule still holds.
		return delegate.iterator();
	}

	@SuppressWarnings("javadoc")
	@Override
	public Object[] toArray()
	{
		return delegate.toArray();
	}

	@SuppressWarnings("javadoc")
	@Override
	public <T> T[] toArray(final T[] array)
	{
		return delegate.toArray(array);
	}

	/**
	 * @param element (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean add(final E element)
	{
		if (element == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("element"));

		return delegate.add(element);
	}

	/**
	 * @param object (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean remove(final Object object)
	{
		if (object == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("object"));

		return delegate.remove(object);
	}

	/**
	 * @param collection (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean containsAll(final Collection<?> collection)
	{
		if (collection == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("collection"));

		return delegate.containsAll(collection);
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean addAll(final Collection<? extends E> collection)
	{
		if (collection == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("collection"));

		// The whole collection is scanned before anything is added. For [a, null, b] the exception
		// is thrown and the set stays unchanged, rather than gaining a.
		for (final E element : collection)
		{
			if (element == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.collectionContainsNull("collection"));
		}

		return delegate.addAll(collection);
	}

	/**
	 * @param collection (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean retainAll(final Collection<?> collection)
	{
		if (collection == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("collection"));

		// retainAll and removeAll only take elements away, so nulls inside the argument collection
		// are passed on unchecked.
		return delegate.retainAll(collection);
	}

	/**
	 * @param collection (not null)
	 */
	@SuppressWarnings("javadoc")
	@Override
	public boolean removeAll(final Collection<?> collection)
	{
		if (collection == null) throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("collection"));

		return delegate.removeAll(collection);
	}

	@SuppressWarnings("javadoc")
	@Override
	public void clear()
	{
		delegate.clear();
	}

	@SuppressWarnings("javadoc")
	@Override
	public boolean equals(final Object object)
	{
		// Equality and hash come from the delegate, so a wrapper equals any set the delegate
		// equals, including the delegate itself.
		return delegate.equals(object);
	}

	@SuppressWarnings("javadoc")
	@Override
	public int hashCode()
	{
		return delegate.hashCode();
	}
}
