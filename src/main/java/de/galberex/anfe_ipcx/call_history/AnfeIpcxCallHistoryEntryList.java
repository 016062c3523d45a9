/*
 * Holds an immutable, ordered list of call history entries and its mutable Builder, and converts
 * between that list and two other forms. A list is made from an array or collection, converted
 * entry by entry from an AnmMonitorCallHistoryEntryList, or restored from a PbStore array whose
 * sub-stores each hold one entry. store writes that same array layout back, so store and restore
 * round-trip the entries in list order. The Builder gathers entries and turns into a list through
 * copyToListImpl.
 */
package de.galberex.anfe_ipcx.call_history;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCallHistoryEntryList
	extends PbBaseArrayList<AnfeIpcxCallHistoryEntry, AnfeIpcxCallHistoryEntryList.Builder, AnfeIpcxCallHistoryEntryList>
	implements PbToStoreConvertible
{
	/**
	 * The of and copyOf factories return this shared list for zero elements, so every empty list
	 * they make is this one instance.
	 */
	private static final AnfeIpcxCallHistoryEntryList EMPTY_INSTANCE =
		new AnfeIpcxCallHistoryEntryList(ImmutableList.of());

	public static AnfeIpcxCallHistoryEntryList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxCallHistoryEntryList of(final AnfeIpcxCallHistoryEntry... elements)
	{
		checkNotNull(elements, "elements");

		// An empty array yields the shared empty instance. Otherwise the elements are copied into
		// an ImmutableList, so later changes to the array do not reach the list, and a null
		// element is rejected.
		if (elements.length == 0)
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxCallHistoryEntryList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxCallHistoryEntryList copyOf(final Collection<AnfeIpcxCallHistoryEntry> collection)
	{
		checkNotNull(collection, "collection");

		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxCallHistoryEntryList(ImmutableList.copyOf(collection));
	}

	/**
	 * Converts each source entry in order. If any entry fails, the PbConversionException
	 * propagates and no list is returned.
	 */
	public static AnfeIpcxCallHistoryEntryList fromXzwo(final AnmMonitorCallHistoryEntryList source)
		throws PbConversionException
	{
		return Builder.fromXzwo(source).build();
	}

	public static AnfeIpcxCallHistoryEntryList restore(final PbStore store)
		throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	private AnfeIpcxCallHistoryEntryList(final ImmutableList<AnfeIpcxCallHistoryEntry> list)
	{
		super(list);
	}

	@Override
	public PbStore store(final PbStoreOptions options)
	{
		// Array-shaped store with one appended sub-store per element, in list order, which is the
		// layout Builder.restore reads back.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AnfeIpcxCallHistoryEntry element : this.list)
		{
			storeBuilder.appendStore(element.store(options));
		}
		return storeBuilder.build();
	}

	/**
	 * Returns an array typed as the entry class, sized exactly to the list.
	 */
	@Override
	public AnfeIpcxCallHistoryEntry[] toArray()
	{
		//noinspection ToArrayCallWithZeroLengthArrayArgument
		return this.list.toArray(new AnfeIpcxCallHistoryEntry[this.size()]);
	}

	@Override
	public String toString()
	{
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Hook that produces this concrete type from a plain list. It always copies, so an empty input
	 * gives a new empty list rather than the shared instance.
	 */
	@Override
	protected AnfeIpcxCallHistoryEntryList copyOfImpl(final List<AnfeIpcxCallHistoryEntry> list)
	{
		return new AnfeIpcxCallHistoryEntryList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxCallHistoryEntry> list)
	{
		return new AnfeIpcxCallHistoryEntryList.Builder(list);
	}

	public static final class Builder
		extends PbBaseArrayList.Builder<AnfeIpcxCallHistoryEntry, AnfeIpcxCallHistoryEntryList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		/**
		 * Starts from an empty builder and adds one converted entry for each source entry, in
		 * iteration order.
		 */
		public static Builder fromXzwo(final AnmMonitorCallHistoryEntryList source)
			throws PbConversionException
		{
			checkNotNull(source, "source");

			final Builder builder = newInstance();

			for (final AnmMonitorCallHistoryEntry xzwoEntry : source)
			{
				builder.add(AnfeIpcxCallHistoryEntry.fromXzwo(xzwoEntry));
			}

			return builder;
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxCallHistoryEntry> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxCallHistoryEntryList source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
			throws PbRestorationException
		{
			checkNotNull(store, "store");

			// The builder is presized to the store's length, then each sub-store is restored as
			// one entry. An entry that cannot be restored aborts the whole restore with
			// PbRestorationException.
			final Builder builder = newInstance(store.length());

			for (final PbStore subStore : store.stores())
			{
				builder.add(AnfeIpcxCallHistoryEntry.restore(subStore));
			}

			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxCallHistoryEntry> collection)
		{
			super(collection);
		}

		private Builder(final AnfeIpcxCallHistoryEntryList source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxCallHistoryEntry[] toArray()
		{
			//noinspection ToArrayCallWithZeroLengthArrayArgument
			return this.list.toArray(new AnfeIpcxCallHistoryEntry[this.size()]);
		}

		/**
		 * Builds a fresh list on each call and stores that, so the output matches what build()
		 * would return at this moment.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return this.build().store(options);
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxCallHistoryEntry> list)
		{
			return Builder.copyOf(list);
		}

		/**
		 * Goes through the list's copyOf, so an empty builder yields the shared empty instance.
		 */
		@SuppressWarnings("MethodDoesntCallSuperMethod")
		@Override
		protected AnfeIpcxCallHistoryEntryList copyToListImpl(final ArrayList<AnfeIpcxCallHistoryEntry> list)
		{
			return AnfeIpcxCallHistoryEntryList.copyOf(list);
		}
	}
}
