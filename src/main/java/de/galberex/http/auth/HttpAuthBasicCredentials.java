/*
 * Holds an immutable Basic user name and password and converts them to and from a PbStore. store
 * always writes the user name, and writes the password (base64 of its UTF-8 bytes) only when the
 * options ask for private data. restore reads the user name, then the base64 password or, if that
 * is absent, a plain password field. Builder carries a mutable pair and build() turns it into a
 * new instance; restore and newBuilder both go through Builder.
 */
package de.galberex.http.auth;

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

public final class HttpAuthBasicCredentials implements PbToStoreConvertible {
	private final HttpAuthBasicUserName userName;
	private final HttpAuthBasicPassword password;

	/**
	 * Cached hashCode, computed lazily from both fields; 0 marks it as not yet computed.
	 */
	private int hash;

	/**
	 * @param store
	 * @return restored from {@code store}
	 * @throws PbRestorationException 
	 * @throws IllegalArgumentException in case {@code store} is {@code null}
	 */
	public static HttpAuthBasicCredentials restore(PbStore store) throws PbRestorationException {
		// Fails with PbRestorationException when the user name or password cannot be restored;
		// Builder.restore decides which field is read.
		return Builder.restore(store).build();
	}

	/**
	 * Fields are taken from the builder as they stand, because the builder's constructors and
	 * setters keep both non-null.
	 */
	private HttpAuthBasicCredentials(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		userName = builder.userName;
		password = builder.password;
	}

	public HttpAuthBasicUserName getUserName() {
		return userName;
	}

	public HttpAuthBasicPassword getPassword() {
		return password;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");
		
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.toString());

		// Without private data the store holds only userName. Restoring from such a store fails,
		// because it finds neither password field.
		if (options.isIncludePrivateData()) {
			// The password is converted to UTF-8 with PbDeprecatedChars before base64 encoding;
			// Builder.restore reverses this with convertFromUtf8.
			String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.toString())),
					RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}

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

			result = 1;
			result = prime * result + userName.hashCode();
			result = prime * result + password.hashCode();
			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof HttpAuthBasicCredentials)) {
			return false;
		}

		HttpAuthBasicCredentials other = (HttpAuthBasicCredentials) obj;

		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!userName.equals(other.userName)) {
			return false;
		}

		if (!password.equals(other.password)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the store written with PbStoreOptions.TO_STRING_INSTANCE, so the
		// password appears only if those options include private data.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable holder for the two fields. Both constructors leave them non-null and each setter
	 * rejects null, so build() always gets a complete pair.
	 */
	public static final class Builder implements PbToStoreConvertible {
		private HttpAuthBasicUserName userName;
		private HttpAuthBasicPassword password;

		/**
		 * @param userName
		 * @param password
		 * @return new instance
		 * @throws IllegalArgumentException in case any argument is {@code null}
		 */
		public static Builder newInstance(HttpAuthBasicUserName userName, HttpAuthBasicPassword password) {
			return new Builder(userName, password);
		}

		/**
		 * @param source
		 * @return new instance
		 * @throws IllegalArgumentException in case {@code source} is {@code null}
		 */
		public static Builder copyOf(HttpAuthBasicCredentials source) {
			return new Builder(source);
		}

		/**
		 * @param store
		 * @return restored builder
		 * @throws PbRestorationException 
		 * @throws IllegalArgumentException in case {@code store} is {@code null}
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<HttpAuthBasicUserName> userName = HttpAuthBasicUserName.fromString(store.getValue(Values.USER_NAME.getAddress()));
			if (!userName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.USER_NAME.getAddress());
			}

			PbOptional<HttpAuthBasicPassword> password;

			// passwordBase64 wins over the plain password field when both are present. The plain
			// field is read only as a fallback, and store never writes it.
			PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());

			if (passwordBase64.isPresent()) {
				PbBuffer passwordBuffer;
				try {
					passwordBuffer = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
				} catch (PbParsingException e) {
					// A base64 error surfaces as PbRestorationException with the decoding error as
					// its cause.
					throw PbRestorationException.newInstance("Decoding base64 password failed", e);
				}
				password = HttpAuthBasicPassword.fromString(PbDeprecatedChars.convertFromUtf8(passwordBuffer.toByteArray()));
				if (!password.isPresent()) {
					// Decoded text that fails HttpAuthBasicPassword.isOk is reported as a missing
					// passwordBase64 address, the same error as an absent field.
					throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD_BASE_64.getAddress());
				}
			} else {
				password = HttpAuthBasicPassword.fromString(store.getValue(Values.PASSWORD.getAddress()));
				if (!password.isPresent()) {
					throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD.getAddress());
				}
			}

			return Builder.newInstance(userName.get(), password.get());
		}

		private Builder(HttpAuthBasicUserName userName, HttpAuthBasicPassword password) {
			setUserName(userName);
			setPassword(password);
		}

		private Builder(HttpAuthBasicCredentials source) {
			PbArguments.checkNotNull(source, "source");

			// Copied directly, without the setter null checks, because a built instance already
			// holds non-null fields.
			userName = source.userName;
			password = source.password;
		}

		public HttpAuthBasicUserName getUserName() {
			return userName;
		}

		/**
		 * Sets {@code userName}.
		 * @param userName
		 * @return current builder
		 * @throws IllegalArgumentException when {@code userName} is {@code null}
		 */
		public Builder setUserName(HttpAuthBasicUserName userName) {
			PbArguments.checkNotNull(userName, "userName");

			this.userName = userName;

			return this;
		}

		/**
		 * Throws IllegalArgumentException through the wrapper constructor when the string is null
		 * or not a valid user name.
		 */
		public Builder setUserName(String userName) {
			return setUserName(HttpAuthBasicUserName.newInstance(userName));
		}

		public HttpAuthBasicPassword getPassword() {
			return password;
		}

		/**
		 * Sets {@code password}.
		 * @param password
		 * @return current builder
		 * @throws IllegalArgumentException when {@code password} is {@code null}
		 */
		public Builder setPassword(HttpAuthBasicPassword password) {
			PbArguments.checkNotNull(password, "password");

			this.password = password;

			return this;
		}

		/**
		 * Likewise rejects a string that fails HttpAuthBasicPassword.isOk.
		 */
		public Builder setPassword(String password) {
			return setPassword(HttpAuthBasicPassword.newInstance(password));
		}

		/**
		 * @return new {@link HttpAuthBasicCredentials} instance
		 */
		public HttpAuthBasicCredentials build() {
			return new HttpAuthBasicCredentials(this);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Each call builds a fresh instance, so no hash is cached here and the value follows later
		 * setter calls.
		 */
		@Override
		public int hashCode() {
			// ignore builder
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

			// ignore builder
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// ignore builder
			return build().toString();
		}
	}

	/**
	 * Store field addresses: USER_NAME and PASSWORD_BASE_64 are written and read, while PASSWORD
	 * is only read by restore.
	 */
	private static enum Values implements PbStoreField {
		USER_NAME("userName"),
		PASSWORD("password"),
		PASSWORD_BASE_64("passwordBase64");

		private final PbStoreAddress address;

		/**
		 * @param address
		 * @throws IllegalArgumentException in case {@code address} is {@code null}
		 */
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
