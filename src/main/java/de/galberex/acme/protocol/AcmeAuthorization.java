package de.galberex.acme.protocol;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Validity: immutable
 */
public final class AcmeAuthorization
{
	// @formatter:off

	/**
	 * The identifier the authorization is for.
	 */
	private final AcmeIdentifier identifier;

	/**
	 * The status of this authorization. Possible values are:
	 * 
	 * <li>pending
	 * <li>valid
	 * <li>invalid
	 * <li>deactivated
	 * <li>expired
	 * <li>revoked
	 */
	private final AcmeAuthorizationStatus status;

	/**
	 * The timestamp at which the authorization will expire
	 */
	private final PbOptional<DateTime> expires;

	/**
	 * The challenges that the client can fulfill in order to prove possession of the identifier
	 */
	private final AcmeChallengeList challenges;

	/**
	 * When true, this is a wildcard authorization.
	 */
	private final PbOptional<Boolean> wildcard;

	// @formatter:on

	private int hash;

	/**
	 * Restores through the builder, so identifier and status must be present in the store or a
	 * PbRestorationException is thrown; the other fields fall back to builder defaults.
	 */
	public static AcmeAuthorization restore(final PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	/**
	 * Unlike restore, every JSON field goes through a setter, so a missing required key fails with
	 * a ConversionException instead of leaving a default.
	 */
	@GwtIncompatible
	public static AcmeAuthorization fromJson(final JsonObject jsonObject) throws PbConversionException
	{
		return Builder.fromJson(jsonObject).build();
	}

	/**
	 * Fields are copied as they are; the builder setters already rejected nulls, so no field of a
	 * built instance is null.
	 */
	private AcmeAuthorization(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		identifier = builder.identifier;
		status = builder.status;
		expires = builder.expires;
		challenges = builder.challenges;
		wildcard = builder.wildcard;
	}

	/**
	 * The identifier the authorization is for.
	 */
	public AcmeIdentifier getIdentifier()
	{
		return identifier;
	}

	/**
	 * The status of this authorization. Possible values are:
	 * 
	 * <li>pending
	 * <li>valid
	 * <li>invalid
	 * <li>deactivated
	 * <li>expired
	 * <li>revoked
	 */
	public AcmeAuthorizationStatus getStatus()
	{
		return status;
	}

	/**
	 * The timestamp at which the authorization will expire
	 */
	public PbOptional<DateTime> getExpires()
	{
		return expires;
	}

	/**
	 * The challenges that the client can fulfill in order to prove possession of the identifier
	 */
	public AcmeChallengeList getChallenges()
	{
		return challenges;
	}

	/**
	 * When true, this is a wildcard authorization.
	 */
	public PbOptional<Boolean> getWildcard()
	{
		return wildcard;
	}

	/**
	 * Empty optionals write no entry, and restore reads an absent entry back as empty, so a store
	 * and restore round trip keeps presence and absence.
	 */
	public PbStore store(final boolean includeDefaults)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setStore(Stores.IDENTIFIER.getAddress(), identifier.store());
		storeBuilder.setValue(Values.STATUS.getAddress(), status);

		if (expires.isPresent()) {
			storeBuilder.setValue(Values.EXPIRES.getAddress(), expires.get());
		}

		// Challenges are always written, even when empty, while includeDefaults is only passed on
		// to the challenge list.
		storeBuilder.setStore(Stores.CHALLENGES.getAddress(), challenges.store(includeDefaults));

		if (wildcard.isPresent()) {
			storeBuilder.setValueBool(Values.WILDCARD.getAddress(), wildcard.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@SuppressWarnings("nls")
	@Override
	public int hashCode()
	{
		// The hash is computed lazily and cached in a non-volatile field; since all fields are
		// final, a race can only compute the same value twice. A hash that really is 0 is
		// recomputed on every call.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + status.hashCode();
			result = prime * result + expires.hashCode();
			result = prime * result + challenges.hashCode();
			result = prime * result + wildcard.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof AcmeAuthorization)) {
			return false;
		}

		final AcmeAuthorization other = (AcmeAuthorization) obj;
		// Hashes are compared only when both are already cached, and 0 means not yet computed;
		// different cached hashes prove inequality without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!identifier.equals(other.identifier)) {
			return false;
		}
		if (!status.equals(other.status)) {
			return false;
		}
		if (!expires.equals(other.expires)) {
			return false;
		}
		if (!challenges.equals(other.challenges)) {
			return false;
		}
		if (!wildcard.equals(other.wildcard)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the store built without defaults, so it changes whenever the store
		// layout changes.
		return store(false).toString();
	}

	public static final class Builder
	{
		public static Builder newInstance(final AcmeIdentifier identifier, final AcmeAuthorizationStatus status)
		{
			return new Builder(identifier, status);
		}

		public static Builder copyOf(final AcmeAuthorization source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");

			// Identifier and status are required, so a store without either fails here before any
			// builder is created.
			final PbOptional<PbStore> identifierStore = store.getStore(Stores.IDENTIFIER.getAddress());
			if (!identifierStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.IDENTIFIER.getAddress());
			}

			// An unknown status string yields an empty Optional, like a missing one, so both are
			// reported as a missing address.
			final PbOptional<AcmeAuthorizationStatus> status = AcmeAuthorizationStatus.fromString(store.getValue(Values.STATUS
					.getAddress()));
			if (!status.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.STATUS.getAddress());
			}

			final Builder builder = newInstance(AcmeIdentifier.restore(identifierStore.get()), status.get());

			// An absent or unparsable expiry leaves the builder default of empty.
			final PbOptional<DateTime> expires = DateTime.fromString(store.getValue(Values.EXPIRES.getAddress()));
			if (expires.isPresent()) {
				builder.setExpires(expires);
			}

			final PbOptional<PbStore> challengesStore = store.getStore(Stores.CHALLENGES.getAddress());
			if (challengesStore.isPresent()) {
				builder.setChallenges(AcmeChallengeList.restore(challengesStore.get()));
			}

			final PbOptional<Boolean> wildcard = store.getValueBool(Values.WILDCARD.getAddress());
			if (wildcard.isPresent()) {
				builder.setWildcard(wildcard);
			}

			return builder;
		}

		@GwtIncompatible
		public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException
		{
			PbArguments.checkNotNull(jsonObject, "jsonObject");

			// The getter with suffix 2 is used for required keys; Optional-getters with false are
			// used for keys that may be absent.
			final AcmeIdentifier identifier = AcmeIdentifier.fromJson(jsonObject.getObject2(Json.IDENTIFIER.getKey()));

			final AcmeAuthorizationStatus status = AcmeAuthorizationStatus.fromStringOrFail(jsonObject.getString2(Json.STATUS
					.getKey()));

			final Builder builder = newInstance(identifier, status);

			// The expiry is decoded as an RFC 3339 timestamp; a missing key gives an empty
			// Optional.
			builder.setExpires(AcmeUtils.decodeRfc3339Timestamp(jsonObject.getOptionalString2(Json.EXPIRES.getKey(), false)));
			builder.setChallenges(AcmeChallengeList.fromJson(jsonObject.getArray2(Json.CHALLENGES.getKey())));
			builder.setWildcard(jsonObject.getOptionalBool2(Json.WILDCARD.getKey(), false));

			return builder;
		}

		@SuppressWarnings("hiding")
		private AcmeIdentifier identifier;
		@SuppressWarnings("hiding")
		private AcmeAuthorizationStatus status;
		/**
		 * Defaults for optional fields: absent expiry, empty challenge list, absent wildcard flag.
		 */
		private PbOptional<DateTime> expires = PbOptional.empty();
		private AcmeChallengeList challenges = AcmeChallengeList.getEmptyInstance();
		private PbOptional<Boolean> wildcard = PbOptional.empty();

		private Builder(final AcmeIdentifier identifier, final AcmeAuthorizationStatus status)
		{
			setIdentifier(identifier);
			setStatus(status);
		}

		/**
		 * Copies the fields straight across without setters, because a built source already holds
		 * only non-null values.
		 */
		private Builder(final AcmeAuthorization source)
		{
			PbArguments.checkNotNull(source, "source");

			identifier = source.identifier;
			status = source.status;
			expires = source.expires;
			challenges = source.challenges;
			wildcard = source.wildcard;
		}

		/**
		 * The identifier the authorization is for.
		 */
		public AcmeIdentifier getIdentifier()
		{
			return identifier;
		}

		/**
		 * The identifier the authorization is for.
		 */
		public Builder setIdentifier(final AcmeIdentifier identifier)
		{
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;

			return this;
		}

		/**
		 * The status of this authorization. Possible values are:
		 * 
		 * <li>pending
		 * <li>valid
		 * <li>invalid
		 * <li>deactivated
		 * <li>expired
		 * <li>revoked
		 */
		public AcmeAuthorizationStatus getStatus()
		{
			return status;
		}

		/**
		 * The status of this authorization. Possible values are:
		 * 
		 * <li>pending
		 * <li>valid
		 * <li>invalid
		 * <li>deactivated
		 * <li>expired
		 * <li>revoked
		 */
		public Builder setStatus(final AcmeAuthorizationStatus status)
		{
			PbArguments.checkNotNull(status, "status");

			this.status = status;

			return this;
		}

		/**
		 * The timestamp at which the authorization will expire
		 */
		public PbOptional<DateTime> getExpires()
		{
			return expires;
		}

		/**
		 * The timestamp at which the authorization will expire
		 */
		public Builder setExpires(final PbOptional<DateTime> expires)
		{
			PbArguments.checkNotNull(expires, "expires");

			this.expires = expires;

			return this;
		}

		/**
		 * The timestamp at which the authorization will expire
		 */
		public Builder setExpires(final DateTime expires)
		{
			// Optional.of is expected to reject a null argument, so clearing the expiry takes
			// setExpires(Optional.empty()).
			return setExpires(PbOptional.of(expires));
		}

		/**
		 * The challenges that the client can fulfill in order to prove possession of the identifier
		 */
		public AcmeChallengeList getChallenges()
		{
			return challenges;
		}

		/**
		 * The challenges that the client can fulfill in order to prove possession of the identifier
		 */
		public Builder setChallenges(final AcmeChallengeList challenges)
		{
			PbArguments.checkNotNull(challenges, "challenges");

			this.challenges = challenges;

			return this;
		}

		/**
		 * When true, this is a wildcard authorization.
		 */
		public PbOptional<Boolean> getWildcard()
		{
			return wildcard;
		}

		/**
		 * When true, this is a wildcard authorization.
		 */
		public Builder setWildcard(final PbOptional<Boolean> wildcard)
		{
			PbArguments.checkNotNull(wildcard, "wildcard");

			this.wildcard = wildcard;

			return this;
		}

		/**
		 * When true, this is a wildcard authorization.
		 */
		public Builder setWildcard(final Boolean wildcard)
		{
			// A null Boolean is expected to be rejected by Optional.of; use the Optional overload
			// to clear the flag.
			return setWildcard(PbOptional.of(wildcard));
		}

		/**
		 * When true, this is a wildcard authorization.
		 */
		public Builder setWildcard(final boolean wildcard)
		{
			return setWildcard(Boolean.valueOf(wildcard));
		}

		public AcmeAuthorization build()
		{
			return new AcmeAuthorization(this);
		}

		public PbStore store(final boolean includeDefaults)
		{
			return build().store(includeDefaults);
		}

		/**
		 * Builds a fresh instance on every call, so builder hash and equality follow the current
		 * field values and change as setters run.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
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
		public String toString()
		{
			return build().toString();
		}
	}

	/**
	 * Scalar entries in the store; these address names are the persisted format, so renaming one
	 * breaks reading stores written before.
	 */
	private enum Values implements PbStoreField
	{
		STATUS("status"), //$NON-NLS-1$
		EXPIRES("expires"), //$NON-NLS-1$
		WILDCARD("wildcard"); //$NON-NLS-1$

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Nested store entries, with the same persisted-name rule as Values.
	 */
	private enum Stores implements PbStoreField
	{
		IDENTIFIER("identifier"), //$NON-NLS-1$
		CHALLENGES("challenges"); //$NON-NLS-1$

		private final PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * JSON member names in the ACME authorization object; they are kept apart from the store
	 * addresses, even where the text is the same.
	 */
	private enum Json
	{
		IDENTIFIER("identifier"), //$NON-NLS-1$
		STATUS("status"), //$NON-NLS-1$
		EXPIRES("expires"), //$NON-NLS-1$
		CHALLENGES("challenges"), //$NON-NLS-1$
		WILDCARD("wildcard"); //$NON-NLS-1$

		private final String key;

		private Json(final String key)
		{
			PbArguments.checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey()
		{
			return key;
		}
	}
}
