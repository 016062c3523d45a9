package de.galberex.anfe.config.sip_user_agent.registration;

import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipbn.SipbnAddress;
import de.galberex.xzwo.sipsn.SipsnDeltaSeconds;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnQvalue;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationFlag;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;

/**
 * Options for a SIP User Agent Registration.
 * <p>
 * This Configuration extends the SIP UA registration options.
 */
@SuppressWarnings({ "unused", "WeakerAccess", "PMD.UnusedPrivateField", "PMD.BooleanGetMethodName", "checkstyle:HideUtilityClassConstructor" })
public final class SipUserAgentRegistrationOptions
{

	// ------------------------------------------------------------------------
	// - Static Elements
	// ------------------------------------------------------------------------

	/** Empty default instance including global defaults */
	private static final SipUserAgentRegistrationOptions DEFAULT_INSTANCE =
			new SipUserAgentRegistrationOptions(Builder.newInstance());

	/** Returns the empty instance including global defaults */
	public static SipUserAgentRegistrationOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/** Returns a restored instance defined by the given {@link Store} instance */
	public static SipUserAgentRegistrationOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	/** Returns the global default flags */
	public static PbFlagSet<SipuaRegistrationFlag> getFlagsDefault()
	{
		return SipuaRegistrationOptions.getFlagsDefault();
	}

	/** Returns the global default for the automatic support of RFC 6140 */
	public static boolean getRfc6140Default()
	{
		return SipuaRegistrationOptions.getRfc6140Default();
	}

	/** Returns the global default used to register a contact parameter */
	public static SipsnQvalue getQValueDefault()
	{
		return SipuaRegistrationOptions.getQValueDefault();
	}

	/** Returns the global default for the minimum number of seconds to request an expiry */
	public static SipsnDeltaSeconds getMinExpiresDefault()
	{
		return SipuaRegistrationOptions.getMinExpiresDefault();
	}

	/** Returns the global default for the most number of seconds to request an expiry */
	public static SipsnDeltaSeconds getMaxExpiresDefault()
	{
		return SipuaRegistrationOptions.getMaxExpiresDefault();
	}

	/** Returns the global default for automatically handling the Retry-After header */
	public static Boolean getRetryAfterEnabledDefault()
	{
		return SipuaRegistrationOptions.getRetryAfterEnabledDefault();
	}

	/** Returns the global default for the minimum number of seconds to wait for a retry */
	public static SipsnDeltaSeconds getMinRetryAfterDefault()
	{
		return SipuaRegistrationOptions.getMinRetryAfterDefault();
	}

	/** Returns the global default for the maximum number of seconds to wait for a retry */
	public static SipsnDeltaSeconds getMaxRetryAfterDefault()
	{
		return SipuaRegistrationOptions.getMaxRetryAfterDefault();
	}

	/** Returns the global default for the maximum time to retry a registration */
	public static PbLongUnsigned getMaxRetryTimeoutDefault()
	{
		return SipuaRegistrationOptions.getMaxRetryTimeoutDefault();
	}

	/** One entry or value of this {@link Store} instance */
	public enum Values implements PbStoreField
	{
		XZWO_SIPRT_ROUTES_NAME("xzwoSiprtRoutesName"), FLAGS("flags"), CONDITION_NAME("conditionName"),
		RATE_LIMITER_NAME("rateLimiterName"), SIP_ROUTES_ROUTE_NAME("sipRoutesRouteName"),
		SIP_USER_AGENT_STACK_NAME("sipUserAgentStackName"), DOMAIN_IRI("domainIri"),
		RFC_6140("rfc6140"), Q_VALUE("qvalue"), MIN_EXPIRES("minExpires"),
		MAX_EXPIRES("maxExpires"), RETRY_AFTER_ENABLED("retryAfterEnabled"),
		MIN_RETRY_AFTER("minRetryAfter"), MAX_RETRY_AFTER("maxRetryAfter"),
		MAX_RETRY_TIMEOUT("maxRetryTimeout");

		/// ------------------------------------------------------------------------
		/// - Implementation
		/// ------------------------------------------------------------------------

		/** Storage address of the managed field */
		private final PbStoreAddress address;

		/** Creates a new instance */
		Values(final String address)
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

	/** One entry storing a sub-store of this {@link Store} instance */
	public enum Stores implements PbStoreField
	{
		ADDRESS_OF_RECORD_ADDRESS("addressOfRecordAddress"),
		RESPONSIBLE_ADDRESS("responsibleAddress"),
		BINDING_ADDRESS("bindingAddress"),
		ASSERTED_ADDRESS("assertedAddress"),
		CLIENT_AUTHENTICATION_POLICY("clientAuthenticationPolicy"),
		CLIENT_PROXY_AUTHENTICATION_POLICY("clientProxyAuthenticationPolicy");

		/// ------------------------------------------------------------------------
		/// - Implementation
		/// ------------------------------------------------------------------------

		/** Storage address of the managed field */
		private final PbStoreAddress address;

		/** Creates a new instance */
		Stores(final String address)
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

	// ------------------------------------------------------------------------
	// - Implementation
	// ------------------------------------------------------------------------

	/** Optional Registration Xzwo SIP Routes Name */
	private final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;

	/** Defaultable Flags */
	private final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags;

	/** Optional Condition Name */
	private final PbOptional<CsObjectRecordName> conditionName;

	/** Optional Rate Limiter Name */
	private final PbOptional<CsObjectRecordName> rateLimiterName;

	/** Optional SIP Route Name */
	private final PbOptional<CsObjectRecordName> sipRoutesRouteName;

	/** Optional SIP User Agent Stack Name */
	private final PbOptional<CsObjectRecordName> sipUserAgentStackName;

	/** Optional SIP Domain IRI */
	private final PbOptional<SipsnIri> domainIri;

	/** Optional Address of Record Address */
	private final PbOptional<SipbnAddress> addressOfRecordAddress;

	/** Optional Responsible Address */
	private final PbOptional<SipbnAddress> responsibleAddress;

	/** Optional Binding Address */
	private final PbOptional<SipbnAddress> bindingAddress;

	/** Optional Asserted Address */
	private final PbOptional<SipbnAddress> assertedAddress;

	/** Defaultable rfc6140 */
	private final PbDefaultable<Boolean> rfc6140;

	/** Defaultable qvalue */
	private final PbDefaultable<SipsnQvalue> qvalue;

	/** Defaultable Minimum Expires */
	private final PbDefaultable<SipsnDeltaSeconds> minExpires;

	/** Defaultable Maximum Expires */
	private final PbDefaultable<SipsnDeltaSeconds> maxExpires;

	/** Defaultable Retry-After Enabled */
	private final PbDefaultable<Boolean> retryAfterEnabled;

	/** Defaultable Minimum Retry-After */
	private final PbDefaultable<SipsnDeltaSeconds> minRetryAfter;

	/** Defaultable Maximum Retry-After */
	private final PbDefaultable<SipsnDeltaSeconds> maxRetryAfter;

	/** Defaultable Maximum Retry Timeout */
	private final PbDefaultable<PbLongUnsigned> maxRetryTimeout;

	/** Optional Client Authentication Policy */
	private final PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy;

	/** Optional Client Proxy Authentication Policy */
	private final PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy;

	/** Store with all unknown options */
	private final PbStore unknownOptions;

	/** Hash value of this instance */
	private int hash;

	/** Private constructor */
	private SipUserAgentRegistrationOptions(final Builder builder)
	{
		// Builder fields are copied as they are. The builder's setters ensure none of them is
		// null, so the getters here never return null.
		PbArguments.checkNotNull(builder, "builder");

		this.xzwoSiprtRoutesName = builder.xzwoSiprtRoutesName;
		this.flags = builder.flags;
		this.conditionName = builder.conditionName;
		this.rateLimiterName = builder.rateLimiterName;
		this.sipRoutesRouteName = builder.sipRoutesRouteName;
		this.sipUserAgentStackName = builder.sipUserAgentStackName;
		this.domainIri = builder.domainIri;
		this.addressOfRecordAddress = builder.addressOfRecordAddress;
		this.responsibleAddress = builder.responsibleAddress;
		this.bindingAddress = builder.bindingAddress;
		this.assertedAddress = builder.assertedAddress;
		this.rfc6140 = builder.rfc6140;
		this.qvalue = builder.qvalue;
		this.minExpires = builder.minExpires;
		this.maxExpires = builder.maxExpires;
		this.retryAfterEnabled = builder.retryAfterEnabled;
		this.minRetryAfter = builder.minRetryAfter;
		this.maxRetryAfter = builder.maxRetryAfter;
		this.maxRetryTimeout = builder.maxRetryTimeout;
		this.clientAuthenticationPolicy = builder.clientAuthenticationPolicy;
		this.clientProxyAuthenticationPolicy = builder.clientProxyAuthenticationPolicy;
		this.unknownOptions = builder.unknownOptions;
	}

	/** Returns the Optional Registration Xzwo SIP Routes Name */
	public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName()
	{
		return this.xzwoSiprtRoutesName;
	}

	/** Returns the Defaultable Registration Flags */
	public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags()
	{
		return this.flags;
	}

	/** Returns the Optional Condition Name */
	public PbOptional<CsObjectRecordName> getConditionName()
	{
		return this.conditionName;
	}

	/** Returns the Optional Rate Limiter Name */
	public PbOptional<CsObjectRecordName> getRateLimiterName()
	{
		return this.rateLimiterName;
	}

	/** Returns the Optional SIP Route Name */
	public PbOptional<CsObjectRecordName> getSipRoutesRouteName()
	{
		return this.sipRoutesRouteName;
	}

	/** Returns the Optional SIP User Agent Stack Name */
	public PbOptional<CsObjectRecordName> getSipUserAgentStackName()
	{
		return this.sipUserAgentStackName;
	}

	/** Returns the Optional Domain IRI */
	public PbOptional<SipsnIri> getDomainIri()
	{
		return this.domainIri;
	}

	/** Returns the Optional Address of Record Address */
	public PbOptional<SipbnAddress> getAddressOfRecordAddress()
	{
		return this.addressOfRecordAddress;
	}

	/** Returns the Optional Responsible Address */
	public PbOptional<SipbnAddress> getResponsibleAddress()
	{
		return this.responsibleAddress;
	}

	/** Returns the Optional Binding Address */
	public PbOptional<SipbnAddress> getBindingAddress()
	{
		return this.bindingAddress;
	}

	/** Returns the Optional Asserted Address */
	public PbOptional<SipbnAddress> getAssertedAddress()
	{
		return this.assertedAddress;
	}

	/** Returns the Defaultable RFC 6140 support flag */
	public PbDefaultable<Boolean> getRfc6140()
	{
		return this.rfc6140;
	}

	/** Returns the Defaultable qvalue */
	public PbDefaultable<SipsnQvalue> getQvalue()
	{
		return this.qvalue;
	}

	/** Returns the Defaultable Minimum Expires */
	public PbDefaultable<SipsnDeltaSeconds> getMinExpires()
	{
		return this.minExpires;
	}

	/** Returns the Defaultable Maximum Expires */
	public PbDefaultable<SipsnDeltaSeconds> getMaxExpires()
	{
		return this.maxExpires;
	}

	/** Returns the Defaultable Retry-After Enabled */
	public PbDefaultable<Boolean> getRetryAfterEnabled()
	{
		return this.retryAfterEnabled;
	}

	/** Returns the Defaultable Minimum Retry-After */
	public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter()
	{
		return this.minRetryAfter;
	}

	/** Returns the Defaultable Maximum Retry-After */
	public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter()
	{
		return this.maxRetryAfter;
	}

	/** Returns the Defaultable Maximum Retry Timeout */
	public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout()
	{
		return this.maxRetryTimeout;
	}

	/** Returns the Optional Client Authentication Policy */
	public PbOptional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy()
	{
		return this.clientAuthenticationPolicy;
	}

	/** Returns the Optional Client Proxy Authentication Policy */
	public PbOptional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy()
	{
		return this.clientProxyAuthenticationPolicy;
	}

	/** Returns an always present Store with unknown options */
	public PbStore getUnknownOptions()
	{
		return this.unknownOptions;
	}

	/**
	 * Returns a new {@link Store} instance including all values represented by this instance.
	 *
	 * @param storeOptions the store option to create the store
	 *
	 * @return a new {@link Store} instance including all values represented by this instance
	 */
	public PbStore store(final PbStoreOptions storeOptions)
	{
		PbArguments.checkNotNull(storeOptions, "storeOptions");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (this.xzwoSiprtRoutesName.isPresent())
		{
			storeBuilder.setValue(
					Values.XZWO_SIPRT_ROUTES_NAME.getAddress(),
					this.xzwoSiprtRoutesName.get());
		}

		// A defaultable field is written when it was set explicitly or when the options ask for
		// defaults. In the second case the global default is substituted, so the output never
		// carries an unset marker. Restoring such a store turns these substituted defaults into
		// explicit values, which then compare unequal to an instance where the field is still
		// default.
		if (!this.flags.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValue(
					Values.FLAGS.getAddress(),
					this.flags.orDefault(getFlagsDefault()));
		}

		if (this.conditionName.isPresent())
		{
			storeBuilder.setValue(
					Values.CONDITION_NAME.getAddress(),
					this.conditionName.get());
		}

		if (this.rateLimiterName.isPresent())
		{
			storeBuilder.setValue(
					Values.RATE_LIMITER_NAME.getAddress(),
					this.rateLimiterName.get());
		}

		if (this.sipRoutesRouteName.isPresent())
		{
			storeBuilder.setValue(
					Values.SIP_ROUTES_ROUTE_NAME.getAddress(),
					this.sipRoutesRouteName.get());
		}

		if (this.sipUserAgentStackName.isPresent())
		{
			storeBuilder.setValue(
					Values.SIP_USER_AGENT_STACK_NAME.getAddress(),
					this.sipUserAgentStackName.get());
		}

		if (this.domainIri.isPresent())
		{
			storeBuilder.setValue(
					Values.DOMAIN_IRI.getAddress(),
					this.domainIri.get());
		}

		if (this.addressOfRecordAddress.isPresent())
		{
			storeBuilder.setStore(
					Stores.ADDRESS_OF_RECORD_ADDRESS.getAddress(),
					this.addressOfRecordAddress.get().store());
		}

		if (this.responsibleAddress.isPresent())
		{
			storeBuilder.setStore(
					Stores.RESPONSIBLE_ADDRESS.getAddress(),
					this.responsibleAddress.get().store());
		}

		if (this.bindingAddress.isPresent())
		{
			storeBuilder.setStore(
					Stores.BINDING_ADDRESS.getAddress(),
					this.bindingAddress.get().store());
		}

		if (this.assertedAddress.isPresent())
		{
			storeBuilder.setStore(
					Stores.ASSERTED_ADDRESS.getAddress(),
					this.assertedAddress.get().store());
		}

		if (!this.rfc6140.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValueBool(
					Values.RFC_6140.getAddress(),
					this.rfc6140.orDefault(getRfc6140Default()));
		}

		if (!this.qvalue.isDefault() || storeOptions.isIncludeDefaults())
		{
			// The qvalue is written in its encoded string form, which restore reads back with
			// SipsnQvalue.fromString.
			storeBuilder.setValue(
					Values.Q_VALUE.getAddress(),
					this.qvalue.orDefault(getQValueDefault()).encode());
		}

		if (!this.minExpires.isDefault() || storeOptions.isIncludeDefaults())
		{
			// Delta seconds are stored as int values and read back through getValueInt and
			// SipsnDeltaSeconds.fromInt, so the write and read types must stay paired.
			storeBuilder.setValueInt(
					Values.MIN_EXPIRES.getAddress(),
					this.minExpires.orDefault(getMinExpiresDefault()).intValue());
		}

		if (!this.maxExpires.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValueInt(
					Values.MAX_EXPIRES.getAddress(),
					this.maxExpires.orDefault(getMaxExpiresDefault()).intValue());
		}

		if (!this.retryAfterEnabled.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValueBool(
					Values.RETRY_AFTER_ENABLED.getAddress(),
					this.retryAfterEnabled.orDefault(getRetryAfterEnabledDefault()));
		}

		if (!this.minRetryAfter.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValueInt(
					Values.MIN_RETRY_AFTER.getAddress(),
					this.minRetryAfter.orDefault(getMinRetryAfterDefault()).intValue());
		}

		if (!this.maxRetryAfter.isDefault() || storeOptions.isIncludeDefaults())
		{
			storeBuilder.setValueInt(
					Values.MAX_RETRY_AFTER.getAddress(),
					this.maxRetryAfter.orDefault(getMaxRetryAfterDefault()).intValue());
		}

		if (!this.maxRetryTimeout.isDefault() || storeOptions.isIncludeDefaults())
		{
			// The retry timeout is the only long value. It is written with setValueLong and read
			// with getValueLong to keep the full 64-bit range.
			storeBuilder.setValueLong(
					Values.MAX_RETRY_TIMEOUT.getAddress(),
					this.maxRetryTimeout.orDefault(getMaxRetryTimeoutDefault()).longValue());
		}

		if (this.clientAuthenticationPolicy.isPresent())
		{
			// Policies receive the same storeOptions, so their own defaults follow the same
			// include rule as the fields here.
			storeBuilder.setStore(
					Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(),
					this.clientAuthenticationPolicy.get().store(storeOptions));
		}

		if (this.clientProxyAuthenticationPolicy.isPresent())
		{
			storeBuilder.setStore(
					Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(),
					this.clientProxyAuthenticationPolicy.get().store(storeOptions));
		}

		// Unknown options are merged after all known fields, so they are written out again next to
		// the values this class manages. This is also how unrecognised entries inside the policy
		// sub-stores get back under their own addresses.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	/** Returns a new builder instance initialized with the values of this instance */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/** Returns the hash value of this instance */
	@Override
	public int hashCode()
	{
		// The hash is computed lazily and cached. Zero means "not yet computed", so an instance
		// whose real hash is zero recomputes it on every call. The cache is only correct because
		// all fields are final.
		int result = this.hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.xzwoSiprtRoutesName.hashCode();
			result = (prime * result) + this.flags.hashCode();
			result = (prime * result) + this.conditionName.hashCode();
			result = (prime * result) + this.rateLimiterName.hashCode();
			result = (prime * result) + this.sipRoutesRouteName.hashCode();
			result = (prime * result) + this.sipUserAgentStackName.hashCode();
			result = (prime * result) + this.domainIri.hashCode();
			result = (prime * result) + this.addressOfRecordAddress.hashCode();
			result = (prime * result) + this.responsibleAddress.hashCode();
			result = (prime * result) + this.bindingAddress.hashCode();
			result = (prime * result) + this.assertedAddress.hashCode();
			result = (prime * result) + this.rfc6140.hashCode();
			result = (prime * result) + this.qvalue.hashCode();
			result = (prime * result) + this.minExpires.hashCode();
			result = (prime * result) + this.maxExpires.hashCode();
			result = (prime * result) + this.retryAfterEnabled.hashCode();
			result = (prime * result) + this.minRetryAfter.hashCode();
			result = (prime * result) + this.maxRetryAfter.hashCode();
			result = (prime * result) + this.maxRetryTimeout.hashCode();
			result = (prime * result) + this.clientAuthenticationPolicy.hashCode();
			result = (prime * result) + this.clientProxyAuthenticationPolicy.hashCode();
			result = (prime * result) + this.unknownOptions.hashCode();
			// This unsynchronised write is benign: every thread computes the same value from
			// immutable fields.
			this.hash = result;
		}

		return result;
	}

	/** Returns true when the given object is the same as the current one */
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof SipUserAgentRegistrationOptions))
		{
			return false;
		}

		final SipUserAgentRegistrationOptions other = (SipUserAgentRegistrationOptions) obj;

		// Cached hashes are compared only when both are already computed. Different hashes prove
		// inequality, while equal hashes still need the field-by-field check below.
		if ((this.hash != 0) && (other.hash != 0))
		{
			if (this.hash != other.hash)
			{
				return false;
			}
		}

		if (!this.xzwoSiprtRoutesName.equals(other.xzwoSiprtRoutesName))
		{
			return false;
		}

		if (!this.flags.equals(other.flags))
		{
			return false;
		}

		if (!this.conditionName.equals(other.conditionName))
		{
			return false;
		}

		if (!this.rateLimiterName.equals(other.rateLimiterName))
		{
			return false;
		}

		if (!this.sipRoutesRouteName.equals(other.sipRoutesRouteName))
		{
			return false;
		}

		if (!this.sipUserAgentStackName.equals(other.sipUserAgentStackName))
		{
			return false;
		}

		if (!this.domainIri.equals(other.domainIri))
		{
			return false;
		}

		if (!this.addressOfRecordAddress.equals(other.addressOfRecordAddress))
		{
			return false;
		}

		if (!this.responsibleAddress.equals(other.responsibleAddress))
		{
			return false;
		}

		if (!this.bindingAddress.equals(other.bindingAddress))
		{
			return false;
		}

		if (!this.assertedAddress.equals(other.assertedAddress))
		{
			return false;
		}

		if (!this.rfc6140.equals(other.rfc6140))
		{
			return false;
		}

		if (!this.qvalue.equals(other.qvalue))
		{
			return false;
		}

		if (!this.minExpires.equals(other.minExpires))
		{
			return false;
		}

		if (!this.maxExpires.equals(other.maxExpires))
		{
			return false;
		}

		if (!this.retryAfterEnabled.equals(other.retryAfterEnabled))
		{
			return false;
		}

		if (!this.minRetryAfter.equals(other.minRetryAfter))
		{
			return false;
		}

		if (!this.maxRetryAfter.equals(other.maxRetryAfter))
		{
			return false;
		}

		if (!this.maxRetryTimeout.equals(other.maxRetryTimeout))
		{
			return false;
		}

		if (!this.clientAuthenticationPolicy.equals(other.clientAuthenticationPolicy))
		{
			return false;
		}

		if (!this.clientProxyAuthenticationPolicy.equals(other.clientProxyAuthenticationPolicy))
		{
			return false;
		}

		// Unknown options take part in equality, so two instances that differ only in unrecognised
		// entries are not equal.
		return this.unknownOptions.equals(other.unknownOptions);
	}

	/** Rendered string representation of this instance, normally suited for logging only */
	@Override
	public String toString()
	{
		// The string form goes through store() with the options meant for string output, so it
		// shows the same entries a stored copy would.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * {@link SipUserAgentRegistrationOptions} Builder
	 * <p>
	 * This builder implements a traditional variant to ease customized access for getting, setting and removing
	 * properties.
	 */
	public static final class Builder
	{

		// ------------------------------------------------------------------------
		// - Static Elements
		// ------------------------------------------------------------------------

		/** Create a new empty builder instance */
		public static Builder newInstance()
		{
			return new Builder();
		}

		/** Create a new builder instance initialized with the values of the given source */
		public static Builder copyOf(final SipUserAgentRegistrationOptions source)
		{
			return new Builder(source);
		}

		/** Restores a Builder using the given store information */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();
			// The unknown-options builder starts as a full copy of the input store, and every
			// known address is then removed from it. A field added to Values or Stores but not to
			// these enums would survive here as an "unknown" option and be written twice by
			// store().
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			// Only plain values are removed in this loop. Sub-stores are removed in the next loop
			// with delStore, so each enum must stay matched to its own kind of deletion.
			for (final PbStoreField field : Values.values())
			{
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (final PbStoreField field : Stores.values())
			{
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName =
					CsObjectRecordName
							.fromString(store.getValue(Values.XZWO_SIPRT_ROUTES_NAME.getAddress()));
			// Each optional value is applied only when present, so absent or unparsable entries
			// keep the empty defaults from newInstance().
			if (xzwoSiprtRoutesName.isPresent())
			{
				builder.setXzwoSiprtRoutesName(xzwoSiprtRoutesName);
			}

			final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags =
					PbFlagSet.parseDefaultable(
							store.getValue(Values.FLAGS.getAddress()),
							SipuaRegistrationFlag.values(),
							SipuaRegistrationFlag.class);
			// A flags value that parses as default is not set, so a missing or default entry
			// leaves the builder in its initial default state rather than an explicit one.
			if (!flags.isDefault())
			{
				builder.setFlags(flags);
			}

			final PbOptional<CsObjectRecordName> conditionName =
					CsObjectRecordName
							.fromString(store.getValue(Values.CONDITION_NAME.getAddress()));
			if (conditionName.isPresent())
			{
				builder.setConditionName(conditionName);
			}

			final PbOptional<CsObjectRecordName> rateLimiterName =
					CsObjectRecordName
							.fromString(store.getValue(Values.RATE_LIMITER_NAME.getAddress()));
			if (rateLimiterName.isPresent())
			{
				builder.setRateLimiterName(rateLimiterName);
			}

			final PbOptional<CsObjectRecordName> sipRoutesRouteName =
					CsObjectRecordName
							.fromString(store.getValue(Values.SIP_ROUTES_ROUTE_NAME.getAddress()));
			if (sipRoutesRouteName.isPresent())
			{
				builder.setSipRoutesRouteName(sipRoutesRouteName);
			}

			final PbOptional<CsObjectRecordName> sipUserAgentStackName =
					CsObjectRecordName
							.fromString(store.getValue(Values.SIP_USER_AGENT_STACK_NAME.getAddress()));
			if (sipUserAgentStackName.isPresent())
			{
				builder.setSipUserAgentStackName(sipUserAgentStackName);
			}

			final PbOptional<SipsnIri> domainIri =
					SipsnIri.fromString(store.getValue(Values.DOMAIN_IRI.getAddress()));
			if (domainIri.isPresent())
			{
				builder.setDomainIri(domainIri);
			}

			final PbOptional<PbStore> addressOfRecordAddressStore = store.getStore(Stores.ADDRESS_OF_RECORD_ADDRESS.getAddress());
			if (addressOfRecordAddressStore.isPresent())
			{
				// An address sub-store that fails to restore leaves the field empty. Because its
				// address was already deleted from the unknown options, the sub-store is not
				// carried on anywhere.
				try
				{
					builder.setAddressOfRecordAddress(SipbnAddress.restore(addressOfRecordAddressStore.get()));
				}
				catch (final PbRestorationException ignored)
				{

				}
			}

			final PbOptional<PbStore> responsibleAddressStore = store.getStore(Stores.RESPONSIBLE_ADDRESS.getAddress());
			if (responsibleAddressStore.isPresent())
			{
				try
				{
					builder.setResponsibleAddress(SipbnAddress.restore(responsibleAddressStore.get()));
				}
				catch (final PbRestorationException ignored)
				{

				}
			}

			final PbOptional<PbStore> bindingAddressStore = store.getStore(Stores.BINDING_ADDRESS.getAddress());
			if (bindingAddressStore.isPresent())
			{
				try
				{
					builder.setBindingAddress(SipbnAddress.restore(bindingAddressStore.get()));
				}
				catch (final PbRestorationException ignored)
				{

				}
			}

			final PbOptional<PbStore> assertedAddressStore = store.getStore(Stores.ASSERTED_ADDRESS.getAddress());
			if (assertedAddressStore.isPresent())
			{
				try
				{
					builder.setAssertedAddress(SipbnAddress.restore(assertedAddressStore.get()));
				}
				catch (final PbRestorationException ignored)
				{

				}
			}

			final PbOptional<Boolean> rfc6140 = store.getValueBool(Values.RFC_6140.getAddress());
			if (rfc6140.isPresent())
			{
				builder.setRfc6140(rfc6140.get());
			}

			final PbOptional<SipsnQvalue> qvalue = SipsnQvalue.fromString(store.getValue(Values.Q_VALUE.getAddress()));
			if (qvalue.isPresent())
			{
				builder.setQvalue(qvalue.get());
			}

			final PbOptional<SipsnDeltaSeconds> minExpires = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_EXPIRES.getAddress()));
			if (minExpires.isPresent())
			{
				builder.setMinExpires(minExpires.get());
			}

			final PbOptional<SipsnDeltaSeconds> maxExpires = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_EXPIRES.getAddress()));
			if (maxExpires.isPresent())
			{
				builder.setMaxExpires(maxExpires.get());
			}

			final PbOptional<Boolean> retryAfterEnabled = store.getValueBool(Values.RETRY_AFTER_ENABLED.getAddress());
			if (retryAfterEnabled.isPresent())
			{
				builder.setRetryAfterEnabled(retryAfterEnabled.get());
			}

			final PbOptional<SipsnDeltaSeconds> minRetryAfter = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MIN_RETRY_AFTER.getAddress()));
			if (minRetryAfter.isPresent())
			{
				builder.setMinRetryAfter(minRetryAfter.get());
			}

			final PbOptional<SipsnDeltaSeconds> maxRetryAfter = SipsnDeltaSeconds.fromInt(store.getValueInt(Values.MAX_RETRY_AFTER.getAddress()));
			if (maxRetryAfter.isPresent())
			{
				builder.setMaxRetryAfter(maxRetryAfter.get());
			}

			final PbOptional<PbLongUnsigned> maxRetryTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.MAX_RETRY_TIMEOUT.getAddress()));
			if (maxRetryTimeout.isPresent())
			{
				builder.setMaxRetryTimeout(maxRetryTimeout.get());
			}

			final PbOptional<PbStore> clientAuthenticationPolicyStore = store.getStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress());
			if (clientAuthenticationPolicyStore.isPresent())
			{
				final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy = SipDialogsClientAuthenticationPolicy.restore(clientAuthenticationPolicyStore.get());
				builder.setClientAuthenticationPolicy(clientAuthenticationPolicy);

				// The policy restore keeps only what it understands. Its own unknown entries are
				// collected separately and re-nested under the same address in this class's
				// unknown options. Without this, they would be lost after the delStore above had
				// removed the whole sub-store.
				final PbStore clientAuthenticationPolicyUnknownOptionsStore = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(clientAuthenticationPolicyStore.get());
				// An empty leftover store is not added. This keeps the unknown options empty when
				// nothing was unrecognised, so equals and hashCode match an instance built without
				// a store.
				if (!clientAuthenticationPolicyUnknownOptionsStore.isEmpty())
				{
					unknownOptionsBuilder.setStore(Stores.CLIENT_AUTHENTICATION_POLICY.getAddress(), clientAuthenticationPolicyUnknownOptionsStore);
				}
			}

			final PbOptional<PbStore> clientProxyAuthenticationPolicyStore = store.getStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress());
			if (clientProxyAuthenticationPolicyStore.isPresent())
			{
				final SipDialogsClientAuthenticationPolicy clientProxyAuthenticationPolicy = SipDialogsClientAuthenticationPolicy.restore(clientProxyAuthenticationPolicyStore.get());
				builder.setClientProxyAuthenticationPolicy(clientProxyAuthenticationPolicy);

				final PbStore clientProxyAuthenticationPolicyUnknownOptionsStore = SipDialogsClientAuthenticationPolicy.restoreUnknownOptions(clientProxyAuthenticationPolicyStore.get());
				if (!clientProxyAuthenticationPolicyUnknownOptionsStore.isEmpty())
				{
					unknownOptionsBuilder.setStore(Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress(), clientProxyAuthenticationPolicyUnknownOptionsStore);
				}
			}

			// Unknown options keep whatever the known fields did not claim, plus any leftovers
			// nested under the two authentication policy addresses, so that store() can write them
			// back unchanged.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		// ------------------------------------------------------------------------
		// - Implementation
		// ------------------------------------------------------------------------

		/** Optional Xzwo SIP Routes Name */
		private PbOptional<CsObjectRecordName> xzwoSiprtRoutesName;

		/** Defaultable Flags */
		private PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags;

		/** Optional Condition Name */
		private PbOptional<CsObjectRecordName> conditionName;

		/** Optional Rate Limiter Name */
		private PbOptional<CsObjectRecordName> rateLimiterName;

		/** Optional SIP Route Name */
		private PbOptional<CsObjectRecordName> sipRoutesRouteName;

		/** Optional SIP User Agent Stack Name */
		private PbOptional<CsObjectRecordName> sipUserAgentStackName;

		/** Optional SIP Domain IRI */
		private PbOptional<SipsnIri> domainIri;

		/** Optional Address of Record Address */
		private PbOptional<SipbnAddress> addressOfRecordAddress;

		/** Optional Responsible Address */
		private PbOptional<SipbnAddress> responsibleAddress;

		/** Optional Binding Address */
		private PbOptional<SipbnAddress> bindingAddress;

		/** Optional Asserted Address */
		private PbOptional<SipbnAddress> assertedAddress;

		/** Defaultable rfc6140 */
		private PbDefaultable<Boolean> rfc6140;

		/** Defaultable qvalue */
		private PbDefaultable<SipsnQvalue> qvalue;

		/** Defaultable Minimum Expires */
		private PbDefaultable<SipsnDeltaSeconds> minExpires;

		/** Defaultable Maximum Expires */
		private PbDefaultable<SipsnDeltaSeconds> maxExpires;

		/** Defaultable Retry-After Enabled */
		private PbDefaultable<Boolean> retryAfterEnabled;

		/** Defaultable Minimum Retry-After */
		private PbDefaultable<SipsnDeltaSeconds> minRetryAfter;

		/** Defaultable Maximum Retry-After */
		private PbDefaultable<SipsnDeltaSeconds> maxRetryAfter;

		/** Defaultable Maximum Retry Timeout */
		private PbDefaultable<PbLongUnsigned> maxRetryTimeout;

		/** Optional Client Authentication Policy */
		private PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy;

		/** Optional Client Proxy Authentication Policy */
		private PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy;

		/** Store with all unknown options */
		private PbStore unknownOptions;

		/** Creates a new empty instance */
		private Builder()
		{
			this.xzwoSiprtRoutesName = PbOptional.empty();
			this.flags = PbDefaultable.getDefault();
			this.conditionName = PbOptional.empty();
			this.rateLimiterName = PbOptional.empty();
			this.sipRoutesRouteName = PbOptional.empty();
			this.sipUserAgentStackName = PbOptional.empty();
			this.domainIri = PbOptional.empty();
			this.addressOfRecordAddress = PbOptional.empty();
			this.responsibleAddress = PbOptional.empty();
			this.bindingAddress = PbOptional.empty();
			this.assertedAddress = PbOptional.empty();
			this.rfc6140 = PbDefaultable.getDefault();
			this.qvalue = PbDefaultable.getDefault();
			this.minExpires = PbDefaultable.getDefault();
			this.maxExpires = PbDefaultable.getDefault();
			this.retryAfterEnabled = PbDefaultable.getDefault();
			this.minRetryAfter = PbDefaultable.getDefault();
			this.maxRetryAfter = PbDefaultable.getDefault();
			this.maxRetryTimeout = PbDefaultable.getDefault();
			this.clientAuthenticationPolicy = PbOptional.empty();
			this.clientProxyAuthenticationPolicy = PbOptional.empty();
			// The unknown options start as an empty store, so getUnknownOptions() always returns a
			// store.
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/** Creates a new instance initialized with the values of the given source */
		private Builder(final SipUserAgentRegistrationOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			this.xzwoSiprtRoutesName = source.xzwoSiprtRoutesName;
			this.flags = source.flags;
			this.conditionName = source.conditionName;
			this.rateLimiterName = source.rateLimiterName;
			this.sipRoutesRouteName = source.sipRoutesRouteName;
			this.sipUserAgentStackName = source.sipUserAgentStackName;
			this.domainIri = source.domainIri;
			this.addressOfRecordAddress = source.addressOfRecordAddress;
			this.responsibleAddress = source.responsibleAddress;
			this.bindingAddress = source.bindingAddress;
			this.assertedAddress = source.assertedAddress;
			this.rfc6140 = source.rfc6140;
			this.qvalue = source.qvalue;
			this.minExpires = source.minExpires;
			this.maxExpires = source.maxExpires;
			this.retryAfterEnabled = source.retryAfterEnabled;
			this.minRetryAfter = source.minRetryAfter;
			this.maxRetryAfter = source.maxRetryAfter;
			this.maxRetryTimeout = source.maxRetryTimeout;
			this.clientAuthenticationPolicy = source.clientAuthenticationPolicy;
			this.clientProxyAuthenticationPolicy = source.clientProxyAuthenticationPolicy;
			this.unknownOptions = source.unknownOptions;
		}

		/** Returns the Optional Registration Xzwo SIP Routes Name */
		public PbOptional<CsObjectRecordName> getXzwoSiprtRoutesName()
		{
			return this.xzwoSiprtRoutesName;
		}

		/** Sets the Optional Registration Xzwo SIP Routes Name */
		public Builder setXzwoSiprtRoutesName(final PbOptional<CsObjectRecordName> xzwoSiprtRoutesName)
		{
			// Null is rejected. An empty Optional is the way to clear the value.
			PbArguments.checkNotNull(xzwoSiprtRoutesName, "xzwoSiprtRoutesName");

			this.xzwoSiprtRoutesName = xzwoSiprtRoutesName;

			return this;
		}

		/** Sets the Optional Registration Xzwo SIP Routes Name */
		public Builder setXzwoSiprtRoutesName(final CsObjectRecordName xzwoSiprtRoutesName)
		{
			return this.setXzwoSiprtRoutesName(PbOptional.of(xzwoSiprtRoutesName));
		}

		/** Sets the Optional Registration Xzwo SIP Routes Name */
		public Builder setXzwoSiprtRoutesName(final String xzwoSiprtRoutesName)
		{
			// The string is turned into a record name through CsObjectRecordName.newInstance, so
			// any failure to accept the name comes from that call, not from this builder.
			return this.setXzwoSiprtRoutesName(CsObjectRecordName.newInstance(xzwoSiprtRoutesName));
		}

		/** Returns the Defaultable Registration Flags */
		public PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> getFlags()
		{
			return this.flags;
		}

		/** Sets the Defaultable Registration Flags */
		public Builder setFlags(final PbDefaultable<PbFlagSet<SipuaRegistrationFlag>> flags)
		{
			// Null is rejected. Passing Defaultable.getDefault() restores the global default.
			PbArguments.checkNotNull(flags, "flags");

			this.flags = flags;

			return this;
		}

		/** Sets the Defaultable Registration Flags */
		public Builder setFlags(final PbFlagSet<SipuaRegistrationFlag> flags)
		{
			return this.setFlags(PbDefaultable.of(flags));
		}

		/** Sets the Defaultable Registration Flags */
		public Builder setFlags(final SipuaRegistrationFlag flags, final SipuaRegistrationFlag... argFlags)
		{
			// At least one flag is required by this signature. The varargs add any further flags
			// to the set.
			return this.setFlags(PbFlagSet.of(flags, argFlags));
		}

		/** Returns the Optional Condition Name */
		public PbOptional<CsObjectRecordName> getConditionName()
		{
			return this.conditionName;
		}

		/** Sets the Optional Condition Name */
		public Builder setConditionName(final PbOptional<CsObjectRecordName> conditionName)
		{
			PbArguments.checkNotNull(conditionName, "conditionName");

			this.conditionName = conditionName;

			return this;
		}

		/** Sets the Optional Condition Name */
		public Builder setConditionName(final CsObjectRecordName conditionName)
		{
			return this.setConditionName(PbOptional.of(conditionName));
		}

		/** Sets the Optional Condition Name */
		public Builder setConditionName(final String conditionName)
		{
			return this.setConditionName(CsObjectRecordName.newInstance(conditionName));
		}

		/** Returns the Optional Rate Limiter Name */
		public PbOptional<CsObjectRecordName> getRateLimiterName()
		{
			return this.rateLimiterName;
		}

		/** Sets the Optional Rate Limiter Name */
		public Builder setRateLimiterName(final PbOptional<CsObjectRecordName> rateLimiterName)
		{
			PbArguments.checkNotNull(rateLimiterName, "rateLimiterName");

			this.rateLimiterName = rateLimiterName;

			return this;
		}

		/** Sets the Optional Rate Limiter Name */
		public Builder setRateLimiterName(final CsObjectRecordName rateLimiterName)
		{
			return this.setRateLimiterName(PbOptional.of(rateLimiterName));
		}

		/** Sets the Optional Rate Limiter Name */
		public Builder setRateLimiterName(final String rateLimiterName)
		{
			return this.setRateLimiterName(CsObjectRecordName.newInstance(rateLimiterName));
		}

		/** Returns the Optional SIP Route Name */
		public PbOptional<CsObjectRecordName> getSipRoutesRouteName()
		{
			return this.sipRoutesRouteName;
		}

		/** Sets the Optional SIP Route Name */
		public Builder setSipRoutesRouteName(final PbOptional<CsObjectRecordName> sipRoutesRouteName)
		{
			PbArguments.checkNotNull(sipRoutesRouteName, "sipRoutesRouteName");

			this.sipRoutesRouteName = sipRoutesRouteName;

			return this;
		}

		/** Sets the Optional SIP Route Name */
		public Builder setSipRoutesRouteName(final CsObjectRecordName sipRoutesRouteName)
		{
			return this.setSipRoutesRouteName(PbOptional.of(sipRoutesRouteName));
		}

		/** Sets the Optional SIP Route Name */
		public Builder setSipRoutesRouteName(final String sipRoutesRouteName)
		{
			return this.setSipRoutesRouteName(CsObjectRecordName.newInstance(sipRoutesRouteName));
		}

		/** Returns the Optional SIP User Agent Stack Name */
		public PbOptional<CsObjectRecordName> getSipUserAgentStackName()
		{
			return this.sipUserAgentStackName;
		}

		/** Sets the Optional SIP User Agent Stack Name */
		public Builder setSipUserAgentStackName(final PbOptional<CsObjectRecordName> sipUserAgentStackName)
		{
			PbArguments.checkNotNull(sipUserAgentStackName, "sipUserAgentStackName");

			this.sipUserAgentStackName = sipUserAgentStackName;

			return this;
		}

		/** Sets the Optional SIP User Agent Stack Name */
		public Builder setSipUserAgentStackName(final CsObjectRecordName sipUserAgentStackName)
		{
			return this.setSipUserAgentStackName(PbOptional.of(sipUserAgentStackName));
		}

		/** Sets the Optional SIP User Agent Stack Name */
		public Builder setSipUserAgentStackName(final String sipUserAgentStackName)
		{
			return this.setSipUserAgentStackName(CsObjectRecordName.newInstance(sipUserAgentStackName));
		}

		/** Returns the Optional SIP Domain IRI */
		public PbOptional<SipsnIri> getDomainIri()
		{
			return this.domainIri;
		}

		/** Sets the Optional SIP Domain IRI */
		public Builder setDomainIri(final PbOptional<SipsnIri> domainIri)
		{
			PbArguments.checkNotNull(domainIri, "domainIri");

			this.domainIri = domainIri;

			return this;
		}

		/** Sets the Optional SIP Domain IRI */
		public Builder setDomainIri(final SipsnIri domainIri)
		{
			return this.setDomainIri(PbOptional.of(domainIri));
		}

		/** Sets the Optional SIP Domain IRI */
		public Builder setDomainIri(final String domainIri)
		{
			return this.setDomainIri(SipsnIri.newInstance(domainIri));
		}

		/** Returns the Optional Address of Record Address */
		public PbOptional<SipbnAddress> getAddressOfRecordAddress()
		{
			return this.addressOfRecordAddress;
		}

		/** Sets the Optional Address of Record Address */
		public Builder setAddressOfRecordAddress(final PbOptional<SipbnAddress> addressOfRecordAddress)
		{
			PbArguments.checkNotNull(addressOfRecordAddress, "addressOfRecordAddress");

			this.addressOfRecordAddress = addressOfRecordAddress;

			return this;
		}

		/** Sets the Optional Address of Record Address */
		public Builder setAddressOfRecordAddress(final SipbnAddress addressOfRecordAddress)
		{
			return this.setAddressOfRecordAddress(PbOptional.of(addressOfRecordAddress));
		}

		/** Returns the Optional Responsible Address */
		public PbOptional<SipbnAddress> getResponsibleAddress()
		{
			return this.responsibleAddress;
		}

		/** Sets the Optional Responsible Address */
		public Builder setResponsibleAddress(final PbOptional<SipbnAddress> responsibleAddress)
		{
			PbArguments.checkNotNull(responsibleAddress, "responsibleAddress");

			this.responsibleAddress = responsibleAddress;

			return this;
		}

		/** Sets the Optional Responsible Address */
		public Builder setResponsibleAddress(final SipbnAddress responsibleAddress)
		{
			return this.setResponsibleAddress(PbOptional.of(responsibleAddress));
		}

		/** Returns the Optional Binding Address */
		public PbOptional<SipbnAddress> getBindingAddress()
		{
			return this.bindingAddress;
		}

		/** Sets the Optional Binding Address */
		public Builder setBindingAddress(final PbOptional<SipbnAddress> bindingAddress)
		{
			PbArguments.checkNotNull(bindingAddress, "bindingAddress");

			this.bindingAddress = bindingAddress;

			return this;
		}

		/** Sets the Optional Binding Address */
		public Builder setBindingAddress(final SipbnAddress bindingAddress)
		{
			return this.setBindingAddress(PbOptional.of(bindingAddress));
		}

		/** Returns the Optional Asserted Address */
		public PbOptional<SipbnAddress> getAssertedAddress()
		{
			return this.assertedAddress;
		}

		/** Sets the Optional Asserted Address */
		public Builder setAssertedAddress(final PbOptional<SipbnAddress> assertedAddress)
		{
			PbArguments.checkNotNull(assertedAddress, "assertedAddress");

			this.assertedAddress = assertedAddress;

			return this;
		}

		/** Sets the Optional Asserted Address */
		public Builder setAssertedAddress(final SipbnAddress assertedAddress)
		{
			return this.setAssertedAddress(PbOptional.of(assertedAddress));
		}

		/** Returns the Defaultable RFC 6140 support flag */
		public PbDefaultable<Boolean> getRfc6140()
		{
			return this.rfc6140;
		}

		/** Defines the Defaultable RFC 6140 support flag */
		public Builder setRfc6140(final PbDefaultable<Boolean> rfc6140)
		{
			PbArguments.checkNotNull(rfc6140, "rfc6140");

			this.rfc6140 = rfc6140;

			return this;
		}

		/** Defines the Defaultable RFC 6140 support flag */
		public Builder setRfc6140(final Boolean rfc6140)
		{
			return this.setRfc6140(PbDefaultable.of(rfc6140));
		}

		/** Defines the Defaultable RFC 6140 support flag */
		public Builder setRfc6140(final boolean rfc6140)
		{
			// The primitive overload turns the value into an explicit, non-default setting, even
			// if it equals the global default.
			return this.setRfc6140(PbDefaultable.of(rfc6140));
		}

		/** Returns the Defaultable value of the qvalue */
		public PbDefaultable<SipsnQvalue> getQvalue()
		{
			return this.qvalue;
		}

		/** Sets the Defaultable value of the qvalue */
		public Builder setQvalue(final PbDefaultable<SipsnQvalue> qvalue)
		{
			PbArguments.checkNotNull(qvalue, "qvalue");
			this.qvalue = qvalue;

			return this;
		}

		/** Sets the Defaultable value of the qvalue */
		public Builder setQvalue(final SipsnQvalue qvalue)
		{
			return this.setQvalue(PbDefaultable.of(qvalue));
		}

		/** Returns the Defaultable Minimum Expires */
		public PbDefaultable<SipsnDeltaSeconds> getMinExpires()
		{
			return this.minExpires;
		}

		/** Sets the Defaultable Minimum Expires */
		public Builder setMinExpires(final PbDefaultable<SipsnDeltaSeconds> minExpires)
		{
			PbArguments.checkNotNull(minExpires, "minExpires");

			this.minExpires = minExpires;

			return this;
		}

		/** Sets the Defaultable Minimum Expires */
		public Builder setMinExpires(final SipsnDeltaSeconds minExpires)
		{
			return this.setMinExpires(PbDefaultable.of(minExpires));
		}

		/** Sets the Defaultable Minimum Expires */
		public Builder setMinExpires(final int minExpires)
		{
			// The int is converted through SipsnDeltaSeconds.valueOf, so range checks, if any,
			// happen there.
			return this.setMinExpires(SipsnDeltaSeconds.valueOf(minExpires));
		}

		/** Returns the Defaultable Maximum Expires */
		public PbDefaultable<SipsnDeltaSeconds> getMaxExpires()
		{
			return this.maxExpires;
		}

		/** Sets the Defaultable Maximum Expires */
		public Builder setMaxExpires(final PbDefaultable<SipsnDeltaSeconds> maxExpires)
		{
			PbArguments.checkNotNull(maxExpires, "maxExpires");

			this.maxExpires = maxExpires;

			return this;
		}

		/** Sets the Defaultable Maximum Expires */
		public Builder setMaxExpires(final SipsnDeltaSeconds maxExpires)
		{
			return this.setMaxExpires(PbDefaultable.of(maxExpires));
		}

		/** Sets the Defaultable Maximum Expires */
		public Builder setMaxExpires(final int maxExpires)
		{
			return this.setMaxExpires(SipsnDeltaSeconds.valueOf(maxExpires));
		}

		/** Returns the Defaultable Retry-After Enabled */
		public PbDefaultable<Boolean> getRetryAfterEnabled()
		{
			return this.retryAfterEnabled;
		}

		/** Sets the Defaultable Retry-After Enabled */
		public Builder setRetryAfterEnabled(final PbDefaultable<Boolean> retryAfterEnabled)
		{
			PbArguments.checkNotNull(retryAfterEnabled, "retryAfterEnabled");

			this.retryAfterEnabled = retryAfterEnabled;

			return this;
		}

		/** Sets the Defaultable Retry-After Enabled */
		public Builder setRetryAfterEnabled(final Boolean retryAfterEnabled)
		{
			return this.setRetryAfterEnabled(PbDefaultable.of(retryAfterEnabled));
		}

		/** Returns the Defaultable Minimum Retry-After */
		public PbDefaultable<SipsnDeltaSeconds> getMinRetryAfter()
		{
			return this.minRetryAfter;
		}

		/** Sets the Defaultable Minimum Retry-After */
		public Builder setMinRetryAfter(final PbDefaultable<SipsnDeltaSeconds> minRetryAfter)
		{
			PbArguments.checkNotNull(minRetryAfter, "minRetryAfter");

			this.minRetryAfter = minRetryAfter;

			return this;
		}

		/** Sets the Defaultable Minimum Retry-After */
		public Builder setMinRetryAfter(final SipsnDeltaSeconds minRetryAfter)
		{
			return this.setMinRetryAfter(PbDefaultable.of(minRetryAfter));
		}

		/** Sets the Defaultable Minimum Retry-After */
		public Builder setMinRetryAfter(final int minRetryAfter)
		{
			return this.setMinRetryAfter(SipsnDeltaSeconds.valueOf(minRetryAfter));
		}

		/** Returns the Defaultable Maximum Retry Timeout */
		public PbDefaultable<PbLongUnsigned> getMaxRetryTimeout()
		{
			return this.maxRetryTimeout;
		}

		/** Sets the Defaultable Maximum Retry Timeout */
		public Builder setMaxRetryTimeout(final PbDefaultable<PbLongUnsigned> maxRetryTimeout)
		{
			PbArguments.checkNotNull(maxRetryTimeout, "maxRetryTimeout");

			this.maxRetryTimeout = maxRetryTimeout;

			return this;
		}

		/** Returns the Defaultable Maximum Retry-After */
		public PbDefaultable<SipsnDeltaSeconds> getMaxRetryAfter()
		{
			return this.maxRetryAfter;
		}

		/** Sets the Defaultable Maximum Retry-After */
		public Builder setMaxRetryAfter(final PbDefaultable<SipsnDeltaSeconds> maxRetryAfter)
		{
			PbArguments.checkNotNull(maxRetryAfter, "maxRetryAfter");

			this.maxRetryAfter = maxRetryAfter;

			return this;
		}

		/** Sets the Defaultable Maximum Retry-After */
		public Builder setMaxRetryAfter(final SipsnDeltaSeconds maxRetryAfter)
		{
			return this.setMaxRetryAfter(PbDefaultable.of(maxRetryAfter));
		}

		/** Sets the Defaultable Maximum Retry-After */
		public Builder setMaxRetryAfter(final int maxRetryAfter)
		{
			return this.setMaxRetryAfter(SipsnDeltaSeconds.valueOf(maxRetryAfter));
		}

		/** Sets the Defaultable Maximum Retry Timeout */
		public Builder setMaxRetryTimeout(final PbLongUnsigned maxRetryTimeout)
		{
			return this.setMaxRetryTimeout(PbDefaultable.of(maxRetryTimeout));
		}

		/** Sets the Defaultable Maximum Retry Timeout */
		public Builder setMaxRetryTimeout(final long maxRetryTimeout)
		{
			// The long is converted through Count64.valueOf before being wrapped as an explicit
			// value.
			return this.setMaxRetryTimeout(PbLongUnsigned.valueOf(maxRetryTimeout));
		}

		/** Returns the Optional Client Authentication Policy */
		public PbOptional<SipDialogsClientAuthenticationPolicy> getClientAuthenticationPolicy()
		{
			return this.clientAuthenticationPolicy;
		}

		/** Sets the Optional Client Authentication Policy */
		public Builder setClientAuthenticationPolicy(final PbOptional<SipDialogsClientAuthenticationPolicy> clientAuthenticationPolicy)
		{
			PbArguments.checkNotNull(clientAuthenticationPolicy, "clientAuthenticationPolicy");

			this.clientAuthenticationPolicy = clientAuthenticationPolicy;

			return this;
		}

		/** Sets the Optional Client Authentication Policy */
		public Builder setClientAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientAuthenticationPolicy)
		{
			return this.setClientAuthenticationPolicy(PbOptional.of(clientAuthenticationPolicy));
		}

		/** Returns the Optional Client Proxy Authentication Policy */
		public PbOptional<SipDialogsClientAuthenticationPolicy> getClientProxyAuthenticationPolicy()
		{
			return this.clientProxyAuthenticationPolicy;
		}

		/** Sets the Optional Client Proxy Authentication Policy */
		public Builder setClientProxyAuthenticationPolicy(final PbOptional<SipDialogsClientAuthenticationPolicy> clientProxyAuthenticationPolicy)
		{
			PbArguments.checkNotNull(clientProxyAuthenticationPolicy, "clientProxyAuthenticationPolicy");

			this.clientProxyAuthenticationPolicy = clientProxyAuthenticationPolicy;

			return this;
		}

		/** Sets the Optional Client Proxy Authentication Policy */
		public Builder setClientProxyAuthenticationPolicy(final SipDialogsClientAuthenticationPolicy clientProxyAuthenticationPolicy)
		{
			return this.setClientProxyAuthenticationPolicy(PbOptional.of(clientProxyAuthenticationPolicy));
		}

		/** Returns an always present Store with unknown options */
		public PbStore getUnknownOptions()
		{
			return this.unknownOptions;
		}

		/** Sets the Store with unknown options */
		public Builder setUnknownOptions(final PbStore unknownOptions)
		{
			// The unknown options replace, not extend, the existing store. restore() relies on
			// this by setting them once, after all known fields.
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");

			this.unknownOptions = unknownOptions;

			return this;
		}

		/**
		 * Returns a new {@link SipUserAgentRegistrationOptions} instance including values represented by the builder
		 * instance
		 */
		public SipUserAgentRegistrationOptions build()
		{
			// Each build creates a new instance with a fresh, uncomputed hash cache. The builder's
			// fields stay usable afterwards.
			return new SipUserAgentRegistrationOptions(this);
		}

		/**
		 * Returns a new {@link Store} instance including all values represented by the builder instance.
		 *
		 * @param storeOptions the store option to create the store
		 *
		 * @return a new {@link Store} instance including all values represented by the builder instance
		 */
		public PbStore store(final PbStoreOptions storeOptions)
		{
			return this.build().store(storeOptions);
		}

		/** Returns the hash value of this instance */
		@Override
		public int hashCode()
		{
			// The builder's hash, equality and string form are taken from a freshly built instance
			// each time, so they follow the current field values but cost a full build per call.
			return this.build().hashCode();
		}

		/** Returns true when the given object is the same as the current one */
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

			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, including
			// unknown options.
			return this.build().equals(other.build());
		}

		/** Rendered string representation of this instance, normally suited for logging only */
		@Override
		public String toString()
		{
			return this.build().toString();
		}
	}
}
