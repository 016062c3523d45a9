/*
 * Holds path holders in two forms: a mutable Builder and the frozen set it produces. The builder's
 * members reach copyToSetImpl and are copied into an ImmutableSet. copyToBuilderImpl and the two
 * copyOfImpl overrides pass an existing set's members to a new builder or set of the matching
 * type. Besides an empty builder, newInstance can seed one from any Set.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.Collection;
import java.util.Set;

/**
 * Reference-counted immutable set of path holders.
 */
public final class WebServerPathHolderSet
	extends PbRcBaseObjectSet<WebServerPathHolder, WebServerPathHolderSet.Builder, WebServerPathHolderSet>
{
	/**
	 * Sort for the set; the Builder has its own, so each kind is counted apart.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathHolderSet.class);
	
	
	public static final class Builder extends PbRcBaseObjectSet.Builder<WebServerPathHolder, WebServerPathHolderSet,
		WebServerPathHolderSet.Builder>
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathHolderSet.Builder.class);
		
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		/**
		 * Starts from the given members rather than empty; copyOfImpl and copyToBuilderImpl reach
		 * the same constructor.
		 */
		public static Builder newInstance(final Set<WebServerPathHolder> set)
		{
			return new Builder(set);
		}
		
		
		private Builder()
		{
			super(SORT);
		}
		
		private Builder(final Set<WebServerPathHolder> set)
		{
			super(SORT, set);
		}
		
		/**
		 * Collection constructor for other code in this class; duplicates fold as in any set.
		 */
		private Builder(final Collection<WebServerPathHolder> collection)
		{
			super(SORT, collection);
		}
		
		private Builder(final WebServerPathHolderSet source)
		{
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(final Set<WebServerPathHolder> set)
		{
			return new Builder(set);
		}
		
		/**
		 * ImmutableSet.copyOf keeps the iteration order of the given set.
		 */
		@Override
		protected WebServerPathHolderSet copyToSetImpl(final Set<WebServerPathHolder> set)
		{
			return new WebServerPathHolderSet(ImmutableSet.copyOf(set));
		}
		
	}
	
	
	/**
	 * A new empty set each call, not a shared instance.
	 */
	public static WebServerPathHolderSet newEmptyInstance()
	{
		return new WebServerPathHolderSet(ImmutableSet.of());
	}
	
	
	/**
	 * Every set is made here from an ImmutableSet, whether by the builder, newEmptyInstance or
	 * copyOfImpl.
	 */
	private WebServerPathHolderSet(final ImmutableSet<WebServerPathHolder> set)
	{
		super(SORT, set);
	}
	
	@Override
	protected WebServerPathHolderSet copyOfImpl(final ImmutableSet<WebServerPathHolder> set)
	{
		return new WebServerPathHolderSet(set);
	}
	
	/**
	 * Builder starts from this set's current members.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSet<WebServerPathHolder> set)
	{
		return new Builder(set);
	}
	
}
