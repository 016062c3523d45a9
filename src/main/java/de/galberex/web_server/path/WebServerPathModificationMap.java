/*
 * Immutable reference-counted map from path spec strings to path modifications, with a mutable
 * Builder. The class specialises PbRcBaseObjectMap by filling in its copy hooks. The builder
 * gathers entries in a LinkedHashMap, and building freezes them into a Guava ImmutableMap, which
 * keeps insertion order. Conversions in the other direction, from map to builder, go through
 * copyToBuilderImpl.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebServerPathModificationMap
	extends PbRcBaseObjectMap<String, WebServerPathModification, WebServerPathModificationMap.Builder, WebServerPathModificationMap>
{
	/**
	 * The map and its builder each register a separate sort under the web server module.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathModificationMap.class);
	
	
	public static final class Builder
		extends PbRcBaseObjectMap.Builder<String, WebServerPathModification, WebServerPathModificationMap,
			WebServerPathModificationMap.Builder>
	{
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathModificationMap.Builder.class);
		
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		
		private Builder()
		{
			super(SORT);
		}
		
		private Builder(final Map<String, WebServerPathModification> map)
		{
			super(SORT, map);
		}
		
		private Builder(final WebServerPathModificationMap source)
		{
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(final Map<String, WebServerPathModification> map)
		{
			return new Builder(map);
		}
		
		@Override
		protected WebServerPathModificationMap copyToMapImpl(
			final LinkedHashMap<String, WebServerPathModification> map)
		{
			// ImmutableMap.copyOf takes a snapshot, so later builder changes do not reach the
			// built map. Iteration order matches insertion order, and a null key or value makes
			// the copy throw.
			return new WebServerPathModificationMap(ImmutableMap.copyOf(map));
		}
		
	}
	
	
	public static WebServerPathModificationMap newEmptyInstance()
	{
		// Backed by Guava's empty immutable map.
		return new WebServerPathModificationMap(ImmutableMap.of());
	}
	
	
	private WebServerPathModificationMap(final ImmutableMap<String, WebServerPathModification> map)
	{
		super(SORT, map);
	}
	
	@Override
	protected WebServerPathModificationMap copyOfImpl(
		final ImmutableMap<String, WebServerPathModification> map)
	{
		// Hook used by the base class to wrap an immutable map in this concrete type.
		return new WebServerPathModificationMap(map);
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableMap<String, WebServerPathModification> map)
	{
		// Hook used by the base class to turn this map's contents back into a builder.
		return new Builder(map);
	}
	
}
