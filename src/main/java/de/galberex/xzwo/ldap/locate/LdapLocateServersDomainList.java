/*
 * An immutable, ordered list of domain entries on PbBaseArrayList, laid out like the server info
 * list: a Builder for changes, and a PbStore form with one sub-store per domain at an index
 * address. Restoring goes through the Builder, which turns every sub-store into a domain through
 * the lenient domain restore, so no entry is dropped. A sub-store lacking both fields becomes a
 * domain with an empty name and no servers.
 */
package de.galberex.xzwo.ldap.locate;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LdapLocateServersDomainList
		extends PbBaseArrayList<LdapLocateServersDomain,
				LdapLocateServersDomainList.Builder, LdapLocateServersDomainList>
{
	private static final LdapLocateServersDomainList EMPTY_INSTANCE =
			new LdapLocateServersDomainList(ImmutableList.<LdapLocateServersDomain> of());
	
	public static LdapLocateServersDomainList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public static LdapLocateServersDomainList copyOf(
			final Collection<LdapLocateServersDomain> collection)
	{
		// Empty input yields the shared empty instance; otherwise the elements are copied into a
		// new immutable list.
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}
		else
		{
			return new LdapLocateServersDomainList(ImmutableList.copyOf(collection));
		}
	}

	public static LdapLocateServersDomainList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private LdapLocateServersDomainList(
			final ImmutableList<LdapLocateServersDomain> list)
	{
		super(list);
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final LdapLocateServersDomain locateServersDomain : this.list)
		{
			// The address depends on both position and size, so every entry of one list is written
			// with the same size argument.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
					locateServersDomain.store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public LdapLocateServersDomain[] toArray()
	{
		return this.list
				.toArray(new LdapLocateServersDomain[size()]);
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}

	@Override
	protected LdapLocateServersDomainList copyOfImpl(
			final List<LdapLocateServersDomain> list)
	{
		return new LdapLocateServersDomainList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableList<LdapLocateServersDomain> list)
	{
		return new Builder(list);
	}
	
	public final static class Builder extends
			PbBaseArrayList.Builder<LdapLocateServersDomain,
					LdapLocateServersDomainList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(
				final Collection<LdapLocateServersDomain> collection)
		{
			return new Builder(collection);
		}
		
		public static Builder copyOf(final LdapLocateServersDomainList list)
		{
			return new Builder(list);
		}

		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance(store.stores().size());
			// No try block is needed because the domain restore throws no checked exception. The
			// result keeps the order store.stores() returns, so two sub-stores give two domains in
			// that order.
			for (final PbStore subStore : store.stores())
			{
				final LdapLocateServersDomain domain =
						LdapLocateServersDomain.restore(subStore);
				builder.add(domain);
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
		
		private Builder(final Collection<LdapLocateServersDomain> collection)
		{
			super(collection);
		}
		
		private Builder(final LdapLocateServersDomainList list)
		{
			super(list);
		}
		
		@Override
		public LdapLocateServersDomain[] toArray()
		{
			// The array is sized to the list, so toArray fills it rather than allocating another.
			return this.list
					.toArray(new LdapLocateServersDomain[size()]);
		}
		
		public PbStore store()
		{
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(
				final List<LdapLocateServersDomain> list)
		{
			// Creates a fresh builder from the given elements, independent of this one.
			return Builder.copyOf(list);
		}
		
		@Override
		protected LdapLocateServersDomainList copyToListImpl(
				final ArrayList<LdapLocateServersDomain> arrayList)
		{
			// An empty builder converts to the shared empty list instance.
			return LdapLocateServersDomainList.copyOf(arrayList);
		}
	}
}
