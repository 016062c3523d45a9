/*
 * Holds an immutable list of IANA timezone values and converts it to and from a PbStore, with a
 * nested builder for incremental construction. store() writes each element under an address built
 * from its position and the list size, while Builder.restore reads the store's values back,
 * parsing each string. Empty input from copyOf or from a builder yields the shared empty instance.
 * The base class calls copyOfImpl and copyToBuilderImpl when it needs a new list or builder, so
 * inherited operations return this concrete type.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of timezones.
 *
 * See https://en.wikipedia.org/wiki/Tz_database.
 */
public final class PbTimezoneIanaList extends PbBaseArrayList<PbTimezone.Iana, PbTimezoneIanaList.Builder, PbTimezoneIanaList>
{

	/**
	 * Shared empty list, returned by copyOf and restore paths for empty input so no new object is
	 * made for them.
	 */
	private static final PbTimezoneIanaList EMPTY_INSTANCE = new PbTimezoneIanaList(ImmutableList.of());

	public static PbTimezoneIanaList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static PbTimezoneIanaList copyOf(Collection<PbTimezone.Iana> collection)
	{
		checkNotNull(collection, "collection");

		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		// Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a list
		// never holds null timezones.
		return new PbTimezoneIanaList(ImmutableList.copyOf(collection));
	}

	public static PbTimezoneIanaList restore(PbStore store)
	{
		// Restoring through the builder keeps parsing and skipping of bad entries in one place.
		return Builder.restore(store).build();
	}

	private PbTimezoneIanaList(ImmutableList<PbTimezone.Iana> list)
	{
		super(list);
	}

	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The address combines the running index with size(), e.g. the third of five timezones
		// goes under fromIndex(2, 5).
		int index = 0;
		for (PbTimezone.Iana timezone : list)
		{
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), timezone);
		}

		return storeBuilder.build();
	}

	@Override
	public PbTimezone.Iana[] toArray()
	{
		// An array already sized to size() is filled in place by List.toArray instead of a new one
		// being allocated.
		return list.toArray(new PbTimezone.Iana[size()]);
	}

	@Override
	public String toString()
	{
		// Rendering through store() makes the text match the stored form.
		return store().toString();
	}

	// InheritDoc
	@Override
	protected PbTimezoneIanaList copyOfImpl(List<PbTimezone.Iana> list)
	{
		return new PbTimezoneIanaList(ImmutableList.copyOf(list));
	}

	// Inheritdoc
	@Override
	protected Builder copyToBuilderImpl(ImmutableList<PbTimezone.Iana> list)
	{
		return new Builder(list);
	}

	public static final class Builder extends PbBaseArrayList.Builder<PbTimezone.Iana, PbTimezoneIanaList, PbTimezoneIanaList.Builder>
	{

		public static PbTimezoneIanaList.Builder newInstance()
		{
			return new PbTimezoneIanaList.Builder();
		}

		public static PbTimezoneIanaList.Builder newInstance(int initialCapacity)
		{
			return new PbTimezoneIanaList.Builder(initialCapacity);
		}

		public static PbTimezoneIanaList.Builder copyOf(Collection<PbTimezone.Iana> collection)
		{
			return new PbTimezoneIanaList.Builder(collection);
		}

		public static PbTimezoneIanaList.Builder copyOf(PbTimezoneIanaList source)
		{
			return new PbTimezoneIanaList.Builder(source);
		}

		public static PbTimezoneIanaList.Builder restore(PbStore store)
		{
			checkNotNull(store, "store");

			Builder builder = newInstance(store.stores().size());

			for (String timezoneString : store.values())
			{
				// Strings that fromString cannot parse are dropped without error, so the restored
				// list can be shorter than the stored one; the rest keep the order in which
				// values() yields them.
				PbOptional<PbTimezone.Iana> timezone = PbTimezone.Iana.fromString(timezoneString);
				if (!timezone.isPresent())
				{
					continue;
				}

				builder.add(timezone.get());
			}

			return builder;
		}

		/*
		 * Create and use PbTimezoneIanaList.Builder instances only by using the newInstance or copyOf static factory methods.
		 */

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder()
		{
			super();
		}

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder(int initialCapacity)
		{
			super(initialCapacity);
		}

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder(Collection<PbTimezone.Iana> collection)
		{
			super(collection);
		}

		// Hide this builder's public, invariant-breaking constructor
		// from users of public API.
		private Builder(PbTimezoneIanaList source)
		{
			super(source);
		}

		@Override
		public PbTimezone.Iana[] toArray()
		{
			return list.toArray(new PbTimezone.Iana[size()]);
		}

		public PbStore store()
		{
			// Builds a list first so the builder's stored form is the same as the list's.
			return build().store();
		}

		// Inheritdoc
		@Override
		protected Builder copyOfImpl(List<PbTimezone.Iana> list)
		{
			// Resolves to Builder.copyOf(Collection), giving a new builder over the same elements.
			return copyOf(list);
		}

		// Inheritdoc
		@Override
		protected PbTimezoneIanaList copyToListImpl(ArrayList<PbTimezone.Iana> list)
		{
			// Going through the list's copyOf means an empty builder builds the shared empty
			// instance.
			return PbTimezoneIanaList.copyOf(list);
		}

	}

}
