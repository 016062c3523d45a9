/*
 * Keeps path holders keyed by path spec in two forms: a mutable Builder and the frozen map it
 * produces. The builder's entries reach copyToMapImpl as a LinkedHashMap and come out as an
 * ImmutableMap. copyToBuilderImpl and the two copyOfImpl overrides pass an existing map's entries
 * to a new builder or map of the matching type. As overrides of PbRcBaseObjectMap hooks, they let
 * this type supply only construction with its own sort.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reference-counted immutable map from path spec to path holder.
 */
public final class WebServerPathHolderMap
	extends PbRcBaseObjectMap<String, WebServerPathHolder, WebServerPathHolderMap.Builder, WebServerPathHolderMap>
{
	/**
	 * Sort for the map itself; the Builder carries a separate sort, so the two kinds are told
	 * apart in reference counting.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathHolderMap.class);
	
	
	public static final class Builder extends PbRcBaseObjectMap.Builder<String, WebServerPathHolder, WebServerPathHolderMap,
		WebServerPathHolderMap.Builder>
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathHolderMap.Builder.class);
		
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		
		private Builder()
		{
			super(SORT);
		}
		
		/**
		 * Builder.copyOfImpl and copyToBuilderImpl both go through this constructor, so the new
		 * builder starts from the given entries.
		 */
		private Builder(final Map<String, WebServerPathHolder> map)
		{
			super(SORT, map);
		}
		
		private Builder(final WebServerPathHolderMap source)
		{
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(final Map<String, WebServerPathHolder> map)
		{
			return new Builder(map);
		}
		
		/**
		 * Copies into an ImmutableMap, which keeps the LinkedHashMap insertion order.
		 */
		@Override
		protected WebServerPathHolderMap copyToMapImpl(final LinkedHashMap<String, WebServerPathHolder> map)
		{
			return new WebServerPathHolderMap(ImmutableMap.copyOf(map));
		}
		
	}
	
	
	/**
	 * A new empty map each call, not a shared instance.
	 */
	public static WebServerPathHolderMap newEmptyInstance()
	{
		return new WebServerPathHolderMap(ImmutableMap.of());
	}
	
	
	/**
	 * Every map is made here from an ImmutableMap, whether by the builder, newEmptyInstance or
	 * copyOfImpl.
	 */
	private WebServerPathHolderMap(final ImmutableMap<String, WebServerPathHolder> map)
	{
		super(SORT, map);
	}
	
	@Override
	protected WebServerPathHolderMap copyOfImpl(final ImmutableMap<String, WebServerPathHolder> map)
	{
		return new WebServerPathHolderMap(map);
	}
	
	/**
	 * Builder starts from this map's current entries.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableMap<String, WebServerPathHolder> map)
	{
		return new Builder(map);
	}
	
}
