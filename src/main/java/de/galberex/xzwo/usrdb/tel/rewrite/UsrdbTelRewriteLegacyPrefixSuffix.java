/*
 * Holds up to six optional settings for rewriting a number: prefix and suffix strings, two delete
 * values of type UsrdbValueTokenOrCount, and two strings to add. Settings are collected in the
 * mutable Builder and fixed into an instance by build(), while newBuilder() copies an instance
 * back into a Builder for changes. store() writes only the present settings into a PbStore under
 * the keys of the Values enum. restore() reads those keys back and uses the UsrdbMarker only to
 * parse the two delete values. Equality and hashing cover all six settings, and the hash is cached
 * after its first computation.
 */
package de.galberex.xzwo.usrdb.tel.rewrite;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.usrdb.UsrdbMarker;
import de.galberex.xzwo.usrdb.telsipreg.UsrdbValueTokenOrCount;

/**
 * Rewrites a number by setting prefix and/or suffix, possibly removing leading and/or
 * trailing number sections.
 */
public class UsrdbTelRewriteLegacyPrefixSuffix {
	/**
	 * Built from an empty Builder, so all six settings are empty and store() on it writes no
	 * values.
	 */
	private static final UsrdbTelRewriteLegacyPrefixSuffix DEFAULT_INSTANCE = new UsrdbTelRewriteLegacyPrefixSuffix(Builder.newInstance());
	
	public static UsrdbTelRewriteLegacyPrefixSuffix getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore and builds at once, so a store with none of the known keys
	 * yields an instance equal to the default instance.
	 */
	public static UsrdbTelRewriteLegacyPrefixSuffix restore(PbStore store, UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}
	
	
	/**
	 * Each constant ties one setting to the store key used by both store() and restore(); changing
	 * a key string means data written under the old key is no longer read back.
	 */
	private enum Values implements PbStoreField {
		PREFIX("prefix"),
		SUFFIX("suffix"),
		DEL_LEADING("delLeading"),
		DEL_TRAILING("delTrailing"),
		ADD_PREFIX("addPrefix"),
		ADD_SUFFIX("addSuffix");


		private final PbStoreAddress address;
		
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	

	/**
	 * Every setting is a PbOptional, and empty means the setting is unset, so its key is omitted
	 * from the store.
	 */
	private final PbOptional<String> prefix;
	private final PbOptional<String> suffix;
	private final PbOptional<UsrdbValueTokenOrCount> delLeading;
	private final PbOptional<UsrdbValueTokenOrCount> delTrailing;
	private final PbOptional<String> addPrefix;
	private final PbOptional<String> addSuffix;

	
	/**
	 * Copies the builder's current references; builder setters replace their fields rather than
	 * changing them, so later builder calls do not reach this instance.
	 */
	private UsrdbTelRewriteLegacyPrefixSuffix(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.prefix = builder.prefix;
		this.suffix = builder.suffix;
		this.delLeading = builder.delLeading;
		this.delTrailing = builder.delTrailing;
		this.addPrefix = builder.addPrefix;
		this.addSuffix = builder.addSuffix;
	}
	
	
	public PbOptional<String> getPrefix() {
		return prefix;
	}
	
	public PbOptional<String> getSuffix() {
		return suffix;
	}

	public PbOptional<UsrdbValueTokenOrCount> getDelLeading() {
		return delLeading;
	}

	public PbOptional<UsrdbValueTokenOrCount> getDelTrailing() {
		return delTrailing;
	}

	public PbOptional<String> getAddPrefix() {
		return addPrefix;
	}

	public PbOptional<String> getAddSuffix() {
		return addSuffix;
	}

	/**
	 * Checks each setting in turn and calls setValue only when it is present, so an instance with
	 * just a suffix produces a store with the single key "suffix".
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.prefix.isPresent()) {
			storeBuilder.setValue(Values.PREFIX.getAddress(), this.prefix.get());
		}
		if (this.suffix.isPresent()) {
			storeBuilder.setValue(Values.SUFFIX.getAddress(), this.suffix.get());
		}
		if (this.delLeading.isPresent()) {
			storeBuilder.setValue(Values.DEL_LEADING.getAddress(), this.delLeading.get());
		}
		if (this.delTrailing.isPresent()) {
			storeBuilder.setValue(Values.DEL_TRAILING.getAddress(), this.delTrailing.get());
		}
		if (this.addPrefix.isPresent()) {
			storeBuilder.setValue(Values.ADD_PREFIX.getAddress(), this.addPrefix.get());
		}
		if (this.addSuffix.isPresent()) {
			storeBuilder.setValue(Values.ADD_SUFFIX.getAddress(), this.addSuffix.get());
		}
	
		return storeBuilder.build();
	}
	
	/**
	 * Starts a Builder holding this instance's six values, so one setting can be changed and a new
	 * instance built without retyping the rest.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * Cache for hashCode(); 0 means not yet computed, so a real hash of 0 is recomputed on every
	 * call.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		// Folds the six field hashes in a fixed order as h = 31 * h + fieldHash, starting from 1;
		// if every field hash were 0 the result would be 31^6 = 887503681.
		int h = this.hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;

			h = prime * h + this.prefix.hashCode();
			h = prime * h + this.suffix.hashCode();
			h = prime * h + this.delLeading.hashCode();
			h = prime * h + this.delTrailing.hashCode();
			h = prime * h + this.addPrefix.hashCode();
			h = prime * h + this.addSuffix.hashCode();
			
			this.hash = h;
		}
		
		return h;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrdbTelRewriteLegacyPrefixSuffix)) {
			return false;
		}
		final UsrdbTelRewriteLegacyPrefixSuffix other = (UsrdbTelRewriteLegacyPrefixSuffix)obj;
		
		// A shortcut that applies only when both hashes are already cached: equal objects must
		// have equal hashes, so differing cached values prove inequality without comparing fields.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		
		if (!this.prefix.equals(other.prefix)) {
			return false;
		}
		if (!this.suffix.equals(other.suffix)) {
			return false;
		}
		if (!this.delLeading.equals(other.delLeading)) {
			return false;
		}
		if (!this.delTrailing.equals(other.delTrailing)) {
			return false;
		}
		if (!this.addPrefix.equals(other.addPrefix)) {
			return false;
		}
		if (!this.addSuffix.equals(other.addSuffix)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Shows the stored form, so only settings that are present appear in the text.
		return store().toString();
	}



	/**
	 * Mutable collector whose fields all start empty; setters return the builder so calls can be
	 * chained.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(UsrdbTelRewriteLegacyPrefixSuffix source) {
			return new Builder(source);
		}
		
		/**
		 * Keys that are missing from the store leave the matching builder field at its empty
		 * default, and the two delete values are parsed from their stored form by
		 * UsrdbValueTokenOrCount.fromString with the given marker.
		 */
		public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> prefix = store.getValue(Values.PREFIX.getAddress());
			if (prefix.isPresent()) {
				builder.setPrefix(prefix);
			}
			final PbOptional<String> suffix = store.getValue(Values.SUFFIX.getAddress());
			if (suffix.isPresent()) {
				builder.setSuffix(suffix);
			}
			final PbOptional<UsrdbValueTokenOrCount> delLeading = UsrdbValueTokenOrCount.fromString(store.getValue(Values.DEL_LEADING.getAddress()), usrdbMarker);
			if (delLeading.isPresent()) {
				builder.setDelLeading(delLeading);
			}
			final PbOptional<UsrdbValueTokenOrCount> delTrailing = UsrdbValueTokenOrCount.fromString(store.getValue(Values.DEL_TRAILING.getAddress()), usrdbMarker);
			if (delTrailing.isPresent()) {
				builder.setDelTrailing(delTrailing);
			}
			final PbOptional<String> addPrefix = store.getValue(Values.ADD_PREFIX.getAddress());
			if (addPrefix.isPresent()) {
				builder.setAddPrefix(addPrefix);
			}
			final PbOptional<String> addSuffix = store.getValue(Values.ADD_SUFFIX.getAddress());
			if (addSuffix.isPresent()) {
				builder.setAddSuffix(addSuffix);
			}
			return builder;
		}
		
		private PbOptional<String> prefix = PbOptional.empty();
		private PbOptional<String> suffix = PbOptional.empty();
		private PbOptional<UsrdbValueTokenOrCount> delLeading = PbOptional.empty();
		private PbOptional<UsrdbValueTokenOrCount> delTrailing = PbOptional.empty();
		private PbOptional<String> addPrefix = PbOptional.empty();
		private PbOptional<String> addSuffix = PbOptional.empty();

		
		private Builder() {
		}
		
		private Builder(UsrdbTelRewriteLegacyPrefixSuffix source) {
			PbArguments.checkNotNull(source, "source");
			
			this.prefix = source.prefix;
			this.suffix = source.suffix;
			this.delLeading = source.delLeading;
			this.delTrailing = source.delTrailing;
			this.addPrefix = source.addPrefix;
			this.addSuffix = source.addSuffix;
		}
		
		
		public PbOptional<String> getPrefix() {
			return prefix;
		}
		
		/**
		 * Rejects a null PbOptional through checkNotNull; passing an empty PbOptional is how a
		 * setting is cleared.
		 */
		public Builder setPrefix(PbOptional<String> prefix) {
			PbArguments.checkNotNull(prefix, "prefix");
			
			this.prefix = prefix;
			return this;
		}
		
		public Builder setPrefix(String prefix) {
			return setPrefix(PbOptional.of(prefix));
		}
		
		public PbOptional<String> getSuffix() {
			return suffix;
		}
		
		public Builder setSuffix(PbOptional<String> suffix) {
			PbArguments.checkNotNull(suffix, "suffix");
			
			this.suffix = suffix;
			return this;
		}
		
		public Builder setSuffix(String suffix) {
			return setSuffix(PbOptional.of(suffix));
		}

		public PbOptional<UsrdbValueTokenOrCount> getDelLeading() {
			return delLeading;
		}

		public Builder setDelLeading(PbOptional<UsrdbValueTokenOrCount> delLeading) {
			PbArguments.checkNotNull(delLeading, "delLeading");

			this.delLeading = delLeading;
			return this;
		}

		public Builder setDelLeading(UsrdbValueTokenOrCount delLeading) {
			return setDelLeading(PbOptional.of(delLeading));
		}

		/**
		 * Wraps a plain count through UsrdbValueTokenOrCount.valueOf and then sets it like any
		 * other present value.
		 */
		public Builder setDelLeading(int delLeading) {
			return setDelLeading(UsrdbValueTokenOrCount.valueOf(delLeading));
		}

		public PbOptional<UsrdbValueTokenOrCount> getDelTrailing() {
			return delTrailing;
		}

		public Builder setDelTrailing(PbOptional<UsrdbValueTokenOrCount> delTrailing) {
			PbArguments.checkNotNull(delTrailing, "delTrailing");

			this.delTrailing = delTrailing;
			return this;
		}

		public Builder setDelTrailing(UsrdbValueTokenOrCount delTrailing) {
			return setDelTrailing(PbOptional.of(delTrailing));
		}

		public Builder setDelTrailing(int delTrailing) {
			return setDelTrailing(UsrdbValueTokenOrCount.valueOf(delTrailing));
		}

		public PbOptional<String> getAddPrefix() {
			return addPrefix;
		}

		public Builder setAddPrefix(PbOptional<String> addPrefix) {
			PbArguments.checkNotNull(addPrefix, "addPrefix");

			this.addPrefix = addPrefix;
			return this;
		}

		public Builder setAddPrefix(String addPrefix) {
			return setAddPrefix(PbOptional.of(addPrefix));
		}

		public PbOptional<String> getAddSuffix() {
			return addSuffix;
		}

		public Builder setAddSuffix(PbOptional<String> addSuffix) {
			PbArguments.checkNotNull(addSuffix, "addSuffix");

			this.addSuffix = addSuffix;
			return this;
		}

		public Builder setAddSuffix(String addSuffix) {
			return setAddSuffix(PbOptional.of(addSuffix));
		}

		/**
		 * Creates a new instance on every call, so the builder can keep being changed and reused
		 * afterwards.
		 */
		public UsrdbTelRewriteLegacyPrefixSuffix build() {
			return new UsrdbTelRewriteLegacyPrefixSuffix(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Builds a fresh instance per call, so the hash always matches that of the instance
		 * build() would return now.
		 */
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
			final Builder other = (Builder)obj;
			
			// Two builders are equal when the instances they would build compare equal, that is,
			// when all six settings match.
			return build().equals(other.build());
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
		
		
	}
}
