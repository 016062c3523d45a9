/*
 * Keeps an ordered, immutable list of AnfeIpcxTelRewrite elements and converts it to and from an
 * array store. store passes the caller's options on to every element, and toString uses the
 * dedicated to-string options. restore goes through Builder.restore, which restores each nested
 * store as one element; a PbRestorationException from any element stops the whole restore and
 * propagates to the caller. Empty inputs to of and copyOf return one shared empty instance, and
 * builder and list conversions go through the PbBaseArrayList hooks.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelRewriteList extends PbBaseArrayList<AnfeIpcxTelRewrite, AnfeIpcxTelRewriteList.Builder, AnfeIpcxTelRewriteList> implements PbToStoreConvertible
{
	public static AnfeIpcxTelRewriteList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	/**
	 * Order and duplicates are kept; Guava's ImmutableList.copyOf throws on a null element.
	 */
	public static AnfeIpcxTelRewriteList of(final AnfeIpcxTelRewrite ... elements)
	{
		PbArguments.checkNotNull(elements, "elements");

		if (elements.length == 0)
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxTelRewriteList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxTelRewriteList copyOf(final Collection<AnfeIpcxTelRewrite> collection)
	{
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}

		return new AnfeIpcxTelRewriteList(ImmutableList.copyOf(collection));
	}

	/**
	 * Throws if any single element cannot be restored; no partial list is returned.
	 */
	public static AnfeIpcxTelRewriteList restore(final PbStore store) throws PbRestorationException
	{
		return AnfeIpcxTelRewriteList.Builder.restore(store)
			.build();
	}

	private AnfeIpcxTelRewriteList(final ImmutableList<AnfeIpcxTelRewrite> list)
	{
		super(list);
	}

	/**
	 * Each element is appended as its own nested store, in list order, using the same options.
	 */
	@Override
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		for (final AnfeIpcxTelRewrite element : this.list)
		{
			storeBuilder.appendStore(element.store(options));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxTelRewrite[] toArray()
	{
		return this.list.toArray(new AnfeIpcxTelRewrite[this.size()]);
	}

	@Override
	public String toString()
	{
		// The to-string options are used here so the text form can differ from what store writes
		// with other options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}


	/**
	 * Hook used by the base class to wrap a plain list; it always creates a new instance, even for
	 * an empty list.
	 */
	@Override
	protected AnfeIpcxTelRewriteList copyOfImpl(final List<AnfeIpcxTelRewrite> list)
	{
		return new AnfeIpcxTelRewriteList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxTelRewrite> list)
	{
		return new Builder(list);
	}


	private static final AnfeIpcxTelRewriteList EMPTY_INSTANCE;

	static
	{
		// The empty list behind getEmptyInstance, which of and copyOf also return for empty input.
		EMPTY_INSTANCE = new AnfeIpcxTelRewriteList(ImmutableList. <AnfeIpcxTelRewrite> of());
	}


	public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxTelRewrite, AnfeIpcxTelRewriteList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(final Collection<AnfeIpcxTelRewrite> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final AnfeIpcxTelRewriteList source)
		{
			return new Builder(source);
		}

		/**
		 * Rejects a null store and presizes the builder to its length.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance(store.length());

			// Each nested store becomes one element; the loop has no catch, so the first failing
			// element ends the restore.
			for (final PbStore element : store.stores())
			{
				builder.add(AnfeIpcxTelRewrite.restore(element));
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

		private Builder(final Collection<AnfeIpcxTelRewrite> collection)
		{
			super(collection);
		}

		private Builder(final AnfeIpcxTelRewriteList source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxTelRewrite[] toArray()
		{
			return this.list.toArray(new AnfeIpcxTelRewrite[this.size()]);
		}

		/**
		 * Builds a fresh list on every call, then stores it with the given options.
		 */
		public PbStore store(final PbStoreOptions options)
		{
			return this.build().store(options);
		}

		@Override
		protected Builder copyOfImpl(final List<AnfeIpcxTelRewrite> list)
		{
			return copyOf(list);
		}

		/**
		 * Going through copyOf means an empty builder builds the shared empty instance.
		 */
		@Override
		protected AnfeIpcxTelRewriteList copyToListImpl(final ArrayList<AnfeIpcxTelRewrite> list)
		{
			return AnfeIpcxTelRewriteList.copyOf(list);
		}
	}
}
