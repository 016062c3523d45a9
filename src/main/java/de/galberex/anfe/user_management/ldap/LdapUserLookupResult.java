/*
 * An immutable value holding the result of looking up one user in a directory: an optional display
 * name and an optional email address, each paired with an optional reason why it is empty, plus a
 * distinguished name that is never null. Instances come from the nested Builder, which starts
 * fresh, copies an existing result, or is restored from a PbStore. store() writes the present
 * optionals under fixed value addresses and writes the distinguished name as a nested store, and
 * Builder.restore reads those same addresses back. Equality and hashing use all five fields, and
 * toString prints the stored form.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.auth.X500Name;

public final class LdapUserLookupResult {

	public static LdapUserLookupResult getDefaultInstance() {

		return DEFAULT_INSTANCE;

	}

	public static LdapUserLookupResult restore(final PbStore store) {

		return Builder.restore(store).build();

	}

	/**
	 * Built from a fresh builder, so every optional is empty and the distinguished name is
	 * X500Name.getEmptyInstance(); a restore from an empty store yields a result equal to this
	 * one.
	 */
	private static final LdapUserLookupResult DEFAULT_INSTANCE = new LdapUserLookupResult(Builder.newInstance());

	private final PbOptional<String> displayName;
	private final PbOptional<DisplayNameEmptyReason> displayNameEmptyReason;
	private final PbOptional<PbEmailAddress> emailAddress;
	private final PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason;
	private final X500Name distinguishedName;
	/**
	 * Caches hashCode; 0 means "not yet computed", so a combined value that really is 0 is
	 * recomputed on each call. Concurrent callers can only ever write the same deterministic
	 * value.
	 */
	private int hash;

	private LdapUserLookupResult(final Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		displayName = builder.displayName;
		displayNameEmptyReason = builder.displayNameEmptyReason;
		emailAddress = builder.emailAddress;
		emailAddressEmptyReason = builder.emailAddressEmptyReason;
		distinguishedName = builder.distinguishedName;

	}

	public PbOptional<String> getDisplayName() {

		return displayName;

	}

	public PbOptional<DisplayNameEmptyReason> getDisplayNameEmptyReason() {

		return displayNameEmptyReason;

	}

	public PbOptional<PbEmailAddress> getEmailAddress() {

		return emailAddress;

	}

	public PbOptional<EmailAddressEmptyReason> getEmailAddressEmptyReason() {

		return emailAddressEmptyReason;

	}

	public X500Name getDistinguishedName() {

		return distinguishedName;

	}

	/**
	 * Absent optionals leave their address unset, which Builder.restore reads back as empty. The
	 * distinguished name is always written, even when it is the empty instance.
	 */
	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (displayName.isPresent()) {

			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());

		}

		if (displayNameEmptyReason.isPresent()) {

			storeBuilder.setValue(Values.DISPLAY_NAME_EMPTY_REASON.getAddress(), displayNameEmptyReason.get());

		}

		if (emailAddress.isPresent()) {

			storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());

		}

		if (emailAddressEmptyReason.isPresent()) {

			storeBuilder.setValue(Values.EMAIL_ADDRESS_EMPTY_REASON.getAddress(), emailAddressEmptyReason.get());

		}

		storeBuilder.setStore(Stores.DISTINGUISHED_NAME.getAddress(), distinguishedName.store());

		return storeBuilder.build();

	}

	public Builder newBuilder() {

		return Builder.copyOf(this);

	}

	@Override
	public int hashCode() {

		// Lazy hash in the usual 31-multiplier form; if every field hash were 0, the result would
		// be 31^5 = 28629151.
		int result = hash;

		if (result == 0) {

			final int prime = 31;

			result = 1;
			result = (prime * result) + displayName.hashCode();
			result = (prime * result) + displayNameEmptyReason.hashCode();
			result = (prime * result) + emailAddress.hashCode();
			result = (prime * result) + emailAddressEmptyReason.hashCode();
			result = (prime * result) + distinguishedName.hashCode();

			hash = result;

		}

		return result;

	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		}

		if (!(obj instanceof LdapUserLookupResult)) {

			return false;

		}

		final LdapUserLookupResult other = (LdapUserLookupResult) obj;

		// Shortcut that works only when both hashes are already cached: differing cached hashes
		// prove inequality. If either hash is still 0, the method falls through to the field
		// comparisons.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {

			return false;

		}

		if (!displayName.equals(other.displayName)) {

			return false;

		}

		if (!displayNameEmptyReason.equals(other.displayNameEmptyReason)) {

			return false;

		}

		if (!emailAddress.equals(other.emailAddress)) {

			return false;

		}

		if (!emailAddressEmptyReason.equals(other.emailAddressEmptyReason)) {

			return false;

		}

		if (!distinguishedName.equals(other.distinguishedName)) {

			return false;

		}

		return true;

	}

	@Override
	public String toString() {

		// Builds a new PbStore on every call, so printing costs a full serialization.
		return store().toString();

	}

	/**
	 * A mutable companion to the result. Any field that is never set keeps the default assigned in
	 * the private no-argument constructor.
	 */
	public static final class Builder {

		public static Builder newInstance() {

			return new Builder();

		}

		public static Builder copyOf(final LdapUserLookupResult source) {

			return new Builder(source);

		}

		/**
		 * Each field is read on its own, and only a present result is set; anything else keeps its
		 * builder default. The display name is taken as the raw string, while the two reasons and
		 * the email address go through their fromString parsers.
		 */
		public static Builder restore(final PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());

			if (displayName.isPresent()) {

				builder.setDisplayName(displayName);

			}

			final PbOptional<DisplayNameEmptyReason> displayNameEmptyReason = DisplayNameEmptyReason
					.fromString(store.getValue(Values.DISPLAY_NAME_EMPTY_REASON.getAddress()));

			if (displayNameEmptyReason.isPresent()) {

				builder.setDisplayNameEmptyReason(displayNameEmptyReason);

			}

			final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress
					.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));

			if (emailAddress.isPresent()) {

				builder.setEmailAddress(emailAddress);

			}

			final PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason = EmailAddressEmptyReason
					.fromString(store.getValue(Values.EMAIL_ADDRESS_EMPTY_REASON.getAddress()));

			if (emailAddressEmptyReason.isPresent()) {

				builder.setEmailAddressEmptyReason(emailAddressEmptyReason);

			}

			final PbOptional<PbStore> distinguishedNameStore = store.getStore(Stores.DISTINGUISHED_NAME.getAddress());

			// A PbRestorationException leaves the empty X500Name default in place, so corrupt
			// distinguished-name data yields a result instead of an exception.
			if (distinguishedNameStore.isPresent()) {

				try {

					builder.setDistinguishedName(X500Name.restore(distinguishedNameStore.get()));

				} catch (@SuppressWarnings("unused") final PbRestorationException ignored) {

					// ignore corrupt data

				}

			}

			return builder;

		}

		private PbOptional<String> displayName;
		private PbOptional<DisplayNameEmptyReason> displayNameEmptyReason;
		private PbOptional<PbEmailAddress> emailAddress;
		private PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason;
		private X500Name distinguishedName;

		private Builder() {

			displayName = PbOptional.empty();
			displayNameEmptyReason = PbOptional.empty();
			emailAddress = PbOptional.empty();
			emailAddressEmptyReason = PbOptional.empty();
			distinguishedName = X500Name.getEmptyInstance();

		}

		/**
		 * Copies the field references. The setters replace these references, so editing the
		 * builder never changes the source result.
		 */
		private Builder(final LdapUserLookupResult source) {

			PbArguments.checkNotNull(source, "source");

			displayName = source.displayName;
			displayNameEmptyReason = source.displayNameEmptyReason;
			emailAddress = source.emailAddress;
			emailAddressEmptyReason = source.emailAddressEmptyReason;
			distinguishedName = source.distinguishedName;

		}

		public PbOptional<String> getDisplayName() {

			return displayName;

		}

		public Builder setDisplayName(final PbOptional<String> displayName) {

			PbArguments.checkNotNull(displayName, "displayName");

			this.displayName = displayName;

			return this;

		}

		/**
		 * Wraps the value in PbOptional.of; to clear the field, pass PbOptional.empty() to the
		 * other overload.
		 */
		public Builder setDisplayName(final String displayName) {

			return setDisplayName(PbOptional.of(displayName));

		}

		public PbOptional<DisplayNameEmptyReason> getDisplayNameEmptyReason() {

			return displayNameEmptyReason;

		}

		public Builder setDisplayNameEmptyReason(final PbOptional<DisplayNameEmptyReason> displayNameEmptyReason) {

			PbArguments.checkNotNull(displayNameEmptyReason, "displayNameEmptyReason");

			this.displayNameEmptyReason = displayNameEmptyReason;

			return this;

		}

		public Builder setDisplayNameEmptyReason(final DisplayNameEmptyReason displayNameEmptyReason) {

			return setDisplayNameEmptyReason(PbOptional.of(displayNameEmptyReason));

		}

		public PbOptional<PbEmailAddress> getEmailAddress() {

			return emailAddress;

		}

		public Builder setEmailAddress(final PbOptional<PbEmailAddress> emailAddress) {

			PbArguments.checkNotNull(emailAddress, "emailAddress");

			this.emailAddress = emailAddress;

			return this;

		}

		public Builder setEmailAddress(final PbEmailAddress emailAddress) {

			return setEmailAddress(PbOptional.of(emailAddress));

		}

		public PbOptional<EmailAddressEmptyReason> getEmailAddressEmptyReason() {

			return emailAddressEmptyReason;

		}

		public Builder setEmailAddressEmptyReason(final PbOptional<EmailAddressEmptyReason> emailAddressEmptyReason) {

			PbArguments.checkNotNull(emailAddressEmptyReason, "emailAddressEmptyReason");

			this.emailAddressEmptyReason = emailAddressEmptyReason;

			return this;

		}

		public Builder setEmailAddressEmptyReason(final EmailAddressEmptyReason emailAddressEmptyReason) {

			return setEmailAddressEmptyReason(PbOptional.of(emailAddressEmptyReason));

		}

		public X500Name getDistinguishedName() {

			return distinguishedName;

		}

		/**
		 * A null argument is rejected; X500Name.getEmptyInstance() is the way to express "no
		 * distinguished name".
		 */
		public Builder setDistinguishedName(final X500Name distinguishedName) {

			PbArguments.checkNotNull(distinguishedName, "distinguishedName");

			this.distinguishedName = distinguishedName;

			return this;

		}

		public LdapUserLookupResult build() {

			return new LdapUserLookupResult(this);

		}

		/**
		 * store, hashCode, equals and toString each build a fresh result from the builder's
		 * current state. Their output therefore changes after any setter call, which means a
		 * Builder used as a hash key is not found again after it is mutated.
		 */
		public PbStore store() {

			return build().store();

		}

		@Override
		public int hashCode() {

			return build().hashCode();

		}

		@Override
		public boolean equals(final Object obj) {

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

	/**
	 * These strings are the persisted keys for the scalar fields. Renaming one means values
	 * already stored under the old key are no longer found by restore.
	 */
	private enum Values implements PbStoreField {

		DISPLAY_NAME("displayName"),
		DISPLAY_NAME_EMPTY_REASON("displayNameEmptyReason"),
		EMAIL_ADDRESS("emailAddress"),
		EMAIL_ADDRESS_EMPTY_REASON("emailAddressEmptyReason"),

		;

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
	 * Holds the key for the nested distinguished-name store. It is kept apart from Values because
	 * it is written with setStore and read with getStore.
	 */
	private enum Stores implements PbStoreField {

		DISTINGUISHED_NAME("distinguishedName"),

		;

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

}
