package de.galberex.base.refcount;

import com.google.common.collect.ImmutableMap;
import de.galberex.base.BaseModule;
import java.util.LinkedHashMap;
import java.util.Map;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcObject;

/**
 * Unmodifiable map with reference counted values. A reference of each value is retained on
 * construction and released when the map is released; keys are not retained. For mutation use
 * {@link Builder}. Its entries ({@link PbRcBaseObjectMap.Entry}, also reached as
 * {@code ReferenceCountedObjectMap.Entry}) come from {@link #entrySet()}.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class ReferenceCountedObjectMap<K, V extends PbRcObject>
		extends PbRcBaseObjectMap<K, V, ReferenceCountedObjectMap.Builder<K, V>, ReferenceCountedObjectMap<K, V>> {

	/**
	 * This is created once per class. All maps share this sort, while builders are counted under
	 * their own sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, ReferenceCountedObjectMap.class);

	/**
	 * Returns a new empty map; the caller owns its reference.
	 */
	public static <K, V extends PbRcObject> ReferenceCountedObjectMap<K, V> newEmptyInstance() {
		// An empty ImmutableMap holds no values, so nothing is retained.
		return new ReferenceCountedObjectMap<>(ImmutableMap.<K, V>of());
	}

	private ReferenceCountedObjectMap(ImmutableMap<K, V> map) {
		super(SORT, map);
	}

	@Override
	protected ReferenceCountedObjectMap<K, V> copyOfImpl(ImmutableMap<K, V> map) {
		return new ReferenceCountedObjectMap<>(map);
	}

	@Override
	protected Builder<K, V> copyToBuilderImpl(ImmutableMap<K, V> map) {
		return new Builder<>(map);
	}

	/**
	 * Mutable counterpart. Building freezes the LinkedHashMap with ImmutableMap.copyOf, which keeps
	 * insertion order.
	 * <p>
	 * This builder is NOT THREAD-SAFE beyond its own monitor: it is meant to be filled and built
	 * by one owner.
	 */
	public static final class Builder<K, V extends PbRcObject>
			extends PbRcBaseObjectMap.Builder<K, V, ReferenceCountedObjectMap<K, V>, Builder<K, V>> {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, Builder.class);

		public static <K, V extends PbRcObject> Builder<K, V> newInstance() {
			return new Builder<>();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<K, V> map) {
			super(SORT, map);
		}

		private Builder(ReferenceCountedObjectMap<K, V> source) {
			super(SORT, source);
		}

		@Override
		protected Builder<K, V> copyOfImpl(Map<K, V> map) {
			return new Builder<>(map);
		}

		@Override
		protected ReferenceCountedObjectMap<K, V> copyToMapImpl(LinkedHashMap<K, V> map) {
			// ImmutableMap.copyOf keeps the LinkedHashMap's iteration order and throws
			// NullPointerException on a null key or value.
			return new ReferenceCountedObjectMap<>(ImmutableMap.copyOf(map));
		}
	}
}
