/*
 * Pairs a tag match type with a UsrdbPbTagSet and converts the pair to and from a PbStore under
 * the keys "type" and "tagSet". Restoring needs a UsrdbMarker because the tag set's text is
 * decoded with it, while store() encodes without one. A Builder starts at OR and the empty set,
 * and restore() overrides only what the store provides. build() fixes both values in an instance
 * whose equality and hash cover both.
 */
package de.galberex.xzwo.usrdb.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.tag.PbTagMatchType;
import de.galberex.xzwo.usrdb.UsrdbMarker;

/**
 * Immutable pair of a match type and a tag set whose entries are tags or database column tokens;
 * defaults are OR and the empty tag set.
 */
public class UsrdbPbTagMatch {
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final UsrdbPbTagMatch source) {
			return new Builder(source);
		}

		/**
		 * An unknown or missing type keeps OR; a missing tag set keeps empty. A present tag set
		 * string goes to UsrdbPbTagSet.decode, which tells column tokens by the marker.
		 */
		public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {
			PbArguments.checkNotNull(store, "store");

			// Only the two known keys are read; other entries in the store are not carried into
			// the result.
			final Builder builder = Builder.newInstance();

			final PbOptional<PbTagMatchType> type = PbTagMatchType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent())
				builder.setType(type.get());

			final PbOptional<String> tagSet = store.getValue(Values.TAG_SET.getAddress());
			// decode receives the raw text together with the marker, which decides which entries
			// become column tokens.
			if (tagSet.isPresent())
				builder.setTagSet(UsrdbPbTagSet.decode(tagSet.get(), usrdbMarker));

			return builder;
		}

		private PbTagMatchType type = PbTagMatchType.OR;
		private UsrdbPbTagSet tagSet = UsrdbPbTagSet.getEmptyInstance();

		private Builder() {}

		private Builder(final UsrdbPbTagMatch source) {
			PbArguments.checkNotNull(source, "source");
			type = source.type;
			tagSet = source.tagSet;
		}

		public PbTagMatchType getType() {
			return type;
		}

		public Builder setType(final PbTagMatchType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public UsrdbPbTagSet getTagSet() {
			return tagSet;
		}

		public Builder setTagSet(final UsrdbPbTagSet tagSet) {
			PbArguments.checkNotNull(tagSet, "tagSet");
			this.tagSet = tagSet;
			return this;
		}

		public UsrdbPbTagMatch build() {
			return new UsrdbPbTagMatch(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			// Builders are equal when snapshots built from their current type and tag set are
			// equal.
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	public enum Values implements PbStoreField {
		TYPE("type"),
		TAG_SET("tagSet");

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static UsrdbPbTagMatch getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static UsrdbPbTagMatch restore(final PbStore store, final UsrdbMarker usrdbMarker) {
		return Builder.restore(store, usrdbMarker).build();
	}

	/**
	 * Holds the same values as a fresh Builder and is what getDefaultInstance returns.
	 */
	private static final UsrdbPbTagMatch DEFAULT_INSTANCE = new UsrdbPbTagMatch(Builder.newInstance());

	private final PbTagMatchType type;
	private final UsrdbPbTagSet tagSet;

	private UsrdbPbTagMatch(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		type = builder.type;
		tagSet = builder.tagSet;
	}

	public PbTagMatchType getType() {
		return type;
	}

	public UsrdbPbTagSet getTagSet() {
		return tagSet;
	}

	/**
	 * Both keys are always written, defaults included, so the default instance stores type OR and
	 * the encoding of the empty set.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		storeBuilder.setValue(Values.TAG_SET.getAddress(), tagSet.encode());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * The cached hash, where 0 means not yet computed; both fields are final, so a computed value
	 * stays valid.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + tagSet.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UsrdbPbTagMatch))
			return false;
		final UsrdbPbTagMatch other = (UsrdbPbTagMatch) obj;
		// Differing cached hashes prove the objects are unequal; a zero on either side skips this
		// check.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!type.equals(other.type))
			return false;
		if (!tagSet.equals(other.tagSet))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The text form is the stored form, so equal matches print the same text.
		return store().toString();
	}
}
