/*
 * Describes one tag as a required PbTag plus an optional comment and an optional color, built
 * immutably through the nested Builder and converted to and from a PbStore. The static factories
 * and restore all go through the Builder, whose build() copies its three fields into a new
 * instance, so a builder can be reused after building. store() writes only present optionals and
 * restore leaves missing ones empty, so a round trip keeps the same values. Ordering uses the tag
 * alone, while equality and hashing use all three fields.
 */
package de.galberex.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class PbTagDefinition implements Comparable<PbTagDefinition> {
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbTagDefinition source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			// A missing or invalid tag value leaves the builder's default tag in place rather than
			// failing.
			final PbOptional<PbTag> tag = PbTag.fromString(store.getValue(Values.TAG.getAddress()));
			if (tag.isPresent())
				builder.setTag(tag.get());

			final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent())
				builder.setComment(comment);

			// An unreadable color likewise leaves the color empty.
			final PbOptional<PbTagColor> color = PbTagColor.fromString(store.getValue(Values.COLOR.getAddress()));
			if (color.isPresent())
				builder.setColor(color);

			return builder;
		}

		/**
		 * Default tag used when none is set or restored; DEFAULT_INSTANCE is built with it.
		 */
		private PbTag tag = PbTag.newInstance("default");
		private PbOptional<String> comment = PbOptional.empty();
		private PbOptional<PbTagColor> color = PbOptional.empty();

		private Builder() {}

		/**
		 * Reassigning fields on this copy never affects the source definition, whose fields are
		 * final.
		 */
		private Builder(final PbTagDefinition source) {
			PbArguments.checkNotNull(source, "source");
			tag = source.tag;
			comment = source.comment;
			color = source.color;
		}

		public PbTag getTag() {
			return tag;
		}

		public Builder setTag(final PbTag tag) {
			PbArguments.checkNotNull(tag, "tag");
			this.tag = tag;
			return this;
		}

		public PbOptional<String> getComment() {
			return comment;
		}

		public Builder setComment(final PbOptional<String> comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public Builder setComment(final String comment) {
			return setComment(PbOptional.of(comment));
		}

		public PbOptional<PbTagColor> getColor() {
			return color;
		}

		public Builder setColor(final PbOptional<PbTagColor> color) {
			PbArguments.checkNotNull(color, "color");
			this.color = color;
			return this;
		}

		public Builder setColor(final PbTagColor color) {
			return setColor(PbOptional.of(color));
		}

		public PbTagDefinition build() {
			return new PbTagDefinition(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builder hashing, equality and text each build a fresh snapshot, so they reflect the
			// current field values at the cost of one allocation per call.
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

	private enum Values implements PbStoreField {
		TAG("tag"),
		COMMENT("comment"),
		COLOR("color");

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

	public static PbTagDefinition newInstance(final PbTag tag) {
		return newInstance(tag, PbOptional.empty(), PbOptional.empty());
	}

	public static PbTagDefinition newInstance(final PbTag tag, final String comment, final PbTagColor color) {
		return newInstance(tag, comment, PbOptional.of(color));
	}

	public static PbTagDefinition newInstance(final PbTag tag, final PbOptional<String> comment, final PbTagColor color) {
		return newInstance(tag, comment, PbOptional.of(color));
	}

	public static PbTagDefinition newInstance(final PbTag tag, final String comment, final PbOptional<PbTagColor> color) {
		return newInstance(tag, PbOptional.of(comment), color);
	}

	/**
	 * The order of the setter calls does not matter; each setter only rejects a null tag or a null
	 * optional.
	 */
	public static PbTagDefinition newInstance(final PbTag tag, final PbOptional<String> comment, final PbOptional<PbTagColor> color) {
		return Builder.newInstance()
		              .setColor(color)
		              .setTag(tag)
		              .setComment(comment)
		              .build();
	}

	public static PbTagDefinition getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbTagDefinition restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private static final PbTagDefinition DEFAULT_INSTANCE = new PbTagDefinition(Builder.newInstance());

	private final PbTag tag;
	private final PbOptional<String> comment;
	private final PbOptional<PbTagColor> color;

	private PbTagDefinition(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		tag = builder.tag;
		comment = builder.comment;
		color = builder.color;
	}

	public PbTag getTag() {
		return tag;
	}

	public PbOptional<String> getComment() {
		return comment;
	}

	public PbOptional<PbTagColor> getColor() {
		return color;
	}

	/**
	 * The tag is always written, while comment and color are written only when present, matching
	 * what Builder.restore reads.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TAG.getAddress(), tag);
		if (comment.isPresent())
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment.get());
		if (color.isPresent())
			storeBuilder.setValue(Values.COLOR.getAddress(), color.get());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily cached hash, where 0 means not computed yet; a hash that really is 0 is recomputed on
	 * each call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + tag.hashCode();
			result = prime * result + comment.hashCode();
			result = prime * result + color.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PbTagDefinition))
			return false;
		final PbTagDefinition other = (PbTagDefinition) obj;
		// A mismatch between two already computed hashes proves inequality early. When either hash
		// is still 0, the field comparison decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!tag.equals(other.tag))
			return false;
		if (!comment.equals(other.comment))
			return false;
		if (!color.equals(other.color))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	public int compareTo(final PbTagDefinition o) {
		return tag.compareTo(o.tag);
	}
}
