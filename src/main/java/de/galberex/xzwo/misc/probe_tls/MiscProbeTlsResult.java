/*
 * Holds the outcome of a TLS probe as two immutable optional values, the peer certificate and the
 * peer chain. A Builder collects them and build() copies them into an instance. store writes each
 * present value as a nested store, and Builder.restore reads them back from the same addresses.
 * Restoring declares PbRestorationException. hashCode is cached lazily in hash, and equals uses
 * the cached values to reject unequal pairs early.
 */
package de.galberex.xzwo.misc.probe_tls;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;

public class MiscProbeTlsResult {
	
	/**
	 * Built from an empty builder, so both the certificate and the chain are absent and the
	 * instance stores as an empty store.
	 */
	private static final MiscProbeTlsResult DEFAULT_INSTANCE = new MiscProbeTlsResult(Builder.newInstance());
	
	private enum Stores implements PbStoreField {
		
		PEER_CERTIFICATE("peerCertificate"),
		PEER_CHAIN("peerChain");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	public static MiscProbeTlsResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Any PbRestorationException raised while reading the nested stores passes straight through to
	 * the caller.
	 */
	public static MiscProbeTlsResult restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	private final PbOptional<CryX509Certificate> peerCertificate;
	private final PbOptional<CryX509CertificateList> peerChain;
	
	/**
	 * Zero means "not yet computed". The field is set on the first hashCode call and stays fixed
	 * because both value fields are final.
	 */
	@SuppressWarnings("FieldMayBeFinal")
	private int hash;
	
	private MiscProbeTlsResult(Builder builder) {
		checkNotNull(builder, "builder");
		
		peerCertificate = builder.peerCertificate;
		peerChain = builder.peerChain;
	}
	
	/**
	 * Takes no flags, unlike the options class. Each present value is written by its own store()
	 * under its address, and absent values are left out.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (peerCertificate.isPresent()) {
			storeBuilder.setStore(Stores.PEER_CERTIFICATE.getAddress(), peerCertificate.get().store());
		}
		if (peerChain.isPresent()) {
			storeBuilder.setStore(Stores.PEER_CHAIN.getAddress(), peerChain.get().store());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	public PbOptional<CryX509Certificate> getPeerCertificate() {
		return peerCertificate;
	}
	
	public PbOptional<CryX509CertificateList> getPeerChain() {
		return peerChain;
	}


	/**
	 * Combines both fields with factor 31. A result of 0 is not cached and is recomputed on later
	 * calls, giving the same value.
	 */
	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + peerCertificate.hashCode();
			result = prime * result + peerChain.hashCode();
			hash = result;
		}
		return result;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MiscProbeTlsResult))
			return false;
		final MiscProbeTlsResult other = (MiscProbeTlsResult) obj;
		// Equal results always have equal hash codes, so two cached hashes that differ prove
		// inequality. The field comparisons run whenever either hash is still 0.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!peerCertificate.equals(other.peerCertificate))
			return false;
		if (!peerChain.equals(other.peerChain))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Shows the stored form, so the text depends on how the certificate and the list render
		// their own stores.
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(MiscProbeTlsResult source) {
			return new Builder(source);
		}
		
		/**
		 * The certificate is restored before the chain, so if the certificate fails to restore,
		 * the exception is thrown before the chain is read. A missing address leaves its field
		 * empty.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			checkNotNull(store, "store");
			Builder builder = newInstance();
			
			PbOptional<PbStore> peerCertificateStore = store.getStore(Stores.PEER_CERTIFICATE.getAddress());
			if (peerCertificateStore.isPresent()) {
				builder.setPeerCertificate(CryX509Certificate.restore(peerCertificateStore.get()));
			}
			PbOptional<PbStore> peerCertificateCahinStore = store.getStore(Stores.PEER_CHAIN.getAddress());
			if (peerCertificateCahinStore.isPresent()) {
				builder.setPeerChain(CryX509CertificateList.restore(peerCertificateCahinStore.get()));
			}
			
			return builder;
		}
		
		private PbOptional<CryX509Certificate> peerCertificate = PbOptional.empty();
		private PbOptional<CryX509CertificateList> peerChain = PbOptional.empty();
		
		private Builder() {
		}
		
		/**
		 * Copies the source's optionals directly, so an untouched copy builds an instance equal to
		 * the source.
		 */
		private Builder(MiscProbeTlsResult source) {
			checkNotNull(source, "source");
			
			peerCertificate = source.peerCertificate;
			peerChain = source.peerChain;
		}
		
		public MiscProbeTlsResult build() {
			return new MiscProbeTlsResult(this);
		}
		
		/**
		 * Builds a snapshot first, so the stored form reflects the builder's current values.
		 */
		public PbStore store() {
			return build().store();
		}
		
		public PbOptional<CryX509Certificate> getPeerCertificate() {
			return peerCertificate;
		}
		
		public Builder setPeerCertificate(PbOptional<CryX509Certificate> peerCertificate) {
			checkNotNull(peerCertificate, "peerCertificate");
			this.peerCertificate = peerCertificate;
			return this;
		}
		
		/**
		 * Wraps the certificate with PbOptional.of and defers to the optional overload.
		 * setPeerChain below follows the same pattern.
		 */
		public Builder setPeerCertificate(CryX509Certificate peerCertificate) {
			return setPeerCertificate(PbOptional.of(peerCertificate));
		}
		
		public PbOptional<CryX509CertificateList> getPeerChain() {
			return peerChain;
		}
		
		public Builder setPeerChain(PbOptional<CryX509CertificateList> peerChain) {
			checkNotNull(peerChain, "peerChain");
			this.peerChain = peerChain;
			return this;
		}
		
		public Builder setPeerChain(CryX509CertificateList peerChain) {
			return setPeerChain(PbOptional.of(peerChain));
		}
		
		/**
		 * Hashes through a freshly built result so that a builder and its build agree. Nothing is
		 * cached, because setters may still change the values.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		/**
		 * Builders compare by the results they would build. A Builder is never equal to a
		 * MiscProbeTlsResult itself.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
}
