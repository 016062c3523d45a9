/*
 * Gives an immutable, reference-counted map from Iri keys to AcmeAuthorizationService objects,
 * with a matching mutable Builder. The shared work is done by PbRcBaseObjectMap and its Builder,
 * which call back into the copy hooks here to make the concrete types. Each type has its own
 * ReferenceCountedObjectSort, tied to AcmeModule, so the map and its builder are counted
 * separately.
 */
package de.galberex.acme.authorization;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo.iri.Iri;

import java.util.HashMap;
import java.util.Map;

public final class AcmeAuthorizationServiceMap extends PbRcBaseObjectMap<Iri, AcmeAuthorizationService, AcmeAuthorizationServiceMap.Builder, AcmeAuthorizationServiceMap> {

	/**
	 * Identifies this map class for reference counting within the module. Every instance passes it
	 * to the base class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, AcmeAuthorizationServiceMap.class);

	/**
	 * Creates a map with no entries, backed by an empty ImmutableMap.
	 */
	public static AcmeAuthorizationServiceMap newEmptyInstance() {
		return new AcmeAuthorizationServiceMap(ImmutableMap.of());
	}

	private AcmeAuthorizationServiceMap(ImmutableMap<Iri, AcmeAuthorizationService> map) {
		super(SORT, map);
	}

	/**
	 * Hook that lets the base class produce new maps of this concrete type from an immutable map.
	 */
	@Override
	protected AcmeAuthorizationServiceMap copyOfImpl(ImmutableMap<Iri, AcmeAuthorizationService> map) {
		return new AcmeAuthorizationServiceMap(map);
	}

	/**
	 * Hook that lets the base class open a Builder already holding the map's entries.
	 */
	@Override
	protected Builder copyToBuilderImpl(ImmutableMap<Iri, AcmeAuthorizationService> map) {
		return new Builder(map);
	}

	public static final class Builder extends PbRcBaseObjectMap.Builder<Iri, AcmeAuthorizationService, AcmeAuthorizationServiceMap, Builder> {

		/**
		 * Kept apart from the map's SORT so that builders are counted as their own kind of object.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AcmeModule.INSTANCE, Builder.class);

		public static Builder newInstance() {
			return new Builder();
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Map<Iri, AcmeAuthorizationService> map) {
			super(SORT, map);
		}

		private Builder(AcmeAuthorizationServiceMap source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Map<Iri, AcmeAuthorizationService> map) {
			return new Builder(map);
		}

		/**
		 * The builder's HashMap is copied into an ImmutableMap, so later builder changes do not
		 * reach the built map.
		 */
		@Override
		protected AcmeAuthorizationServiceMap copyToMapImpl(HashMap<Iri, AcmeAuthorizationService> map) {
			return new AcmeAuthorizationServiceMap(ImmutableMap.copyOf(map));
		}
	}
}
