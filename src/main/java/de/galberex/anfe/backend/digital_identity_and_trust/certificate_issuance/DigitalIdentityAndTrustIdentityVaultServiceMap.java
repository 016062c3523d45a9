/*
 * Defines an immutable map from CsObjectRecordName keys to
 * DigitalIdentityAndTrustIdentityVaultService values, and a mutable Builder for it, on top of the
 * PbRcBaseObjectMap base classes. The map and its Builder each carry their own
 * ReferenceCountedObjectSort, registered under the module instance. The map turns into a Builder
 * through copyToBuilderImpl, and the Builder turns back into a map through copyToMapImpl. The
 * map's copies stay typed as this class through copyOfImpl, and the Builder's through its own
 * copyOfImpl. Construction is private, so outside code starts from newEmptyInstance or
 * Builder.newInstance.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import java.util.HashMap;
import java.util.Map;

public final class DigitalIdentityAndTrustIdentityVaultServiceMap
	extends
		PbRcBaseObjectMap<
			CsObjectRecordName,
			DigitalIdentityAndTrustIdentityVaultService,
			DigitalIdentityAndTrustIdentityVaultServiceMap.Builder,
			DigitalIdentityAndTrustIdentityVaultServiceMap> {

	/**
	 * One sort shared by every map instance and passed to the base constructor; the Builder
	 * registers a separate sort of its own.
	 */
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			DigitalIdentityAndTrustIdentityVaultServiceMap.class);

	/**
	 * Each call wraps ImmutableMap.of() in a new object, so every caller gets a distinct map with
	 * no entries, not a shared singleton.
	 */
	public static DigitalIdentityAndTrustIdentityVaultServiceMap newEmptyInstance() {

		return new DigitalIdentityAndTrustIdentityVaultServiceMap(ImmutableMap.of());
	}

	private DigitalIdentityAndTrustIdentityVaultServiceMap(ImmutableMap<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

		super(SORT, map);
	}

	/**
	 * Override that wraps an already immutable map in this concrete type, so the base class can
	 * return this subclass rather than the generic base.
	 */
	@Override
	protected DigitalIdentityAndTrustIdentityVaultServiceMap copyOfImpl(ImmutableMap<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

		return new DigitalIdentityAndTrustIdentityVaultServiceMap(map);
	}

	/**
	 * Seeds a new Builder with the given entries; an ImmutableMap is a Map, so it fits the Builder
	 * constructor that takes a Map.
	 */
	@Override
	protected DigitalIdentityAndTrustIdentityVaultServiceMap.Builder copyToBuilderImpl(ImmutableMap<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

		return new DigitalIdentityAndTrustIdentityVaultServiceMap.Builder(map);
	}

	public static final class Builder
		extends
			PbRcBaseObjectMap.Builder<
				CsObjectRecordName,
				DigitalIdentityAndTrustIdentityVaultService,
				DigitalIdentityAndTrustIdentityVaultServiceMap,
				DigitalIdentityAndTrustIdentityVaultServiceMap.Builder> {

		/**
		 * Builders get their own sort, separate from the map's, so builders and built maps are
		 * registered as different sorts.
		 */
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE,
				DigitalIdentityAndTrustIdentityVaultServiceMap.Builder.class);

		public static DigitalIdentityAndTrustIdentityVaultServiceMap.Builder newInstance() {

			return new DigitalIdentityAndTrustIdentityVaultServiceMap.Builder();
		}

		private Builder() {

			super(SORT);
		}

		private Builder(Map<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

			super(SORT, map);
		}

		private Builder(DigitalIdentityAndTrustIdentityVaultServiceMap source) {

			super(SORT, source);
		}

		@Override
		protected DigitalIdentityAndTrustIdentityVaultServiceMap.Builder copyOfImpl(Map<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

			return new DigitalIdentityAndTrustIdentityVaultServiceMap.Builder(map);
		}

		/**
		 * ImmutableMap.copyOf snapshots the HashMap, so later changes made through the builder do
		 * not reach the built map; copyOf also rejects null keys or values with a
		 * NullPointerException.
		 */
		@Override
		protected DigitalIdentityAndTrustIdentityVaultServiceMap copyToMapImpl(HashMap<CsObjectRecordName,DigitalIdentityAndTrustIdentityVaultService> map) {

			return new DigitalIdentityAndTrustIdentityVaultServiceMap(ImmutableMap.copyOf(map));
		}
	}
}
