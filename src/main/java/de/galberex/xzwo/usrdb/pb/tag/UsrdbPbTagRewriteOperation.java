/*
 * Describes one operation in a tag rewrite: an operation type, SET unless told otherwise, applied
 * to a single tag or column. Instances are immutable, can be made from a PbTag or a
 * UsrdbPbTagOrColumn, and are written to a PbStore with the keys "type" and "tag". restore reads
 * them back with a UsrdbMarker that helps parse the tag, and it throws PbRestorationException when
 * the tag is absent. Builder holds the mutable state, and the equality and hash rules match those
 * of the rewrite value.
 */
package de.galberex.xzwo.usrdb.pb.tag;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTag;
import de.galberex.pb.tag.PbTagRewriteOperationType;
import de.galberex.xzwo.usrdb.UsrdbMarker;

public class UsrdbPbTagRewriteOperation {

	/**
	 * Fails with PbRestorationException instead of returning a partial object, because an
	 * operation without a tag cannot be built; the list restore relies on this to skip such
	 * entries.
	 */
	public static UsrdbPbTagRewriteOperation restore(final PbStore store,
			final UsrdbMarker usrdbMarker) throws PbRestorationException {
		return Builder.restore(store, usrdbMarker).build();
	}

	/**
	 * Wraps the PbTag in UsrdbPbTagOrColumn first, so operations made from a PbTag and from the
	 * equal wrapper compare equal.
	 */
	public static UsrdbPbTagRewriteOperation newInstance(final PbTag tag) {
		return newInstance(UsrdbPbTagOrColumn.newInstance(tag));
	}

	public static UsrdbPbTagRewriteOperation newInstance(final UsrdbPbTagOrColumn tag) {
		return Builder.newInstance(tag).build();
	}

	/**
	 * toString is overridden to return the address, which lets toJson use the constants directly
	 * as JSON keys that match the store keys.
	 */
	private enum Values implements PbStoreField {
		TYPE("type"),
		TAG("tag");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

		@Override
		public String toString() {
			return this.address.toString();
		}
	}

	private enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	private final PbTagRewriteOperationType type;
	private final UsrdbPbTagOrColumn tag;

	/**
	 * Lazily cached hash; 0 means not yet computed, and a real hash of 0 is recomputed on each
	 * call.
	 */
	private int hash;

	private UsrdbPbTagRewriteOperation(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.type = builder.type;
		this.tag = builder.tag;
	}

	public PbTagRewriteOperationType getType() {
		return this.type;
	}

	public UsrdbPbTagOrColumn getTagOrColumn() {
		return this.tag;
	}

	/**
	 * Both fields are stored as values, not sub-stores; restore reads them back as strings.
	 */
	public PbStore store() {
		final de.galberex.pb.PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.TYPE.getAddress(), this.type);
		storeBuilder.setValue(Values.TAG.getAddress(), this.tag);

		return storeBuilder.build();
	}

	/**
	 * Writes type and tag through their toString, unlike store, which passes the objects
	 * themselves.
	 */
	public JsonObject toJson() {
		final JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

		jsonBuilder.putString(Values.TYPE.toString(), this.type.toString());
		jsonBuilder.putString(Values.TAG.toString(), this.tag.toString());

		return jsonBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.type.hashCode();
			result = prime * result + this.tag.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrdbPbTagRewriteOperation)) {
			return false;
		}
		final UsrdbPbTagRewriteOperation other = (UsrdbPbTagRewriteOperation) obj;
		// A fast reject when both cached hashes exist and differ; only then are type and tag
		// skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.type.equals(other.type)) {
			return false;
		}
		if (!this.tag.equals(other.tag)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance(final UsrdbPbTagOrColumn tag) {
			return new Builder(tag);
		}

		public static Builder copyOf(final UsrdbPbTagRewriteOperation source) {
			return new Builder(source);
		}

		/**
		 * The tag string is read first because the builder cannot be created without it, and the
		 * type is applied afterwards.
		 */
		public static Builder restore(final PbStore store, final UsrdbMarker usrdbMarker)
				throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<UsrdbPbTagOrColumn> telTag = PbOptional.empty();
			{
				final PbOptional<String> tagStr = store.getValue(Values.TAG.getAddress());
				// Turns the optional string into an optional tag-or-column; the marker is passed
				// through to that parsing.
				telTag = UsrdbPbTagOrColumn.fromString(tagStr, usrdbMarker);
			}

			if (!telTag.isPresent()) {
				throw PbRestorationException.newInstance("TelTag is missing.");
			}

			final Builder builder = Builder.newInstance(telTag.get());

			// A missing or unparsed type leaves the builder default SET, so an entry holding only
			// a tag restores as a SET operation.
			final PbOptional<PbTagRewriteOperationType> type = PbTagRewriteOperationType
					.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}

			return builder;
		}

		/**
		 * SET is the type for every operation created without setType.
		 */
		private PbTagRewriteOperationType type = PbTagRewriteOperationType.SET;
		private UsrdbPbTagOrColumn tag;

		private Builder(final UsrdbPbTagOrColumn tag) {
			this.tag = tag;
		}

		private Builder(final UsrdbPbTagRewriteOperation source) {
			PbArguments.checkNotNull(source, "source");

			this.type = source.type;
			this.tag = source.tag;
		}

		public PbTagRewriteOperationType getType() {
			return this.type;
		}

		public Builder setType(final PbTagRewriteOperationType type) {
			PbArguments.checkNotNull(type, "type");

			this.type = type;
			return this;
		}

		public UsrdbPbTagOrColumn getTag() {
			return this.tag;
		}

		public Builder setTag(final UsrdbPbTagOrColumn tag) {
			PbArguments.checkNotNull(tag, "tag");

			this.tag = tag;
			return this;
		}

		public UsrdbPbTagRewriteOperation build() {
			return new UsrdbPbTagRewriteOperation(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Built on each call, so the hash changes whenever the builder's type or tag changes.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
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

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
}
