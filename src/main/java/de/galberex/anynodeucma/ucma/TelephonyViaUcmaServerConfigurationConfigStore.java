/*
 * Holds the immutable UCMA server configuration: a set of user names plus six settings. Each
 * setting is either an explicit value or a PbDefaultable default marker, resolved against the
 * constants held here. restore reads a PbStore into a Builder entry by entry, and store writes the
 * configuration back, leaving out settings at the default unless includeDefaults is set. The keys
 * live in two enums, Values for plain entries and Stores for nested stores. restoreUnknownOptions
 * uses the same enums to return whatever a store holds beyond them.
 */
package de.galberex.anynodeucma.ucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;

/**
 * The configuration store of the UCMA server: the users whose endpoints the server registers, the
 * LDAP attributes that hold a user's phone URI, how users are looked up and refreshed, how
 * transfers are directed and how voicemail is handled. Values left at their default are written
 * only when defaults are asked for; entries this class does not read are kept apart by
 * restoreUnknownOptions.
 */
public final class TelephonyViaUcmaServerConfigurationConfigStore {

	/**
	 * Keys of the single-value entries: each string is the name store writes and restore looks up.
	 * restoreUnknownOptions removes every key listed here, so a key that store writes but that is
	 * missing from this enum would come back as unknown.
	 */
	private enum Values implements PbStoreField {

		PHONE_URI_ATTRIBUTE_NAMES("phoneUriAttributeNames"),
		USER_MANAGER_MODE("userManagerMode"),
		ACTIVE_DIRECTORY_REFRESH_INTERVAL("activeDirectoryRefreshInterval"),
		TRANSFER_DIRECTION("transferDirection"),
		DIAL_VOICEMAIL("dialVoicemail"),
		SUPPRESS_VOICEMAIL_NOTIFICATION("suppressVoicemailNotification");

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
	 * Keys of nested stores; only the user set is kept this way, as the store produced by
	 * PbStringSet.store.
	 */
	private enum Stores implements PbStoreField {

		USERS("users");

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

	/** The phone URI is read from the Skype for Business line attribute unless set otherwise. */
	private static final TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames PHONE_URI_ATTRIBUTE_NAMES_DEFAULT = TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames
			.newInstance("msRTCSIP-Line");

	/**
	 * The instance fields hold only a default marker for an unset setting. store substitutes these
	 * constants through orDefault when writing with includeDefaults, and the static getters below
	 * hand them out.
	 */
	private static final TelephonyViaUcmaServerConfigurationUserManagerMode USER_MANAGER_MODE_DEFAULT = TelephonyViaUcmaServerConfigurationUserManagerMode.LDAP_CACHE;

	/**
	 * The interval default is 60 in the interval type's own unit; store(true, ...) writes it as
	 * the int 60.
	 */
	private static final TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval ACTIVE_DIRECTORY_REFRESH_INTERVAL_DEFAULT = TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval
			.valueOf(60);

	private static final TelephonyViaUcmaServerConfigurationTransferDirection TRANSFER_DIRECTION_DEFAULT = TelephonyViaUcmaServerConfigurationTransferDirection.TO_SKYPE_FOR_BUSINESS;

	/** Voicemail is not dialled and its notification is suppressed unless set otherwise. */
	private static final boolean DIAL_VOICEMAIL_DEFAULT = false;

	private static final boolean SUPPRESS_VOICEMAIL_NOTIFICATION_DEFAULT = true;

	/**
	 * Built from an untouched builder: every setting holds the default marker and users is empty,
	 * so store(false, ...) on it gives an empty store.
	 */
	private static final TelephonyViaUcmaServerConfigurationConfigStore DEFAULT_INSTANCE = new TelephonyViaUcmaServerConfigurationConfigStore(
			Builder.newInstance());

	public static TelephonyViaUcmaServerConfigurationConfigStore getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaUcmaServerConfigurationConfigStore restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * The entries of the store that this class does not read; empty when it reads them all.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		// Starts from a copy of the whole store and deletes every known key, so only the unknown
		// entries remain. Example: a store holding users, dialVoicemail and an entry "foo" gives a
		// store holding only "foo".
		PbArguments.checkNotNull(store, "store");
		PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		// Plain entries are removed with delValue and nested stores with delStore, matching the
		// setValue and setStore calls in store.
		for (PbStoreField field : Values.values()) {
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		for (PbStoreField field : Stores.values()) {
			unknownOptionsBuilder.delStore(field.getAddress());
		}
		return unknownOptionsBuilder.build();
	}

	/**
	 * These getters let callers resolve a setting themselves. For example,
	 * getActiveDirectoryRefreshInterval().orDefault(getActiveDirectoryRefreshIntervalDefault())
	 * gives 60 for an unset interval.
	 */
	public static TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames getPhoneUriAttributeNamesDefault() {
		return PHONE_URI_ATTRIBUTE_NAMES_DEFAULT;
	}

	public static TelephonyViaUcmaServerConfigurationUserManagerMode getUserManagerModeDefault() {
		return USER_MANAGER_MODE_DEFAULT;
	}

	public static TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval getActiveDirectoryRefreshIntervalDefault() {
		return ACTIVE_DIRECTORY_REFRESH_INTERVAL_DEFAULT;
	}

	public static TelephonyViaUcmaServerConfigurationTransferDirection getTransferDirectionDefault() {
		return TRANSFER_DIRECTION_DEFAULT;
	}

	public static boolean getDialVoicemailDefault() {
		return DIAL_VOICEMAIL_DEFAULT;
	}

	public static boolean getSuppressVoicemailNotificationDefault() {
		return SUPPRESS_VOICEMAIL_NOTIFICATION_DEFAULT;
	}

	/**
	 * A plain set rather than a PbDefaultable: an empty set plays the role of the default, so
	 * store leaves it out unless includeDefaults is set.
	 */
	private final PbStringSet users;

	/**
	 * Holds either a value set through a builder setter or the marker from
	 * PbDefaultable.getDefault; store leaves out a field holding the marker when includeDefaults
	 * is false.
	 */
	private final PbDefaultable<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> phoneUriAttributeNames;

	private final PbDefaultable<TelephonyViaUcmaServerConfigurationUserManagerMode> userManagerMode;

	private final PbDefaultable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> activeDirectoryRefreshInterval;

	private final PbDefaultable<TelephonyViaUcmaServerConfigurationTransferDirection> transferDirection;

	private final PbDefaultable<Boolean> dialVoicemail;

	private final PbDefaultable<Boolean> suppressVoicemailNotification;

	/**
	 * Cached hash code, 0 until first computed; a computed value of 0 is recomputed on each call.
	 */
	private int hash;

	/**
	 * Copies the builder's references into final fields, so later setter calls on the builder
	 * leave this instance unchanged.
	 */
	private TelephonyViaUcmaServerConfigurationConfigStore(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		users = builder.users;
		phoneUriAttributeNames = builder.phoneUriAttributeNames;
		userManagerMode = builder.userManagerMode;
		activeDirectoryRefreshInterval = builder.activeDirectoryRefreshInterval;
		transferDirection = builder.transferDirection;
		dialVoicemail = builder.dialVoicemail;
		suppressVoicemailNotification = builder.suppressVoicemailNotification;
	}

	public PbStringSet getUsers() {
		return users;
	}

	public PbDefaultable<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getPhoneUriAttributeNames() {
		return phoneUriAttributeNames;
	}

	public PbDefaultable<TelephonyViaUcmaServerConfigurationUserManagerMode> getUserManagerMode() {
		return userManagerMode;
	}

	public PbDefaultable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> getActiveDirectoryRefreshInterval() {
		return activeDirectoryRefreshInterval;
	}

	public PbDefaultable<TelephonyViaUcmaServerConfigurationTransferDirection> getTransferDirection() {
		return transferDirection;
	}

	public PbDefaultable<Boolean> getDialVoicemail() {
		return dialVoicemail;
	}

	public PbDefaultable<Boolean> getSuppressVoicemailNotification() {
		return suppressVoicemailNotification;
	}

	/**
	 * Values at their default are written only with includeDefaults. The config store holds no
	 * private data, so includePrivateData changes nothing; it is taken for the common signature of
	 * the server configuration.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Every entry follows the same rule: it is written when the field holds an explicit value,
		// or when includeDefaults asks for a full store. Example: with includeDefaults false and
		// only dialVoicemail set to true, the result holds just dialVoicemail=true.
		if (!users.isEmpty() || includeDefaults) {
			storeBuilder.setStore(Stores.USERS.getAddress(), users.store());
		}
		if (!phoneUriAttributeNames.isDefault() || includeDefaults) {
			// orDefault returns the explicit value when one is set and the default constant
			// otherwise. With includeDefaults true, a field at the marker therefore writes its
			// default, for example "msRTCSIP-Line" as the attribute names.
			storeBuilder.setValue(Values.PHONE_URI_ATTRIBUTE_NAMES.getAddress(),
					phoneUriAttributeNames.orDefault(PHONE_URI_ATTRIBUTE_NAMES_DEFAULT).toString());
		}
		if (!userManagerMode.isDefault() || includeDefaults) {
			// The mode goes out as its toString text, and restore parses it with the type's
			// fromString, so the two must agree on that text; the same holds for the transfer
			// direction below.
			storeBuilder.setValue(Values.USER_MANAGER_MODE.getAddress(),
					userManagerMode.orDefault(USER_MANAGER_MODE_DEFAULT).toString());
		}
		if (!activeDirectoryRefreshInterval.isDefault() || includeDefaults) {
			// The interval goes out through setValueInt, and restore reads it back through the
			// interval type's fromInt.
			storeBuilder.setValueInt(Values.ACTIVE_DIRECTORY_REFRESH_INTERVAL.getAddress(),
					activeDirectoryRefreshInterval.orDefault(ACTIVE_DIRECTORY_REFRESH_INTERVAL_DEFAULT).intValue());
		}
		if (!transferDirection.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TRANSFER_DIRECTION.getAddress(),
					transferDirection.orDefault(TRANSFER_DIRECTION_DEFAULT).toString());
		}
		if (!dialVoicemail.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.DIAL_VOICEMAIL.getAddress(),
					dialVoicemail.orDefault(DIAL_VOICEMAIL_DEFAULT));
		}
		if (!suppressVoicemailNotification.isDefault() || includeDefaults) {
			storeBuilder.setValueBool(Values.SUPPRESS_VOICEMAIL_NOTIFICATION.getAddress(),
					suppressVoicemailNotification.orDefault(SUPPRESS_VOICEMAIL_NOTIFICATION_DEFAULT));
		}
		return storeBuilder.build();
	}

	/**
	 * Starts a builder with this configuration's values, so single settings can be changed and a
	 * new configuration built while this one stays as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Each field's hash is folded in order, multiplying by 31 each time, and the result is
		// cached in hash; int overflow simply wraps.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + users.hashCode();
			result = prime * result + phoneUriAttributeNames.hashCode();
			result = prime * result + userManagerMode.hashCode();
			result = prime * result + activeDirectoryRefreshInterval.hashCode();
			result = prime * result + transferDirection.hashCode();
			result = prime * result + dialVoicemail.hashCode();
			result = prime * result + suppressVoicemailNotification.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaUcmaServerConfigurationConfigStore)) {
			return false;
		}
		TelephonyViaUcmaServerConfigurationConfigStore other = (TelephonyViaUcmaServerConfigurationConfigStore) obj;
		// Equal configurations always have equal hashes, so two differing cached hashes prove
		// inequality without comparing fields.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		// The && chain stops at the first mismatch. Whether an explicit value equal to its default
		// matches the default marker is left to PbDefaultable's equality.
		return users.equals(other.users)
				&& phoneUriAttributeNames.equals(other.phoneUriAttributeNames)
				&& userManagerMode.equals(other.userManagerMode)
				&& activeDirectoryRefreshInterval.equals(other.activeDirectoryRefreshInterval)
				&& transferDirection.equals(other.transferDirection)
				&& dialVoicemail.equals(other.dialVoicemail)
				&& suppressVoicemailNotification.equals(other.suppressVoicemailNotification);
	}

	@Override
	public String toString() {
		// Shows only non-default entries, so the default instance prints as an empty store.
		return store(false, false).toString();
	}

	/**
	 * Mutable collector. Object setters reject null and return the builder for chaining. Each
	 * setting has a PbDefaultable overload, which can put the marker back with
	 * PbDefaultable.getDefault(), and a plain overload that wraps its value with PbDefaultable.of.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelephonyViaUcmaServerConfigurationConfigStore source) {
			return new Builder(source);
		}

		/**
		 * A missing or unreadable entry leaves the builder default.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// The users are read as a nested store, and PbStringSet.restore rebuilds the set from
			// it.
			PbOptional<PbStore> users = store.getStore(Stores.USERS.getAddress());
			if (users.isPresent()) {
				builder.setUsers(PbStringSet.restore(users.get()));
			}
			// Each lookup passes the store's PbOptional straight to the type's parser. Present
			// values go through the plain setter overloads, which wrap them with PbDefaultable.of,
			// so restoring the output of store(true, ...) leaves no setting at the default marker.
			PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> phoneUriAttributeNames = TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames
					.fromString(store.getValue(Values.PHONE_URI_ATTRIBUTE_NAMES.getAddress()));
			if (phoneUriAttributeNames.isPresent()) {
				builder.setPhoneUriAttributeNames(phoneUriAttributeNames.get());
			}
			PbOptional<TelephonyViaUcmaServerConfigurationUserManagerMode> userManagerMode = TelephonyViaUcmaServerConfigurationUserManagerMode
					.fromString(store.getValue(Values.USER_MANAGER_MODE.getAddress()));
			if (userManagerMode.isPresent()) {
				builder.setUserManagerMode(userManagerMode.get());
			}
			PbOptional<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> activeDirectoryRefreshInterval = TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval
					.fromInt(store.getValueInt(Values.ACTIVE_DIRECTORY_REFRESH_INTERVAL.getAddress()));
			if (activeDirectoryRefreshInterval.isPresent()) {
				builder.setActiveDirectoryRefreshInterval(activeDirectoryRefreshInterval.get());
			}
			PbOptional<TelephonyViaUcmaServerConfigurationTransferDirection> transferDirection = TelephonyViaUcmaServerConfigurationTransferDirection
					.fromString(store.getValue(Values.TRANSFER_DIRECTION.getAddress()));
			if (transferDirection.isPresent()) {
				builder.setTransferDirection(transferDirection.get());
			}
			// Boolean entries come straight from getValueBool, with no parser in between.
			PbOptional<Boolean> dialVoicemail = store.getValueBool(Values.DIAL_VOICEMAIL.getAddress());
			if (dialVoicemail.isPresent()) {
				builder.setDialVoicemail(dialVoicemail.get());
			}
			PbOptional<Boolean> suppressVoicemailNotification = store
					.getValueBool(Values.SUPPRESS_VOICEMAIL_NOTIFICATION.getAddress());
			if (suppressVoicemailNotification.isPresent()) {
				builder.setSuppressVoicemailNotification(suppressVoicemailNotification.get());
			}
			return builder;
		}

		/**
		 * These initializers define the default state the no-argument constructor relies on: empty
		 * users and the default marker for every setting.
		 */
		private PbStringSet users = PbStringSet.getEmptyInstance();

		private PbDefaultable<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> phoneUriAttributeNames = PbDefaultable
				.getDefault();

		private PbDefaultable<TelephonyViaUcmaServerConfigurationUserManagerMode> userManagerMode = PbDefaultable
				.getDefault();

		private PbDefaultable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> activeDirectoryRefreshInterval = PbDefaultable
				.getDefault();

		private PbDefaultable<TelephonyViaUcmaServerConfigurationTransferDirection> transferDirection = PbDefaultable
				.getDefault();

		private PbDefaultable<Boolean> dialVoicemail = PbDefaultable.getDefault();

		private PbDefaultable<Boolean> suppressVoicemailNotification = PbDefaultable.getDefault();

		private Builder() {
		}

		/**
		 * Copies the source's references, so the builder starts with exactly the source's values,
		 * markers included.
		 */
		private Builder(TelephonyViaUcmaServerConfigurationConfigStore source) {
			PbArguments.checkNotNull(source, "source");
			users = source.users;
			phoneUriAttributeNames = source.phoneUriAttributeNames;
			userManagerMode = source.userManagerMode;
			activeDirectoryRefreshInterval = source.activeDirectoryRefreshInterval;
			transferDirection = source.transferDirection;
			dialVoicemail = source.dialVoicemail;
			suppressVoicemailNotification = source.suppressVoicemailNotification;
		}

		public PbStringSet getUsers() {
			return users;
		}

		public Builder setUsers(PbStringSet users) {
			PbArguments.checkNotNull(users, "users");
			this.users = users;
			return this;
		}

		public PbDefaultable<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> getPhoneUriAttributeNames() {
			return phoneUriAttributeNames;
		}

		public Builder setPhoneUriAttributeNames(
				PbDefaultable<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> phoneUriAttributeNames) {
			PbArguments.checkNotNull(phoneUriAttributeNames, "phoneUriAttributeNames");
			this.phoneUriAttributeNames = phoneUriAttributeNames;
			return this;
		}

		public Builder setPhoneUriAttributeNames(
				TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames phoneUriAttributeNames) {
			return setPhoneUriAttributeNames(PbDefaultable.of(phoneUriAttributeNames));
		}

		/**
		 * The names as text, separated by ',' or ';'; bad text throws IllegalArgumentException.
		 */
		public Builder setPhoneUriAttributeNames(String phoneUriAttributeNames) {
			return setPhoneUriAttributeNames(
					TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.newInstance(phoneUriAttributeNames));
		}

		public PbDefaultable<TelephonyViaUcmaServerConfigurationUserManagerMode> getUserManagerMode() {
			return userManagerMode;
		}

		public Builder setUserManagerMode(
				PbDefaultable<TelephonyViaUcmaServerConfigurationUserManagerMode> userManagerMode) {
			PbArguments.checkNotNull(userManagerMode, "userManagerMode");
			this.userManagerMode = userManagerMode;
			return this;
		}

		public Builder setUserManagerMode(TelephonyViaUcmaServerConfigurationUserManagerMode userManagerMode) {
			return setUserManagerMode(PbDefaultable.of(userManagerMode));
		}

		public PbDefaultable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> getActiveDirectoryRefreshInterval() {
			return activeDirectoryRefreshInterval;
		}

		public Builder setActiveDirectoryRefreshInterval(
				PbDefaultable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> activeDirectoryRefreshInterval) {
			PbArguments.checkNotNull(activeDirectoryRefreshInterval, "activeDirectoryRefreshInterval");
			this.activeDirectoryRefreshInterval = activeDirectoryRefreshInterval;
			return this;
		}

		public Builder setActiveDirectoryRefreshInterval(
				TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval activeDirectoryRefreshInterval) {
			return setActiveDirectoryRefreshInterval(PbDefaultable.of(activeDirectoryRefreshInterval));
		}

		public PbDefaultable<TelephonyViaUcmaServerConfigurationTransferDirection> getTransferDirection() {
			return transferDirection;
		}

		public Builder setTransferDirection(
				PbDefaultable<TelephonyViaUcmaServerConfigurationTransferDirection> transferDirection) {
			PbArguments.checkNotNull(transferDirection, "transferDirection");
			this.transferDirection = transferDirection;
			return this;
		}

		public Builder setTransferDirection(TelephonyViaUcmaServerConfigurationTransferDirection transferDirection) {
			return setTransferDirection(PbDefaultable.of(transferDirection));
		}

		public PbDefaultable<Boolean> getDialVoicemail() {
			return dialVoicemail;
		}

		public Builder setDialVoicemail(PbDefaultable<Boolean> dialVoicemail) {
			PbArguments.checkNotNull(dialVoicemail, "dialVoicemail");
			this.dialVoicemail = dialVoicemail;
			return this;
		}

		public Builder setDialVoicemail(boolean dialVoicemail) {
			return setDialVoicemail(PbDefaultable.of(dialVoicemail));
		}

		public PbDefaultable<Boolean> getSuppressVoicemailNotification() {
			return suppressVoicemailNotification;
		}

		public Builder setSuppressVoicemailNotification(PbDefaultable<Boolean> suppressVoicemailNotification) {
			PbArguments.checkNotNull(suppressVoicemailNotification, "suppressVoicemailNotification");
			this.suppressVoicemailNotification = suppressVoicemailNotification;
			return this;
		}

		public Builder setSuppressVoicemailNotification(boolean suppressVoicemailNotification) {
			return setSuppressVoicemailNotification(PbDefaultable.of(suppressVoicemailNotification));
		}

		/**
		 * Each call creates a new configuration from the current values; the builder stays usable
		 * for further changes and builds.
		 */
		public TelephonyViaUcmaServerConfigurationConfigStore build() {
			return new TelephonyViaUcmaServerConfigurationConfigStore(this);
		}

		/**
		 * Same as build().store(...); it builds a throwaway configuration on each call.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Delegates to a freshly built configuration on each call, so a builder hashes like the
		 * configuration it would build.
		 */
		@Override
		public int hashCode() {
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
			// Builders compare through their built configurations, so two builders are equal
			// exactly when they would build equal configurations.
			return build().equals(((Builder) obj).build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
