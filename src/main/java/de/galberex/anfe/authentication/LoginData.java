package de.galberex.anfe.authentication;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Data about login attempts.
 */
public final class LoginData {
	/**
	 * Default: no login times and a failed count of 0. Its store is empty, because every field is
	 * at the value that store() omits.
	 */
	private static final LoginData DEFAULT_INSTANCE = new LoginData(Builder.newInstance());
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
	public static LoginData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Creates an instance from the specified Store.</br>
	 * <p/>
	 *
	 * @param store the store
	 * @return the instance
	 */
	public static LoginData restore(final PbStore store) {
		// Keys missing from the store keep the builder defaults. store() leaves out exactly the
		// values equal to those defaults, so store and restore round-trip.
		return Builder.restore(store).build();
	}

	private LoginData(final Builder builder) {
		super();
		PbArguments.checkNotNull(builder, "builder");
		this.lastLogin = builder.lastLogin;
		this.lastFailedLogin = builder.lastFailedLogin;
		this.failedLogins = builder.failedLogins;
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
		// An absent time is left out rather than written as empty. On restore, the builder then
		// keeps Optional.empty().
		if (this.lastLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_LOGIN.getAddress(), this.lastLogin.get());
		}
		if (this.lastFailedLogin.isPresent()) {
			storeBuilder.setValue(Values.LAST_FAILED_LOGIN.getAddress(), this.lastFailedLogin.get());
		}
		// A count of zero is omitted. Restore reads a missing count as the default 0, so the round
		// trip still holds.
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
			// Worked example: the result is 29791 + 961*h(lastLogin) + 31*h(lastFailedLogin) +
			// h(failedLogins), wrapping on int overflow.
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
		if (!(obj instanceof LoginData)) {
			return false;
		}
		LoginData other = (LoginData) obj;
		// Differing computed hashes prove inequality. A 0 on either side means not yet computed,
		// so the fields decide.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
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
		// Because this goes through store(), absent times and a zero count do not appear, and the
		// default instance prints as an empty store.
		return store().toString();
	}

	/**
	 * A builder of the immutable class <code>LoginData</code>.</br>
	 * The built instances of this builder will be of class
	 * <code>{@link LoginData}</code>.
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
		public static Builder copyOf(final LoginData source) {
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

		private Builder(final LoginData source) {
			super();
			PbArguments.checkNotNull(source, "source");
			// Setters replace these references and never change the referenced values, so later
			// edits to this builder do not reach the source.
			this.lastLogin = source.lastLogin;
			this.lastFailedLogin = source.lastFailedLogin;
			this.failedLogins = source.failedLogins;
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
		 * Creates a new <code>{@link LoginData}</code> instance from this
		 * <code>{@link Builder}</code> instance.</br>
		 * <p/>
		 *
		 * @return a new built instance
		 */
		public LoginData build() {
			return new LoginData(this);
		}

		/**
		 * Creates a store from this.</br>
		 * <p/>
		 *
		 * @return a store that represents this instance
		 */
		public PbStore store() {
			// Going through build() means the omission rules of LoginData.store also apply to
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
	 * The keys match those of LoginStatus. A LoginData store restored as LoginStatus yields
	 * accountUpgradeRequired false, the LoginStatus default.
	 */
	private enum Values implements PbStoreField {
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
