package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Credentials of an anfe telephone network user.
 */
public class AnfeIpcxUsrtwebrtcUserCredentials {

	/**
	 * Returns the default instance of the anfe telephone network user credentials.
	 */
	public static AnfeIpcxUsrtwebrtcUserCredentials getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores anfe telephone network user credentials from a data store.
	 */
	public static AnfeIpcxUsrtwebrtcUserCredentials restore(PbStore store) {
		// Unlike the user restore, this never throws for bad data, since an undecodable password
		// is ignored.
		return Builder.restore(store).build();
	}

	/**
	 * Username of anfe telephone network user credentials.
	 */
	private final PbOptional<String> username;

	/**
	 * Password of anfe telephone network user credentials.
	 */
	private final PbOptional<String> password;

	/**
	 * Constructs anfe telephone network user credentials from a builder.
	 */
	public AnfeIpcxUsrtwebrtcUserCredentials(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		username = builder.username;
		password = builder.password;
	}

	/**
	 * Gets the username of anfe telephone network user credentials.
	 */
	public PbOptional<String> getUsername() {
		return username;
	}

	/**
	 * Gets the password of anfe telephone network user credentials.
	 */
	public PbOptional<String> getPassword() {
		return password;
	}

	/**
	 * Returns a data store representation of this instance.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
		}
		if (password.isPresent()) {
			// The password is written as UTF-8 bytes encoded in base64 under passwordBase64, never
			// under the plain password key, so restore() must decode it the same way.
			String passwordBase64 = RfcBaseEncode.encodeToString(
					PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(password.get())), RfcBaseEncoding.BASE64);
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}
		return storeBuilder.build();
	}

	/**
	 * Creates a new builder from this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily; a computed value of zero is simply recomputed on each call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + username.hashCode();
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
		if (!(obj instanceof AnfeIpcxUsrtwebrtcUserCredentials)) {
			return false;
		}
		AnfeIpcxUsrtwebrtcUserCredentials other = (AnfeIpcxUsrtwebrtcUserCredentials) obj;
		// Differing cached hashes prove inequality; zero means not yet computed, so the shortcut
		// is skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!username.equals(other.username)) {
			return false;
		}
		if (!password.equals(other.password)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Drops the password before rendering, so the string form shows only the username.
		return newBuilder().setPassword(PbOptional.<String>empty()).build().store().toString();
	}

	/**
	 * Builder for {@link AnfeIpcxUsrtwebrtcUserCredentials}.
	 */
	public static final class Builder {

		/**
		 * Creates a new anfe telephone network user credentials builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new anfe telephone network user credentials builder from anfe telephone network user credentials.
		 */
		public static Builder copyOf(AnfeIpcxUsrtwebrtcUserCredentials source) {
			return new Builder(source);
		}

		/**
		 * Restores an anfe telephone network user credentials builder from a data store.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// A missing username leaves the builder's username empty.
			PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			if (username.isPresent()) {
				builder.setUsername(username.get());
			}
			PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
			if (passwordBase64.isPresent()) {
				try {
					// Decoding failure is swallowed, so a malformed passwordBase64 value yields
					// credentials with an empty password instead of an error.
					PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
				} catch (PbParsingException e) {
					// ignore
				}
			} else {
				// The plain password key is read only when passwordBase64 is absent; when both
				// exist, the encoded one wins.
				PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
				if (password.isPresent()) {
					builder.setPassword(password.get());
				}
			}
			return builder;
		}

		/**
		 * Username of anfe telephone network user credentials.
		 */
		private PbOptional<String> username = PbOptional.empty();

		/**
		 * Password of anfe telephone network user credentials.
		 */
		private PbOptional<String> password = PbOptional.empty();

		/**
		 * Constructs a new builder.
		 */
		private Builder() {
			super();
		}

		/**
		 * Constructs a new builder from anfe telephone network user credentials.
		 */
		private Builder(AnfeIpcxUsrtwebrtcUserCredentials source) {
			super();
			PbArguments.checkNotNull(source, "source");
			username = source.username;
			password = source.password;
		}

		/**
		 * Gets the username of an anfe telephone network user credentials.
		 */
		public PbOptional<String> getUsername() {
			return username;
		}

		/**
		 * Sets the username of an anfe telephone network user credentials.
		 */
		public Builder setUsername(PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");
			this.username = username;
			return this;
		}

		/**
		 * Sets the username of an anfe telephone network user credentials.
		 */
		public Builder setUsername(String username) {
			// Wraps the value with PbOptional.of, so its null handling decides what a null
			// username does.
			return setUsername(PbOptional.of(username));
		}

		/**
		 * Gets the password of anfe telephone network user credentials.
		 */
		public PbOptional<String> getPassword() {
			return password;
		}

		/**
		 * Sets the password of an anfe telephone network user credentials.
		 */
		public Builder setPassword(PbOptional<String> password) {
			PbArguments.checkNotNull(password, "password");
			this.password = password;
			return this;
		}

		/**
		 * Sets the password of an anfe telephone network user credentials.
		 */
		public Builder setPassword(String password) {
			// Wraps the value with PbOptional.of, so its null handling decides what a null
			// password does.
			return setPassword(PbOptional.of(password));
		}

		/**
		 * Returns anfe telephone network user credentials from this builder.
		 */
		public AnfeIpcxUsrtwebrtcUserCredentials build() {
			return new AnfeIpcxUsrtwebrtcUserCredentials(this);
		}

		/**
		 * Returns a data store representation of these builder values.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance each call, so the result tracks the builder's current
			// values.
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
			// Builders compare equal exactly when the credentials they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Enumerates the data store values of anfe telephone network user credentials.
	 */
	private static enum Values implements PbStoreField {
		/**
		 * These strings are the store keys; "password" is only read, while "passwordBase64" is
		 * both read and written.
		 */
		USERNAME("username"), PASSWORD("password"), PASSWORD_BASE_64("passwordBase64");

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private final PbStoreAddress address;
	}

	/**
	 * Built from an empty builder, so username and password are both absent.
	 */
	private static final AnfeIpcxUsrtwebrtcUserCredentials DEFAULT_INSTANCE = new AnfeIpcxUsrtwebrtcUserCredentials(
			Builder.newInstance());

	/**
	 * Instance hash code.
	 */
	private int hash;
}
