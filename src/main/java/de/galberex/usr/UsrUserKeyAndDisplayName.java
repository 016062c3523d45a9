/*
 * Pairs a user key with a display name as an immutable, comparable value that round-trips through
 * a PbStore. newInstance rejects null parts. store writes the key as a nested store under "key"
 * and the display name as a string under "displayName", and restore reads those same two addresses
 * back, so the enums below fix the storage layout in both directions. The hash is computed lazily
 * and cached, and equals uses cached hashes to reject unequal pairs early before comparing the
 * parts.
 */
package de.galberex.usr;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class UsrUserKeyAndDisplayName
	implements
	Comparable<UsrUserKeyAndDisplayName>,
	PbToStoreConvertible
	{
		public static UsrUserKeyAndDisplayName newInstance(
		final UsrUserKey key,
		final UsrUserDisplayName displayName) {
			return new UsrUserKeyAndDisplayName(key, displayName);
		}
		
		/**
		 * The key store is checked first and the display name second, while the key itself is
		 * restored last. A store missing both fields therefore reports the key address. When
		 * fromString yields nothing, the failure is reported as a missing display-name address,
		 * whatever the cause.
		 */
		public static UsrUserKeyAndDisplayName restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
			checkNotNull(store, "store");
			
			final PbOptional< PbStore > keyStore = store.getStore(Stores.KEY.getAddress());
			
			if(!keyStore.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Stores.KEY.getAddress());
			}
			
			final PbOptional< UsrUserDisplayName > displayName = UsrUserDisplayName.fromString(store.getValue(Values.DISPLAY_NAME.getAddress()));
			
			if(!displayName.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.getAddress());
			}
			
			return(newInstance(UsrUserKey.restore(keyStore.get(), options), displayName.get()));
		}
		
	private enum Stores implements PbStoreField {
			KEY("key");
			
				private final PbStoreAddress address;
					
				private Stores(String address) {
					checkNotNull(address, "address");
					this.address = PbStoreAddress.newInstance(address);
				}
					
				@Override
				public PbStoreAddress getAddress() {
					return(address);
				}
		}
		
	private enum Values implements PbStoreField {
			DISPLAY_NAME("displayName");
			
				private final PbStoreAddress address;
					
				private Values(String address) {
					checkNotNull(address, "address");
					this.address = PbStoreAddress.newInstance(address);
				}
					
				@Override
				public PbStoreAddress getAddress() {
					return(address);
				}
		}
	
		private final UsrUserKey key;
		private final UsrUserDisplayName displayName;
		/**
		 * Zero means the hash has not been computed yet; if the computed hash happens to be 0, it
		 * is recomputed on each call.
		 */
		private int hash;
		
		private UsrUserKeyAndDisplayName(final UsrUserKey key, final UsrUserDisplayName displayName) {
			checkNotNull(key, "key");
			checkNotNull(displayName, "displayName");
			
			this.key = key;
			this.displayName = displayName;
		}
		
		public UsrUserKey getKey() {
			return(key);
		}
		
		public UsrUserDisplayName getDisplayName() {
			return(displayName);
		}
		
		@Override
		public PbStore store(final PbStoreOptions options) {
			checkNotNull(options, "options");
			
			final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
			
			storeBuilder.setStore(Stores.KEY.getAddress(), key.store(options));
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.toString());
			
			return(storeBuilder.build());
		}
		
		@Override
		public int hashCode() {
			int result = hash;
			if (result == 0) {
				final int prime = 31;
				result = 1;
				result = prime * result + key.hashCode();
				result = prime * result + displayName.hashCode();
				
				hash = result;
			}
			return result;
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			if (!(obj instanceof UsrUserKeyAndDisplayName)) {
				return false;
			}
			
			final UsrUserKeyAndDisplayName other = (UsrUserKeyAndDisplayName)obj;
			
			// Cached hashes are compared only when both sides have one. Differing hashes prove
			// inequality, but equal hashes still require the field checks below.
			if ((hash != 0) && (other.hash != 0)) {
				if (hash != other.hash) {
					return false;
				}
			}
			
			if (!key.equals(other.key)) {
				return false;
			}
			
			if (!displayName.equals(other.displayName)) {
				return false;
			}
			
			return true;
		}
		
		@Override
		public String toString() {
			// Renders the same layout that store writes, using the store options meant for string
			// output.
			return(store(PbStoreOptions.TO_STRING_INSTANCE).toString());
		}
		
		@Override
		public int compareTo(final UsrUserKeyAndDisplayName other) {
			// The key is compared first, and its result is handed to the second comparison
			// together with the two display names.
			int result = PbObjects.compare(key, other.key);
			
			result = PbObjects.compare(result, displayName, other.displayName);
			
			return(result);
		}
	}
