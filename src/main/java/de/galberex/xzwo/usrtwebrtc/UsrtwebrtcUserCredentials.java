/*
 * Holds an optional user name and an optional password as an immutable value, built through the
 * nested Builder and converted to and from a PbStore or a JsonObject. Writing puts the user name
 * under the USER_NAME address and, only when the options ask for private data, the password as
 * Base64 of its UTF-8 bytes under PASSWORD_BASE_64. Reading prefers the Base64 entry and looks at
 * the plain PASSWORD entry only when the Base64 one is absent. The Values enum holds the addresses
 * that both directions and restoreUnknownOptions share, and hashCode caches its result in a field
 * that equals also reads.
 */
package de.galberex.xzwo.usrtwebrtc;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

public final class UsrtwebrtcUserCredentials {
	
	/**
	 * Built from a fresh Builder, so both the user name and the password are empty.
	 */
	private static final UsrtwebrtcUserCredentials DEFAULT_INSTANCE = new UsrtwebrtcUserCredentials(Builder.newInstance());
	
	public static UsrtwebrtcUserCredentials getDefaultInstance() {
		
		return DEFAULT_INSTANCE;
	}
	
	public static UsrtwebrtcUserCredentials restore(PbStore store) {
		
		return Builder.restore(store).build();
	}
	
	public static UsrtwebrtcUserCredentials fromJson(JsonObject jsonObject) {
		
		return Builder.fromJson(jsonObject).build();
	}
	
	/**
	 * Returns a copy of the store with every Values address deleted, so only entries this class
	 * does not read remain; a store holding userName and some other key comes back with just the
	 * other key. The plain password address is removed too, though store never writes it.
	 */
	public static PbStore restoreUnknownOptions(PbStore store) {
		
		checkNotNull(store, "store");
		
		PbStore.Builder unknownOptionsBuilder = store.newBuilder();
		
		for (PbStoreField field : Values.values()) {
			
			unknownOptionsBuilder.delValue(field.getAddress());
		}
		
		return unknownOptionsBuilder.build();
	}
	
	private final PbOptional<String> userName;
	
	private final PbOptional<String> password;
	
	/**
	 * Cached result of hashCode; 0 means not yet computed, so a combination that really hashes to
	 * 0 is recomputed on every call.
	 */
	private int hash;
	
	private UsrtwebrtcUserCredentials(Builder builder) {
		
		checkNotNull(builder, "builder");
		
		this.userName = builder.getUserName();
		this.password = builder.getPassword();
	}
	
	public PbOptional<String> getUserName() {
		
		return this.userName;
	}
	
	public PbOptional<String> getPassword() {
		
		return this.password;
	}
	
	public PbStore store(PbStoreOptions storeOptions) {
		
		checkNotNull(storeOptions, "storeOptions");
		
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.userName.isPresent()) {
			
			storeBuilder.setValue(Values.USER_NAME.getAddress(), this.userName.get());
		}
		
		// Both conditions are needed: without private data in the options the password is left out
		// entirely, and a later restore then yields an empty password.
		if (this.password.isPresent() && storeOptions.isIncludePrivateData()) {
			
			// Converts the password to UTF-8 bytes and Base64-encodes them, so "abc" is written as
			// "YWJj".
			String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars
				.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
			
			storeBuilder.setValue(Values.PASSWORD_BASE_64.getAddress(), passwordBase64);
		}
		
		return storeBuilder.build();
	}
	
	public JsonObject toJson(PbStoreOptions storeOptions) {
		
		checkNotNull(storeOptions, "storeOptions");
		
		JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
		
		if (this.userName.isPresent()) {
			
			// The JSON key is the string form of the same store address, so JSON and store output
			// use matching names.
			jsonBuilder.putString(Values.USER_NAME.getAddress().toString(), this.userName.get());
		}
		
		if (this.password.isPresent() && storeOptions.isIncludePrivateData()) {
			
			String passwordBase64 = RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars
				.convertToUtf8(this.password.get())), RfcBaseEncoding.BASE64);
			
			jsonBuilder.putString(Values.PASSWORD_BASE_64.getAddress().toString(), passwordBase64);
		}
		
		return jsonBuilder.build();
	}
	
	public Builder newBuilder() {
		
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		
		int result = this.hash;
		
		if (result == 0) {
			
			int prime = 31;
			
			result = 1;
			result = prime * result + this.userName.hashCode();
			result = prime * result + this.password.hashCode();
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			
			return true;
		}
		
		if (!(obj instanceof UsrtwebrtcUserCredentials)) {
			
			return false;
		}
		
		UsrtwebrtcUserCredentials other = (UsrtwebrtcUserCredentials) obj;
		
		// Compares cached hashes only when both have been computed; differing values already prove
		// the objects unequal, and the field checks below decide the rest.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			
			return false;
		}
		
		if (!this.userName.equals(other.userName)) {
			
			return false;
		}
		
		if (!this.password.equals(other.password)) {
			
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		
		// Renders the store produced with the to-string options, so whether the password shows
		// depends on what those options say about private data.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			
			return new Builder();
		}
		
		public static Builder copyOf(UsrtwebrtcUserCredentials source) {
			
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			
			checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<String> userName = store.getValue(Values.USER_NAME.getAddress());
			
			if (userName.isPresent()) {
				
				builder.setUserName(userName);
			}
			
			PbOptional<String> passwordBase64 = store.getValue(Values.PASSWORD_BASE_64.getAddress());
			
			// The Base64 entry takes precedence; the plain password entry is consulted only in the
			// else branch, when no Base64 entry exists.
			if (passwordBase64.isPresent()) {
				
				try {
					
					// If decoding throws PbParsingException the exception is swallowed and the
					// password stays empty, even when a plain password entry is also present.
					PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
				} catch (PbParsingException e) {
					
					// Ignore exception
				}
			}
			else {
				
				PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
				
				if (password.isPresent()) {
					
					builder.setPassword(password.get());
				}
			}
			
			return builder;
		}
		
		/**
		 * Same steps as restore, reading JSON string members whose keys are the string forms of
		 * the Values addresses.
		 */
		public static Builder fromJson(JsonObject jsonObject) {
			
			Builder builder = newInstance();
			
			PbOptional<String> userName = jsonObject.getString(Values.USER_NAME.getAddress().toString());
			
			if (userName.isPresent()) {
				
				builder.setUserName(userName);
			}
			
			PbOptional<String> passwordBase64 = jsonObject.getString(Values.PASSWORD_BASE_64.getAddress().toString());
			
			if (passwordBase64.isPresent()) {
				
				try {
					
					PbBuffer buf = RfcBaseDecode.decodeString_(passwordBase64.get(), RfcBaseEncoding.BASE64);
					builder.setPassword(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
				} catch (PbParsingException e) {
					
					// Ignore exception
				}
			}
			else {
				
				PbOptional<String> password = jsonObject.getString(Values.PASSWORD.getAddress().toString());
				
				if (password.isPresent()) {
					
					builder.setPassword(password.get());
				}
			}
			
			return builder;
		}
		
		private PbOptional<String> userName;
		
		private PbOptional<String> password;
		
		/**
		 * Both fields start empty, which is the state the default instance is built from.
		 */
		private Builder() {
			
			this.userName = PbOptional.empty();
			this.password = PbOptional.empty();
		}
		
		private Builder(UsrtwebrtcUserCredentials source) {
			
			checkNotNull(source, "source");
			
			this.userName = source.getUserName();
			this.password = source.getPassword();
		}
		
		public PbOptional<String> getUserName() {
			
			return this.userName;
		}
		
		public Builder setUserName(PbOptional<String> userName) {
			
			checkNotNull(userName, "userName");
			
			this.userName = userName;
			
			return this;
		}
		
		public Builder setUserName(String userName) {
			
			return setUserName(PbOptional.of(userName));
		}
		
		public PbOptional<String> getPassword() {
			
			return this.password;
		}
		
		public Builder setPassword(PbOptional<String> password) {
			
			checkNotNull(password, "password");
			
			this.password = password;
			
			return this;
		}
		
		public Builder setPassword(String password) {
			
			return setPassword(PbOptional.of(password));
		}
		
		public UsrtwebrtcUserCredentials build() {
			
			return new UsrtwebrtcUserCredentials(this);
		}
		
		/**
		 * Builds a fresh immutable instance on each call and stores it, so the result reflects the
		 * builder's current fields.
		 */
		public PbStore store(PbStoreOptions storeOptions) {
			
			return build().store(storeOptions);
		}
		
		@Override
		public int hashCode() {
			
			// hashCode and equals go through build(), so two builders match exactly when the
			// credentials they would build match, and the result changes as setters are called.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			
			if (this == obj) {
				
				return true;
			}
			
			if (!(obj instanceof UsrtwebrtcUserCredentials.Builder)) {
				
				return false;
			}
			
			UsrtwebrtcUserCredentials.Builder other = (UsrtwebrtcUserCredentials.Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			
			return build().toString();
		}
	}
	
	/**
	 * Store addresses of the three fields; PASSWORD is only ever read, while writing uses
	 * PASSWORD_BASE_64 instead.
	 */
	private enum Values implements PbStoreField {
		
		USER_NAME("userName"),
		
		PASSWORD("password"),
		
		PASSWORD_BASE_64("passwordBase64");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			
			checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			
			return this.address;
		}
	}
}
