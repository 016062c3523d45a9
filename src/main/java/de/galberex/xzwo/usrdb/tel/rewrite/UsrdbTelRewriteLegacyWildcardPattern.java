/*
 * Holds up to five optional settings for rewriting a number: a pattern string, two delete values
 * of type UsrdbValueTokenOrCount, and a prefix and a suffix to add. Settings are collected in the
 * mutable Builder and fixed into an instance by build(), while newBuilder() copies an instance
 * back into a Builder. store() writes only the present settings into a PbStore under the keys of
 * the Values enum. restore() reads them back, using the UsrdbMarker only to parse the two delete
 * values. Equality and hashing cover all five settings, and the hash is cached once it has been
 * computed.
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
 * Rewrites a number by applying a wildcard pattern, possibly removing leading and/or
 * trailing number sections and adding a prefix and/or suffix.
 */
public class UsrdbTelRewriteLegacyWildcardPattern {
	/**
	 * Built from an empty Builder, so every setting is empty and store() on it yields a store
	 * without values.
	 */
	private static final UsrdbTelRewriteLegacyWildcardPattern DEFAULT_INSTANCE = new UsrdbTelRewriteLegacyWildcardPattern(Builder.newInstance());
	
	public static UsrdbTelRewriteLegacyWildcardPattern getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore and builds immediately, so callers receive a finished instance
	 * rather than a builder.
	 */
	public static UsrdbTelRewriteLegacyWildcardPattern restore(PbStore store, UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}
	
	
	/**
	 * Each constant binds one setting to the store key shared by store() and restore(); changing a
	 * key string stops older stored data from being read back.
	 */
	private enum Values implements PbStoreField {
		PATTERN("pattern"),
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
	
	private enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;
		
		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	

	/**
	 * An empty PbOptional marks an unset setting, and such a setting leaves no key in the store.
	 */
	private final PbOptional<String> pattern;
	private final PbOptional<UsrdbValueTokenOrCount> delLeading;
	private final PbOptional<UsrdbValueTokenOrCount> delTrailing;
	private final PbOptional<String> addPrefix;
	private final PbOptional<String> addSuffix;

	
	/**
	 * Takes over the builder's current references; builder setters replace their fields, so later
	 * builder changes do not alter this instance.
	 */
	private UsrdbTelRewriteLegacyWildcardPattern(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.pattern = builder.pattern;
		this.delLeading = builder.delLeading;
		this.delTrailing = builder.delTrailing;
		this.addPrefix = builder.addPrefix;
		this.addSuffix = builder.addSuffix;
	}
	
	
	public PbOptional<String> getPattern() {
		return pattern;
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
	 * Writes each setting only when it is present, so an instance with just a pattern produces a
	 * store holding the single key "pattern".
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.pattern.isPresent()) {
			storeBuilder.setValue(Values.PATTERN.getAddress(), this.pattern.get());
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
	 * Returns a Builder preloaded with this instance's values, which is the way to derive a
	 * changed copy.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/**
	 * Lazily filled hash cache; 0 stands for not computed, so a true hash of 0 is recomputed each
	 * time.
	 */
	private int hash;
	
	@Override
	public int hashCode() {
		// Combines the five field hashes in a fixed order as h = 31 * h + fieldHash, starting from
		// 1; with all field hashes 0 this gives 31^5 = 28629151.
		int h = this.hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;

			h = prime * h + this.pattern.hashCode();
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
		if (!(obj instanceof UsrdbTelRewriteLegacyWildcardPattern)) {
			return false;
		}
		final UsrdbTelRewriteLegacyWildcardPattern other = (UsrdbTelRewriteLegacyWildcardPattern)obj;
		
		// Applies only when both hashes are cached: differing hashes prove the objects differ, so
		// the field comparisons can be skipped.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}
		
		if (!this.pattern.equals(other.pattern)) {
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
		// Renders the store form, so absent settings do not appear in the output.
		return store().toString();
	}


	/**
	 * Mutable collector whose five fields start empty; each setter returns the builder so calls
	 * can be chained.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(UsrdbTelRewriteLegacyWildcardPattern source) {
			return new Builder(source);
		}
		
		/**
		 * A missing key leaves its field empty, and the delete values go through
		 * UsrdbValueTokenOrCount.fromString with the marker before they are set.
		 */
		public static Builder restore(PbStore store, UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			final PbOptional<String> pattern = store.getValue(Values.PATTERN.getAddress());
			if (pattern.isPresent()) {
				builder.setPattern(pattern);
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
		
		private PbOptional<String> pattern = PbOptional.empty();
		private PbOptional<UsrdbValueTokenOrCount> delLeading = PbOptional.empty();
		private PbOptional<UsrdbValueTokenOrCount> delTrailing = PbOptional.empty();
		private PbOptional<String> addPrefix = PbOptional.empty();
		private PbOptional<String> addSuffix = PbOptional.empty();

		
		private Builder() {
		}
		
		private Builder(UsrdbTelRewriteLegacyWildcardPattern source) {
			PbArguments.checkNotNull(source, "source");
			
			this.pattern = source.pattern;
			this.delLeading = source.delLeading;
			this.delTrailing = source.delTrailing;
			this.addPrefix = source.addPrefix;
			this.addSuffix = source.addSuffix;
		}
		
		
		public PbOptional<String> getPattern() {
			return pattern;
		}
		
		/**
		 * Refuses a null PbOptional; to clear the pattern, pass an empty PbOptional instead.
		 */
		public Builder setPattern(PbOptional<String> pattern) {
			PbArguments.checkNotNull(pattern, "pattern");
			
			this.pattern = pattern;
			return this;
		}
		
		public Builder setPattern(String pattern) {
			return setPattern(PbOptional.of(pattern));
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
		 * Converts a plain count with UsrdbValueTokenOrCount.valueOf and stores it as a present
		 * value.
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
		 * Returns a new instance on each call, leaving the builder free for further changes.
		 */
		public UsrdbTelRewriteLegacyWildcardPattern build() {
			return new UsrdbTelRewriteLegacyWildcardPattern(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		
		/**
		 * Builds an instance on every call, so the hash agrees with the one the current build()
		 * result would give.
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
			
			// Builders compare equal exactly when the instances they would build are equal,
			// meaning all five settings match.
			return build().equals(other.build());
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}
		
		
	}
}
