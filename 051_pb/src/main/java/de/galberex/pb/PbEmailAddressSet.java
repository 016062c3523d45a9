package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The {@link PbEmailAddressSet} represents an ordered set of {@link PbEmailAddress}.
 * This class always represents an immutable instance.
 */
public final class PbEmailAddressSet implements Iterable<PbEmailAddress>
{
	/**
	 * Shared empty instance returned by every factory for empty input.
	 */
	private static final PbEmailAddressSet EMPTY_INSTANCE = new PbEmailAddressSet(ImmutableSortedSet
			.<PbEmailAddress>of());

	private final ImmutableSortedSet<PbEmailAddress> names;

	/**
	 * The empty instance of {@link PbEmailAddressSet}.
	 * 
	 * @return the empty instance
	 */
	public static PbEmailAddressSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new instance for the email addresses specified in {@code names}.
	 * This methods copies the provided array and therefore does not use the array
	 * specified by {@code names}.
	 * 
	 * @param names the email addresses for the new instance
	 * 
	 * @return a new instance for requested email addresses or the empty instance
	 *         if no {@code names} have been specified
	 */
	public static PbEmailAddressSet newInstance(final PbEmailAddress... names)
	{
		PbArguments.checkNotNull(names, "names");

		if (names.length == 0)
		{
			return getEmptyInstance();
		}

		// Duplicates collapse and elements are sorted by the case-sensitive address order.
		return new PbEmailAddressSet(ImmutableSortedSet.copyOf(names));
	}

	/**
	 * Creates a new instance for the specified {@code names}.
	 * This methods copies the provided elements.
	 * 
	 * @param names the email addresses for the new instance
	 * 
	 * @return a new instance for requested email addresses or the empty instance
	 *         if no {@code names} have been specified
	 */
	public static PbEmailAddressSet copyOf(final Iterable<PbEmailAddress> names)
	{
		PbArguments.checkNotNull(names, "names");

		// The copy is built first because an Iterable has no size to check.
		final ImmutableSortedSet<PbEmailAddress> immutableSortedSet = ImmutableSortedSet.copyOf(names);
		if (immutableSortedSet.isEmpty())
		{
			return getEmptyInstance();
		}

		return new PbEmailAddressSet(immutableSortedSet);
	}

	/**
	 * Creates a new instance for the specified {@code names}.
	 * This methods copies the provided collection.
	 * 
	 * @param names the email addresses for the new instance
	 * 
	 * @return a new instance for requested email addresses or the empty instance
	 *         if no {@code names} have been specified
	 */
	public static PbEmailAddressSet copyOf(final Collection<PbEmailAddress> names)
	{
		PbArguments.checkNotNull(names, "names");

		if (names.isEmpty())
		{
			return getEmptyInstance();
		}

		return new PbEmailAddressSet(ImmutableSortedSet.copyOf(names));
	}

	/**
	 * Create a new instance by restoring an instance from the given {@code store}.
	 * <p>
	 * This is the reciprocal operation of {@link #store()}.
	 * 
	 * @param store the store holding the information to be restored
	 * 
	 * @return A new instance of {@link PbEmailAddressSet}
	 */
	public static PbEmailAddressSet restore(final PbStore store)
	{
		// Stored strings that fail the address check are dropped on restore.
		return Builder.restore(store).build();
	}

	/**
	 * Create a new instance of {@link PbEmailAddressSet} backed by the set
	 * specified by {@code names}.
	 * 
	 * @param names the set which defines which names are part of this {@link PbEmailAddressSet}
	 */
	private PbEmailAddressSet(final ImmutableSortedSet<PbEmailAddress> names)
	{
		PbArguments.checkNotNull(names, "names");
		this.names = names;
	}

	/**
	 * Tests if this set contains no elements.
	 * 
	 * @return {@code true} if this set contains no elements
	 */
	public boolean isEmpty()
	{
		return names.isEmpty();
	}

	/**
	 * Returns the number of elements in this set.
	 * 
	 * @return the number of elements in this set
	 */
	public int size()
	{
		return names.size();
	}

	/**
	 * Returns if {@code true} if this set contains the element specified
	 * by {@code name}.
	 *
	 * @param name the element to test
	 * @return {@code true} if this set contains the specified {@code name}
	 */
	public boolean contains(final PbEmailAddress name)
	{
		return names.contains(name);
	}

	/**
	 * Returns if {@code true} if this set contains the element specified
	 * by {@code name} without taking into account the upper or lower case.
	 *
	 * @param name the name to test
	 * @return {@code true} if this set contains the specified {@code name}
	 */
	public boolean containsIgnoreCase(final PbEmailAddress name)
	{
		// A linear scan is needed because the set is ordered case-sensitively, so a lookup cannot
		// ignore case; a null name fails on the first element.
		for (final PbEmailAddress element : names)
		{
			if (element.toString().equalsIgnoreCase(name.toString()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns if {@code true} if this set contains all the elements
	 * of the set specified by {@code set}.
	 * 
	 * @param set the set to test.
	 * @return {@code true} if this set contains all the {@code set}'s
	 *         elements.
	 */
	public boolean containsAll(final PbEmailAddressSet set)
	{
		PbArguments.checkNotNull(set, "set");
		return names.containsAll(set.names);
	}

	/**
	 * Returns true if this set contains all the elements
	 * of the set specified by {@code set} without taking into account the upper or lower case.
	 * 
	 * @param set the set to test.
	 * @return {@code true} if this set contains all the {@code set}'s
	 *         elements.
	 */
	public boolean containsAllIgnoreCase(final PbEmailAddressSet set)
	{
		PbArguments.checkNotNull(set, "set");

		// Every element of set must match some element here ignoring case; an empty set yields
		// true.
		for (final PbEmailAddress name : set)
		{
			if (!containsIgnoreCase(name))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the first element of this set.
	 * 
	 * @return the first element of this set
	 * 
	 * @throws NoSuchElementException if this set is empty
	 */
	public PbEmailAddress first()
	{
		return names.first();
	}

	/**
	 * Returns the last element of this set.
	 * 
	 * @return the last element of this set
	 * 
	 * @throws NoSuchElementException if this set is empty
	 */
	public PbEmailAddress last()
	{
		return names.last();
	}

	/**
	 * Returns an iterator over the elements of this set.
	 * 
	 * @return an iterator over the elements of this set
	 */
	@Override
	public Iterator<PbEmailAddress> iterator()
	{
		return names.iterator();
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
	public PbEmailAddressSet subSet(final PbEmailAddress fromElement, final PbEmailAddress toElement)
	{
		// The subset is copied into a standalone instance, and an empty range yields the shared
		// empty instance.
		return copyOf(names.subSet(fromElement, toElement));
	}

	/**
	 * Creates an array of this set elements.
	 * 
	 * @return an array containing all of the elements in this set
	 */
	public PbEmailAddress[] toArray()
	{
		return names.toArray(new PbEmailAddress[size()]);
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
		for (final PbEmailAddress name : names)
		{
			// Each address is stored under an address formed from its index and the set size;
			// restore reads these values back as strings.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);
		}

		return storeBuilder.build();
	}

	/**
	 * Create a new {@link Builder} for a mutable instance of this class.
	 * <p>
	 * The new {@link Builder} is initialized with a copy of the email
	 * addresses of this instance.
	 * 
	 * @return a new {@link Builder} for a mutable instance
	 */
	public Builder newBuilder()
	{
		return PbEmailAddressSet.Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		return names.hashCode();
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbEmailAddressSet))
		{
			return false;
		}

		final PbEmailAddressSet other = (PbEmailAddressSet) obj;
		if (!names.equals(other.names))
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
	 * This class is used to retrieve a new instance for {@link PbEmailAddressSet}.
	 * 
	 * <p>
	 * This instance allows to manipulate the provider instance (since it is mutable).
	 * After completed manipulation a builder calls {@link #build()} to return a new
	 * {@link PbEmailAddressSet} instance (which is immutable).
	 * 
	 * <p>
	 * Please note that this builder is not thread save.
	 */
	public static final class Builder
	{
		private final SortedSet<PbEmailAddress> names;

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
		 * names
		 * 
		 * @param names the names to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final Iterable<? extends PbEmailAddress> names)
		{
			return new Builder(names);
		}

		/**
		 * Create a new instance pre-initialized with the provided
		 * names
		 * 
		 * @param names the contained names to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final Collection<? extends PbEmailAddress> names)
		{
			return new Builder(names);
		}

		/**
		 * Create a new instance pre-initialized with a copy of the names
		 * contained in the corresponding immutable {@link PbEmailAddressSet} instance.
		 * 
		 * @param source the source instance with which to copy the names
		 *                     to initialize the builder with
		 * @return The new instance
		 */
		public static Builder copyOf(final PbEmailAddressSet source)
		{
			return new Builder(source);
		}

		/**
		 * Create a new instance by restoring an instance from the given {@code store}.
		 * Values which are not valid email addresses are skipped.
		 * 
		 * @param store the store holding the information to be restored
		 * 
		 * @return A new instance of {@link Builder}
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final Iterable<String> entries = store.values();
			for (final String entry : entries)
			{
				// fromString validates each stored value, so entries that are not valid addresses
				// are skipped, not thrown.
				final PbOptional<PbEmailAddress> userName = PbEmailAddress.fromString(entry);
				if (userName.isPresent())
				{
					builder.add(userName.get());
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
			names = new TreeSet<>();
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param names the names to add upon creation
		 */
		private Builder(final Iterable<? extends PbEmailAddress> names)
		{
			PbArguments.checkNotNull(names, "names");

			this.names = new TreeSet<>();

			int i = 0;
			for (final PbEmailAddress name : names)
			{
				// Null elements are rejected with their position in the message, e.g. "names[1]".
				PbArguments.checkNotNull(name, "names[" + i + "]");
				this.names.add(name);
				i++;
			}
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param names the names to add upon creation
		 */
		private Builder(final Collection<? extends PbEmailAddress> names)
		{
			PbArguments.checkNotNull(names, "names");

			// The TreeSet copy does not check elements one by one, so a null element fails here
			// without the indexed message.
			this.names = new TreeSet<>(names);
		}

		/**
		 * <b>This constructor is private because it
		 * should be used by using the {@link #copyOf} methods only</b>.
		 * 
		 * @param source the source instance from which to clone the names
		 *                     upon creation
		 */
		private Builder(final PbEmailAddressSet source)
		{
			PbArguments.checkNotNull(source, "source");

			this.names = new TreeSet<>(source.names);
		}

		/**
		 * Returns the size of the set (how many elements exist in the set).
		 * 
		 * @return the size of the set
		 */
		public int size()
		{
			return names.size();
		}

		/**
		 * Tests if this set contains no elements.
		 * 
		 * @return {@code true} if this set contains no elements
		 */
		public boolean isEmpty()
		{
			return names.isEmpty();
		}

		/**
		 * Checks whether the specified {@code name} is part of this set.
		 * 
		 * @param name the name to be tested
		 * @return {@code true} if the {@code name} is part of the set
		 */
		public boolean contains(final PbEmailAddress name)
		{
			PbArguments.checkNotNull(name, "name");
			return names.contains(name);
		}

		/**
		 * Returns if {@code true} if this set contains the element specified
		 * by {@code name} without taking into account the upper or lower case.
		 * 
		 * @param name the name to test
		 * @return {@code true} if this set contains the specified {@code name}
		 */
		public boolean containsIgnoreCase(final PbEmailAddress name)
		{
			// A linear scan, because the set is ordered case-sensitively and cannot be searched
			// ignoring case.
			for (final PbEmailAddress element : names)
			{
				if (element.toString().equalsIgnoreCase(name.toString()) == true)
				{
					return true;
				}
			}

			return false;
		}

		/**
		 * Checks whether all of the specified names from the specified
		 * {@code set} are part of the target set.
		 * <p>
		 * This is the same as the predicate AND for all elements
		 * of {@code set}.
		 * 
		 * @param set the set with names to be tested
		 * @return {@code true} if all the names from {@code set}
		 *         are part of this set
		 */
		public boolean containsAll(final PbEmailAddressSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return names.containsAll(set.names);
		}

		/**
		 * Checks whether all of the specified values from the specified
		 * {@code set} are part of the target set, ignoring upper or lower case.
		 * <p>
		 * This is the same as the predicate AND for all elements
		 * of {@code set}.
		 * 
		 * @param set the set with values to be tested
		 * @return {@code true} if all the values from {@code set} are part of this set
		 */
		public boolean containsAllIgnoreCase(final PbEmailAddressSet set)
		{
			PbArguments.checkNotNull(set, "set");

			for (final PbEmailAddress name : set)
			{
				if (!containsIgnoreCase(name))
				{
					return false;
				}
			}

			return true;
		}

		/**
		 * Addes the specified {@code name} to the set if it is not part
		 * of the set.
		 * 
		 * @param name the name to be added to the set
		 * 
		 * @return {@code true} if the name has not been part of the
		 *         set before
		 */
		public boolean add(final PbEmailAddress name)
		{
			PbArguments.checkNotNull(name, "name");
			return names.add(name);
		}

		/**
		 * Addes the specified names from {@code set} to the set
		 * which are not part of the set.
		 * 
		 * @param set the set with names that should be part of the
		 *                  set after this method
		 * 
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean addAll(final PbEmailAddressSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return names.addAll(set.names);
		}

		/**
		 * Removes the specified {@code name} from the set if it is part
		 * of the set.
		 * 
		 * @param name the name to be removed from the set
		 * 
		 * @return {@code true} if the name has been present
		 *         the set before
		 */
		public boolean remove(final PbEmailAddress name)
		{
			PbArguments.checkNotNull(name, "name");
			return names.remove(name);
		}

		/**
		 * Removes the specified names from {@code set} of the set
		 * which are part of the set.
		 * 
		 * @param set the set with names that should not be part
		 *                  of the set after this method
		 * 
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean removeAll(final PbEmailAddressSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return names.removeAll(set.names);
		}

		/**
		 * Retains only the specified names from {@code set} which are
		 * part of the set. All other names in the set are removed
		 * 
		 * @param set the set with names that should still be part
		 *                  of the set after this method
		 * 
		 * @return {@code true} if the set has changed due to
		 *         the operation
		 */
		public boolean retainAll(final PbEmailAddressSet set)
		{
			PbArguments.checkNotNull(set, "set");
			return names.retainAll(set.names);
		}

		/**
		 * Clears the set (removes all names which have been in the set).
		 */
		public void clear()
		{
			names.clear();
		}

		/**
		 * Retrieves the first name, sorted by the sort order.
		 * 
		 * @return the first name sorted
		 */
		public PbEmailAddress first()
		{
			return names.first();
		}

		/**
		 * Retrieves the last name, sorted by the sort order.
		 * 
		 * @return the last name sorted
		 */
		public PbEmailAddress last()
		{
			return names.last();
		}

		/**
		 * Returns an iterator over the names of this set.
		 * 
		 * @return an iterator over the elements of this set
		 */
		public Iterator<PbEmailAddress> iterator()
		{
			return names.iterator();
		}

		/**
		 * Creates an array of this set names.
		 * 
		 * @return an array containing all of the names in this set
		 */
		public PbEmailAddress[] toArray()
		{
			return names.toArray(new PbEmailAddress[size()]);
		}

		/**
		 * Creates an immutable representation of this mutable set.
		 * 
		 * @return the immutable representation of this mutable set.
		 */
		public PbEmailAddressSet build()
		{
			// Each build copies the builder's contents, so later changes to the builder do not
			// affect sets already built.
			return PbEmailAddressSet.copyOf(names);
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
