/*
 * Immutable value carrying user data; its only field so far is an optional last-login time, and a
 * Builder handles construction and copying. store writes the value to a PbStore under the address
 * lastLogin, and restore reads it back through Builder.restore, so a stored value comes back as an
 * equal instance. Equality and hashing depend only on lastLogin, and the hash is computed lazily
 * and cached. The Builder's equals, hashCode and toString each build a new UserInfo and delegate
 * to it.
 */
package de.galberex.anfe.user_data;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.user_management.User;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UserInfo {
	
	/**
	 * Marked GwtIncompatible so it is left out of GWT-compiled client code; it reads the last
	 * login from a User.
	 */
	@GwtIncompatible
	public static UserInfo newInstance(
			final User user
	) {
		return Builder.newInstance(user).build();
	}
	
	public static UserInfo restore(
			final PbStore store
	) {
		return Builder.restore(store).build();
	}
	
	public static UserInfo getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Built from an empty Builder, so the shared default instance has an empty lastLogin.
	 */
	private static final UserInfo DEFAULT_INSTANCE = new UserInfo(Builder.newInstance());
	
	
	private UserInfo(
			final Builder builder
	) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.lastLogin = builder.lastLogin;
	}
	
	
	public PbOptional<DateTime> getLastLogin() {
		return lastLogin;
	}
	
	private final PbOptional<DateTime> lastLogin;
	
	
	public PbStore store() {
		final PbStore.Builder b = PbStore.Builder.newInstance();
		
		// An empty lastLogin writes no entry, which yields an empty store; restore then leaves the
		// builder at its empty default.
		if (lastLogin.isPresent()) {
			b.setValue(Values.LAST_LOGIN.getAddress(), lastLogin.get());
		}
		
		return b.build();
	}
	
	
	public Builder newBuilder() {
		return new Builder(this);
	}
	
	
	@Override
	public int hashCode() {
		// A cached value of zero means the hash is not yet computed; the result is 31 * 1 +
		// lastLogin.hashCode(), and if that is itself 0 it is computed again on each call.
		// Recomputing gives the same result because lastLogin is final.
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			
			h = prime * h + lastLogin.hashCode();
			
			hash = h;
		}
		return h;
	}
	
	@Override
	public boolean equals(
			final Object obj
	) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof UserInfo)) {
			return false;
		}
		final UserInfo o = (UserInfo) obj;
		
		// Shortcut: when both hashes are already cached and differ, the objects are unequal
		// without comparing fields; in every other case the field comparison below decides.
		if ((hash != 0) && (o.hash != 0) && (hash != o.hash)) {
			return false;
		}
		
		if (!lastLogin.equals(o.lastLogin)) {
			return false;
		}
		
		return true;
	}
	
	private int hash;
	
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	public static final class Builder {
		
		/**
		 * Creates new UserInfo Builder
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Creates new UserInfo Builder
		 */
		@GwtIncompatible
		public static Builder newInstance(
				final User user
		) {
			PbArguments.checkNotNull(user, "user");
			
			return newInstance()
					.setLastLogin(user.getLastLogin());
		}
		
		/**
		 * Creates new UserInfo Builder
		 */
		public static Builder copyOf(
				final UserInfo source
		) {
			return new Builder(source);
		}
		
		/**
		 * Creates new UserInfo Builder
		 */
		public static Builder restore(
				final PbStore store
		) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder b = newInstance();
			
			// Parses the stored lastLogin entry; if fromString returns no value, the builder keeps
			// its empty default.
			final PbOptional<DateTime> lastLogin = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress()));
			if (lastLogin.isPresent()) {
				b.setLastLogin(lastLogin);
			}
			
			return b;
		}
		
		private Builder() {
		}
		
		private Builder(
				final UserInfo source
		) {
			PbArguments.checkNotNull(source, "source");
			
			this.lastLogin = source.lastLogin;
		}
		
		
		public PbOptional<DateTime> getLastLogin() {
			return lastLogin;
		}
		
		public Builder setLastLogin(
				final PbOptional<DateTime> lastLogin
		) {
			// Null is rejected here; pass PbOptional.empty() to clear the value.
			PbArguments.checkNotNull(lastLogin, "lastLogin");
			
			this.lastLogin = lastLogin;
			
			return this;
		}
		
		public Builder setLastLogin(
				final DateTime lastLogin
		) {
			// Wraps the argument with PbOptional.of, so this overload always sets a present value.
			return setLastLogin(PbOptional.of(lastLogin));
		}
		
		private PbOptional<DateTime> lastLogin = PbOptional.empty();
		
		
		/**
		 * Creates new {@link UserInfo} instance.
		 */
		public UserInfo build() {
			return new UserInfo(this);
		}
		
		/**
		 * Stores a newly built {@link UserInfo} instance.
		 */
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Builds a UserInfo on each call, so a builder hashes like the UserInfo it would produce.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(
				final Object obj
		) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder o = (Builder) obj;
			
			return build().equals(o.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	
	private static enum Values implements PbStoreField {
		/**
		 * The only store field; its address string is the key that both store and restore use.
		 */
		LAST_LOGIN("lastLogin");
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
		private Values(
				final String address
		) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
	}
	
}
