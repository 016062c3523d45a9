/*
 * Immutable value holding a user name, a password and an authentication backend name, built
 * through a mutable Builder and convertible to and from a PbStore. Storing writes the password as
 * base64 of its UTF-8 bytes, and only when the options ask for private data. Restoring prefers
 * that base64 field, falls back to a plain password field, and defaults the backend to the local
 * one when it is absent. Equality covers all three fields, and the hash is cached after first use.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.usr.auth.UsrAuthBackendName;
import de.galberex.usr.local.UsrLocalAuthBackendName;

public final class UsrCredentials implements PbToStoreConvertible {
	public static UsrCredentials restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final UsrUserName userName;
	private final UsrPassword password;
	private final UsrAuthBackendName backendName;

	/**
	 * Zero means not yet computed, so a combination that really hashes to zero is recomputed on
	 * every call.
	 */
	private int hash; // lazy initialized

	private UsrCredentials(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		userName = builder.userName;
		password = builder.password;
		backendName = builder.backendName;
	}

	public UsrUserName getUserName() {
		return userName;
	}

	public UsrPassword getPassword() {
		return password;
	}

	public UsrAuthBackendName getBackendName() {
		return backendName;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.toString());
		if (options.isIncludePrivateData()) {
			// The password becomes UTF-8 bytes, which are then base64-encoded; for example "ab"
			// gives bytes 0x61 0x62 and then "YWI=". The plain password address is never written.
			String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.toString())), RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}
		storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.toString());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			// Standard 31-multiplier combination: starting from 1, the result is
			// 31*(31*(31+u)+p)+b for the field hashes u, p and b.
			result = 1;
			result = prime * result + userName.hashCode();
			result = prime * result + password.hashCode();
			result = prime * result + backendName.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrCredentials)) {
			return false;
		}
		UsrCredentials other = (UsrCredentials) obj;
		// This exits early only when both hashes are already cached and differ. Equal credentials
		// always share a hash, so the check cannot reject an equal pair.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!userName.equals(other.userName)) {
			return false;
		}
		if (!password.equals(other.password)) {
			return false;
		}
		if (!backendName.equals(other.backendName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder implements PbToStoreConvertible {
		public static Builder newInstance(UsrUserName userName, UsrPassword password) {
			return new Builder(userName, password);
		}

		public static Builder copyOf(UsrCredentials source) {
			return new Builder(source);
		}

		/**
		 * Fails if the user name is missing. The backend name is optional and keeps the builder's
		 * local default when it is not stored.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<UsrUserName> userName = UsrUserName.fromString(store.getValue(Values.USER_NAME.getAddress()));
			if (!userName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.USER_NAME.getAddress());
			}

			PbOptional<UsrPassword> password;
			PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
			// The base64 field wins whenever it is present. A base64 decoding error becomes a
			// restoration exception that carries the parsing cause.
			if (passwordBase64.isPresent()) {
				PbBuffer passwordBuffer;
				try {
					passwordBuffer = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
				} catch (PbParsingException e) {
					throw PbRestorationException.newInstance("Decoding base64 password failed", e);
				}

				password = UsrPassword.fromString(PbDeprecatedChars.convertFromUtf8(passwordBuffer.toByteArray()));
				// A decoded string that UsrPassword.fromString rejects is reported as a missing
				// base64 address, not as a parse error.
				if (!password.isPresent()) {
					throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD_BASE_64.getAddress());
				}
			} else {
				// Fallback for stores that carry the password as plain text under the password
				// address.
				password = UsrPassword.fromString(store.getValue(Values.PASSWORD.getAddress()));
				if (!password.isPresent()) {
					throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD.getAddress());
				}
			}

			Builder builder = Builder.newInstance(userName.get(), password.get());

			PbOptional<UsrAuthBackendName> backendName = UsrAuthBackendName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
			if (backendName.isPresent()) {
				builder.setBackendName(backendName.get());
			}

			return builder;
		}

		private UsrUserName userName;
		private UsrPassword password;
		/**
		 * This default applies to every builder from newInstance and to restored stores without a
		 * backend name; copyOf overwrites it.
		 */
		private UsrAuthBackendName backendName = UsrLocalAuthBackendName.getInstance();

		private Builder(UsrUserName userName, UsrPassword password) {
			setUserName(userName);
			setPassword(password);
		}

		/**
		 * Copies the fields directly, without the setter null checks, and relies on the source
		 * having been built with non-null values.
		 */
		private Builder(UsrCredentials source) {
			PbArguments.checkNotNull(source, "source");
			userName = source.userName;
			password = source.password;
			backendName = source.backendName;
		}

		public UsrUserName getUserName() {
			return userName;
		}

		public Builder setUserName(UsrUserName userName) {
			PbArguments.checkNotNull(userName, "userName");
			this.userName = userName;
			return this;
		}

		public Builder setUserName(String userName) {
			return setUserName(UsrUserName.newInstance(userName));
		}

		public UsrPassword getPassword() {
			return password;
		}

		public Builder setPassword(UsrPassword password) {
			PbArguments.checkNotNull(password, "password");
			this.password = password;
			return this;
		}

		public Builder setPassword(String password) {
			return setPassword(UsrPassword.newInstance(password));
		}

		public UsrAuthBackendName getBackendName() {
			return backendName;
		}

		public Builder setBackendName(UsrAuthBackendName backendName) {
			PbArguments.checkNotNull(backendName, "backendName");
			this.backendName = backendName;
			return this;
		}

		public Builder setBackendName(String backendName) {
			return setBackendName(UsrAuthBackendName.newInstance(backendName));
		}

		/**
		 * Each call creates a new instance, so later setter calls do not affect credentials
		 * already built.
		 */
		public UsrCredentials build() {
			return new UsrCredentials(this);
		}

		/**
		 * The Builder's store, hashCode, equals and toString each build a fresh UsrCredentials and
		 * delegate to it. Two builders are therefore equal exactly when their current field values
		 * are.
		 */
		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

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
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store field addresses: each constant wraps its string key as a PbStoreAddress once, at enum
	 * initialisation.
	 */
	private enum Values implements PbStoreField {
		USER_NAME("userName"),
		PASSWORD("password"),
		PASSWORD_BASE_64("passwordBase64"),
		BACKEND_NAME("backendName");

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
