/*
 * Immutable set of five optional authentication settings, two of them record names and three plain
 * strings, built through a mutable Builder and converted to and from a PbStore. store writes a key
 * only for each present field, and Builder.restore reads the same five keys, setting a builder
 * field only where a key is found, so presence survives a round trip. hashCode combines all five
 * optionals once and caches the result, and equals compares them in declaration order after an
 * early check on cached hashes. Builder equality, hashing and text all work by building an
 * instance first.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxSipDialogsClientAuthenticationPolicy implements PbToStoreConvertible {
	public final static AnfeIpcxSipDialogsClientAuthenticationPolicy getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public final static AnfeIpcxSipDialogsClientAuthenticationPolicy restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Every field empty; storing it gives an empty store, and restoring an empty store gives back
	 * an equal object.
	 */
	private final static AnfeIpcxSipDialogsClientAuthenticationPolicy DEFAULT_INSTANCE = new AnfeIpcxSipDialogsClientAuthenticationPolicy(Builder.newInstance());
			
	/**
	 * Key names must match between store and Builder.restore; a field whose key differs between
	 * the two would be written but come back empty.
	 */
	private enum Values implements PbStoreField {
		USER_ID("userId"),
		DIRECTORY_NAME("directoryName"),
		USERNAME("username"),
		PASSWORD("password"),
		AUTHENTICATION_PROFILE_ID("authenticationProfileId");
		
		private final PbStoreAddress address;
		
		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	private final PbOptional<String> userId;
	private final PbOptional<CsObjectRecordName> directoryName;
	private final PbOptional<String> username;
	private final PbOptional<String> password;
	private final PbOptional<CsObjectRecordName> authenticationProfileId;
	
	/**
	 * Cache for hashCode; 0 means not computed yet.
	 */
	private int hash;
	
	/**
	 * Copies the five optional references from the builder; changing the builder afterwards
	 * reassigns the builder's fields only and leaves this instance as it was.
	 */
	public AnfeIpcxSipDialogsClientAuthenticationPolicy(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		userId = builder.userId;
		directoryName = builder.directoryName;
		username = builder.username;
		password = builder.password;
		authenticationProfileId = builder.authenticationProfileId;
	}

	public PbOptional<String> getUserId() {
		return userId;
	}
	
	public PbOptional<CsObjectRecordName> getDirectoryName() {
		return directoryName;
	}
	
	public PbOptional<String> getUsername() {
		return username;
	}
	
	public PbOptional<String> getPassword() {
		return password;
	}
	
	public PbOptional<CsObjectRecordName> getAuthenticationProfileId() {
		return authenticationProfileId;
	}
	
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (userId.isPresent()) {
			storeBuilder.setValue(Values.USER_ID.getAddress(), userId.get());
		}
		
		if (directoryName.isPresent()) {
			// Record names go into the store as their toString text and are parsed back with
			// CsObjectRecordName.fromString in Builder.restore.
			storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), directoryName.get().toString());
		}
		
		if (username.isPresent()) {
			storeBuilder.setValue(Values.USERNAME.getAddress(), username.get());
		}
		
		if (password.isPresent()) {
			storeBuilder.setValue(Values.PASSWORD.getAddress(), password.get());
		}
		
		if (authenticationProfileId.isPresent()) {
			storeBuilder.setValue(Values.AUTHENTICATION_PROFILE_ID.getAddress(), authenticationProfileId.get().toString());
		}
				
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		int result = hash;
		
		// With five fields the result is 28629151 + 923521*h(userId) + 29791*h(directoryName) +
		// 961*h(username) + 31*h(password) + h(authenticationProfileId) in wrapping int
		// arithmetic; if that sum happens to be 0 it is recomputed on each call.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + userId.hashCode();
			result = prime * result + directoryName.hashCode();
			result = prime * result + username.hashCode();
			result = prime * result + password.hashCode();
			result = prime * result + authenticationProfileId.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof AnfeIpcxSipDialogsClientAuthenticationPolicy)) {
			return false;
		}
		
		final AnfeIpcxSipDialogsClientAuthenticationPolicy other = (AnfeIpcxSipDialogsClientAuthenticationPolicy)obj;
		
		// Two different cached hashes prove the objects differ; if either side has not been hashed
		// yet, the field-by-field comparison decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!userId.equals(other.userId)) {
			return false;
		}

		if (!directoryName.equals(other.directoryName)) {
			return false;
		}

		if (!username.equals(other.username)) {
			return false;
		}

		if (!password.equals(other.password)) {
			return false;
		}

		if (!authenticationProfileId.equals(other.authenticationProfileId)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Rendered through store, so the text lists exactly the present fields, with the stored
		// keys as names.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public final static class Builder {
		public final static Builder newInstance() {
			return new Builder();
		}
		
		public final static Builder copyOf(final AnfeIpcxSipDialogsClientAuthenticationPolicy source) {
			return new Builder(source);
		}
		
		/**
		 * Example: a store holding only the username and password keys gives a builder with those
		 * two present and userId, directoryName and authenticationProfileId left empty.
		 */
		public final static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> userId = store.getValue(Values.USER_ID.getAddress());
			
			if (userId.isPresent()) {
				builder.setUserId(userId.get());
			}
			
			// An absent key, or text that fromString does not turn into a record name, leaves
			// directoryName empty.
			final PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
			
			if (directoryName.isPresent()) {
				builder.setDirectoryName(directoryName.get());
			}
			
			final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
			
			if (username.isPresent()) {
				builder.setUsername(username.get());
			}
			
			final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
			
			if (password.isPresent()) {
				builder.setPassword(password.get());
			}
			
			// Same conversion as directoryName: an empty result from fromString keeps the field
			// empty.
			final PbOptional<CsObjectRecordName> authenticationProfileId = CsObjectRecordName.fromString(store.getValue(Values.AUTHENTICATION_PROFILE_ID.getAddress()));
			
			if (authenticationProfileId.isPresent()) {
				builder.setAuthenticationProfileId(authenticationProfileId.get());
			}
			
			return builder;
		}
		
		private PbOptional<String> userId;
		private PbOptional<CsObjectRecordName> directoryName;
		private PbOptional<String> username;
		private PbOptional<String> password;
		private PbOptional<CsObjectRecordName> authenticationProfileId;
		
		private Builder() {
			userId = PbOptional.empty();
			directoryName = PbOptional.empty();
			username = PbOptional.empty();
			password = PbOptional.empty();
			authenticationProfileId = PbOptional.empty();
		}
	
		/**
		 * The source's fields are final, so sharing its optionals means no setter called here can
		 * alter the source.
		 */
		private Builder(final AnfeIpcxSipDialogsClientAuthenticationPolicy source) {
			PbArguments.checkNotNull(source, "source");
			
			userId = source.userId;
			directoryName = source.directoryName;
			username = source.username;
			password = source.password;
			authenticationProfileId = source.authenticationProfileId;
		}

		public PbOptional<String> getUserId() {
			return userId;
		}
	
		/**
		 * Takes an optional so a caller can clear the field with an empty optional, which the
		 * plain String overload cannot do.
		 */
		public Builder setUserId(final PbOptional<String> userId) {
			PbArguments.checkNotNull(userId, "userId");
			
			this.userId = userId;
			
			return this;
		}
		
		public Builder setUserId(final String userId) {
			return setUserId(PbOptional.of(userId));
		}

		public PbOptional<CsObjectRecordName> getDirectoryName() {
			return directoryName;
		}
	
		public Builder setDirectoryName(final PbOptional<CsObjectRecordName> directoryName) {
			PbArguments.checkNotNull(directoryName, "directoryName");
			
			this.directoryName = directoryName;
			
			return this;
		}
		
		public Builder setDirectoryName(final CsObjectRecordName directoryName) {
			return setDirectoryName(PbOptional.of(directoryName));
		}

		public PbOptional<String> getUsername() {
			return username;
		}
	
		public Builder setUsername(final PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");
			
			this.username = username;
			
			return this;
		}
		
		public Builder setUsername(final String username) {
			return setUsername(PbOptional.of(username));
		}

		public PbOptional<String> getPassword() {
			return password;
		}
	
		public Builder setPassword(final PbOptional<String> password) {
			PbArguments.checkNotNull(password, "password");
			
			this.password = password;
			
			return this;
		}
		
		public Builder setPassword(final String password) {
			return setPassword(PbOptional.of(password));
		}

		public PbOptional<CsObjectRecordName> getAuthenticationProfileId() {
			return authenticationProfileId;
		}
	
		public Builder setAuthenticationProfileId(final PbOptional<CsObjectRecordName> authenticationProfileId) {
			PbArguments.checkNotNull(authenticationProfileId, "authenticationProfileId");
			
			this.authenticationProfileId = authenticationProfileId;
			
			return this;
		}
		
		public Builder setAuthenticationProfileId(final CsObjectRecordName authenticationProfileId) {
			return setAuthenticationProfileId(PbOptional.of(authenticationProfileId));
		}

		/**
		 * Each call makes a new instance; the builder stays usable and later builds reflect later
		 * setter calls.
		 */
		public AnfeIpcxSipDialogsClientAuthenticationPolicy build() {
			return new AnfeIpcxSipDialogsClientAuthenticationPolicy(this);
		}
		
		public PbStore store(final PbStoreOptions storeOptions) {
			return build().store(storeOptions);
		}
		
		@Override
		public int hashCode() {
			// Builds a fresh instance, so the hash is recomputed each time and matches the hash of
			// the object this builder would produce.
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
			
			final Builder other = (Builder)obj;
			
			// Delegates to the built objects, so builders with equal field values are equal even
			// though they are different objects.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
}
