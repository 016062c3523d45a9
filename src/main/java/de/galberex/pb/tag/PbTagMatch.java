/*
 * Pairs a PbTagMatchType with a PbTagSet and converts the pair to and from a PbStore, built
 * immutably through the nested Builder. The Builder starts from type OR and the empty tag set.
 * restore overwrites either field only when the store holds a readable value, and build() copies
 * both fields into a new instance. store() always writes both values, with the tag set in the
 * string form produced by PbTagSet.encode and read back by PbTagSet.decode.
 */
package de.galberex.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.pb.tag.PbTagMatchType;

public class PbTagMatch {
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbTagMatch source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// An absent or unrecognized type leaves OR in place.
			final PbOptional<PbTagMatchType> type = PbTagMatchType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent())
				builder.setType(type.get());

			// The tag set is kept as one encoded string rather than a nested store, so it is
			// decoded here in one step.
			final PbOptional<String> tagSet = store.getValue(Values.TAG_SET.getAddress());
			if (tagSet.isPresent())
				builder.setTagSet(PbTagSet.decode(tagSet.get()));

			return builder;
		}

		private PbTagMatchType type = PbTagMatchType.OR;
		private PbTagSet tagSet = PbTagSet.getEmptyInstance();

		private Builder() {}

		private Builder(final PbTagMatch source) {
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

		public PbTagSet getTagSet() {
			return tagSet;
		}

		public Builder setTagSet(final PbTagSet tagSet) {
			PbArguments.checkNotNull(tagSet, "tagSet");
			this.tagSet = tagSet;
			return this;
		}

		public PbTagMatch build() {
			return new PbTagMatch(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on each call, so the result follows the current type and tag set.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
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

	/**
	 * Public, so code outside this class can reach the store addresses of the two values.
	 */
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

	public static PbTagMatch getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbTagMatch restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private static final PbTagMatch DEFAULT_INSTANCE = new PbTagMatch(Builder.newInstance());

	private final PbTagMatchType type;
	private final PbTagSet tagSet;

	private PbTagMatch(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		type = builder.type;
		tagSet = builder.tagSet;
	}

	public PbTagMatchType getType() {
		return type;
	}

	public PbTagSet getTagSet() {
		return tagSet;
	}

	/**
	 * Writes both values even when they equal the defaults, so a restored match never depends on
	 * the Builder defaults.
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
	 * Cached hash with 0 meaning not yet computed, the same scheme as PbTagDefinition.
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
		if (!(obj instanceof PbTagMatch))
			return false;
		final PbTagMatch other = (PbTagMatch) obj;
		// Two computed hashes that differ settle inequality early; otherwise type and tag set are
		// compared.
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
		return store().toString();
	}
}
