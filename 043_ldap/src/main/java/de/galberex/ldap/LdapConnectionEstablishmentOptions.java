/*
 * Holds immutable settings for opening an LDAP connection (host, encryption mode, port,
 * certificate checks, trusted certificates, authentication mode, user name and password) and
 * converts them to and from a PbStore. Values are collected in the nested Builder, and build()
 * copies them field by field into a new instance; newBuilder() goes the other way, so an instance
 * is changed by copying it into a builder. store() writes the fields under the addresses of the
 * Values and Stores enums, and Builder.restore() reads them back, keeping the builder default for
 * any entry that is absent or yields no value. The port is kept as a PbDefaultable, so an unset
 * port is resolved from the encryption type only when it is written out.
 */
package de.galberex.ldap;

import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class LdapConnectionEstablishmentOptions {
	/**
	 * 389 is the plain LDAP port and 636 the LDAPS port; StartTLS upgrades a connection on the
	 * plain port, so its default reuses 389.
	 */
	private static final TcpPort PORT_DEFAULT_NONE = TcpPort.newInstance(389);
	private static final TcpPort PORT_DEFAULT_SSL = TcpPort.newInstance(636);
	private static final TcpPort PORT_DEFAULT_STARTTLS = PORT_DEFAULT_NONE;

	/**
	 * Built from a fresh builder, so it carries the builder defaults: empty host, NONE encryption,
	 * an unset port, both certificate checks on, no trusted certificates, NONE authentication, and
	 * no user name or password.
	 */
	private static final LdapConnectionEstablishmentOptions DEFAULT_INSTANCE = new LdapConnectionEstablishmentOptions(Builder.newInstance());

	/**
	 * Store addresses for scalar entries. PASSWORD is only read by restore as a fallback; store
	 * writes the password under PASSWORD_BASE_64 instead.
	 */
	private enum Values implements PbStoreField {
		HOST("host"),
		ENCRYPTION_TYPE("encryptionType"),
		PORT("port"),
		VALIDATE_SERVER_CERTIFICATE("validateServerCertificate"),
		HOSTNAME_VERIFICATION("hostnameVerification"),
		AUTHENTICATION("authentication"),
		USER_NAME("userName"),
		PASSWORD("password"),
		PASSWORD_BASE_64("passwordBase64"),
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Store addresses for entries that hold a nested PbStore rather than a single value.
	 */
	private enum Stores implements PbStoreField {
		TRUSTED_CERTIFICATES("trustedCertificates"),
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static LdapConnectionEstablishmentOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static LdapConnectionEstablishmentOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Maps an encryption type to its port when none was set explicitly, e.g. SSL gives 636 and
	 * START_TLS gives 389; an enum constant without a case throws UnimplementedEnumError.
	 */
	public static TcpPort getPortDefault(LdapEncryptionType encryptionType) {
		PbArguments.checkNotNull(encryptionType, "encryptionType");

		switch (encryptionType) {
		case NONE:
			return PORT_DEFAULT_NONE;
		case SSL:
			return PORT_DEFAULT_SSL;
		case START_TLS:
			return PORT_DEFAULT_STARTTLS;
		default:
			throw new UnimplementedEnumError(encryptionType);
		}
	}

	private final String host;
	private final LdapEncryptionType encryptionType;
	/**
	 * A default value here means no explicit port was chosen; the effective port then comes from
	 * getPortDefault(encryptionType).
	 */
	private final PbDefaultable<TcpPort> port;
	private final boolean validateServerCertificate;
	private final boolean hostnameVerification;
	private final CryX509CertificateList trustedCertificates;
	private final LdapConnectionAuthentication authentication;
	private final PbOptional<String> userName;
	private final PbOptional<String> password;

	/**
	 * Lazily cached result of hashCode(); 0 means not computed yet, so a hash that really is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private LdapConnectionEstablishmentOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		host = builder.host;
		encryptionType = builder.encryptionType;
		port = builder.port;
		validateServerCertificate = builder.validateServerCertificate;
		hostnameVerification = builder.hostnameVerification;
		trustedCertificates = builder.trustedCertificates;
		authentication = builder.authentication;
		userName = builder.userName;
		password = builder.password;
	}

	public String getHost() {
		return host;
	}

	public LdapEncryptionType getEncryptionType() {
		return encryptionType;
	}

	public PbDefaultable<TcpPort> getPort() {
		return port;
	}

	public boolean isValidateServerCertificate() {
		return validateServerCertificate;
	}

	public boolean isHostnameVerification() {
		return hostnameVerification;
	}

	public CryX509CertificateList getTrustedCertificates() {
		return trustedCertificates;
	}

	public LdapConnectionAuthentication getAuthentication() {
		return authentication;
	}

	public PbOptional<String> getUserName() {
		return userName;
	}

	public PbOptional<String> getPassword() {
		return password;
	}

	/**
	 * Only the host, encryption type, the two check flags and the authentication mode are always
	 * written; the other entries are written only when set or when storeOptions ask for them.
	 */
	public PbStore store(PbStoreOptions storeOptions) {
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.HOST.getAddress(), host);
		storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), encryptionType);

		// An unset port is written only when defaults are requested, and then as the resolved
		// value, e.g. an unset port with SSL encryption is written as 636.
		if (!port.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.PORT.getAddress(), port.orDefault(getPortDefault(encryptionType)));
		}

		storeBuilder.setValueBool(Values.VALIDATE_SERVER_CERTIFICATE.getAddress(), validateServerCertificate);
		storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(), hostnameVerification);

		// An empty list is left out; restore then keeps the builder's empty list, so the round
		// trip gives the same value.
		if (!trustedCertificates.isEmpty()) {
			storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(), trustedCertificates.store());
		}

		storeBuilder.setValue(Values.AUTHENTICATION.getAddress(), authentication);

		if (userName.isPresent()) {
			storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.get());
		}

		// The password is written only when private data is requested, as its UTF-8 bytes encoded
		// in Base64 under passwordBase64, never under the plain password address.
		if (password.isPresent() && storeOptions.isIncludePrivateData()) {
			final String passwordBase64 = RfcBaseEncode.encodeToString(
					PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())),
					RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}


	/**
	 * Combines every field with the usual multiply-by-31 scheme, in the same order equals()
	 * compares them, and caches the result in hash.
	 */
	@Override
	public int hashCode() {
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + (host.hashCode());
			result = prime * result + (encryptionType.hashCode());
			result = prime * result + (port.hashCode());
			result = prime * result + (Booleans.hashCode(validateServerCertificate));
			result = prime * result + (Booleans.hashCode(hostnameVerification));
			result = prime * result + (trustedCertificates.hashCode());
			result = prime * result + (authentication.hashCode());
			result = prime * result + (userName.hashCode());
			result = prime * result + (password.hashCode());
			hash = result;
		}

		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof LdapConnectionEstablishmentOptions)) {
			return false;
		}

		final LdapConnectionEstablishmentOptions other = (LdapConnectionEstablishmentOptions) obj;

		// Shortcut: equal objects have equal hashes, so two already-computed hashes that differ
		// prove inequality without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!host.equals(other.host)) { return false; }
		if (!encryptionType.equals(other.encryptionType)) { return false; }
		if (!port.equals(other.port)) { return false; }
		if (validateServerCertificate != other.validateServerCertificate) { return false; }
		if (hostnameVerification != other.hostnameVerification) { return false; }
		if (!trustedCertificates.equals(other.trustedCertificates)) { return false; }
		if (!authentication.equals(other.authentication)) { return false; }
		if (!userName.equals(other.userName)) { return false; }
		if (!password.equals(other.password)) { return false; }

		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}


	/**
	 * Mutable collector for the options; each setter rejects null and returns this for chaining.
	 * The builder's own hashCode, equals and toString go through build(), so builders compare by
	 * the options they would produce.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(LdapConnectionEstablishmentOptions source) {
			return new Builder(source);
		}

		/**
		 * Each entry is read on its own; an absent entry, or one the matching fromString turns
		 * into nothing, leaves that builder field at its default.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> host = store.getValue(Values.HOST.getAddress());
			if (host.isPresent()) {
				builder.setHost(host.get());
			}


			final PbOptional<LdapEncryptionType> encryptionType = LdapEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
			if (encryptionType.isPresent()) {
				builder.setEncryptionType(encryptionType.get());
			}

			// A stored port always becomes an explicit port, so options with an unset port, stored
			// with defaults included and restored, come back with an explicit 389 for NONE
			// encryption rather than an unset port.
			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}

			final PbOptional<Boolean> validateServerCertificate = store.getValueBool(Values.VALIDATE_SERVER_CERTIFICATE.getAddress());
			if (validateServerCertificate.isPresent()) {
				builder.setValidateServerCertificate(validateServerCertificate.get());
			}

			final PbOptional<Boolean> hostnameVerification = store.getValueBool(Values.HOSTNAME_VERIFICATION.getAddress());
			if (hostnameVerification.isPresent()) {
				builder.setHostnameVerification(hostnameVerification.get());
			}

			// The nested certificate store is present only when store() found a non-empty list.
			final PbOptional<PbStore> trustedCertificatesStore = store.getStore(Stores.TRUSTED_CERTIFICATES.getAddress());
			if (trustedCertificatesStore.isPresent()) {
				builder.setTrustedCertificates(CryX509CertificateList.restore(trustedCertificatesStore.get()));
			}

			final PbOptional<LdapConnectionAuthentication> authentication = LdapConnectionAuthentication.fromString(store.getValue(Values.AUTHENTICATION.getAddress()));
			if (authentication.isPresent()) {
				builder.setAuthentication(authentication.get());
			}

			final PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
			if (userName.isPresent()) {
				builder.setUserName(userName);
			}

			// The Base64 form takes precedence: if it is present but decoding throws
			// PbParsingException, the password stays empty and the plain password entry is not
			// consulted.
			final PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
			if (passwordBase64.isPresent()) {
				try {
					final PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
				} catch (PbParsingException ignore) {
				}
			} else {
				final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
				if (password.isPresent()) {
					builder.setPassword(password.get());
				}
			}

			return builder;
		}

		/**
		 * These initial values are the defaults that restore() keeps for missing entries and that
		 * DEFAULT_INSTANCE is built from.
		 */
		private String host = "";
		private LdapEncryptionType encryptionType = LdapEncryptionType.NONE;
		private PbDefaultable<TcpPort> port = PbDefaultable.getDefault();
		private boolean validateServerCertificate = true;
		private boolean hostnameVerification = true;
		private CryX509CertificateList trustedCertificates = CryX509CertificateList.getEmptyInstance();
		private LdapConnectionAuthentication authentication = LdapConnectionAuthentication.NONE;
		private PbOptional<String> userName = PbOptional.empty();
		private PbOptional<String> password = PbOptional.empty();

		private Builder() {
		}

		private Builder(LdapConnectionEstablishmentOptions source) {
			PbArguments.checkNotNull(source, "source");

			host = source.host;
			encryptionType = source.encryptionType;
			port = source.port;
			validateServerCertificate = source.validateServerCertificate;
			hostnameVerification = source.hostnameVerification;
			trustedCertificates = source.trustedCertificates;
			authentication = source.authentication;
			userName = source.userName;
			password = source.password;
		}

		public String getHost() {
			return host;
		}

		public Builder setHost(String host) {
			PbArguments.checkNotNull(host, "host");

			this.host = host;
			return this;
		}

		public LdapEncryptionType isEncryptionType() {
			return encryptionType;
		}

		public Builder setEncryptionType(LdapEncryptionType encryptionType) {
			PbArguments.checkNotNull(encryptionType, "encryptionType");

			this.encryptionType = encryptionType;
			return this;
		}

		public PbDefaultable<TcpPort> getPort() {
			return port;
		}

		public Builder setPort(PbDefaultable<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");

			this.port = port;
			return this;
		}

		/**
		 * Wraps the port as explicitly chosen, so it is always stored and no longer follows the
		 * encryption type.
		 */
		public Builder setPort(TcpPort port) {
			return setPort(PbDefaultable.of(port));
		}

		/**
		 * Goes through TcpPort.newInstance and then the overload above, so the int form is also an
		 * explicit port.
		 */
		public Builder setPort(int port) {
			return setPort(TcpPort.newInstance(port));
		}

		public boolean isValidateServerCertificate() {
			return validateServerCertificate;
		}

		public Builder setValidateServerCertificate(boolean validateServerCertificate) {
			this.validateServerCertificate = validateServerCertificate;
			return this;
		}

		public boolean isHostnameVerification() {
			return hostnameVerification;
		}

		public Builder setHostnameVerification(boolean hostnameVerification) {
			this.hostnameVerification = hostnameVerification;
			return this;
		}

		public CryX509CertificateList getTrustedCertificates() {
			return trustedCertificates;
		}

		public Builder setTrustedCertificates(CryX509CertificateList trustedCertificates) {
			PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");

			this.trustedCertificates = trustedCertificates;
			return this;
		}

		public LdapConnectionAuthentication getAuthentication() {
			return authentication;
		}

		public Builder setAuthentication(LdapConnectionAuthentication authentication) {
			PbArguments.checkNotNull(authentication, "authentication");

			this.authentication = authentication;
			return this;
		}

		public PbOptional<String> getUserName() {
			return userName;
		}

		public Builder setUserName(PbOptional<String> userName) {
			PbArguments.checkNotNull(userName, "userName");

			this.userName = userName;
			return this;
		}

		/**
		 * Wraps the name as present; pass PbOptional.empty() to the other overload to clear it.
		 */
		public Builder setUserName(String userName) {
			return setUserName(PbOptional.of(userName));
		}

		public PbOptional<String> getPassword() {
			return password;
		}

		public Builder setPassword(PbOptional<String> password) {
			PbArguments.checkNotNull(password, "password");

			this.password = password;
			return this;
		}

		/**
		 * Wraps the password as present; pass PbOptional.empty() to the other overload to clear
		 * it.
		 */
		public Builder setPassword(String password) {
			return setPassword(PbOptional.of(password));
		}

		public LdapConnectionEstablishmentOptions build() {
			return new LdapConnectionEstablishmentOptions(this);
		}

		public PbStore store(PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Builds both sides on every call; a Builder never equals an
		 * LdapConnectionEstablishmentOptions, only another Builder.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
