package de.galberex.anfe.windows.certenrollment;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Immutable data for the search for Microsoft certificate enrollment web
 * services.
 */
public final class GetCertEnrollmentServersRequestData {

	/**
	 * Built from a fresh builder, so every field holds its empty default: empty domain names and
	 * empty strings.
	 */
	private static final GetCertEnrollmentServersRequestData DEFAULT_INSTANCE = new GetCertEnrollmentServersRequestData(
			Builder.newInstance());

	/**
	 * Returns an instance where the content of the instance is not specified.
	 * This instance is intended to get a default instance which can be stored
	 * in a {@link Store} and restored using {@link Builder#restore}.
	 */
	public static GetCertEnrollmentServersRequestData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores the content of the given {@link Store}.
	 * 
	 * @param store
	 *            a non-null instance.
	 * @return a non-null instance.
	 */
	public static GetCertEnrollmentServersRequestData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * All four fields are never null: the builder starts them at empty values and every setter
	 * rejects null.
	 */
	private final IdnaDomainName domain;
	private final String userName;
	private final String password;
	private final IdnaDomainName ldapServer;

	private GetCertEnrollmentServersRequestData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		domain = builder.domain;
		userName = builder.userName;
		password = builder.password;
		ldapServer = builder.ldapServer;
	}

	/**
	 * Returns the specified domain name for selecting the credentials.
	 */
	public IdnaDomainName getDomain() {
		return domain;
	}

	/**
	 * Returns the specified username for selecting the credentials.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the specified password for selecting the credentials.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Returns the specified LDAP server.
	 */
	public IdnaDomainName getLdapServer() {
		return ldapServer;
	}

	/**
	 * Stores the content of this instance.
	 * 
	 * @param includePrivateData
	 *            set to <code>true</code> if the password shall be stored.
	 * @return a non-null instance.
	 */
	public PbStore store(boolean includePrivateData) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.DOMAIN.getAddress(), domain);
		storeBuilder.setValue(Values.USER_NAME.getAddress(), userName);

		// Without the flag no password entry is written at all, so restoring such a store leaves
		// the password empty.
		if (includePrivateData) {
			// The password is written only in its base64 form of the UTF-8 bytes, never under the
			// plain "password" key.
			final String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer
					.copyOf(PbDeprecatedChars.convertToUtf8(password)),
					RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(),
					passwordBase64);
		}

		storeBuilder.setValue(Values.LDAP_SERVER.getAddress(), ldapServer);
		return storeBuilder.build();
	}

	/**
	 * Returns a builder with the content of this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash; zero means not yet computed. The fields never change after construction,
	 * so the cached value stays valid.
	 */
	private int hash;

	@Override
	public int hashCode() {
		// A result that happens to be zero is recomputed on every call, which costs time but never
		// gives a wrong value.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + domain.hashCode();
			result = prime * result + userName.hashCode();
			// The password takes part in hashing and equality, so two requests differing only in
			// password are unequal.
			result = prime * result + password.hashCode();
			result = prime * result + ldapServer.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetCertEnrollmentServersRequestData)) {
			return false;
		}
		final GetCertEnrollmentServersRequestData other = (GetCertEnrollmentServersRequestData) obj;
		// A shortcut taken only when both hashes are already cached; equal content always yields
		// equal hashes, so differing hashes prove inequality.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!domain.equals(other.domain)) {
			return false;
		}
		if (!userName.equals(other.userName)) {
			return false;
		}
		if (!password.equals(other.password)) {
			return false;
		}
		if (!ldapServer.equals(other.ldapServer)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Passes false so that the password never appears in the string form.
		return store(false).toString();
	}

	/**
	 * A builder for {@link GetCertEnrollmentServersRequestData}.
	 * <p>
	 * Pseudo-code notation of the underlying <structure>: <br />
	 * 
	 * <pre>
	 * {@code GetCertEnrollmentServersRequestData Store {
	 *     domain        : String?, // hostname
	 *     userName      : String?, 
	 *     passwordBase64: String?, // base64, UTF8
	 *     password      : String?, // UTF8
	 *     ldapServer    : String?, // hostname
	 * }
	 * }
	 * </pre>
	 * 
	 * </p>
	 */
	public static final class Builder {

		/**
		 * Returns a builder with default values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a builder with the content of the given instance.
		 * 
		 * @param source
		 *            a non-null instance.
		 */
		public static Builder copyOf(
				GetCertEnrollmentServersRequestData source) {
			return new Builder(source);
		}

		/**
		 * Returns a builder with the content of the restored instance.
		 * 
		 * @param store
		 *            a non-null instance.
		 * @return a non-null instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The domain name is read through fromString; when the key is missing or the value is
			// not accepted, the builder keeps its empty default.
			final PbOptional<IdnaDomainName> domain = IdnaDomainName
					.fromString(store.getValue(Values.DOMAIN.getAddress()));
			if (domain.isPresent()) {
				builder.setDomain(domain.get());
			}

			final PbOptional<String> userName = store.getValue(Values.USER_NAME
					.getAddress());
			if (userName.isPresent()) {
				builder.setUserName(userName.get());
			}

			final PbOptional<String> passwordBase64 = store
					.getValue(Values.PASSWORD_BASE_64.getAddress());
			// The base64 entry takes precedence; the plain "password" entry is read only when no
			// base64 entry exists, and that path accepts stores written in either form.
			if (passwordBase64.isPresent()) {
				try {
					final PbBuffer buf = RfcBaseDecode.decodeString_(
							passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf
							.toByteArray()));
				} catch (PbParsingException e) {
					// invalid data - password remains unchanged
				}
			} else {
				final PbOptional<String> password = store
						.getValue(Values.PASSWORD.getAddress());
				if (password.isPresent()) {
					builder.setPassword(password.get());
				}
			}

			final PbOptional<IdnaDomainName> ldapServer = IdnaDomainName
					.fromString(store.getValue(Values.LDAP_SERVER.getAddress()));
			if (ldapServer.isPresent()) {
				builder.setLdapServer(ldapServer.get());
			}

			return builder;
		}

		private IdnaDomainName domain;
		private String userName;
		private String password;
		private IdnaDomainName ldapServer;

		/**
		 * Empty values as defaults keep the non-null rule that hashCode and equals depend on.
		 */
		private Builder() {
			super();
			domain = IdnaDomainName.getEmptyInstance();
			userName = "";
			password = "";
			ldapServer = IdnaDomainName.getEmptyInstance();
		}

		/**
		 * Field values are shared with the source, not copied.
		 */
		private Builder(GetCertEnrollmentServersRequestData source) {
			super();
			PbArguments.checkNotNull(source, "source");
			domain = source.domain;
			userName = source.userName;
			password = source.password;
			ldapServer = source.ldapServer;
		}

		/**
		 * Returns the domain.
		 */
		public IdnaDomainName getDomain() {
			return domain;
		}

		/**
		 * Sets the domain for selecting the credentials.
		 * 
		 * @param domain
		 *            a non-<code>null</code> instance.
		 * @return this builder.
		 */
		public Builder setDomain(IdnaDomainName domain) {
			PbArguments.checkNotNull(domain, "domain");
			this.domain = domain;
			return this;
		}

		/**
		 * Returns the user name.
		 */
		public String getUserName() {
			return userName;
		}

		/**
		 * Sets the user name for selecting the credentials.
		 * 
		 * @param userName
		 *            a non-<code>null</code> instance.
		 * @return this builder.
		 */
		public Builder setUserName(String userName) {
			PbArguments.checkNotNull(userName, "userName");
			this.userName = userName;
			return this;
		}

		/**
		 * Returns the password.
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * Sets the password for selecting the credentials.
		 * 
		 * @param password
		 *            a non-<code>null</code> instance.
		 * @return this builder.
		 */
		public Builder setPassword(String password) {
			PbArguments.checkNotNull(password, "password");
			this.password = password;
			return this;
		}

		/**
		 * Returns the LDAP server.
		 */
		public IdnaDomainName getLdapServer() {
			return ldapServer;
		}

		/**
		 * Sets the LDAP server.
		 * 
		 * @param ldapServer
		 *            a non-<code>null</code> instance.
		 * @return this builder.
		 */
		public Builder setLdapServer(IdnaDomainName ldapServer) {
			PbArguments.checkNotNull(ldapServer, "ldapServer");
			this.ldapServer = ldapServer;
			return this;
		}

		/**
		 * Builds an instance according to this builder data.
		 * 
		 * @return a non-null instance.
		 */
		public GetCertEnrollmentServersRequestData build() {
			return new GetCertEnrollmentServersRequestData(this);
		}

		/**
		 * Stores the data of this builder. Builds corresponding instance,
		 * stores it and returns the result {@link Store}.
		 * 
		 * @param includePrivateData
		 *            set to <code>true</code> if the password shall be
		 *            stored.
		 * @return a non-<code>null</code> instance.
		 */
		public PbStore store(boolean includePrivateData) {
			return build().store(includePrivateData);
		}

		@Override
		public int hashCode() {
			// Builds a throwaway instance on every call, so the builder's hash and equality always
			// match those of the built data for the current values.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Compares the built results, so two distinct builders holding the same values are
			// equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * The keys name the entries in the store; renaming one breaks stores written before the
	 * rename. PASSWORD is only read, never written.
	 */
	private static enum Values implements PbStoreField {
		DOMAIN("domain"),
		USER_NAME("userName"),
		PASSWORD("password"),
		PASSWORD_BASE_64("passwordBase64"),
		LDAP_SERVER("ldapServer");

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

}
