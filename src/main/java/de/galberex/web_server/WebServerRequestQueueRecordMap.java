/*
 * Keeps request queue records keyed by String in an immutable, reference-counted map, with a
 * nested Builder for changes. The base class drives copying through the overridden hooks.
 * copyOfImpl and copyToBuilderImpl turn an immutable map into a new map or a new Builder. The
 * Builder's copyToMapImpl freezes its HashMap back into a map.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class WebServerRequestQueueRecordMap extends PbRcBaseObjectMap<String, WebServerRequestQueueRecord, WebServerRequestQueueRecordMap.Builder, WebServerRequestQueueRecordMap> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRecordMap.class);

	/**
	 * Starts from ImmutableMap.of(), so the shared base receives a map with no records.
	 */
	public static WebServerRequestQueueRecordMap newEmptyInstance() {
		return new WebServerRequestQueueRecordMap(ImmutableMap.of());
	}

	private WebServerRequestQueueRecordMap(ImmutableMap<String, WebServerRequestQueueRecord> map) {
		super(SORT, map);
	}

	@Override
	protected WebServerRequestQueueRecordMap copyOfImpl(ImmutableMap<String, WebServerRequestQueueRecord> map) {
		return new WebServerRequestQueueRecordMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<String, WebServerRequestQueueRecord> map) {
		return new Builder(map);
	}

	public static final class Builder extends PbRcBaseObjectMap.Builder<String, WebServerRequestQueueRecord, WebServerRequestQueueRecordMap, Builder> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerRequestQueueRecordMap.Builder.class);

		/**
		 * Creates an empty builder; only the sort is passed to the base.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<String, WebServerRequestQueueRecord> map) {
			super(SORT, map);
		}

		private Builder(WebServerRequestQueueRecordMap source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Map<String, WebServerRequestQueueRecord> map) {
			return new Builder(map);
		}

		@Override
		protected WebServerRequestQueueRecordMap copyToMapImpl(HashMap<String, WebServerRequestQueueRecord> map) {
			// ImmutableMap.copyOf takes a snapshot, so later edits to the builder's HashMap do not
			// change the returned map; it also rejects null keys and null values.
			return new WebServerRequestQueueRecordMap(ImmutableMap.copyOf(map));
		}

	}
}
