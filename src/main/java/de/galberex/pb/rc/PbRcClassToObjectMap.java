/*
 * An immutable map from Class keys to reference-counted objects, paired with a Builder. Both
 * extend a generic base and supply only the factory hooks that the base calls. copyOfImpl and
 * copyToBuilderImpl turn an ImmutableMap into a new map or a new builder. The builder's
 * copyToMapImpl freezes its LinkedHashMap into a new map.
 */
package de.galberex.pb.rc;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbModule;

import java.util.LinkedHashMap;
import java.util.Map;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class PbRcClassToObjectMap extends PbRcBaseObjectMap
	<Class<?>, PbRcObject, PbRcClassToObjectMap.Builder, PbRcClassToObjectMap> {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		PbModule.INSTANCE, PbRcClassToObjectMap.class);

	public static PbRcClassToObjectMap newEmptyInstance() {
		return new PbRcClassToObjectMap(ImmutableMap.of());
	}

	private PbRcClassToObjectMap(ImmutableMap<Class<?>, PbRcObject> map) {
		super(SORT, map);
	}

	@Override
	protected PbRcClassToObjectMap copyOfImpl(ImmutableMap<Class<?>, PbRcObject> map) {
		return new PbRcClassToObjectMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<Class<?>, PbRcObject> map) {
		return new Builder(map);
	}

	public static final class Builder extends PbRcBaseObjectMap.Builder
		<Class<?>, PbRcObject, PbRcClassToObjectMap, Builder> {

		/**
		 * The builder has its own sort, separate from the map's.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			PbModule.INSTANCE, Builder.class);

		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<Class<?>, PbRcObject> map) {
			super(SORT, map);
		}

		private Builder(PbRcClassToObjectMap source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Map<Class<?>, PbRcObject> map) {
			return new Builder(map);
		}

		@Override
		protected PbRcClassToObjectMap copyToMapImpl(LinkedHashMap<Class<?>, PbRcObject> map) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's insertion order and rejects null keys
			// and values.
			return new PbRcClassToObjectMap(ImmutableMap.copyOf(map));
		}
	}
}
