/*
 * Maps path spec strings to pending WebServerRequestQueueModification objects, so one map holds at
 * most one modification per path spec. The map itself is reference counted with immutable content,
 * and its nested Builder holds mutable content. The two convert into each other through override
 * hooks of PbRcBaseObjectMap: a map yields a builder over its entries, and a builder yields a new
 * map built from an immutable copy of its HashMap.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class WebServerRequestQueueModificationMap extends PbRcBaseObjectMap<String, WebServerRequestQueueModification, WebServerRequestQueueModificationMap.Builder, WebServerRequestQueueModificationMap>
{
	/**
	 * Passed to the base for every map instance; the Builder passes its own SORT instead of this
	 * one.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		WebServerModule.INSTANCE,
		WebServerRequestQueueModificationMap.class
	);
	
	/**
	 * Each call returns a new map instead of a shared empty one, since the map is reference
	 * counted.
	 */
	public static WebServerRequestQueueModificationMap newEmptyInstance()
	{
		return new WebServerRequestQueueModificationMap(ImmutableMap.of());
	}
	
	private WebServerRequestQueueModificationMap(
		ImmutableMap<String, WebServerRequestQueueModification> map
	)
	{
		super(SORT, map);
	}
	
	/**
	 * Wraps the given immutable map in a new instance as is, with no further copy here.
	 */
	@Override
	protected WebServerRequestQueueModificationMap copyOfImpl(ImmutableMap<String, WebServerRequestQueueModification> map)
	{
		return new WebServerRequestQueueModificationMap(map);
	}
	
	/**
	 * Starts a builder from the map's entries, handing them to the base builder through the
	 * Builder(Map) constructor.
	 */
	@Override
	protected WebServerRequestQueueModificationMap.Builder copyToBuilderImpl(
		ImmutableMap<String, WebServerRequestQueueModification> map
	)
	{
		return new Builder(map);
	}
	
	//
	
	public static final class Builder extends PbRcBaseObjectMap.Builder<String, WebServerRequestQueueModification, WebServerRequestQueueModificationMap, Builder>
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			WebServerModule.INSTANCE,
			Builder.class
		);
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		private Builder()
		{
			super(SORT);
		}
		
		private Builder(Map<String, WebServerRequestQueueModification> map)
		{
			super(SORT, map);
		}
		
		private Builder(WebServerRequestQueueModificationMap source)
		{
			super(SORT, source);
		}
		
		/**
		 * Creates a separate builder from the given entries, again through the Builder(Map)
		 * constructor.
		 */
		@Override
		protected Builder copyOfImpl(Map<String, WebServerRequestQueueModification> source)
		{
			return new Builder(source);
		}
		
		/**
		 * The builder's mutable map is copied into an immutable map, so later changes to the
		 * builder do not affect the built map.
		 */
		@Override
		protected WebServerRequestQueueModificationMap copyToMapImpl(HashMap<String, WebServerRequestQueueModification> map)
		{
			return new WebServerRequestQueueModificationMap(ImmutableMap.copyOf(map));
		}
	}
}
