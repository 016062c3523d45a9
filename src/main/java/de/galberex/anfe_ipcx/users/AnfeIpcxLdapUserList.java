/*
 * Holds an immutable, ordered list of AnfeIpcxLdapUser values on top of PbBaseArrayList, with a
 * Builder for changes. Factories hand out one shared empty instance for zero elements and
 * otherwise wrap a Guava ImmutableList copy. store() turns the list into an array store with one
 * sub-store per user in order, and Builder.restore rebuilds each user from its sub-store. The base
 * class calls copyOfImpl, copyToBuilderImpl and copyToListImpl to produce the concrete types.
 */
package de.galberex.anfe_ipcx.users;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxLdapUserList
		extends
			PbBaseArrayList<AnfeIpcxLdapUser, AnfeIpcxLdapUserList.Builder, AnfeIpcxLdapUserList>
{
	/**
	 * Returned by of() and copyOf() for zero elements, so empty lists from those factories share
	 * this object.
	 */
	private final static AnfeIpcxLdapUserList EMPTY_INSTANCE = new AnfeIpcxLdapUserList(ImmutableList.of());

	public static AnfeIpcxLdapUserList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AnfeIpcxLdapUserList of(AnfeIpcxLdapUser... elements)
	{
		PbArguments.checkNotNull(elements, "elements");
		if (elements.length == 0) return getEmptyInstance();
		// The array is copied, so later changes to it do not affect the list; Guava rejects null
		// elements with a NullPointerException.
		return new AnfeIpcxLdapUserList(ImmutableList.copyOf(elements));
	}

	public static AnfeIpcxLdapUserList copyOf(Collection<AnfeIpcxLdapUser> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) return getEmptyInstance();
		return new AnfeIpcxLdapUserList(ImmutableList.copyOf(collection));
	}

	public static AnfeIpcxLdapUserList restore(PbStore store)
	{
		return Builder.restore(store).build();
	}

	private AnfeIpcxLdapUserList(ImmutableList<AnfeIpcxLdapUser> list)
	{
		super(list);
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (AnfeIpcxLdapUser element : this.list)
		{
			// Order is kept, so restoring gives the users back in the same sequence.
			storeBuilder.appendStore(element.store());
		}

		return storeBuilder.build();
	}

	@Override
	public AnfeIpcxLdapUser[] toArray()
	{
		return this.list.toArray(new AnfeIpcxLdapUser[size()]);
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

// ArrayList Implementation

	@Override
	protected AnfeIpcxLdapUserList copyOfImpl(List<AnfeIpcxLdapUser> list)
	{
		// Always constructs a new list, even for an empty input, unlike copyOf.
		return new AnfeIpcxLdapUserList(ImmutableList.copyOf(list));
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxLdapUser> list)
	{
		return new Builder(list);
	}

// Builder
	public static final class Builder
			extends
				PbBaseArrayList.Builder<AnfeIpcxLdapUser, AnfeIpcxLdapUserList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity)
		{
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<AnfeIpcxLdapUser> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(AnfeIpcxLdapUserList source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			// Initial capacity equals the number of sub-stores in the array store.
			final Builder builder = Builder.newInstance(store.length());

			for (PbStore subStore : store.stores())
				builder.add(AnfeIpcxLdapUser.restore(subStore));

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

		private Builder(Collection<AnfeIpcxLdapUser> collection)
		{
			super(collection);
		}

		private Builder(AnfeIpcxLdapUserList source)
		{
			super(source);
		}

		@Override
		public AnfeIpcxLdapUser[] toArray()
		{
			return this.list.toArray(new AnfeIpcxLdapUser[size()]);
		}

		public PbStore store()
		{
			return build().store();
		}

// ArrayList Implementation

		@Override
		protected Builder copyOfImpl(List<AnfeIpcxLdapUser> list)
		{
			return Builder.copyOf(list);
		}

		@Override
		protected AnfeIpcxLdapUserList copyToListImpl(ArrayList<AnfeIpcxLdapUser> list)
		{
			// Routed through copyOf, so an empty builder builds the shared empty instance.
			return AnfeIpcxLdapUserList.copyOf(list);
		}
	}
}
