/*
 * An immutable map keyed by Class objects that must be subtypes of PbRcObject, mapping each one to
 * a reference-counted object, together with a Builder. Both classes only provide the construction
 * hooks their generic bases call. Those hooks copy a map into a new map, a map into a builder, a
 * builder into a builder, and the builder's LinkedHashMap into an ImmutableMap-backed map.
 */
package de.galberex.pb.rc;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbModule;

import java.util.LinkedHashMap;
import java.util.Map;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class PbRcContextMap extends PbRcBaseObjectMap
	<Class<? extends PbRcObject>, PbRcObject, PbRcContextMap.Builder, PbRcContextMap> {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		PbModule.INSTANCE, PbRcContextMap.class);

	public static PbRcContextMap newEmptyInstance() {
		return new PbRcContextMap(ImmutableMap.of());
	}

	private PbRcContextMap(ImmutableMap<Class<? extends PbRcObject>, PbRcObject> map) {
		super(SORT, map);
	}

	@Override
	protected PbRcContextMap copyOfImpl(ImmutableMap<Class<? extends PbRcObject>, PbRcObject> map) {
		return new PbRcContextMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<Class<? extends PbRcObject>, PbRcObject> map) {
		return new Builder(map);
	}

	public static final class Builder extends PbRcBaseObjectMap.Builder
		<Class<? extends PbRcObject>, PbRcObject, PbRcContextMap, Builder> {

		/**
		 * The builder is registered under its own sort, separate from the map's SORT.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			PbModule.INSTANCE, Builder.class);

		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<Class<? extends PbRcObject>, PbRcObject> map) {
			super(SORT, map);
		}

		private Builder(PbRcContextMap source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Map<Class<? extends PbRcObject>, PbRcObject> map) {
			return new Builder(map);
		}

		@Override
		protected PbRcContextMap copyToMapImpl(LinkedHashMap<Class<? extends PbRcObject>, PbRcObject> map) {
			// Copying into an ImmutableMap keeps insertion order and fails on null keys or values.
			return new PbRcContextMap(ImmutableMap.copyOf(map));
		}
	}
}
