package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The {@link PbDurationSet} represents an ordered set of {@link PbDuration}
 * objects. This class always represents an immutable instance.
 */
public final class PbDurationSet implements Iterable<PbDuration>
{
	/**
	 * Shared empty instance returned by every factory for empty input, so empty sets are not
	 * allocated repeatedly.
	 */
	private static final PbDurationSet EMPTY_INSTANCE = new PbDurationSet(ImmutableSortedSet.<PbDuration> of());

	private final ImmutableSortedSet<PbDuration> durations;

	/**
	 * The empty instance of {@link PbDurationSet}.
	 * 
	 * @return the empty instance
	 */
	public static PbDurationSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new instance for the specified {@code durations}.
	 * 
	 * @param durations the durations for the new instance
	 * @return a new instance for requested {@code durations} or the empty instance
	 *         if no {@code durations} have been specified
	 */
	public static PbDurationSet copyOf(final PbDuration... durations)
	{
		PbArguments.checkNotNull(durations, "durations");

		if (durations.length == 0)
		{
			return getEmptyInstance();
		}

		// Duplicates collapse and elements are sorted by their natural order; a null element makes
		// the copy fail.
		return new PbDurationSet(ImmutableSortedSet.copyOf(durations));
	}

	/**
	 * Creates a new instance for the specified {@code durations}.
	 * 
	 * @param durations the durations for the new instance
	 * @return a new instance for requested {@code durations} or the empty instance
	 *         if no {@code durations} have been specified
	 */
	public static PbDurationSet copyOf(final Iterable<PbDuration> durations)
	{
		PbArguments.checkNotNull(durations, "durations");

		// The copy is built before the emptiness test because an Iterable has no size to check up
		// front.
		final ImmutableSortedSet<PbDuration> immutableSortedSet = ImmutableSortedSet.copyOf(durations);
		if (immutableSortedSet.isEmpty())
		{
			return getEmptyInstance();
		}

		return new PbDurationSet(immutableSortedSet);
	}

	/**
	 * Creates a new instance for the specified {@code durations}.
	 * 
	 * @param durations the durations for the new instance
	 * @return a new instance for requested {@code durations} or the empty instance
	 *         if no {@code durations} have been specified
	 */
	public static PbDurationSet copyOf(final Collection<PbDuration> durations)
	{
		PbArguments.checkNotNull(durations, "durations");
		// Checking the collection first avoids building a copy for empty input.
		if (durations.isEmpty())
		{
			return getEmptyInstance();
		}

		return new PbDurationSet(ImmutableSortedSet.copyOf(durations));
	}

	/**
	 * Create a new instance by restoring an instance from the given {@code store}.
	 * <p>
	 * This is the reciprocal operation of {@link #store()}.
	 * 
	 * @param store the store holding the information to be restored
	 * 
	 * @return A new instance of {@link PbDurationSet}
	 */
	public static PbDurationSet restore(final PbStore store)
	{
		// Entries that do not map to a valid duration are dropped, so the restored set may be
		// smaller than the store.
		return Builder.restore(store).build();
	}

	/**
	 * Create a new instance of {@link PbDurationSet} backed by the set
	 * specified by {@code durations}.
	 * 
	 * @param durations the set which defines which durations are part of this {@link PbDurationSet}
	 */
	private PbDurationSet(final ImmutableSortedSet<PbDuration> durations)
	{
		PbArguments.checkNotNull(durations, "durations");
		this.durations = durations;
	}

	/**
	 * Tests if this set contains no elements.
	 * 
	 * @return {@code true} if this set contains no elements
	 */
	public boolean isEmpty()
	{
		return durations.isEmpty();
	}

	/**
	 * Returns the number of elements in this set.
	 * 
	 * @return the number of elements in this set
	 */
	public int size()
	{
		return durations.size();
	}

	/**
	 * Returns if {@code true} if this set contains the element specified
	 * by {@code element}.
	 * 
	 * @param element the element to test
	 * @return {@code true} if this set contains the specified {@code element}
	 */
	public boolean contains(final PbDuration element)
	{
		return durations.contains(element);
	}

	/**
	 * Returns if {@code true} if this set contains all the elements
	 * of the set specified by {@code set}.
	 * 
	 * @param set the set to test.
	 * @return {@code true} if this set contains all the {@code set}'s
	 *         elements.
	 */
	public boolean containsAll(final PbDurationSet set)
	{
		PbArguments.checkNotNull(set, "set");
		return durations.containsAll(set.durations);
	}

	/**
	 * Returns the first element of this set.
	 * 
	 * @return the first element of this set
	 * 
	 * @throws NoSuchElementException if this set is empty
	 */
	public PbDuration first()
	{
		return durations.first();
	}

	/**
	 * Returns the last element of this set.
	 * 
	 * @return the last element of this set
	 * 
	 * @throws NoSuchElementException if this set is empty
	 */
	public PbDuration last()
	{
		return durations.last();
	}

	/**
	 * Returns an iterator over the elements of this set.
	 * 
	 * @return an iterator over the elements of this set
	 */
	@Override
	public Iterator<PbDuration> iterator()
	{
		return durations.iterator();
	}

	/**
	 * Returns a copy of the portion of this set of which elements range
	 * from fromElement, inclusive, to toElement, exclusive.
	 * 
	 * @param fromElement lower endpoint (inclusive) of the subSet.
	 * @param toElement upper endpoint (exclusive) of the subSet.
	 * @return the subSet of this set between {@code fromElement} (inclusive)
	 *         and {@code toElement} (exclusive)
	 */
	public PbDurationSet subSet(final PbDuration fromElement, final PbDuration toElement)
	{
		// The subset is copied into a standalone instance, and an empty range yields the shared
		// empty instance.
		return copyOf(durations.subSet(fromElement, toElement));
	}

	/**
	 * Creates an array of this set elements.
	 * 
	 * @return an array containing all of the elements in this set
	 */
	public PbDuration[] toArray()
	{
		return durations.toArray(new PbDuration[size()]);
	}

	/**
	 * Returns the elements of this set in a key/value store.
	 * 
	 * @return the store of this set.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (final PbDuration duration : durations)
		{
			// Index and set size are passed together to form each entry's store address; the
			// stored value is the duration's int value, which restore reads back.
			storeBuilder.setValueInt(PbStoreAddress.fromIndex(index++, size()), duration.intValue());
		}

		return storeBuilder.build();
	}

	/**
	 * Create a new {@link Builder} for a mutable instance of this class.
	 * <p>
	 * The new {@link Builder} is initialized with a copy of the durations
	 * of this instance.
	 * 
	 * @return a new {@link Builder} for a mutable instance
	 */
	public Builder newBuilder()
	{
		return PbDurationSet.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		return durations.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbDurationSet))
		{
			return false;
		}

		final PbDurationSet other = (PbDurationSet) obj;
		if (!durations.equals(other.durations))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	/**
	 * This class is used to retrieve a new instance for {@link PbDurationSet}.
	 * 
	 * <p>
	 * This instance allows to manipulate the provider instance (since it is mutable).
	 * After completed manipulation a builder calls {@link #build()} to return a new
	 * {@link PbDurationSet} instance (which is immutable).
	 * 
	 * <p>
	 * Please note that this builder is not thread save.
	 */
	public static final class Builder
	{
		private final SortedSet<PbDuration> durations;

		/**
		 * Create a new instance of the builder.
		 * 
		 * @return the new instance
		 */
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Create a new instance pre-initialized with the provided
		 * durations.
		 * 
		 * @param durations the durations to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final Iterable<? extends PbDuration> durations)
		{
			return new Builder(durations);
		}

		/**
		 * Create a new instance pre-initialized with the provided
		 * durations.
		 * 
		 * @param durations the durations to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final Collection<? extends PbDuration> durations)
		{
			return new Builder(durations);
		}

		/**
		 * Create a new instance pre-initialized with a copy of the durations
		 * contained in the corresponding immutable {@link PbDurationSet} instance.
		 * 
		 * @param source the source instance with which to copy the durations
		 *                     to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final PbDurationSet source)
		{
			return new Builder(source);
		}

		/**
		 * Create a new instance by restoring an instance from the given {@code store}.
		 * Entries which do not denote a valid duration are skipped.
		 * 
		 * @param store the store holding the information to be restored
		 * 
		 * @return A new instance of {@link Builder}
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Iterable<PbStore.Entry> entries = store.entries();
			for (final PbStore.Entry entry : entries)
			{
				// Invalid int values are skipped silently rather than failing the whole restore.
				final PbOptional<PbDuration> duration = PbDuration.fromInt(entry.getValueAsInt());
				if (duration.isPresent())
				{
					builder.add(duration.get());
				}
			}

			return builder;
		}

		/**
		 * Private constructor for the builder.
		 * <p>
		 * This constructor is private to force the user of this
		 * builder to always create instances of the builder through
		 * one of the newInstance methods.
		 */
		private Builder()
		{
			durations = new TreeSet<>();
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param durations the durations to add upon creation
		 */
		private Builder(final Iterable<? extends PbDuration> durations)
		{
			PbArguments.checkNotNull(durations, "durations");

			this.durations = new TreeSet<>();

			int i = 0;
			for (final PbDuration duration : durations)
			{
				// Null elements are rejected with their position in the message, e.g.
				// "durations[2]".
				PbArguments.checkNotNull(duration, "durations[" + i + "]");
				this.durations.add(duration);
				i++;
			}
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param durations the durations to add upon creation
		 */
		private Builder(final Collection<? extends PbDuration> durations)
		{
			PbArguments.checkNotNull(durations, "durations");

			// The TreeSet copy does not check elements one by one, so a null element fails here
			// without the indexed message.
			this.durations = new TreeSet<>(durations);
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param source the source instance from which to clone the durations
		 *                     upon creation
		 */
		private Builder(final PbDurationSet source)
		{
			PbArguments.checkNotNull(source, "source");

			this.durations = new TreeSet<>(source.durations);
		}

		/**
		 * Returns the size of the set (how many durations exist in the set).
		 * 
		 * @return the size of the set
		 */
		public int size()
		{
			return durations.size();
		}

		/**
		 * Tests if this set contains no elements.
		 * 
		 * @return {@code true} if this set contains no elements
		 */
		public boolean isEmpty()
		{
			return durations.isEmpty();
		}

		/**
		 * Checks whether the specified {@code duration} is part of this set.
		 * 
		 * @param duration the duration to be tested
		 * @return {@code true} if the {@code duration} is part of the set
		 */
		public boolean contains(final PbDuration duration)
		{
			PbArguments.checkNotNull(duration, "duration");
			return durations.contains(duration);
		}

		/**
		 * Checks whether all of the specified durations from the specified
		 * {@code set} are part of the target set.
		 * <p>
		 * This is the same as the predicate AND for all elements
		 * of {@code set}.
		 * 
		 * @param set the set with durations to be tested
		 * @return {@code true} if all the durations from {@code set}
		 *         are part of this set
		 */
		public boolean containsAll(final PbDurationSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return durations.containsAll(set.durations);
		}

		/**
		 * Addes the specified {@code duration} to the set if it is not part
		 * of the set.
		 * 
		 * @param duration the duration to be added to the set
		 * 
		 * @return {@code true} if the duration has not been part of the
		 *         set before
		 */
		public boolean add(final PbDuration duration)
		{
			PbArguments.checkNotNull(duration, "duration");
			return durations.add(duration);
		}

		/**
		 * Addes the specified durations from {@code set} to the set
		 * which are not part of the set.
		 * 
		 * @param set the set with durations that should be part of the
		 *                  set after this method
		 * 
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean addAll(final PbDurationSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return durations.addAll(set.durations);
		}

		/**
		 * Removes the specified {@code duration} from the set if it is part
		 * of the set.
		 * 
		 * @param duration the duration to be removed from the set
		 * 
		 * @return {@code true} if the duration has been present
		 *         the set before
		 */
		public boolean remove(final PbDuration duration)
		{
			PbArguments.checkNotNull(duration, "duration");
			return durations.remove(duration);
		}

		/**
		 * Removes the specified durations from {@code set} of the set
		 * which are part of the set.
		 * 
		 * @param set the set with durations that should not be part
		 *                  of the set after this method
		 * 
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean removeAll(final PbDurationSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return durations.removeAll(set.durations);
		}

		/**
		 * Retains only the specified durations from {@code set} which are
		 * part of the set. All other durations in the set are removed
		 * 
		 * @param set the set with durations that should still be part
		 *                  of the set after this method
		 *                  
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean retainAll(final PbDurationSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return durations.retainAll(set.durations);
		}

		/**
		 * Clears the set (removes all durations which have been in the set).
		 */
		public void clear()
		{
			durations.clear();
		}

		/**
		 * Retrieves the first durations, sorted by the sort order.
		 * 
		 * @return the first duration sorted
		 */
		public PbDuration first()
		{
			return durations.first();
		}

		/**
		 * Retrieves the last durations, sorted by the sort order.
		 * 
		 * @return the last duration sorted
		 */
		public PbDuration last()
		{
			return durations.last();
		}

		/**
		 * Returns an iterator over the durations of this set.
		 * 
		 * @return an iterator over the elements of this set
		 */
		public Iterator<PbDuration> iterator()
		{
			return durations.iterator();
		}

		/**
		 * Creates an array of this set durations.
		 * 
		 * @return an array containing all of the durations in this set
		 */
		public PbDuration[] toArray()
		{
			return durations.toArray(new PbDuration[size()]);
		}

		/**
		 * Creates an immutable representation of this mutable set.
		 * 
		 * @return the immutable representation of this mutable set.
		 */
		public PbDurationSet build()
		{
			// Each build copies the builder's contents, so later changes to the builder do not
			// affect sets already built.
			return PbDurationSet.copyOf(durations);
		}

		@Override
		public String toString()
		{
			// Builds a full immutable copy just to render the contents.
			return build().toString();
		}
	}
}
