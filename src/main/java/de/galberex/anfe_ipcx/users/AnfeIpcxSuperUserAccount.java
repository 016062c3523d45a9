/*
 * Holds the optional details of a super-user account (display name, enabled flag, block end, last
 * login, last failed login, failed-login count, email address) in final fields and converts them
 * to and from a PbStore. A Builder collects the values, and build() passes it to the constructor,
 * which takes over the builder's optionals. store writes only the present fields, under the keys
 * defined by Values, with dates turned into strings. Builder.restore reads those keys back into a
 * builder. The Builder's equals, hashCode and toString all work on a freshly built account, while
 * the account itself caches its hash lazily.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * SuperUser account details.
 */
public class AnfeIpcxSuperUserAccount implements PbToStoreConvertible {

	/**
	 * Each constant binds one account field to the store key it is written under and read from.
	 * Both store and Builder.restore use these constants, so changing a key string means values
	 * stored under the old key are no longer found by restore.
	 */
	private static enum Values implements PbStoreField {

		DISPLAY_NAME("displayName"),
		ENABLED("enabled"),
		BLOCKED_UNTIL("blockedUntil"),
		LAST_LOGIN("lastLogin"),
		LAST_FAILED_LOGIN("lastFailedLogin"),
		FAILED_LOGINS("failedLogins"),
		EMAIL_ADDRESS("emailAddress");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// The key is converted once, when the enum is initialised, so getAddress hands out the
			// same address object on every call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Built from a fresh builder, so all seven fields are empty and store on this shared instance
	 * writes no keys at all.
	 */
	private static final AnfeIpcxSuperUserAccount DEFAULT_INSTANCE = new AnfeIpcxSuperUserAccount(Builder.newInstance());

	/**
	 * Get the default instance with all parameters empty.
	 * 
	 * @return Default instance
	 */
	public static AnfeIpcxSuperUserAccount getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parse account details from store.
	 * 
	 * @param store parsable store
	 * @return Parsed account details as {@link AnfeIpcxSuperUserAccount}
	 * @see #store(de.galberex.pb.PbStoreOptions)
	 * @see #store(de.galberex.pb.PbStoreOptions, de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat)
	 */
	public static AnfeIpcxSuperUserAccount restore(PbStore store) {
		// Any field whose key is absent, or whose read-and-convert step yields an empty optional,
		// stays empty in the result.
		return Builder.restore(store).build();
	}

	private final PbOptional<String> displayName;
	private final PbOptional<Boolean> enabled;
	private final PbOptional<DateTime> blockedUntil;
	private final PbOptional<DateTime> lastLogin;
	private final PbOptional<DateTime> lastFailedLogin;
	private final PbOptional<PbIntUnsigned> failedLogins;
	private final PbOptional<PbEmailAddress> emailAddress;
	/**
	 * This is a lazily computed cache, and 0 means "not computed yet". Because the seven fields
	 * are final, one computation is enough. If the real hash happens to be 0, it is recomputed on
	 * every call.
	 */
	private int hash;

	/**
	 * Only the optional references are taken over. The builder's setters assign new optionals
	 * instead of changing these, so later setter calls on the same builder do not alter this
	 * account.
	 */
	public AnfeIpcxSuperUserAccount(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.displayName = builder.displayName;
		this.enabled = builder.enabled;
		this.blockedUntil = builder.blockedUntil;
		this.lastLogin = builder.lastLogin;
		this.lastFailedLogin = builder.lastFailedLogin;
		this.failedLogins = builder.failedLogins;
		this.emailAddress = builder.emailAddress;
	}

	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	public PbOptional<Boolean> getEnabled() {
		return enabled;
	}

	public PbOptional<DateTime> getBlockedUntil() {
		return blockedUntil;
	}

	public PbOptional<DateTime> getLastLogin() {
		return lastLogin;
	}

	public PbOptional<DateTime> getLastFailedLogin() {
		return lastFailedLogin;
	}

	public PbOptional<PbIntUnsigned> getFailedLogins() {
		return failedLogins;
	}

	public PbOptional<PbEmailAddress> getEmailAddress() {
		return emailAddress;
	}

	/**
	 * Store account details to store.<br>
	 * <br>
	 * All date and time values will be stored as string values according to {@link AnfeIpcxDateTimeFormat#getDefault()}.
	 * 
	 * @param options store options to define which properties may be stored
	 * @return Created {@link PbStore} with stored account details
	 * @see #restore(de.galberex.pb.PbStore)
	 */
	@Override
	public PbStore store(PbStoreOptions options) {
		// Delegates to the two-argument form, using AnfeIpcxDateTimeFormat.getDefault() for every
		// date field.
		return store(options, AnfeIpcxDateTimeFormat.getDefault());
	}

	/**
	 * Store account details to store.
	 * 
	 * @param options store options to define which properties may be stored
	 * @param dateTimeFormat date time format used for string conversion of date and time values
	 * @return Created {@link PbStore} with stored account details
	 * @see #restore(de.galberex.pb.PbStore)
	 */
	public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
		// Only present fields produce a key. An empty field is simply missing from the store, and
		// restore then leaves it empty again, so emptiness survives a round trip.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (enabled.isPresent()) {
			// The flag is written as a boolean value rather than a string, matching the
			// getValueBool read in Builder.restore.
			storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.get());
		}
		if (blockedUntil.isPresent()) {
			// All three date fields go through dateToString with the caller's dateTimeFormat.
			// Builder.restore reads them back with DateTime.fromString.
			storeBuilder.setValue(Values.BLOCKED_UNTIL.getAddress(), AnfeIpcxDateTimeFormat.dateToString(blockedUntil.get(), dateTimeFormat));
		}
		if (lastLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_LOGIN.getAddress(), AnfeIpcxDateTimeFormat.dateToString(lastLogin.get(), dateTimeFormat));
		}
		if (lastFailedLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_FAILED_LOGIN.getAddress(), AnfeIpcxDateTimeFormat.dateToString(lastFailedLogin.get(), dateTimeFormat));
		}
		if (failedLogins.isPresent()) {
			// The unsigned count is stored as a plain int, and Builder.restore turns it back into
			// a PbIntUnsigned with PbIntUnsigned.fromInt.
			storeBuilder.setValueInt(Values.FAILED_LOGINS.getAddress(), failedLogins.get().intValue());
		}
		if (emailAddress.isPresent()) {
			// The address is stored as its toString text and is parsed again with
			// PbEmailAddress.fromString when restored.
			storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get().toString());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		// Returns a builder that already holds this account's values, so a caller can change some
		// fields and build a new account while this one stays as it is.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The result starts at 1 and folds in each field as result = 31 * result + fieldHash, in
		// declaration order. For example, if displayName hashed to 5, the result after the first
		// step would be 31 * 1 + 5 = 36.
		if (hash == 0) {
			final int prime = 31;
			int result = 1;
			result = prime * result + displayName.hashCode();
			result = prime * result + enabled.hashCode();
			result = prime * result + blockedUntil.hashCode();
			result = prime * result + lastLogin.hashCode();
			result = prime * result + lastFailedLogin.hashCode();
			result = prime * result + failedLogins.hashCode();
			result = prime * result + emailAddress.hashCode();
			hash = result;
		}
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxSuperUserAccount)) {
			return false;
		}
		final AnfeIpcxSuperUserAccount other = (AnfeIpcxSuperUserAccount) obj;
		// This shortcut applies only when both hashes are already cached and differ. An uncached
		// hash (0) does not trigger a computation, and equal hashes still fall through to the
		// field comparisons below.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// Fields are compared in the same order as in hashCode, so two accounts are equal exactly
		// when all seven optionals are equal.
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!enabled.equals(other.enabled)) {
			return false;
		}
		if (!blockedUntil.equals(other.blockedUntil)) {
			return false;
		}
		if (!lastLogin.equals(other.lastLogin)) {
			return false;
		}
		if (!lastFailedLogin.equals(other.lastFailedLogin)) {
			return false;
		}
		if (!failedLogins.equals(other.failedLogins)) {
			return false;
		}
		if (!emailAddress.equals(other.emailAddress)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text is the store's own rendering under TO_STRING_INSTANCE options, so it shows the
		// stored keys and values that those options let through.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * The Builder is a mutable collector for account values. Each setter replaces one optional and
	 * returns the builder, so calls can be chained.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxSuperUserAccount source) {
			return new Builder(source);
		}

		/**
		 * The builder starts with every field empty. For each key, the raw store value is
		 * converted to the field type, and only a present result is set.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				// Display name is the only field passed on as the optional itself. The others are
				// unwrapped with get() and go through the single-value setters.
				builder.setDisplayName(displayName);
			}
			final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
			if (enabled.isPresent()) {
				builder.setEnabled(enabled.get());
			}
			final PbOptional<DateTime> blockedUntil = DateTime.fromString(store.getValue(Values.BLOCKED_UNTIL.getAddress()));
			if (blockedUntil.isPresent()) {
				builder.setBlockedUntil(blockedUntil.get());
			}
			final PbOptional<DateTime> lastLogin = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress()));
			if (lastLogin.isPresent()) {
				builder.setLastLogin(lastLogin.get());
			}
			final PbOptional<DateTime> lastFailedLogin = DateTime.fromString(store.getValue(Values.LAST_FAILED_LOGIN.getAddress()));
			if (lastFailedLogin.isPresent()) {
				builder.setLastFailedLogin(lastFailedLogin.get());
			}
			// The int read from the store is converted with PbIntUnsigned.fromInt, and only a
			// present result is set.
			final PbOptional<PbIntUnsigned> failedLogins = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress()));
			if (failedLogins.isPresent()) {
				builder.setFailedLogins(failedLogins.get());
			}
			final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));
			if (emailAddress.isPresent()) {
				builder.setEmailAddress(emailAddress.get());
			}
			return builder;
		}

		private PbOptional<String> displayName;
		private PbOptional<Boolean> enabled;
		private PbOptional<DateTime> blockedUntil;
		private PbOptional<DateTime> lastLogin;
		private PbOptional<DateTime> lastFailedLogin;
		private PbOptional<PbIntUnsigned> failedLogins;
		private PbOptional<PbEmailAddress> emailAddress;

		/**
		 * With every field empty, a build() that follows no setter calls yields an account equal
		 * in content to the default instance.
		 */
		private Builder() {
			displayName = PbOptional.empty();
			enabled = PbOptional.empty();
			blockedUntil = PbOptional.empty();
			lastLogin = PbOptional.empty();
			lastFailedLogin = PbOptional.empty();
			failedLogins = PbOptional.empty();
			emailAddress = PbOptional.empty();
		}

		/**
		 * The source's optional references are shared, not copied. Since setters replace
		 * references rather than changing them, the source account is unaffected by later edits.
		 */
		private Builder(AnfeIpcxSuperUserAccount source) {
			PbArguments.checkNotNull(source, "source");
			this.displayName = source.displayName;
			this.enabled = source.enabled;
			this.blockedUntil = source.blockedUntil;
			this.lastLogin = source.lastLogin;
			this.lastFailedLogin = source.lastFailedLogin;
			this.failedLogins = source.failedLogins;
			this.emailAddress = source.emailAddress;
		}

		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		/**
		 * Passing PbOptional.empty() clears the field. Null itself is rejected by checkNotNull.
		 */
		public Builder setDisplayName(PbOptional<String> displayName) {
			PbArguments.checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		public Builder setDisplayName(String displayName) {
			// Wraps the value with PbOptional.of and goes through the checked optional overload.
			return setDisplayName(PbOptional.of(displayName));
		}

		public PbOptional<Boolean> getEnabled() {
			return enabled;
		}

		public Builder setEnabled(PbOptional<Boolean> enabled) {
			PbArguments.checkNotNull(enabled, "enabled");
			this.enabled = enabled;
			return this;
		}

		public Builder setEnabled(Boolean enabled) {
			return setEnabled(PbOptional.of(enabled));
		}

		public PbOptional<DateTime> getBlockedUntil() {
			return blockedUntil;
		}

		public Builder setBlockedUntil(PbOptional<DateTime> blockedUntil) {
			PbArguments.checkNotNull(blockedUntil, "blockedUntil");
			this.blockedUntil = blockedUntil;
			return this;
		}

		public Builder setBlockedUntil(DateTime blockedUntil) {
			return setBlockedUntil(PbOptional.of(blockedUntil));
		}

		public PbOptional<DateTime> getLastLogin() {
			return lastLogin;
		}

		public Builder setLastLogin(PbOptional<DateTime> lastLogin) {
			PbArguments.checkNotNull(lastLogin, "lastLogin");
			this.lastLogin = lastLogin;
			return this;
		}

		public Builder setLastLogin(DateTime lastLogin) {
			return setLastLogin(PbOptional.of(lastLogin));
		}

		public PbOptional<DateTime> getLastFailedLogin() {
			return lastFailedLogin;
		}

		public Builder setLastFailedLogin(PbOptional<DateTime> lastFailedLogin) {
			PbArguments.checkNotNull(lastFailedLogin, "lastFailedLogin");
			this.lastFailedLogin = lastFailedLogin;
			return this;
		}

		public Builder setLastFailedLogin(DateTime lastFailedLogin) {
			return setLastFailedLogin(PbOptional.of(lastFailedLogin));
		}

		public PbOptional<PbIntUnsigned> getFailedLogins() {
			return failedLogins;
		}

		public Builder setFailedLogins(PbOptional<PbIntUnsigned> failedlogins) {
			// The check reports the name "failedLogins" even though the parameter is spelled
			// failedlogins.
			PbArguments.checkNotNull(failedlogins, "failedLogins");
			this.failedLogins = failedlogins;
			return this;
		}

		public Builder setFailedLogins(PbIntUnsigned failedlogins) {
			return setFailedLogins(PbOptional.of(failedlogins));
		}

		public PbOptional<PbEmailAddress> getEmailAddress() {
			return emailAddress;
		}

		public Builder setEmailAddress(PbOptional<PbEmailAddress> emailAddress) {
			PbArguments.checkNotNull(emailAddress, "emailAddress");
			this.emailAddress = emailAddress;
			return this;
		}

		public Builder setEmailAddress(PbEmailAddress emailAddress) {
			return setEmailAddress(PbOptional.of(emailAddress));
		}

		public AnfeIpcxSuperUserAccount build() {
			// Every call creates a new account from the current values, so the builder stays
			// usable and later changes do not touch accounts already built.
			return new AnfeIpcxSuperUserAccount(this);
		}

		public PbStore store(PbStoreOptions options) {
			// Always uses the default date format. For another format, build first and call the
			// two-argument store on the account.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Each call builds a new account, so the result tracks the builder's current values
			// and changes after any setter call that alters a field.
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
			// Two builders are equal when the accounts they would build are equal, that is, when
			// all seven optionals match.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
