package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>The {@link BuildSystemLibraryNameSet} is a mutable/immutable set class
 * for handling of a set of {@link BuildSystemLibraryName} elements where each
 * element is guaranteed to have a unique value within the set object.</p>
 *
 * @see BuildSystemLibraryNameSet.Builder
 * @see BuildSystemLibraryName
 */
public final
class BuildSystemLibraryNameSet
		extends
		PbBaseTreeSet<BuildSystemLibraryName,
				BuildSystemLibraryNameSet.Builder,
				BuildSystemLibraryNameSet>
{
	/*
	 * static public
	 */

	/**
	 * <p>Returns the predefined empty {@link BuildSystemLibraryNameSet}.</p>
	 *
	 * @return predefined empty {@link BuildSystemLibraryNameSet}
	 */
	public static
	BuildSystemLibraryNameSet getEmptyInstance()
	{
		// Every empty result from copyOf shares this one instance.
		return EMPTY_INSTANCE;
	}

	/**
	 * <p>Creates an immutable copy of the specified collection.</p>
	 *
	 * @param collection source {@link BuildSystemLibraryName} {@link Collection}
	 * @return new {@link BuildSystemLibraryNameSet} instance
	 */
	public static
	BuildSystemLibraryNameSet copyOf(Collection<BuildSystemLibraryName> collection)
	{
		// An empty input yields the shared empty instance, so no new object is allocated for it.
		PbArguments.checkNotNull(collection, "collection");

		// return the predefined empty instance as new copied instance
		if (collection.isEmpty())
			return getEmptyInstance();

		// create a new immutable copied instance
		return new BuildSystemLibraryNameSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * <p>Creates an immutable copy of the specified sorted set.</p>
	 *
	 * @param collection source {@link BuildSystemLibraryName} {@link SortedSet}
	 * @return new {@link BuildSystemLibraryNameSet} instance
	 */
	public static
	BuildSystemLibraryNameSet copyOf(SortedSet<BuildSystemLibraryName> collection)
	{
		// The sorted overload uses copyOfSorted, which keeps the ordering of the source set.
		PbArguments.checkNotNull(collection, "collection");

		// return the predefined empty instance as new copied instance
		if (collection.isEmpty())
			return getEmptyInstance();

		// create a new immutable copied instance
		return new BuildSystemLibraryNameSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	/**
	 * <p>Restores a set from the specified store data.</p>
	 *
	 * @param store object's {@link PbStore} data
	 * @return new {@link BuildSystemLibraryNameSet} instance restored from the {@link PbStore} data
	 */
	public static
	BuildSystemLibraryNameSet restore(PbStore store)
	{
		// Restoration goes through the builder, so invalid stored names are dropped, not reported.
		return BuildSystemLibraryNameSet.Builder.restore(store).build();
	}

	/*
	 * static inner classes
	 */

	/**
	 * <p>Mutable builder of {@link BuildSystemLibraryNameSet} instances.</p>
	 */
	public final static
	class Builder
			extends
			PbBaseTreeSet.Builder<BuildSystemLibraryName,
					BuildSystemLibraryNameSet,
					BuildSystemLibraryNameSet.Builder>
	{
		/*
		 * static public
		 */

		/**
		 * <p>Creates a new empty builder.</p>
		 *
		 * @return new empty {@link Builder} instance
		 */
		public static
		Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * <p>Creates a new builder containing the elements of the collection.</p>
		 *
		 * @param collection source {@link BuildSystemLibraryName} {@link Collection}
		 * @return new {@link Builder} instance with copied collection
		 */
		public static
		Builder copyOf(Collection<BuildSystemLibraryName> collection)
		{
			return new Builder(collection);
		}

		/**
		 * <p>Creates a new builder containing the elements of the source set.</p>
		 *
		 * @param source source {@link BuildSystemLibraryNameSet} instance
		 * @return new {@link Builder} instance with copied &amp; unshared data
		 */
		public static
		Builder copyOf(BuildSystemLibraryNameSet source)
		{
			return new Builder(source);
		}

		/**
		 * <p>Restores a builder from the specified store data; invalid
		 * values are skipped.</p>
		 *
		 * @param store object's {@link PbStore} data
		 * @return new {@link Builder} instance restored from the {@link PbStore} data
		 */
		public static
		Builder restore(PbStore store)
		{
			// Each stored string is parsed with the non-throwing conversion, so one invalid name
			// skips only itself and the rest are still restored.
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (String systemLibraryName : store.valueStrings()) {
				final PbOptional<BuildSystemLibraryName> restored = BuildSystemLibraryName.fromString(systemLibraryName);
				// Duplicate stored names collapse here because the builder holds a set.
				if (restored.isPresent())
					builder.add(restored.get());
			}

			return builder;
		}

		/*
		 * private
		 */

		/**
		 * <p>Creates a new empty builder.</p>
		 */
		private
		Builder()
		{
		}

		/**
		 * <p>Creates a new builder containing the elements of the collection.</p>
		 *
		 * @param collection source {@link BuildSystemLibraryName} {@link Collection}
		 */
		private
		Builder(Collection<BuildSystemLibraryName> collection)
		{
			super(collection);
		}

		/**
		 * <p>Creates a new builder containing the elements of the sorted set.</p>
		 *
		 * @param set source {@link SortedSet}
		 */
		private
		Builder(SortedSet<BuildSystemLibraryName> set)
		{
			super(set);
		}

		/**
		 * <p>Creates a new {@link Builder} instance with {@code unshared} data from
		 * the source {@link BuildSystemLibraryNameSet} instance.</p>
		 *
		 * @param source source {@link BuildSystemLibraryNameSet} instance
		 */
		private
		Builder(BuildSystemLibraryNameSet source)
		{
			super(source);
		}

		/*
		 * public
		 */

		/**
		 * <p>Builds the final {@link PbStore} object data instance from the internal data representation.</p>
		 *
		 * @return {@link PbStore} object data instance
		 */
		public
		PbStore store()
		{
			// build & create the system library name set as store
			return build().store();
		}

		/**
		 * <p>Returns a sorted array of {@link BuildSystemLibraryName} instances.</p>
		 *
		 * @return sorted {@link BuildSystemLibraryName} array
		 */
		@Override
		public
		BuildSystemLibraryName[] toArray()
		{
			// The array is sized to the set, so toArray fills it in sorted order with no trailing
			// nulls.
			return set.toArray(new BuildSystemLibraryName[size()]);
		}

		/*
		 * protected
		 */

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected
		BuildSystemLibraryNameSet copyOfImpl(TreeSet<BuildSystemLibraryName> set)
		{
			// create a new immutable copied instance
			return BuildSystemLibraryNameSet.copyOf(set);
		}
	}

	/*
	 * private
	 */

	/**
	 * <p>The immutable empty instance of the {@link BuildSystemLibraryNameSet} class.</p>
	 *
	 * @see #getEmptyInstance()
	 */
	private final static BuildSystemLibraryNameSet EMPTY_INSTANCE = new BuildSystemLibraryNameSet(ImmutableSortedSet.of());

	/**
	 * <p>Creates a set backed by the specified immutable sorted set.</p>
	 *
	 * @param set a {@link BuildSystemLibraryName} {@link ImmutableSortedSet} containing the {@link BuildSystemLibraryNameSet} data
	 */
	private
	BuildSystemLibraryNameSet(ImmutableSortedSet<BuildSystemLibraryName> set)
	{
		// The backing set is an ImmutableSortedSet, which the casts in store and toArray depend
		// on.
		super(set);
	}

	/*
	 * public
	 */

	/**
	 * <p>Builds the final {@link PbStore} object data instance from the internal data representation.</p>
	 *
	 * @return {@link PbStore} object data instance
	 */
	public
	PbStore store()
	{
		// Names are written in sorted order as plain strings, the same form restore reads back
		// with fromString.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (BuildSystemLibraryName systemLibraryName : ((ImmutableSortedSet<? extends BuildSystemLibraryName>) set))
			storeBuilder.appendValue(systemLibraryName.toString());

		return storeBuilder.build();
	}

	/**
	 * <p>Returns a sorted array of {@link BuildSystemLibraryName} instances.</p>
	 *
	 * @return sorted {@link BuildSystemLibraryName} array
	 */
	@Override
	public
	BuildSystemLibraryName[] toArray()
	{
		return ((ImmutableSortedSet<? extends BuildSystemLibraryName>) set).toArray(new BuildSystemLibraryName[size()]);
	}

	/**
	 * <p>Returns the string form of the stored data.</p>
	 *
	 * @return string form of {@link #store()}
	 */
	@Override
	public
	String toString()
	{
		// The string form follows the stored form, so two equal sets print identically.
		return store().toString();
	}

	/*
	 * protected
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected
	BuildSystemLibraryNameSet copyOfImpl(ImmutableSortedSet<BuildSystemLibraryName> set)
	{
		// The given set is used directly, without copying, since it is already immutable.
		return new BuildSystemLibraryNameSet(set);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected
	BuildSystemLibraryNameSet.Builder copyToBuilderImpl(ImmutableSortedSet<BuildSystemLibraryName> set)
	{
		return new BuildSystemLibraryNameSet.Builder(set);
	}
}
