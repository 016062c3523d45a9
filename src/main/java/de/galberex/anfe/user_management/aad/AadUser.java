/*
 * Immutable value holding one user principal name as an email address, with a Builder that
 * requires that name from the start. store writes it under the single address in the private
 * Values enum, and restore reads it back, throwing a PbRestorationException when that lookup comes
 * back empty. The hash is computed on first use and cached, and equals uses both cached hashes as
 * a quick mismatch test before comparing the name. Builder hashing, equality and text all go
 * through a freshly built instance.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AadUser {
	/**
	 * Unlike the filter, a user cannot fall back to a default, so a missing name ends restoration
	 * with an exception.
	 */
	public static AadUser restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	
	
	private final PbEmailAddress userPrincipalName;

	/**
	 * Cache for hashCode, where zero means not yet computed; a name whose computed hash is zero is
	 * recomputed on each call with the same result.
	 */
	private int hash;
	
	private AadUser(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.userPrincipalName = builder.userPrincipalName;
	}
	
	public PbEmailAddress getUserPrincipalName() {
		return userPrincipalName;
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.USER_PRINCIPAL_NAME.getAddress(), userPrincipalName);
		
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
			result = prime * result + userPrincipalName.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AadUser)) return false;
		
		AadUser other = (AadUser) obj;
		
		// Only when both hashes are already cached and they differ is the name comparison skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!userPrincipalName.equals(other.userPrincipalName)) return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	
	public static final class Builder {
		public static Builder newInstance(PbEmailAddress userPrincipalName) {
			return new Builder(userPrincipalName);
		}
		
		public static Builder copyOf(AadUser source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			
			PbOptional<PbEmailAddress> userPrincipalName = PbEmailAddress.fromString(store.getValue(Values.USER_PRINCIPAL_NAME.getAddress()));
			// An empty optional, whether the value is missing or not turned into an address, is
			// reported as a missing address.
			if (!userPrincipalName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.USER_PRINCIPAL_NAME.getAddress());
			}
			
			Builder builder = Builder.newInstance(userPrincipalName.get());
			
			return builder;
		}
		
		
		
		private Builder(PbEmailAddress userPrincipalName) {
			// Routing through the setter applies the null check to the initial value as well.
			setUserPrincipalName(userPrincipalName);
		}
		
		private Builder(AadUser source) {
			PbArguments.checkNotNull(source, "source");
			
			// Assigned directly because a built user's name already passed the setter's null
			// check.
			this.userPrincipalName = source.userPrincipalName;
		}
		
		private PbEmailAddress userPrincipalName;
		
		public PbEmailAddress getUserPrincipalName() {
			return userPrincipalName;
		}
		
		public Builder setUserPrincipalName(PbEmailAddress userPrincipalName) {
			PbArguments.checkNotNull(userPrincipalName, "userPrincipalName");
			
			this.userPrincipalName = userPrincipalName;
			
			return this;
		}
		
		/**
		 * Each call makes a new user, so later setter calls never change users already built.
		 */
		public AadUser build() {
			return new AadUser(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			
			Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	private static enum Values implements PbStoreField {
		USER_PRINCIPAL_NAME("userPrincipalName"),
		;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
