/*
 * An immutable, ordered list of server infos built on PbBaseArrayList, with a Builder for changes
 * and a PbStore form that holds one sub-store per element. restore goes through the Builder, which
 * restores each sub-store with LdapLocateServerInfo.restore and drops those that fail, so a
 * restored list can be shorter than its store. An empty result from copyOf, and from a builder's
 * list conversion, is the one shared empty instance.
 */
package de.galberex.xzwo.ldap.locate;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LdapLocateServerInfoList
		extends PbBaseArrayList<LdapLocateServerInfo,
				LdapLocateServerInfoList.Builder, LdapLocateServerInfoList>
{
	private static final LdapLocateServerInfoList EMPTY_INSTANCE =
			new LdapLocateServerInfoList(ImmutableList.<LdapLocateServerInfo> of());
	
	public static LdapLocateServerInfoList getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Non-empty input is copied, so later changes to the collection do not reach the list.
	 */
	public static LdapLocateServerInfoList copyOf(
			final Collection<LdapLocateServerInfo> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
		{
			return getEmptyInstance();
		}
		else
		{
			return new LdapLocateServerInfoList(ImmutableList.copyOf(collection));
		}
	}
	
	/**
	 * Does not throw on bad entries, because the Builder drops them.
	 */
	public static LdapLocateServerInfoList restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private LdapLocateServerInfoList(final ImmutableList<LdapLocateServerInfo> list)
	{
		super(list);
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final LdapLocateServerInfo info : this.list)
		{
			// Each element's address comes from its position and the list size. restore reads the
			// entries back through store.stores(), in the order that method returns them.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), info.store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public LdapLocateServerInfo[] toArray()
	{
		return this.list
				.toArray(new LdapLocateServerInfo[size()]);
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}

	@Override
	protected LdapLocateServerInfoList copyOfImpl(
			final List<LdapLocateServerInfo> list)
	{
		// Unlike copyOf, this always creates a new instance, even for an empty list.
		return new LdapLocateServerInfoList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableList<LdapLocateServerInfo> list)
	{
		return new Builder(list);
	}
	
	public final static class Builder extends
			PbBaseArrayList.Builder<LdapLocateServerInfo,
					LdapLocateServerInfoList, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder newInstance(final int initialCapacity)
		{
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<LdapLocateServerInfo> collection)
		{
			return new Builder(collection);
		}
		
		public static Builder copyOf(
				final LdapLocateServerInfoList list)
		{
			return new Builder(list);
		}
		
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			// The capacity is preset to the number of sub-stores, the most entries the result can
			// hold.
			final Builder builder = newInstance(store.stores().size());
			for (final PbStore subStore : store.stores())
			{
				// A sub-store that fails restoration is skipped without trace. The remaining
				// entries keep their relative order, but positions shift: three sub-stores with
				// the middle one lacking a port give a two-element list.
				try
				{
					final LdapLocateServerInfo info = LdapLocateServerInfo
							.restore(subStore);
					builder.add(info);
				}
				catch (final PbRestorationException e)
				{
					// NOTE: Ignore invalid items
				}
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
		
		private Builder(final Collection<LdapLocateServerInfo> collection)
		{
			super(collection);
		}
		
		private Builder(final LdapLocateServerInfoList list)
		{
			super(list);
		}
		
		@Override
		public LdapLocateServerInfo[] toArray()
		{
			return this.list
					.toArray(new LdapLocateServerInfo[size()]);
		}
		
		public PbStore store()
		{
			// Builds a snapshot list on every call, so the result reflects the builder's current
			// contents.
			return build().store();
		}

		@Override
		protected Builder copyOfImpl(
				final List<LdapLocateServerInfo> list)
		{
			return Builder.copyOf(list);
		}
		
		@Override
		protected LdapLocateServerInfoList copyToListImpl(
				final ArrayList<LdapLocateServerInfo> arrayList)
		{
			// Goes through copyOf, so an empty builder yields the shared empty instance.
			return LdapLocateServerInfoList.copyOf(arrayList);
		}
	}
}
