/*
 * Holds the settings an LDAP authentication client needs as one immutable value: server address
 * and transport security, directory search parameters, and which entry attributes carry the user
 * name, display name and email address. Instances are created only through the nested Builder,
 * which starts from defaults or from a copy of existing options and is finished with build. The
 * store method persists the options to a PbStore, writing each setting under a fixed key from the
 * Values or Stores enum. Restore reads such a store back through Builder.restore, which keeps the
 * builder default for any key that comes back absent. Equality and hashing cover all thirteen
 * settings, and toString prints the stored form.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapEncryptionType;
import de.galberex.ldap.LdapSearchScope;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable class <tt>LdapAuthenticationOptions</tt> represents a set of
 * options for an LDAP authentication client.
 * <br><br>
 * For the creation of new <tt>LdapAuthenticationOptions</tt> objects an
 * instance of {@link Builder} has to be used.
 *
 *
 * @see LdapEncryptionType
 * @see LdapSearchScope
 *
 */
public final class LdapAuthenticationOptions
{
	/**
	 * Rebuilds options from a store written by store by delegating to Builder.restore. Any key
	 * whose value comes back absent falls back to the builder default instead of failing, so a
	 * store holding only a hostname yields port 389, scope ONE_LEVEL and a 1-second timeout.
	 */
	public static LdapAuthenticationOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	
	/**
	 * Connection settings. Every reference field is non-null because the builder defaults are
	 * non-null and each builder setter for a reference type rejects null.
	 */
	private final String hostname;
	private final LdapEncryptionType encryptionType;
	private final TcpPort port;
	private final boolean hostnameVerification;
	private final boolean validateServerCertificate;
	private final CryX509CertificateList trustedCertificates;
	
	/**
	 * Search settings: where in the directory tree to search, with which filter and scope, and how
	 * long a search may take.
	 */
	private final X500Name baseDN;
	private final String filter;
	private final LdapSearchScope searchScope;
	private final PbIntPositive timeoutSeconds;
	
	/**
	 * Attribute mapping. The user name attribute is always set, though it may be an empty string.
	 * The other two are optionals, and store writes them only when they are present.
	 */
	private final String userNameAttribute;
	private final PbOptional<String> userDisplayNameAttribute;
	private final PbOptional<String> userEmailAddressAttribute;
	
	/**
	 * Cached hash code, filled lazily by hashCode, where 0 means not yet computed. An object whose
	 * real hash is 0 therefore recomputes it on every call. equals also reads this field as a fast
	 * mismatch check.
	 */
	private int hash;
	
	
	/**
	 * Copies every builder field by reference. No further checks are made here because the builder
	 * already enforces non-null on each setter. Builder setters replace references rather than
	 * changing the held objects, so later calls on the builder leave this instance unchanged.
	 */
	private LdapAuthenticationOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		this.hostname = builder.hostname;
		this.encryptionType = builder.encryptionType;
		this.port = builder.port;
		this.hostnameVerification = builder.hostnameVerification;
		this.validateServerCertificate = builder.validateServerCertificate;
		this.trustedCertificates = builder.trustedCertificates;
		this.baseDN = builder.baseDN;
		this.filter = builder.filter;
		this.searchScope = builder.searchScope;
		this.timeoutSeconds = builder.timeoutSeconds;
		this.userNameAttribute = builder.userNameAttribute;
		this.userDisplayNameAttribute = builder.userDisplayNameAttribute;
		this.userEmailAddressAttribute = builder.userEmailAddressAttribute;
	}
	
	
	/**
	 * Returns the hostname or IP address of the LDAP server.
	 * <br>
	 * The returned string is guaranteed <b>not to be <tt>null</tt></b>.
	 */
	public String getHostname()
	{
		return this.hostname;
	}
	
	/**
	 * Returns the encryption type for LDAP communication.
	 * <br>
	 * The returned value is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see LdapEncryptionType
	 */
	public LdapEncryptionType getEncryptionType()
	{
		return this.encryptionType;
	}
	
	/**
	 * Returns the port used for communication with the LDAP server.
	 * <br>
	 * The returned value is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see TcpPort
	 */
	public TcpPort getPort()
	{
		return this.port;
	}
	
	/**
	 * Returns whether hostname verification is turned on.
	 */
	public boolean isHostnameVerification()
	{
		return this.hostnameVerification;
	}
	
	/**
	 * Returns whether server certificate validation is turned on.
	 */
	public boolean isValidateServerCertificate()
	{
		return this.validateServerCertificate;
	}
	
	/**
	 * Returns the list of trusted certificates used for
	 * certificate validation of the encrypted communication
	 * with the LDAP server.
	 * <br>
	 * The returned value is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see CryX509CertificateList
	 */
	public CryX509CertificateList getTrustedCertificates()
	{
		return this.trustedCertificates;
	}
	
	/**
	 * Returns the base DN of the directory information tree.
	 * <br>
	 * The returned value is guaranteed <b>not to be <tt>null</tt></b>
	 *
	 * @see X500Name
	 */
	public X500Name getBaseDN()
	{
		return this.baseDN;
	}
	
	/**
	 * Returns the LDAP filter for directory searches.
	 * <br>
	 * The returned string is guaranteed <b>not to be <tt>null</tt></b>.
	 */
	public String getFilter()
	{
		return this.filter;
	}
	
	/**
	 * Returns the LDAP search scope for directory searches.
	 * <br>
	 * The returned value is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see LdapSearchScope
	 */
	public LdapSearchScope getSearchScope()
	{
		return this.searchScope;
	}
	
	/**
	 * Returns the timeout in seconds for directory searches.
	 * <br>
	 * The returned increment is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see Increment
	 */
	public PbIntPositive getTimeoutSeconds()
	{
		return this.timeoutSeconds;
	}
	
	/**
	 * Returns the attribute name holding the user name.
	 * <br>
	 * The returned string is guaranteed <b>not to be <tt>null</tt></b>.
	 */
	public String getUserNameAttribute()
	{
		return this.userNameAttribute;
	}
	
	/**
	 * Returns an optional attribute name holding the user display name.
	 * <br>
	 * The returned optional indicates whether an attribute name for the user
	 * display name has been set.
	 * If set the contained string is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see Optional
	 */
	public PbOptional<String> getUserDisplayNameAttribute()
	{
		return this.userDisplayNameAttribute;
	}
	
	/**
	 * Returns an optional attribute name holding the user email address.
	 * <br>
	 * The returned optional indicates whether an attribute name for the user
	 * email address has been set.
	 * If set the contained string is guaranteed <b>not to be <tt>null</tt></b>.
	 *
	 * @see Optional
	 */
	public PbOptional<String> getUserEmailAddressAttribute()
	{
		return this.userEmailAddressAttribute;
	}
	
	
	/**
	 * Writes every setting under its fixed key. Enums, strings and the X500Name go through
	 * setValue, the port and timeout go through setValueInt as plain ints, and the flags go
	 * through setValueBool. The trusted certificates are written as a nested store under the
	 * Stores key.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.HOSTNAME.getAddress(),
				this.hostname);
		storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(),
				this.encryptionType);
		storeBuilder.setValueInt(Values.PORT.getAddress(),
				this.port.intValue());
		storeBuilder.setValueBool(Values.HOSTNAME_VERIFICATION.getAddress(),
				this.hostnameVerification);
		storeBuilder.setValueBool(Values.VALIDATE_SERVER_CERTIFICATE.getAddress(),
				this.validateServerCertificate);
		storeBuilder.setStore(Stores.TRUSTED_CERTIFICATES.getAddress(),
				this.trustedCertificates.store());
		
		storeBuilder.setValue(Values.BASE_DN.getAddress(), this.baseDN);
		storeBuilder.setValue(Values.FILTER.getAddress(), this.filter);
		storeBuilder.setValue(Values.SEARCH_SCOPE.getAddress(),
				this.searchScope);
		storeBuilder.setValueInt(Values.TIMEOUT_SECONDS.getAddress(),
				this.timeoutSeconds.intValue());
		
		storeBuilder.setValue(Values.USER_NAME_ATTRIBUTE.getAddress(),
				this.userNameAttribute);
		// Absent optional attributes are simply omitted. Builder.restore then finds no value and
		// keeps its empty default, so the empty case survives a store-and-restore round trip.
		if (this.userDisplayNameAttribute.isPresent())
		{
			storeBuilder.setValue(Values.USER_DISPLAY_NAME_ATTRIBUTE.getAddress(),
					this.userDisplayNameAttribute.get());
		}
		if (this.userEmailAddressAttribute.isPresent())
		{
			storeBuilder.setValue(Values.USER_EMAIL_ADDRESS_ATTRIBUTE.getAddress(),
					this.userEmailAddressAttribute.get());
		}

		return storeBuilder.build();
	}
	
	
	/**
	 * Returns a builder preloaded with this instance's values. Since this class has no setters,
	 * this is how modified options are derived from existing ones.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	
	@Override
	public int hashCode()
	{
		// Combines all thirteen fields with the 31-multiplier scheme starting from 1, computing
		// result = 31 * result + fieldHash at each step. After the first two fields, for example,
		// result is 31 * (31 + h(hostname)) + h(encryptionType).
		int result = this.hash;
		
		if (result == 0)
		{
			final int prime = 31;
			
			result = 1;
			result = prime * result + this.hostname.hashCode();
			result = prime * result + this.encryptionType.hashCode();
			result = prime * result + this.port.hashCode();
			result = prime * result + Booleans.hashCode(this.hostnameVerification);
			result = prime * result + Booleans.hashCode(this.validateServerCertificate);
			result = prime * result + this.trustedCertificates.hashCode();
			
			result = prime * result + this.baseDN.hashCode();
			result = prime * result + this.filter.hashCode();
			result = prime * result + this.searchScope.hashCode();
			result = prime * result + this.timeoutSeconds.hashCode();
			
			result = prime * result + this.userNameAttribute.hashCode();
			result = prime * result + this.userDisplayNameAttribute.hashCode();
			result = prime * result + this.userEmailAddressAttribute.hashCode();
			
			// The hash is cached only here, and it stays valid because every field it reads is
			// final.
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof LdapAuthenticationOptions))
		{
			return false;
		}
		
		final LdapAuthenticationOptions other = (LdapAuthenticationOptions)obj;
		
		// If both hashes are already cached and they differ, the objects cannot be equal, so the
		// field comparisons are skipped. If either hash is still 0 (uncached), the method falls
		// through to the full comparison.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
		{
			return false;
		}
		
		// Compares the same thirteen fields that hashCode uses, so equal objects always have equal
		// hashes.
		if (!this.hostname.equals(other.hostname))
		{
			return false;
		}
		if (!this.encryptionType.equals(other.encryptionType))
		{
			return false;
		}
		if (!this.port.equals(other.port))
		{
			return false;
		}
		if (this.hostnameVerification != other.hostnameVerification)
		{
			return false;
		}
		if (this.validateServerCertificate != other.validateServerCertificate)
		{
			return false;
		}
		if (!this.trustedCertificates.equals(other.trustedCertificates))
		{
			return false;
		}
		
		if (!this.baseDN.equals(other.baseDN))
		{
			return false;
		}
		if (!this.filter.equals(other.filter))
		{
			return false;
		}
		if (!this.searchScope.equals(other.searchScope))
		{
			return false;
		}
		if (!this.timeoutSeconds.equals(other.timeoutSeconds))
		{
			return false;
		}
		
		if (!this.userNameAttribute.equals(other.userNameAttribute))
		{
			return false;
		}
		if (!this.userDisplayNameAttribute.equals(other.userDisplayNameAttribute))
		{
			return false;
		}
		if (!this.userEmailAddressAttribute.equals(other.userEmailAddressAttribute))
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		// Builds a fresh store on each call, so the text shows the stored keys and leaves out
		// absent optional attributes.
		return this.store().toString();
	}
	
	
	/**
	 * Mutable collector of option values. Each reference-type setter checks for null, replaces the
	 * field and returns this for chaining; the boolean setters do the same without the check. A
	 * builder may be built any number of times, and each call creates a new options object.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final LdapAuthenticationOptions source)
		{
			return new Builder(source);
		}
		
		/**
		 * Starts from the newInstance defaults and applies only the values present in the store.
		 * Every read returns an optional, and a typed conversion (enum, port, DN, positive int)
		 * that yields an empty optional leaves the default in place. An empty store therefore
		 * gives the same builder as newInstance.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
			if (hostname.isPresent())
			{
				builder.setHostname(hostname.get());
			}
			// The raw string optional is handed to LdapEncryptionType.fromString, which yields an
			// optional. Only a present result overrides the default NONE.
			final PbOptional<LdapEncryptionType> encryptionType =
					LdapEncryptionType.fromString(
							store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
			if (encryptionType.isPresent())
			{
				builder.setEncryptionType(encryptionType.get());
			}
			// The stored int optional is turned into a TcpPort via fromInt. If that yields empty,
			// the default port 389 stays.
			final PbOptional<TcpPort> port = TcpPort.fromInt(
					store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent())
			{
				builder.setPort(port.get());
			}
			PbOptional<Boolean> hostnameVerification = store.getValueBool(
					Values.HOSTNAME_VERIFICATION.getAddress());
			if (hostnameVerification.isPresent())
			{
				builder.setHostnameVerification(hostnameVerification.get());
			}
			PbOptional<Boolean> validateServerCertificate = store.getValueBool(
					Values.VALIDATE_SERVER_CERTIFICATE.getAddress());
			if (validateServerCertificate.isPresent())
			{
				builder.setValidateServerCertificate(validateServerCertificate.get());
			}
			// Trusted certificates live in a nested store rather than a plain value, so they are
			// read with getStore and rebuilt by CryX509CertificateList.restore.
			final PbOptional<PbStore> trustedCertificatesStore = store.getStore(
					Stores.TRUSTED_CERTIFICATES.getAddress());
			if (trustedCertificatesStore.isPresent())
			{
				builder.setTrustedCertificates(
						CryX509CertificateList.restore(trustedCertificatesStore.get()));
			}
			
			// The DN string optional goes through X500Name.fromString. If that yields empty, the
			// empty default DN remains.
			final PbOptional<X500Name> baseDN =
					X500Name.fromString(store.getValue(Values.BASE_DN.getAddress()));
			if (baseDN.isPresent())
			{
				builder.setBaseDN(baseDN.get());
			}
			PbOptional<String> filter = store.getValue(Values.FILTER.getAddress());
			if (filter.isPresent())
			{
				builder.setFilter(filter.get());
			}
			final PbOptional<LdapSearchScope> searchScope =
					LdapSearchScope.fromString(
							store.getValue(Values.SEARCH_SCOPE.getAddress()));
			if (searchScope.isPresent())
			{
				builder.setSearchScope(searchScope.get());
			}
			// A timeout is applied only when PbIntPositive.fromInt returns a value; otherwise the
			// builder keeps its default of 1 second.
			final PbOptional<PbIntPositive> timeoutSeconds =
					PbIntPositive.fromInt(store.getValueInt(Values.TIMEOUT_SECONDS.getAddress()));
			if (timeoutSeconds.isPresent())
			{
				builder.setTimeoutSeconds(timeoutSeconds.get());
			}
			
			PbOptional<String> userNameAttribute = store.getValue(
					Values.USER_NAME_ATTRIBUTE.getAddress());
			if (userNameAttribute.isPresent())
			{
				builder.setUserNameAttribute(userNameAttribute.get());
			}
			PbOptional<String> userDisplayNameAttribute = store.getValue(
					Values.USER_DISPLAY_NAME_ATTRIBUTE.getAddress());
			if (userDisplayNameAttribute.isPresent())
			{
				// The optional itself is passed to the PbOptional overload, since it already holds
				// the present string.
				builder.setUserDisplayNameAttribute(userDisplayNameAttribute);
			}
			PbOptional<String> userEmailAddressAttribute = store.getValue(
					Values.USER_EMAIL_ADDRESS_ATTRIBUTE.getAddress());
			if (userEmailAddressAttribute.isPresent())
			{
				builder.setUserEmailAddressAttribute(userEmailAddressAttribute);
			}
			
			return builder;
		}
		
		
		/**
		 * These fields mirror those of the options class. Both constructors fill every one of them
		 * with a non-null value.
		 */
		private String hostname;
		private LdapEncryptionType encryptionType;
		private TcpPort port;
		private boolean hostnameVerification;
		private boolean validateServerCertificate;
		private CryX509CertificateList trustedCertificates;
		
		private X500Name baseDN;
		private String filter;
		private LdapSearchScope searchScope;
		private PbIntPositive timeoutSeconds;
		
		private String userNameAttribute;
		private PbOptional<String> userDisplayNameAttribute;
		private PbOptional<String> userEmailAddressAttribute;
		
		
		/**
		 * Defaults are an empty hostname, filter, base DN and user name attribute, no encryption
		 * on the well-known LDAP port 389, both certificate checks off, an empty trusted list,
		 * ONE_LEVEL scope, a 1-second timeout, and no display-name or email attribute. Build can
		 * be called right away with these values.
		 */
		private Builder()
		{
			this.hostname = "";
			this.encryptionType = LdapEncryptionType.NONE;
			this.port = TcpPort.newInstance(389);
			this.hostnameVerification = false;
			this.validateServerCertificate = false;
			this.trustedCertificates = CryX509CertificateList.getEmptyInstance();
			
			this.baseDN = X500Name.getEmptyInstance();
			this.filter = "";
			this.searchScope = LdapSearchScope.ONE_LEVEL;
			this.timeoutSeconds = PbIntPositive.valueOf(1);
			
			this.userNameAttribute = "";
			this.userDisplayNameAttribute = PbOptional.empty();
			this.userEmailAddressAttribute = PbOptional.empty();
		}
		
		/**
		 * Shares the source's field references. Setters only replace references, so editing this
		 * builder never changes the source options.
		 */
		private Builder(final LdapAuthenticationOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			
			this.hostname = source.hostname;
			this.encryptionType = source.encryptionType;
			this.port = source.port;
			this.hostnameVerification = source.hostnameVerification;
			this.validateServerCertificate = source.validateServerCertificate;
			this.trustedCertificates = source.trustedCertificates;
			
			this.baseDN = source.baseDN;
			this.filter = source.filter;
			this.searchScope = source.searchScope;
			this.timeoutSeconds = source.timeoutSeconds;
			
			this.userNameAttribute = source.userNameAttribute;
			this.userDisplayNameAttribute = source.userDisplayNameAttribute;
			this.userEmailAddressAttribute = source.userEmailAddressAttribute;
		}
		
		
		public String getHostname()
		{
			return this.hostname;
		}
		
		public Builder setHostname(final String hostname)
		{
			PbArguments.checkNotNull(hostname, "hostname");
			
			this.hostname = hostname;
			return this;
		}
		
		public LdapEncryptionType getEncryptionType()
		{
			return this.encryptionType;
		}
		
		public Builder setEncryptionType(final LdapEncryptionType encryptionType)
		{
			PbArguments.checkNotNull(encryptionType, "encryptionType");
			
			this.encryptionType = encryptionType;
			return this;
		}
		
		public TcpPort getPort()
		{
			return this.port;
		}
		
		public Builder setPort(final TcpPort port)
		{
			PbArguments.checkNotNull(port, "port");
			
			this.port = port;
			return this;
		}
		
		public boolean isHostnameVerification()
		{
			return this.hostnameVerification;
		}
		
		public Builder setHostnameVerification(final boolean hostnameVerification)
		{
			this.hostnameVerification = hostnameVerification;
			return this;
		}
		
		public boolean isValidateServerCertificate()
		{
			return this.validateServerCertificate;
		}
		
		public Builder setValidateServerCertificate(final boolean validateServerCertificate)
		{
			this.validateServerCertificate = validateServerCertificate;
			return this;
		}
		
		public CryX509CertificateList getTrustedCertificates()
		{
			return this.trustedCertificates;
		}
		
		public Builder setTrustedCertificates(
				final CryX509CertificateList trustedCertificates)
		{
			PbArguments.checkNotNull(trustedCertificates, "trustedCertificates");
			
			this.trustedCertificates = trustedCertificates;
			return this;
		}
		
		
		public X500Name getBaseDN()
		{
			return this.baseDN;
		}
		
		public Builder setBaseDN(final X500Name baseDN)
		{
			PbArguments.checkNotNull(baseDN, "baseDN");
			
			this.baseDN = baseDN;
			return this;
		}
		
		public String getFilter()
		{
			return this.filter;
		}
		
		public Builder setFilter(final String filter)
		{
			PbArguments.checkNotNull(filter, "filter");
			
			this.filter = filter;
			return this;
		}
		
		public LdapSearchScope getSearchScope()
		{
			return this.searchScope;
		}
		
		public Builder setSearchScope(final LdapSearchScope searchScope)
		{
			PbArguments.checkNotNull(searchScope, "searchScope");
			
			this.searchScope = searchScope;
			return this;
		}
		
		public PbIntPositive getTimeoutSeconds()
		{
			return this.timeoutSeconds;
		}
		
		public Builder setTimeoutSeconds(final PbIntPositive timeoutSeconds)
		{
			PbArguments.checkNotNull(timeoutSeconds, "timeoutSeconds");
			
			this.timeoutSeconds = timeoutSeconds;
			return this;
		}
		
		/**
		 * Convenience overload that wraps the int through PbIntPositive.valueOf before delegating.
		 * For example, setTimeoutSeconds(30) stores the same value as
		 * setTimeoutSeconds(PbIntPositive.valueOf(30)).
		 */
		public Builder setTimeoutSeconds(final int timeoutSeconds)
		{
			return this.setTimeoutSeconds(PbIntPositive.valueOf(timeoutSeconds));
		}
		
		
		public String getUserNameAttribute()
		{
			return this.userNameAttribute;
		}
		
		public Builder setUserNameAttribute(final String userNameAttribute)
		{
			PbArguments.checkNotNull(userNameAttribute, "userNameAttribute");
			
			this.userNameAttribute = userNameAttribute;
			return this;
		}
		
		public PbOptional<String> getUserDisplayNameAttribute()
		{
			return this.userDisplayNameAttribute;
		}
		
		public Builder setUserDisplayNameAttribute(
				final PbOptional<String> userDisplayNameAttribute)
		{
			PbArguments.checkNotNull(userDisplayNameAttribute,
					"userDisplayNameAttribute");
			
			this.userDisplayNameAttribute = userDisplayNameAttribute;
			return this;
		}
		
		/**
		 * Wraps a plain string with PbOptional.of, which marks the attribute as present. To clear
		 * it again, pass PbOptional.empty() to the other overload.
		 */
		public Builder setUserDisplayNameAttribute(final String userDisplayNameAttribute)
		{
			return this.setUserDisplayNameAttribute(PbOptional.of(userDisplayNameAttribute));
		}
		
		public PbOptional<String> getUserEmailAddressAttribute()
		{
			return this.userEmailAddressAttribute;
		}
		
		public Builder setUserEmailAddressAttribute(
				final PbOptional<String> userEmailAddressAttribute)
		{
			PbArguments.checkNotNull(userEmailAddressAttribute,
					"userEmailAddressAttribute");
			
			this.userEmailAddressAttribute = userEmailAddressAttribute;
			return this;
		}
		
		/**
		 * Same wrapping as the display-name overload: the string becomes a present optional, and
		 * clearing goes through the PbOptional overload.
		 */
		public Builder setUserEmailAddressAttribute(final String userEmailAddressAttribute)
		{
			return this.setUserEmailAddressAttribute(PbOptional.of(userEmailAddressAttribute));
		}
		
		
		/**
		 * Snapshots the current builder values into a new immutable instance. Later setter calls
		 * do not affect instances already built.
		 */
		public LdapAuthenticationOptions build()
		{
			return new LdapAuthenticationOptions(this);
		}
		
		/**
		 * Builds a temporary options object only to serialize it, so the result matches
		 * build().store() for the same values.
		 */
		public PbStore store()
		{
			return this.build().store();
		}
		
		
		/**
		 * Builder hashing, equality and toString all go through build. Two builders holding the
		 * same values are therefore equal and hash alike, although each call allocates new options
		 * objects.
		 */
		@Override
		public int hashCode()
		{
			return this.build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			
			if (!(obj instanceof Builder))
			{
				return false;
			}
			
			final Builder other = (Builder)obj;
			return this.build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return this.build().toString();
		}
		
	}
	
	
	/**
	 * Keys for the plain values that store writes and restore reads. Each name string is turned
	 * into a PbStoreAddress once, when the enum is initialized. Renaming a string changes the
	 * stored format, so stores written under the previous name would restore that setting to its
	 * default.
	 */
	private static enum Values implements PbStoreField
	{
		HOSTNAME("hostname"),
		PORT("port"),
		HOSTNAME_VERIFICATION("hostnameVerification"),
		VALIDATE_SERVER_CERTIFICATE("validateServerCertificate"),
		ENCRYPTION_TYPE("encryptionType"),
		BASE_DN("baseDN"),
		FILTER("filter"),
		SEARCH_SCOPE("searchScope"),
		TIMEOUT_SECONDS("timeoutSeconds"),
		USER_NAME_ATTRIBUTE("userNameAttribute"),
		USER_DISPLAY_NAME_ATTRIBUTE("userDisplayNameAttribute"),
		USER_EMAIL_ADDRESS_ATTRIBUTE("userEmailAddressAttribute");
		
		
		private final PbStoreAddress address;
		
		
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	/**
	 * Keys for nested sub-stores. They are kept apart from Values because these entries are
	 * written with setStore and read with getStore rather than as plain values.
	 */
	private static enum Stores implements PbStoreField
	{
		TRUSTED_CERTIFICATES("trustedCertificates");
		
		
		private final PbStoreAddress address;
		
		
		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
}
