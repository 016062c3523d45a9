/*
 * Keeps an ordered, immutable list of address-context enum values, despite the name, and persists
 * it as an array store of their text names. of and copyOf keep order and duplicates, and return
 * the shared empty instance for empty input. restore goes through Builder.restore, which parses
 * each stored name back with fromString and drops names it does not recognise, so restoring never
 * fails on an unknown value. List and builder conversions are routed through the PbBaseArrayList
 * hooks overridden at the bottom of each class.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelRewriteAddressContextSet extends PbBaseArrayList<AnfeIpcxTelRewriteAddressContext, AnfeIpcxTelRewriteAddressContextSet.Builder, AnfeIpcxTelRewriteAddressContextSet>
{
	public static AnfeIpcxTelRewriteAddressContextSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Duplicates are kept; for example of(SOURCE, SOURCE) holds two elements. Guava's
	 * ImmutableList.copyOf throws on a null element.
	 */
	public static AnfeIpcxTelRewriteAddressContextSet of(final AnfeIpcxTelRewriteAddressContext ... elements)
	{
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0)
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxTelRewriteAddressContextSet(ImmutableList.copyOf(elements));
	}

	/**
	 * Returning the shared instance for empty input means every empty set is the same object.
	 */
	public static AnfeIpcxTelRewriteAddressContextSet copyOf(final Collection<AnfeIpcxTelRewriteAddressContext> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxTelRewriteAddressContextSet(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxTelRewriteAddressContextSet restore(final PbStore store)
	{
		return AnfeIpcxTelRewriteAddressContextSet.Builder.restore(store)
			.build();
	}

	private AnfeIpcxTelRewriteAddressContextSet(final ImmutableList<AnfeIpcxTelRewriteAddressContext> list)
	{
		super(list);
	}

	/**
	 * Each element is written by its toString name, for example SOURCE as "sessionSource", in list
	 * order.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final AnfeIpcxTelRewriteAddressContext element : this.list)
		{
			storeBuilder.appendValue(element.toString());
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxTelRewriteAddressContext[] toArray()
	{
		// Passing an array sized to size() lets toArray fill it directly instead of allocating a
		// second array.
		return this.list.toArray(new AnfeIpcxTelRewriteAddressContext[this.size()]);
	}

	@Override
	public String toString()
	{
		return this.store().toString();
	}


	/**
	 * Hook used by the base class to wrap a plain list; unlike copyOf, it does not substitute the
	 * shared empty instance.
	 */
	@Override
	protected AnfeIpcxTelRewriteAddressContextSet copyOfImpl(final List<AnfeIpcxTelRewriteAddressContext> list)
	{
		return new AnfeIpcxTelRewriteAddressContextSet(ImmutableList.copyOf(list));
	}

	/**
	 * Hook used by the base class to turn this list into an editable builder.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxTelRewriteAddressContext> list)
	{
		return new Builder(list);
	}


	private static final AnfeIpcxTelRewriteAddressContextSet EMPTY_INSTANCE;

	static
	{
		EMPTY_INSTANCE = new AnfeIpcxTelRewriteAddressContextSet(ImmutableList.<AnfeIpcxTelRewriteAddressContext> of());
	}


	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelRewriteAddressContext, AnfeIpcxTelRewriteAddressContextSet, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxTelRewriteAddressContext> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxTelRewriteAddressContextSet source)
		{
			return new Builder(source);
		}

		/**
		 * Rejects a null store, then presizes the builder to the stored array length.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.length());

			for (final PbStoreValue value : store.asManagedOrUnmanaged().values())
			{
				// An unrecognised name yields an empty optional and is skipped, so the result can
				// be shorter than the store.
				final PbOptional<AnfeIpcxTelRewriteAddressContext> element = AnfeIpcxTelRewriteAddressContext.fromString(value.getValue());

				if (element.isPresent())
				{
					builder.add(element.get());
				}
			}

			return builder;
		}

		private Builder()
		{
		}

		private Builder(final int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(final Collection<AnfeIpcxTelRewriteAddressContext> collection)
		{
			super(collection);
		}

		private Builder(final AnfeIpcxTelRewriteAddressContextSet source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxTelRewriteAddressContext[] toArray()
		{
			return this.list.toArray(new AnfeIpcxTelRewriteAddressContext[this.size()]);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxTelRewriteAddressContext> list)
		{
			return copyOf(list);
		}

		/**
		 * Going through copyOf means an empty builder builds the shared empty instance.
		 */
		@Override
		protected AnfeIpcxTelRewriteAddressContextSet copyToListImpl(final ArrayList<AnfeIpcxTelRewriteAddressContext> list)
		{
			return AnfeIpcxTelRewriteAddressContextSet.copyOf(list);
		}
	}
}
