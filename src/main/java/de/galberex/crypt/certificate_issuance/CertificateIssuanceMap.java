/*
 * Immutable map from certificate issuance keys to issuances, backed by a Guava ImmutableMap and
 * reference counted through its base class. The base class calls the copy hooks to wrap maps and
 * make builders. The builder collects entries in a HashMap and freezes them into a new map.
 */
package de.galberex.crypt.certificate_issuance;

import com.google.common.collect.ImmutableMap;

import de.galberex.crypt.CryptModule;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.HashMap;
import java.util.Map;

public final class CertificateIssuanceMap extends PbRcBaseObjectMap<CertificateIssuanceKey, CertificateIssuance, CertificateIssuanceMap.Builder, CertificateIssuanceMap> {
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			CryptModule.INSTANCE, CertificateIssuanceMap.class);

	/**
	 * Wraps an empty ImmutableMap, so lookups on the result find nothing.
	 */
	public static CertificateIssuanceMap newEmptyInstance() {
		
		return new CertificateIssuanceMap(ImmutableMap.of());
	}
	
	private CertificateIssuanceMap(ImmutableMap<CertificateIssuanceKey, CertificateIssuance> map) {
		
		super(SORT, map);
	}

	@Override
	protected CertificateIssuanceMap copyOfImpl(
			ImmutableMap<CertificateIssuanceKey, CertificateIssuance> map) {
		
		return new CertificateIssuanceMap(map);
	}

	@Override
	protected Builder copyToBuilderImpl(
			ImmutableMap<CertificateIssuanceKey, CertificateIssuance> map) {
		
		return new Builder(map);
	}
	
	public static final class Builder extends PbRcBaseObjectMap.Builder<CertificateIssuanceKey, CertificateIssuance, CertificateIssuanceMap, Builder> {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				CryptModule.INSTANCE, Builder.class);
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		private Builder()
		{
			super(SORT);
		}
		
		private Builder(Map<CertificateIssuanceKey, CertificateIssuance> map) {
			
			super(SORT, map);
		}

		private Builder(CertificateIssuanceMap source) {
			
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(
				Map<CertificateIssuanceKey, CertificateIssuance> map) {
			
			return new Builder(map);
		}

		/**
		 * ImmutableMap.copyOf snapshots the builder's HashMap, so later builder changes do not
		 * affect the returned map.
		 */
		@Override
		protected CertificateIssuanceMap copyToMapImpl(
				HashMap<CertificateIssuanceKey, CertificateIssuance> map) {
			
			return new CertificateIssuanceMap(ImmutableMap.copyOf(map));
		}
	}
}
