/*
 * Describes a web server connector's public TLS settings as an immutable value: enabled protocols,
 * hostname verification, whether client certificates are demanded, an optional certificate chain
 * and a list of trusted certificates. Values are assembled through the nested Builder, which is
 * also the path restore takes, and build() copies the builder's current references into a new
 * state. store() writes the fields into a PbStore under the addresses of the Values and Stores
 * enums, and restore reads the same addresses back. Equality and the lazily cached hash compare
 * all five fields.
 */
package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents the readonly TLS state of a web server connector
 * excluding private keys and private configuration.
 * 
 */
public final class WebServerConnectorTlsState implements PbToStoreConvertible {
	/**
	 * Guava enum set of TLSv1_2 and TLSv1_3, iterated in enum declaration order. The builder
	 * starts with an empty protocol set rather than this preset, so callers who want it must pass
	 * it to setProtocols.
	 */
	private static final ImmutableSet<WebServerTlsProtocol> PROTOCOLS_DEFAULT
			= Sets.immutableEnumSet(WebServerTlsProtocol.TLSv1_2,
					WebServerTlsProtocol.TLSv1_3);
	
	/**
	 * Built from a fresh builder: empty protocol set, hostname verification on, no client
	 * certificate demanded, no certificate chain and the empty trusted list.
	 */
	private static final WebServerConnectorTlsState DEFAULT_INSTANCE
			= new WebServerConnectorTlsState(Builder.newInstance());
	
	public static WebServerConnectorTlsState getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static WebServerConnectorTlsState restore(final PbStore store,
			PbRestoreOptions options) {
		// Restoring through the builder means any entry missing from the store keeps the builder's
		// default instead of failing.
		return Builder.restore(store, options).build();
	}
	
	/**
	 * Preset of values.
	 * 
	 */
	public static ImmutableSet<WebServerTlsProtocol> getProtocolsDefault() {
		return PROTOCOLS_DEFAULT;
	}
	
	/**
	 * Mutable collector for the state's fields, each setter returning this for chaining. Changing
	 * the builder after build() does not affect states already built, since build() copies the
	 * field references.
	 */
	public static final class Builder implements PbToStoreConvertible {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final WebServerConnectorTlsState source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store,
				final PbRestoreOptions options) {
			// Only store is checked here; options is forwarded solely to the certificate chain's
			// restore.
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			PbOptional<String> protocolsStr
					= store.getValue(Values.PROTOCOLS.getAddress());
			
			// The protocol string is decoded by PbIdEnumSets against all WebServerTlsProtocol
			// values, the inverse of PbIdEnumSets.generate in store().
			if (protocolsStr.isPresent()) {
				builder.setProtocols(PbIdEnumSets.parseEnums(protocolsStr.get(),
						WebServerTlsProtocol.values(), WebServerTlsProtocol.class));
			}
			
			PbOptional<Boolean> hostnameVerification
					= store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
			
			if (hostnameVerification.isPresent()) {
				builder.setHostnameVerification(hostnameVerification.get());
			}
			
			PbOptional<Boolean> demandClientCertificate
					= store.getValueBool(Values.DEMAND_CLIENT_CERTIFICATE.getAddress());
			
			if (demandClientCertificate.isPresent()) {
				builder.setDemandClientCertificate(demandClientCertificate.get());
			}
			
			PbOptional<PbStore> certificateChainStore
					= store.getStore(Stores.CERTIFICATE_CHAIN.getAddress());
			
			if (certificateChainStore.isPresent()) {
				try {
					// If the nested chain store cannot be restored, the exception is dropped and
					// the chain stays absent, so the rest of the state still restores.
					builder.setCertificateChain(
							CryX509CertificateChain.restore(certificateChainStore.get(), options));
				} catch (final PbRestorationException ex) {
					// omit
				}
			}
			
			PbOptional<PbStore> trustedCertificatesStore
					= store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
			
			if (trustedCertificatesStore.isPresent()) {
				// The trusted list is restored without the restore options, matching store(),
				// which also writes it without options.
				builder.setTrustedCertificates(
						CryX509CertificateList.restore(trustedCertificatesStore.get()));
			}
			
			return builder;
		}
		
		/**
		 * Builder defaults; restore and newInstance both start from these five values.
		 */
		private ImmutableSet<WebServerTlsProtocol> protocols = ImmutableSet.of();
		private boolean hostnameVerification = true;
		private boolean demandClientCertificate = false;
		private PbOptional<CryX509CertificateChain> certificateChain = PbOptional.empty();
		private CryX509CertificateList trustedCertificates = CryX509CertificateList.getEmptyInstance();
		
		private Builder() {
		}
		
		/**
		 * Copies the source's field references one to one, so copyOf(state).build() equals state.
		 */
		private Builder(final WebServerConnectorTlsState source) {
			PbArguments.checkNotNull(source, "source");
			
			this.protocols = source.protocols;
			this.hostnameVerification = source.hostnameVerification;
			this.demandClientCertificate = source.demandClientCertificate;
			this.certificateChain = source.certificateChain;
			this.trustedCertificates = source.trustedCertificates;
		}
		
		public ImmutableSet<WebServerTlsProtocol> getProtocols() {
			return protocols;
		}
		
		public Builder setProtocols(final ImmutableSet<WebServerTlsProtocol> protocols) {
			PbArguments.checkNotNull(protocols, "protocols");
			
			this.protocols = protocols;
			return this;
		}
		
		public Builder setProtocols(final Iterable<WebServerTlsProtocol> protocols) {
			PbArguments.checkNotNull(protocols, "protocols");
			
			// ImmutableSet is more specific than Iterable, so this call resolves to the
			// ImmutableSet overload rather than calling itself. Duplicates in the input collapse
			// into one element.
			return setProtocols(Sets.immutableEnumSet(protocols));
		}
		
		public Builder setProtocols(final WebServerTlsProtocol protocol0,
				final WebServerTlsProtocol... otherProtocols) {
			PbArguments.checkNotNull(protocol0, "protocol0");
			PbArguments.checkNotNull(otherProtocols, "otherProtocols");
			
			// Builds the set from at least one protocol, for example setProtocols(TLSv1_3,
			// TLSv1_2, TLSv1_3) gives a two-element set in declaration order.
			return setProtocols(Sets.immutableEnumSet(protocol0, otherProtocols));
		}
		
		public boolean getHostnameVerification() {
			return hostnameVerification;
		}
		
		public Builder setHostnameVerification(final boolean hostnameVerification) {
			this.hostnameVerification = hostnameVerification;
			return this;
		}
		
		public boolean getDemandClientCertificate() {
			return demandClientCertificate;
		}
		
		public Builder setDemandClientCertificate(final boolean demandClientCertificate) {
			this.demandClientCertificate = demandClientCertificate;
			return this;
		}
		
		public PbOptional<CryX509CertificateChain> getCertificateChain() {
			return certificateChain;
		}
		
		public Builder setCertificateChain(final PbOptional<CryX509CertificateChain> certificateChain) {
			PbArguments.checkNotNull(certificateChain, "certificateChain");
			
			this.certificateChain = certificateChain;
			return this;
		}
		
		public Builder setCertificateChain(final CryX509CertificateChain certificateChain) {
			// Wraps the chain as a present optional; to clear it, pass PbOptional.empty() to the
			// other overload.
			return setCertificateChain(PbOptional.of(certificateChain));
		}
		
		public CryX509CertificateList getTrustedCertificates() {
			return trustedCertificates;
		}
		
		public Builder setTrustedCertificates(final CryX509CertificateList trustedCertificates) {
			PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
			
			this.trustedCertificates = trustedCertificates;
			return this;
		}
		
		/**
		 * Each call creates a new state, so repeated builds yield distinct but equal objects.
		 */
		public WebServerConnectorTlsState build() {
			return new WebServerConnectorTlsState(this);
		}
		
		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}
		
		@Override
		public int hashCode() {
			// Builder hashCode, equals and toString all build a state first, so they follow the
			// builder's current contents; a builder mutated while used as a hash key would no
			// longer be found.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}
			
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	/**
	 * Scalar entries of the stored form. The address strings are the keys both store() writes and
	 * restore reads, so renaming one means earlier stores no longer restore that field.
	 */
	private enum Values implements PbStoreField {
		PROTOCOLS("protocols"),
		HOSTNAME_VERIFICATION("hostnameVerification"),
		DEMAND_CLIENT_CERTIFICATE("demandClientCertificate");
		
		private final PbStoreAddress address;
		
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Nested sub-store entries, keyed the same way as Values.
	 */
	private enum Stores implements PbStoreField {
		CERTIFICATE_CHAIN("certificateChain"),
		TRUSTED_CERTIFICATES("trustedCertificates");
		
		private final PbStoreAddress address;
		
		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	private final ImmutableSet<WebServerTlsProtocol> protocols;
	private final boolean hostnameVerification;
	private final boolean demandClientCertificate;
	private final PbOptional<CryX509CertificateChain> certificateChain;
	private final CryX509CertificateList trustedCertificates;
	
	/**
	 * Lazily computed hash cache where 0 means not yet computed.
	 */
	private int hash;
	
	private WebServerConnectorTlsState(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.protocols = builder.protocols;
		this.hostnameVerification = builder.hostnameVerification;
		this.demandClientCertificate = builder.demandClientCertificate;
		this.certificateChain = builder.certificateChain;
		this.trustedCertificates = builder.trustedCertificates;
	}
	
	public boolean isHostnameVerification() {
		return hostnameVerification;
	}
	
	public boolean isDemandClientCertificate() {
		return demandClientCertificate;
	}
	
	public PbOptional<CryX509CertificateChain> getCertificateChain() {
		return certificateChain;
	}
	
	public CryX509CertificateList getTrustedCertificates() {
		return trustedCertificates;
	}
	
	@Override
	public PbStore store(final PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Protocols and both flags are always written, even when the protocol set is empty.
		storeBuilder.setValue(
				Values.PROTOCOLS.getAddress(),
				PbIdEnumSets.generate(protocols));
		
		storeBuilder.setValueBool(
				Values.HOSTNAME_VERIFICATION.getAddress(),
				hostnameVerification);
		
		storeBuilder.setValueBool(
				Values.DEMAND_CLIENT_CERTIFICATE.getAddress(),
				demandClientCertificate);
		
		// The chain is written only when present, and it receives the caller's store options.
		if (certificateChain.isPresent()) {
			storeBuilder.setStore(
					Stores.CERTIFICATE_CHAIN.getAddress(),
					certificateChain.get().store(options));
		}
		
		// An empty trusted list is omitted; on restore the missing entry leaves the builder's
		// empty default, so the round trip still yields an equal state.
		if (!trustedCertificates.isEmpty()) {
			storeBuilder.setStore(
					Stores.TRUSTED_CERTIFICATES.getAddress(),
					trustedCertificates.store());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Reads the cache once into a local so the computation and return use a single value.
		int result = hash;
		
		// A computed hash that happens to be 0 is never cached and is recomputed on every call.
		if (result == 0) {
			final int prime = 31;
			
			// Standard 31-multiplier combination: after protocols the result is 31 * 1 +
			// protocols.hashCode(), then each further field multiplies the running value by 31 and
			// adds its own hash.
			result = 1;
			result = prime * result + protocols.hashCode();
			result = prime * result + Booleans.hashCode(hostnameVerification);
			result = prime * result + Booleans.hashCode(demandClientCertificate);
			result = prime * result + certificateChain.hashCode();
			result = prime * result + trustedCertificates.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof WebServerConnectorTlsState)) {
			return false;
		}
		
		WebServerConnectorTlsState other = (WebServerConnectorTlsState)obj;
		
		// Shortcut taken only when both hashes are already cached and differ; otherwise the fields
		// are compared one by one.
		if (hash != 0
				&& other.hash != 0
				&& hash != other.hash) {
			return false;
		} else if (!protocols.equals(other.protocols)) {
			return false;
		} else if (hostnameVerification != other.hostnameVerification) {
			return false;
		} else if (demandClientCertificate != other.demandClientCertificate) {
			return false;
		} else if (!certificateChain.equals(other.certificateChain)) {
			return false;
		} else if (!trustedCertificates.equals(other.trustedCertificates)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Renders the same store that store() builds, using the to-string options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
}
