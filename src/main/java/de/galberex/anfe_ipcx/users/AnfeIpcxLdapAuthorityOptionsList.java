/*
 * Holds an immutable, ordered list of AnfeIpcxLdapAuthorityOptions on top of PbBaseArrayList, with
 * a Builder for changes. The static factories return one shared empty instance when given no
 * elements, and otherwise wrap a Guava ImmutableList copy. store() writes each element as a
 * sub-store of an array store in list order, and Builder.restore reverses this by passing each
 * sub-store to AnfeIpcxLdapAuthorityOptions.restore. The base class calls copyOfImpl,
 * copyToBuilderImpl and copyToListImpl to create the concrete list and builder types.
 */
package de.galberex.anfe_ipcx.users;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxLdapAuthorityOptionsList
		extends
			PbBaseArrayList<AnfeIpcxLdapAuthorityOptions, AnfeIpcxLdapAuthorityOptionsList.Builder, AnfeIpcxLdapAuthorityOptionsList>
		implements
			PbToStoreConvertible
{
	/**
	 * Returned by of() and copyOf() for zero elements, so empty lists from those factories are the
	 * same object.
	 */
	private final static AnfeIpcxLdapAuthorityOptionsList EMPTY_INSTANCE = new AnfeIpcxLdapAuthorityOptionsList(ImmutableList.of());

	public static AnfeIpcxLdapAuthorityOptionsList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxLdapAuthorityOptionsList of(
			AnfeIpcxLdapAuthorityOptions... elements
	)
	{
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) return getEmptyInstance();
		// ImmutableList.copyOf copies the array, so later writes to the caller's array do not
		// reach the list; it also rejects null elements with a NullPointerException.
		return new AnfeIpcxLdapAuthorityOptionsList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxLdapAuthorityOptionsList copyOf(Collection<AnfeIpcxLdapAuthorityOptions> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) return getEmptyInstance();
		return new AnfeIpcxLdapAuthorityOptionsList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxLdapAuthorityOptionsList restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private AnfeIpcxLdapAuthorityOptionsList(ImmutableList<AnfeIpcxLdapAuthorityOptions> list)
	{
		super(list);
	}

	public PbStore store(PbStoreOptions storeOptions)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxLdapAuthorityOptions element : this.list)
		{
			// Appending keeps list order, which Builder.restore relies on to give the elements
			// back in the same sequence.
			storeBuilder.appendStore(element.store(storeOptions));
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxLdapAuthorityOptions[] toArray()
	{
		return this.list.toArray(new AnfeIpcxLdapAuthorityOptions[size()]);
	}

	@Override
	public String toString()
	{
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

// ArrayList Implementation

	@Override
	protected AnfeIpcxLdapAuthorityOptionsList copyOfImpl(List<AnfeIpcxLdapAuthorityOptions> list)
	{
		// Unlike copyOf, this always constructs a new list, even for an empty input.
		return new AnfeIpcxLdapAuthorityOptionsList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxLdapAuthorityOptions> list)
	{
		return new Builder(list);
	}

// Builder
	public static final class Builder
			extends
				PbBaseArrayList.Builder<AnfeIpcxLdapAuthorityOptions, AnfeIpcxLdapAuthorityOptionsList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxLdapAuthorityOptions> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxLdapAuthorityOptionsList source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			// Pre-sizes the builder to the number of entries in the array store, so three
			// sub-stores give an initial capacity of three.
			final Builder builder = Builder.newInstance(store.length());

			for (PbStore subStore : store.stores())
				builder.add(AnfeIpcxLdapAuthorityOptions.restore(subStore));

			return builder;
		}

		private Builder()
		{
			// nothing in here
		}

		private Builder(int initialCapacity)
		{
			super(initialCapacity);
		}

		private Builder(Collection<AnfeIpcxLdapAuthorityOptions> collection)
		{
			super(collection);
		}

		private Builder(AnfeIpcxLdapAuthorityOptionsList source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxLdapAuthorityOptions[] toArray()
		{
			return this.list.toArray(new AnfeIpcxLdapAuthorityOptions[size()]);
		}

		public PbStore store(PbStoreOptions storeOptions)
		{
			return build().store(storeOptions);
		}

// ArrayList Implementation

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxLdapAuthorityOptions> list)
		{
			return Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxLdapAuthorityOptionsList copyToListImpl(ArrayList<AnfeIpcxLdapAuthorityOptions> list)
		{
			// Goes through copyOf, so building from an empty builder yields the shared empty
			// instance.
			return AnfeIpcxLdapAuthorityOptionsList.copyOf(list);
		}
	}
}
