/*
 * Immutable options for a SIP registrar page: a visibility flag and a TelMatch applied to user
 * addresses. Instances come only from the nested Builder, which starts from defaults (visible,
 * match-always), copies an existing instance or restores one from a Store. store() writes both
 * fields under the keys named in the Values and Stores enums. Builder.restore reads the same keys
 * back and keeps the default for any absent key, so store followed by restore round-trips. The
 * hash is computed lazily and cached, and equals uses it as a quick reject.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.tel.match.TelMatch;

public final class SipRegistrarPageOptions {
	
	/**
	 * Built from a fresh builder, so it is visible and matches every user address;
	 * getDefaultInstance hands out this one shared object.
	 */
	private final static SipRegistrarPageOptions DEFAULT_INSTANCE = new SipRegistrarPageOptions(Builder.newInstance());
	
	private final boolean visible;
	
	private final TelMatch userAddressMatch;
	
	/**
	 * Lazily cached hash, with 0 meaning not yet computed, so a real hash of 0 is recomputed on
	 * each call; it is not final because hashCode fills it in after construction.
	 */
	private int hash;
	
	public static SipRegistrarPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static SipRegistrarPageOptions restore(Store store) {
		return Builder.restore(store).build();
	}
	
	private SipRegistrarPageOptions(Builder builder) {
		Arguments.checkNotNull(builder, "builder");
		this.visible = builder.visible;
		this.userAddressMatch = builder.userAddressMatch;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public TelMatch getUserAddressMatch() {
		return userAddressMatch;
	}
	
	public Store store() {
		Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		// The TelMatch is written as a nested store, which Builder.restore hands back to
		// TelMatch.restore.
		storeBuilder.setStore(Stores.USER_ADDRESS_MATCH.getAddress(), userAddressMatch.store());
		return storeBuilder.build();
	}
	
	/**
	 * Only the user address match is passed to the other builder; the visibility flag is not
	 * carried over.
	 */
	public de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.SipRegistrarPageOptions.Builder.newInstance()
				.setUserAddressMatch(userAddressMatch)
				.build();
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
			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + userAddressMatch.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof SipRegistrarPageOptions)) {
			return false;
		} else {
			SipRegistrarPageOptions other = (SipRegistrarPageOptions) obj;
			// If both cached hashes are known and differ, the objects cannot be equal and no
			// fields are compared; if either is still 0, the field checks decide.
			if (hash != 0 && other.hash != 0 && hash != other.hash) {
				return false;
			} else if (visible != other.visible) {
				return false;
			} else if (!userAddressMatch.equals(other.userAddressMatch)) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(SipRegistrarPageOptions source) {
			return new Builder(source);
		}
		
		public static Builder restore(Store store) {
			Arguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			// An absent key leaves the builder default of true in place, so an empty Store
			// restores to the same values as the default instance.
			Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}
			Optional<Store> userAddressMatch = store.getStore(Stores.USER_ADDRESS_MATCH.getAddress());
			if (userAddressMatch.isPresent()) {
				builder.setUserAddressMatch(TelMatch.restore(userAddressMatch.get()));
			}
			return builder;
		}
		
		private boolean visible;
		
		private TelMatch userAddressMatch;
		
		private Builder() {
			visible = true;
			userAddressMatch = TelMatch.getMatchAlwaysInstance();
		}
		
		private Builder(SipRegistrarPageOptions source) {
			Arguments.checkNotNull(source, "source");
			this.visible = source.visible;
			this.userAddressMatch = source.userAddressMatch;
		}
		
		public boolean isVisible() {
			return visible;
		}
		
		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}
		
		public TelMatch getUserAddressMatch() {
			return userAddressMatch;
		}
		
		public Builder setUserAddressMatch(TelMatch userAddressMatch) {
			Arguments.checkNotNull(userAddressMatch, "userAddressMatch");
			this.userAddressMatch = userAddressMatch;
			return this;
		}
		
		public SipRegistrarPageOptions build() {
			return new SipRegistrarPageOptions(this);
		}
		
		public Store store() {
			return build().store();
		}
		
		/**
		 * Each call builds a fresh snapshot, so two builders are equal exactly when they would
		 * build equal options, and the result changes as setters are called.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			} else {
				Builder other = (Builder) obj;
				return build().equals(other.build());
			}
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
	@SuppressWarnings("unused")
	private static enum Values implements StoreField {
		VISIBLE("visible"),
		;
		
		private final StoreAddress address;
		
		Values(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
		
	}
	
	@SuppressWarnings("unused")
	private static enum Stores implements StoreField {
		USER_ADDRESS_MATCH("userAddressMatch"),
		;
		
		private final StoreAddress address;
		
		Stores(String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return address;
		}
		
	}
}
