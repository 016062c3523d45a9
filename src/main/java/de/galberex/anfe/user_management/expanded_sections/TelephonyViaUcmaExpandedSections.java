/*
 * Holds four Boolean flags for the sections general, object, settings and replication, as an
 * immutable value built, copied and persisted through a nested Builder. All four flags default to
 * false. store() writes each flag under a key from Values, and restore() reads them back into a
 * Builder before building. Setting general on a builder copies its value into the three other
 * flags, so restore applies general before the others. Equality and hashing compare all four
 * flags, with the hash cached after first use.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class TelephonyViaUcmaExpandedSections {
	
	/**
	 * Every flag is false. isDefault() checks value equality against this, so the result of a new
	 * builder that was never changed counts as default.
	 */
	private static final TelephonyViaUcmaExpandedSections DEFAULT_INSTANCE = new TelephonyViaUcmaExpandedSections(Builder.newInstance());
	
	private final Boolean general;
	private final Boolean object;
	private final Boolean settings;
	private final Boolean replication;
	
	/**
	 * Caches hashCode, with 0 marking it as not yet computed. A real hash of 0 is simply
	 * recomputed each time it is requested.
	 */
	private int hash;
	
	public static TelephonyViaUcmaExpandedSections getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static TelephonyViaUcmaExpandedSections restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Copies the builder's four flags, which are never null: builder fields start as false and
	 * every setter passes its value through checkNotNull.
	 */
	private TelephonyViaUcmaExpandedSections(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
	}
	
	public Boolean getGeneral() {
		return general;
	}
	
	public Boolean getObject() {
		return object;
	}
	
	public Boolean getSettings() {
		return settings;
	}
	
	public Boolean getReplication() {
		return replication;
	}
	
	public boolean isDefault() {
		return equals(DEFAULT_INSTANCE);
	}
	
	/**
	 * Writes all four flags, defaults included, under the same keys that restore() reads.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.GENERAL.getAddress(), general);
		storeBuilder.setValue(Values.OBJECT.getAddress(), object);
		storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
		storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Uses the same field order as equals, so instances that compare equal also hash alike.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + general.hashCode();
			result = prime * result + object.hashCode();
			result = prime * result + settings.hashCode();
			result = prime * result + replication.hashCode();
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TelephonyViaUcmaExpandedSections)) {
			return false;
		}
		final TelephonyViaUcmaExpandedSections other = (TelephonyViaUcmaExpandedSections) obj;
		// Skips the field checks only when both cached hashes exist and differ.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!general.equals(other.general)) {
			return false;
		}
		if (!object.equals(other.object)) {
			return false;
		}
		if (!settings.equals(other.settings)) {
			return false;
		}
		if (!replication.equals(other.replication)) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final TelephonyViaUcmaExpandedSections source) {
			return new Builder(source);
		}
		
		/**
		 * Applies general before object, settings and replication. For example, a store with
		 * general=true and settings=false gives object and replication true and settings false.
		 * Keys absent from the store keep false.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
			if (general.isPresent()) {
				builder.setGeneral(general.get());
			}
			final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
			if (object.isPresent()) {
				builder.setObject(object.get());
			}
			final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
			if (settings.isPresent()) {
				builder.setSettings(settings.get());
			}
			final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
			if (replication.isPresent()) {
				builder.setReplication(replication.get());
			}
			return builder;
		}
		
		private Boolean general = Boolean.valueOf(false);
		private Boolean object = Boolean.valueOf(false);
		private Boolean settings = Boolean.valueOf(false);
		private Boolean replication = Boolean.valueOf(false);
		
		private Builder() {
		}
		
		private Builder(final TelephonyViaUcmaExpandedSections source) {
			PbArguments.checkNotNull(source, "source");
			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
		}
		
		public Boolean getGeneral() {
			return general;
		}
		
		/**
		 * Overwrites object, settings and replication with the given value, so calling it after
		 * the individual setters discards what they set.
		 */
		public Builder setGeneral(final Boolean general) {
			PbArguments.checkNotNull(general, "general");
			
			this.general = general;
			object = general;
			settings = general;
			replication = general;
			
			return this;
		}
		
		public Boolean getObject() {
			return object;
		}
		
		public Builder setObject(final Boolean object) {
			PbArguments.checkNotNull(object, "object");
			
			this.object = object;
			
			return this;
		}
		
		public Boolean getSettings() {
			return settings;
		}
		
		public Builder setSettings(final Boolean settings) {
			PbArguments.checkNotNull(settings, "settings");
			
			this.settings = settings;
			
			return this;
		}
		
		public Boolean getReplication() {
			return replication;
		}
		
		public Builder setReplication(final Boolean replication) {
			PbArguments.checkNotNull(replication, "replication");
			
			this.replication = replication;
			
			return this;
		}
		
		/**
		 * Each call yields a separate immutable instance; the builder can keep being changed
		 * afterwards.
		 */
		public TelephonyViaUcmaExpandedSections build() {
			return new TelephonyViaUcmaExpandedSections(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Builds a throwaway instance per call, so changing a builder changes its hash; do not
		 * change a builder while it is used as a map key.
		 */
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
	 * Only the key strings matter for persistence. Changing one makes restore fall back to false
	 * for data stored under the old key.
	 */
	private enum Values implements PbStoreField {
		
		GENERAL("general"),
		OBJECT("object"),
		SETTINGS("settings"),
		REPLICATION("replication");
		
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
	
}
