package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Infos about logins.
 */
public final class LoginStatus {
	/**
	 * Default: no upgrade required, no login times, and a failed count of 0.
	 */
	private static final LoginStatus DEFAULT_INSTANCE = new LoginStatus(Builder.newInstance());
	private final boolean accountUpgradeRequired;
	private final PbOptional<DateTime> lastLogin;
	private final PbOptional<DateTime> lastFailedLogin;
	private final PbIntUnsigned failedLogins;
	/**
	 * Cached hash code. The value 0 means it has not been computed yet.
	 */
	private int hash;

	/**
	 * Gets an instance with default values.</br>
	 * <p/>
	 *
	 * @return the instance
	 */
	public static LoginStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates an instance from the specified Store.</br>
	 * <p/>
	 *
	 * @param store the store
	 * @return the instance
	 */
	public static LoginStatus restore(final PbStore store) {
		// Keys missing from the store keep the builder defaults, so store and restore round-trip.
		return Builder.restore(store).build();
	}

	private LoginStatus(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.accountUpgradeRequired = builder.accountUpgradeRequired;
		this.lastLogin = builder.lastLogin;
		this.lastFailedLogin = builder.lastFailedLogin;
		this.failedLogins = builder.failedLogins;
	}

	/**
	 * Account upgrade is required?
	 */
	public boolean isAccountUpgradeRequired() {
		return this.accountUpgradeRequired;
	}

	/**
	 * Time of the last login, if any.
	 */
	public PbOptional<DateTime> getLastLogin() {
		return this.lastLogin;
	}

	/**
	 * Time of the last failed login attempt, if any.
	 */
	public PbOptional<DateTime> getLastFailedLogin() {
		return this.lastFailedLogin;
	}

	/**
	 * Number of failed logins.
	 */
	public PbIntUnsigned getFailedLogins() {
		return this.failedLogins;
	}

	/**
	 * Creates a store from this.</br>
	 * <p/>
	 *
	 * @return a store that represents this instance
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The flag is written even when false, unlike the other fields, which are omitted at their
		// defaults.
		storeBuilder.setValueBool(Values.ACCOUNT_UPGRADE_REQUIRED.getAddress(), this.accountUpgradeRequired);
		// An absent time is left out. On restore, the builder keeps Optional.empty().
		if (this.lastLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_LOGIN.getAddress(), this.lastLogin.get());
		}
		if (this.lastFailedLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_FAILED_LOGIN.getAddress(), this.lastFailedLogin.get());
		}
		// A count of zero is omitted. Restore reads a missing count as the default 0.
		if (this.failedLogins.intValue() != 0) {
			storeBuilder.setValueInt(Values.FAILED_LOGINS.getAddress(), this.failedLogins.intValue());
		}
		return storeBuilder.build();
	}

	/**
	 * @return a new <code>{@link Builder}</code> instance initialized with
	 * values from this instance
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Returns the hash code of the data of this instance. For performance
	 * reasons, the hash code of the data is calculated only once per instance
	 * using a thread-safe lazy initialization and then reused for repeated call
	 * to this method.
	 * <p/>
	 *
	 * @return the hash code
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			/* no synchronization, no big deal ;) */
			int prime = 31;
			result = 1;
			// Worked example: the result is 923521 + 29791*h(accountUpgradeRequired) +
			// 961*h(lastLogin) + 31*h(lastFailedLogin) + h(failedLogins), wrapping on int
			// overflow.
			result = (prime * result) + Booleans.hashCode(this.accountUpgradeRequired);
			result = (prime * result) + this.lastLogin.hashCode();
			result = (prime * result) + this.lastFailedLogin.hashCode();
			result = (prime * result) + this.failedLogins.hashCode();
			this.hash = result;
		}
		return result;
	}

	/**
	 * Compares the data of this instance with the specified object for equality.
	 * <p/>
	 *
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj
	 * argument; <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LoginStatus)) {
			return false;
		}
		LoginStatus other = (LoginStatus) obj;
		// Differing computed hashes prove inequality. A 0 on either side means not yet computed,
		// so the fields decide.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		if (this.accountUpgradeRequired != other.accountUpgradeRequired) {
			return false;
		}
		if (!this.lastLogin.equals(other.lastLogin)) {
			return false;
		}
		if (!this.lastFailedLogin.equals(other.lastFailedLogin)) {
			return false;
		}
		if (!this.failedLogins.equals(other.failedLogins)) {
			return false;
		}
		return true;
	}

	/**
	 * Creates a human readable string from this instance as store.</br>
	 * <p/>
	 *
	 * @return a human readable string representing the instance
	 */
	@Override
	public String toString() {
		// Because this goes through store(), absent times and a zero count do not appear, but the
		// flag always does.
		return store().toString();
	}

	/**
	 * A builder of the immutable class <code>LoginStatus</code>.</br>
	 * The built instances of this builder will be of class
	 * <code>{@link LoginStatus}</code>.
	 * <p/>
	 */
	public static final class Builder {
		/**
		 * Creates a new <code>{@link Builder}</code> instance with default values.</br>
		 * <p/>
		 *
		 * @return a new builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new <code>{@link Builder}</code> instance initialized with data
		 * of the source instance.</br>
		 * <p/>
		 *
		 * @param source an instance with values to be used for initialization.
		 * @return a new builder
		 */
		public static Builder copyOf(final LoginStatus source) {
			return new Builder(source);
		}

		/**
		 * Creates a new <code>{@link Builder}</code> instance initialized with
		 * values from the specified Store.</br>
		 * <p/>
		 *
		 * @param store the store
		 * @return a new builder
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// A missing flag leaves the builder default of false.
			PbOptional<Boolean> accountUpgradeRequired = store
					.getValueBool(Values.ACCOUNT_UPGRADE_REQUIRED.getAddress());
			if (accountUpgradeRequired.isPresent()) {
				builder.setAccountUpgradeRequired(accountUpgradeRequired.get());
			}
			// Each field is read on its own. When no time comes back, the empty default stays in
			// place.
			PbOptional<DateTime> lastLogin = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress()));
			if (lastLogin.isPresent()) {
				builder.setLastLogin(lastLogin);
			}
			PbOptional<DateTime> lastFailedLogin = DateTime
					.fromString(store.getValue(Values.LAST_FAILED_LOGIN.getAddress()));
			if (lastFailedLogin.isPresent()) {
				builder.setLastFailedLogin(lastFailedLogin);
			}
			// When no count comes back, the default of 0 stays in place.
			PbOptional<PbIntUnsigned> failedLogins = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress()));
			if (failedLogins.isPresent()) {
				builder.setFailedLogins(failedLogins.get());
			}
			return builder;
		}

		private boolean accountUpgradeRequired;
		private PbOptional<DateTime> lastLogin = PbOptional.empty();
		private PbOptional<DateTime> lastFailedLogin = PbOptional.empty();
		/**
		 * Zero is also the value store() omits, which keeps the round trip exact.
		 */
		private PbIntUnsigned failedLogins = PbIntUnsigned.valueOf(0);

		/**
		 * Creates a new builder instance with default values.</br>
		 * <p/>
		 */
		private Builder() {
		}

		private Builder(final LoginStatus source) {
			super();
			PbArguments.checkNotNull(source, "source");
			this.accountUpgradeRequired = source.accountUpgradeRequired;
			// Setters replace these references and never change the referenced values, so later
			// edits to this builder do not reach the source.
			this.lastLogin = source.lastLogin;
			this.lastFailedLogin = source.lastFailedLogin;
			this.failedLogins = source.failedLogins;
		}

		/**
		 * Account upgrade is required?
		 */
		public boolean isAccountUpgradeRequired() {
			return this.accountUpgradeRequired;
		}

		/**
		 * Account upgrade is required?
		 */
		public Builder setAccountUpgradeRequired(final boolean accountUpgradeRequired) {
			this.accountUpgradeRequired = accountUpgradeRequired;
			return this;
		}

		/**
		 * Time of the last login, if any.
		 */
		public PbOptional<DateTime> getLastLogin() {
			return this.lastLogin;
		}

		/**
		 * Time of the last login, if any.
		 */
		public Builder setLastLogin(final PbOptional<DateTime> lastLogin) {
			// A null Optional is rejected. Pass Optional.empty() to clear the time.
			PbArguments.checkNotNull(lastLogin, "lastLogin");
			this.lastLogin = lastLogin;
			return this;
		}

		/**
		 * Time of the last login, if any.
		 */
		public Builder setLastLogin(final DateTime lastLogin) {
			// This overload always sets a time. Clearing goes through the Optional overload.
			return setLastLogin(PbOptional.of(lastLogin));
		}

		/**
		 * Time of the last failed login attempt, if any.
		 */
		public PbOptional<DateTime> getLastFailedLogin() {
			return this.lastFailedLogin;
		}

		/**
		 * Time of the last failed login attempt, if any.
		 */
		public Builder setLastFailedLogin(final PbOptional<DateTime> lastFailedLogin) {
			PbArguments.checkNotNull(lastFailedLogin, "lastFailedLogin");
			this.lastFailedLogin = lastFailedLogin;
			return this;
		}

		/**
		 * Time of the last failed login attempt, if any.
		 */
		public Builder setLastFailedLogin(final DateTime lastFailedLogin) {
			return setLastFailedLogin(PbOptional.of(lastFailedLogin));
		}

		/**
		 * Number of failed logins.
		 */
		public PbIntUnsigned getFailedLogins() {
			return this.failedLogins;
		}

		/**
		 * Number of failed logins.
		 */
		public Builder setFailedLogins(final PbIntUnsigned failedLogins) {
			PbArguments.checkNotNull(failedLogins, "failedLogins");
			this.failedLogins = failedLogins;
			return this;
		}

		/**
		 * Number of failed logins.
		 */
		public Builder setFailedLogins(final int failedLogins) {
			return setFailedLogins(PbIntUnsigned.valueOf(failedLogins));
		}

		/**
		 * Creates a new <code>{@link LoginStatus}</code> instance from this
		 * <code>{@link Builder}</code> instance.</br>
		 * <p/>
		 *
		 * @return a new built instance
		 */
		public LoginStatus build() {
			return new LoginStatus(this);
		}

		/**
		 * Creates a store from this.</br>
		 * <p/>
		 *
		 * @return a store that represents this instance
		 */
		public PbStore store() {
			// Going through build() means the omission rules of LoginStatus.store also apply to
			// builders.
			return build().store();
		}

		/**
		 * Returns the hash code of the data of this instance.</br>
		 * <p/>
		 *
		 * @return the hash code
		 */
		@Override
		public int hashCode() {
			// Follows the current fields, so mutating a builder while it is held as a hash key
			// changes its hash.
			return build().hashCode();
		}

		/**
		 * Compares the data of this instance with the specified object for equality.
		 * <p/>
		 *
		 * @param obj the reference object with which to compare.
		 * @return <code>true</code> if this object is the same as the obj
		 * argument; <code>false</code> otherwise.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		/**
		 * Creates a human readable string from this instance as store.</br>
		 * <p/>
		 *
		 * @return a human readable string representing the instance
		 */
		@Override
		public String toString() {
			return build().toString();
		}
	}

	private enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * The keys overlap with LoginData. A LoginStatus store restored as LoginData loses
	 * accountUpgradeRequired, since LoginData never reads that key.
	 */
	private enum Values implements PbStoreField {
		/**
		 * Account upgrade is required?
		 */
		ACCOUNT_UPGRADE_REQUIRED("accountUpgradeRequired"),

		/**
		 * Time of the last login, if any.
		 */
		LAST_LOGIN("lastLogin"),

		/**
		 * Time of the last failed login attempt, if any.
		 */
		LAST_FAILED_LOGIN("lastFailedLogin"),

		/**
		 * Number of failed logins.
		 */
		FAILED_LOGINS("failedLogins");

		private final PbStoreAddress address;

		/**
		 * Creates a new field.</br>
		 * <p/>
		 *
		 * @param address the field address in a store
		 */
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
