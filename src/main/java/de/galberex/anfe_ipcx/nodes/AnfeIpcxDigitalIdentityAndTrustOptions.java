/*
 * Holds an optional private key, an optional certificate and an optional certificate chain as one
 * immutable value, and moves it to and from a keyed PbStore. The mutable Builder gathers the three
 * values, and build copies them into a new instance; newBuilder and Builder.copyOf go the other
 * way. store writes only the values that are present, each under its key from the Stores enum.
 * Builder.restore reads the same keys back and leaves absent ones empty. The hash code is computed
 * lazily and cached, and equals uses that cache to reject unequal objects early.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificate;
import de.galberex.anfe_ipcx.xzwo.cert.AnfeIpcxCertCertificateCollection;
import de.galberex.anfe_ipcx.xzwo.cry.AnfeIpcxCryPkeyInfo;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDigitalIdentityAndTrustOptions implements PbToStoreConvertible {
	
	// Variables ==========================================================================================

	// Static Variables ---------------------------------------------------------------------------------
	private static final AnfeIpcxDigitalIdentityAndTrustOptions DEFAULT_INSTANCE =
			new AnfeIpcxDigitalIdentityAndTrustOptions(AnfeIpcxDigitalIdentityAndTrustOptions.Builder.newInstance());
	
	// Instance Variables -------------------------------------------------------------------------------
	private final PbOptional<AnfeIpcxCryPkeyInfo> privateKey;
	private final PbOptional<AnfeIpcxCertCertificate> certificate;
	private final PbOptional<AnfeIpcxCertCertificateCollection> certificateChain;
	
	/**
	 * Cached hash code, where zero means not yet computed. If the computed value is itself zero,
	 * it is recomputed on every call.
	 */
	private int hash;

	// Static Methods =====================================================================================
	
	// Static Factory Methods ---------------------------------------------------------------------------
	public static AnfeIpcxDigitalIdentityAndTrustOptions getDefaultInstance() {
		return AnfeIpcxDigitalIdentityAndTrustOptions.DEFAULT_INSTANCE;
	}
	
	public static AnfeIpcxDigitalIdentityAndTrustOptions restore(final PbStore store) {
		return AnfeIpcxDigitalIdentityAndTrustOptions.Builder.restore(store).build();
	}

	// Constructors =======================================================================================
	public AnfeIpcxDigitalIdentityAndTrustOptions(final AnfeIpcxDigitalIdentityAndTrustOptions.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		// Copies the builder's current references, so setter calls on the builder after this do
		// not change the built instance.
		this.privateKey = builder.privateKey;
		this.certificate = builder.certificate;
		this.certificateChain = builder.certificateChain;
	}

	// Methods ============================================================================================
	public PbOptional<AnfeIpcxCryPkeyInfo> getPrivateKey() {
		return this.privateKey;
	}
	
	public PbOptional<AnfeIpcxCertCertificate> getCertificate() {
		return this.certificate;
	}
	
	public PbOptional<AnfeIpcxCertCertificateCollection> getCertificateChain() {
		return this.certificateChain;
	}
	
	@Override
	public PbStore store(final PbStoreOptions options) {
		// A keyed store is used. An absent value is left out entirely rather than stored as empty,
		// which is how restore tells that it is missing.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.privateKey.isPresent()) {
			storeBuilder.setStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.PRIVATE_KEY.getAddress(), this.privateKey.get().store());
		}
		
		if (this.certificate.isPresent()) {
			storeBuilder.setStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.CERTIFICATE.getAddress(), this.certificate.get().store(options));
		}
		
		if (this.certificateChain.isPresent()) {
			storeBuilder.setStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.CERTIFICATE_CHAIN.getAddress(), this.certificateChain.get().store(options));
		}
		
		return storeBuilder.build();
	}

	public AnfeIpcxDigitalIdentityAndTrustOptions.Builder newBuilder() {
		// Starts a builder holding the same three values; setting fields on that builder leaves
		// this instance untouched.
		return AnfeIpcxDigitalIdentityAndTrustOptions.Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = this.hash;
		
		if (result == 0) {
			// Uses the usual 31-multiplier combination. With key, certificate and chain hashes k,
			// c and h, the result is 31*(31*(31+k)+c)+h.
			final int prime = 31;
			result = 1;
			result = prime * result + this.privateKey.hashCode();
			result = prime * result + this.certificate.hashCode();
			result = prime * result + this.certificateChain.hashCode();
			
			// Storing the result lets later calls, and the early check in equals, reuse it.
			this.hash = result;
		}
		
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		// This check also rejects null, since null is not an instance of any type.
		if (!(obj instanceof AnfeIpcxDigitalIdentityAndTrustOptions)) {
			return false;
		}
		
		final AnfeIpcxDigitalIdentityAndTrustOptions other = (AnfeIpcxDigitalIdentityAndTrustOptions)obj;
		
		// Test hash first if present
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		
		// Equal or uncached hashes prove nothing, so the three values are compared one by one.
		if (!this.privateKey.equals(other.privateKey)) {
			return false;
		}
		
		if (!this.certificate.equals(other.certificate)) {
			return false;
		}
		
		if (!this.certificateChain.equals(other.certificateChain)) {
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	// Static Nested Classes ==============================================================================
	public static final class Builder {
		
		// Variables ======================================================================================
		private PbOptional<AnfeIpcxCryPkeyInfo> privateKey = PbOptional.empty();
		private PbOptional<AnfeIpcxCertCertificate> certificate = PbOptional.empty();
		private PbOptional<AnfeIpcxCertCertificateCollection> certificateChain = PbOptional.empty();

		// Static Methods =================================================================================
	
		// Static Factory Methods -----------------------------------------------------------------------
		public static AnfeIpcxDigitalIdentityAndTrustOptions.Builder newInstance() {
			// A new builder has all three values empty, so it builds a value equal to the default
			// instance.
			return new Builder();
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptions.Builder copyOf(final AnfeIpcxDigitalIdentityAndTrustOptions source) {
			return new Builder(source);
		}
		
		public static AnfeIpcxDigitalIdentityAndTrustOptions.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final AnfeIpcxDigitalIdentityAndTrustOptions.Builder builder = AnfeIpcxDigitalIdentityAndTrustOptions.Builder.newInstance();
			
			// Each key is optional in the store. A missing key leaves the builder's value empty
			// rather than causing a failure.
			final PbOptional<PbStore> privateKeyStore = store.getStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.PRIVATE_KEY.getAddress());
			
			if (privateKeyStore.isPresent()) {
				builder.setPrivateKey(AnfeIpcxCryPkeyInfo.restore(privateKeyStore.get()));
			}
			
			final PbOptional<PbStore> certificateStore = store.getStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.CERTIFICATE.getAddress());
			
			if (certificateStore.isPresent()) {
				builder.setCertificate(AnfeIpcxCertCertificate.restore(certificateStore.get()));
			}
			
			final PbOptional<PbStore> certificateChainStore = store.getStore(AnfeIpcxDigitalIdentityAndTrustOptions.Stores.CERTIFICATE_CHAIN.getAddress());
			
			if (certificateChainStore.isPresent()) {
				builder.setCertificateChain(AnfeIpcxCertCertificateCollection.restore(certificateChainStore.get()));
			}
			
			return builder;
		}

		// Constructors ===================================================================================
		private Builder() {
			
		}
		
		private Builder(final AnfeIpcxDigitalIdentityAndTrustOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			// Shares the source's optional objects. Setters later replace these references without
			// touching the source, whose fields are final.
			this.privateKey = source.privateKey;
			this.certificate = source.certificate;
			this.certificateChain = source.certificateChain;
		}

		// Methods ========================================================================================
		public PbOptional<AnfeIpcxCryPkeyInfo> getPrivateKey() {
			return this.privateKey;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setPrivateKey(final PbOptional<AnfeIpcxCryPkeyInfo> privateKey) {
			// Null is rejected; to clear a value, pass an empty PbOptional instead.
			PbArguments.checkNotNull(privateKey, "privateKey");
			
			this.privateKey = privateKey;
			
			return this;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setPrivateKey(final AnfeIpcxCryPkeyInfo privateKey) {
			// Wraps the value and forwards to the optional overload, so both setter forms end in
			// the same assignment.
			return this.setPrivateKey(PbOptional.of(privateKey));
		}

		public PbOptional<AnfeIpcxCertCertificate> getCertificate() {
			return this.certificate;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setCertificate(final PbOptional<AnfeIpcxCertCertificate> certificate) {
			PbArguments.checkNotNull(certificate, "certificate");
			
			this.certificate = certificate;
			
			return this;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setCertificate(final AnfeIpcxCertCertificate certificate) {
			return this.setCertificate(PbOptional.of(certificate));
		}

		public PbOptional<AnfeIpcxCertCertificateCollection> getCertificateChain() {
			return this.certificateChain;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setCertificateChain(final PbOptional<AnfeIpcxCertCertificateCollection> certificateChain) {
			PbArguments.checkNotNull(certificateChain, "certificateChain");
			
			this.certificateChain = certificateChain;
			
			return this;
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions.Builder setCertificateChain(final AnfeIpcxCertCertificateCollection certificateChain) {
			return this.setCertificateChain(PbOptional.of(certificateChain));
		}

		public AnfeIpcxDigitalIdentityAndTrustOptions build() {
			// Each call makes a new instance, so its cached hash starts at zero.
			return new AnfeIpcxDigitalIdentityAndTrustOptions(this);
		}

		public PbStore store(final PbStoreOptions options) {
			return this.build().store(options);
		}
		
		@Override
		public int hashCode() {
			// Builds a new instance on every call, so the hash is recomputed each time rather than
			// cached, and changing the builder changes its hash.
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			final AnfeIpcxDigitalIdentityAndTrustOptions.Builder other = (AnfeIpcxDigitalIdentityAndTrustOptions.Builder)obj;
			
			// Builders are equal when the values they would build are equal, not by identity.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Holds the store key for each field. store and restore both use these keys, so renaming a key
	 * string means data stored under the old key is no longer read back.
	 */
	private static enum Stores implements PbStoreField {
		PRIVATE_KEY("privateKey"),
		CERTIFICATE("certificate"),
		CERTIFICATE_CHAIN("certificateChain");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			
			// The address is created once per constant when the enum is initialised, then reused
			// by every store and restore.
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
