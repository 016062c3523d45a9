/*
 * Immutable sorted set of WebServerRequestDomain values, paired with a mutable Builder, both built
 * on PbBaseTreeSet. Factories copy their input into an ImmutableSortedSet, but empty input yields
 * the shared empty instance. store() writes each element under an index address, and restore(..)
 * reads the values back through Builder.restore(..), which drops strings that fail
 * WebServerRequestDomain.isOk(..). toString() shows that stored form.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class WebServerRequestDomainSet extends PbBaseTreeSet<WebServerRequestDomain, WebServerRequestDomainSet.Builder, WebServerRequestDomainSet>
{
	/**
	 * Shared by the factories below and by Builder.copyOfImpl(..), so an empty result does not
	 * allocate a new set.
	 */
	private static final WebServerRequestDomainSet EMPTY_INSTANCE = new WebServerRequestDomainSet(ImmutableSortedSet.of());
	
	public static WebServerRequestDomainSet getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}
	
	public static WebServerRequestDomainSet newInstance(WebServerRequestDomain... requestDomains)
	{
		PbArguments.checkNotNull(requestDomains, "requestDomains");
		
		// A call with no arguments returns the shared empty instance rather than a new object.
		if (requestDomains.length == 0)
			return getEmptyInstance();
		
		// Guava sorts by natural order and drops duplicates, so passing the same domain twice
		// gives a one-element set.
		return new WebServerRequestDomainSet(ImmutableSortedSet.copyOf(requestDomains));
	}
	
	public static WebServerRequestDomainSet copyOf(Collection<WebServerRequestDomain> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty())
			return getEmptyInstance();
		
		return new WebServerRequestDomainSet(ImmutableSortedSet.copyOf(collection));
	}
	
	public static WebServerRequestDomainSet copyOf(SortedSet<WebServerRequestDomain> collection)
	{
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty())
			return getEmptyInstance();
		
		// copyOfSorted keeps the comparator of the source set rather than using natural order.
		return new WebServerRequestDomainSet(ImmutableSortedSet.copyOfSorted(collection));
	}
	
	/**
	 * Strings that fail isOk(..) are skipped, so a restored set can hold fewer elements than were
	 * stored.
	 */
	public static WebServerRequestDomainSet restore(PbStore store)
	{
		return WebServerRequestDomainSet.Builder.restore(store).build();
	}
	
	private WebServerRequestDomainSet(ImmutableSortedSet<WebServerRequestDomain> set)
	{
		super(set);
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		// Iteration follows sort order, so the smallest domain gets index 0; with three elements
		// the addresses come from indexes 0, 1 and 2 out of 3.
		for (WebServerRequestDomain identifier : set)
		{
			storeBuilder.setValue(
				PbStoreAddress.fromIndex(index++, size()),
				identifier
			);
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public WebServerRequestDomain[] toArray()
	{
		return set.toArray(new WebServerRequestDomain[size()]);
	}
	
	@Override
	public String toString()
	{
		// Builds a whole new store on every call.
		return store().toString();
	}
	
	@Override
	protected WebServerRequestDomainSet copyOfImpl(ImmutableSortedSet<WebServerRequestDomain> set)
	{
		return new WebServerRequestDomainSet(set);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSortedSet<WebServerRequestDomain> set)
	{
		return new Builder(set);
	}
	
	public static final class Builder extends PbBaseTreeSet.Builder<WebServerRequestDomain, WebServerRequestDomainSet, Builder>
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(Collection<WebServerRequestDomain> collection)
		{
			return new Builder(collection);
		}
		
		public static Builder copyOf(SortedSet<WebServerRequestDomain> source)
		{
			return new Builder(source);
		}
		
		public static Builder copyOf(WebServerRequestDomainSet source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// Invalid values are skipped without an error, so a partly corrupt store still
			// restores its valid domains.
			for (String value : store.values())
			{
				if (!WebServerRequestDomain.isOk(value))
					continue;
				
				builder.add(WebServerRequestDomain.newInstance(value));
			}
			
			return builder;
		}
		
		private Builder()
		{
			super();
		}
		
		private Builder(Collection<WebServerRequestDomain> collection)
		{
			super(collection);
		}
		
		private Builder(SortedSet<WebServerRequestDomain> source)
		{
			super(source);
		}
		
		private Builder(WebServerRequestDomainSet source)
		{
			super(source);
		}
		
		public PbStore store()
		{
			// Takes an immutable snapshot first, so later changes to the builder do not change the
			// returned store.
			return build().store();
		}
		
		@Override
		public WebServerRequestDomain[] toArray()
		{
			return set.toArray(new WebServerRequestDomain[size()]);
		}
		
		@Override
		protected WebServerRequestDomainSet copyOfImpl(TreeSet<WebServerRequestDomain> set)
		{
			// Going through copyOf means an empty builder produces the shared empty instance.
			return WebServerRequestDomainSet.copyOf(set);
		}
	}
}
