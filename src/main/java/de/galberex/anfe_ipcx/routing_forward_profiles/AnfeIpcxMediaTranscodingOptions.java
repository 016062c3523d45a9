package de.galberex.anfe_ipcx.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Represents <i>MnsForwarderMediaTranscodingOption</i> from ANFE/IPCx.
 */
public class AnfeIpcxMediaTranscodingOptions {
	/**
	 * Store keys; they must match between store and restore, and changing one makes earlier stored
	 * data unreadable.
	 */
	private enum Values
	 implements PbStoreField {
		ID("id"),
		DISPLAY_NAME("displayName");

		private final PbStoreAddress address;

		Values(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Both fields empty; this one instance is shared, which is sound only because it cannot be
	 * changed.
	 */
	private static final AnfeIpcxMediaTranscodingOptions DEFAULT_INSTANCE =
	 new AnfeIpcxMediaTranscodingOptions(Builder.newInstance());

	/**
	 * Returns {@link AnfeIpcxMediaTranscodingOptions} instance with default values.
	 *
	 * @return instance with default values
	 */
	public static AnfeIpcxMediaTranscodingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores {@link AnfeIpcxMediaTranscodingOptions} instance from given
	 * {@link PbStore}.
	 *
	 * @param store
	 *            info store
	 * @return {@link AnfeIpcxMediaTranscodingOptions} instance
	 */
	public static AnfeIpcxMediaTranscodingOptions restore(final PbStore store) {
		// Absent or unparsable entries leave the field empty instead of failing.
		return Builder.restore(store)
		 .build();
	}

	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> displayName;

	public AnfeIpcxMediaTranscodingOptions(
	 final Builder builder) {
		checkNotNull(builder, "builder");
		id = builder.id;
		displayName = builder.displayName;
	}

	/**
	 * Gets <i>id</i>.
	 *
	 * @return <i>id</i>
	 */
	public PbOptional<CsObjectRecordName> getId() {
		return id;
	}

	/**
	 * Gets <i>displayName</i>.
	 *
	 * @return <i>displayName</i>
	 */
	public PbOptional<String> getDisplayName() {
		return displayName;
	}

	/**
	 * Creates {@link PbStore} instance from <tt>this</tt> instance.
	 *
	 * @return {@link PbStore}
	 */
	public PbStore store() {
		// Only present fields are written, so a default instance stores as an empty store and
		// restores equal to itself.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (id.isPresent()) {
			storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
		}
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		return storeBuilder.build();
	}

	/**
	 * Creates builder filled with fields of <tt>this</tt> instance.
	 *
	 * @return builder
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazy hash cache; zero stands for not yet computed, so a real hash of zero is recomputed each
	 * time.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + id.hashCode();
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
		if (!(obj instanceof AnfeIpcxMediaTranscodingOptions)) {
			return false;
		}
		final AnfeIpcxMediaTranscodingOptions other = (AnfeIpcxMediaTranscodingOptions) obj;

		// Differing cached hashes prove inequality; when either hash is still zero this check is
		// skipped.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!id.equals(other.id)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store()
		 .toString();
	}

	/**
	 * Builds instances of {@link AnfeIpcxMediaTranscodingOptions}.
	 */
	public static final class Builder {
		/**
		 * Creates a new instance of {@link Builder}.
		 *
		 * @return new instance of {@link Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Creates a new instance of {@link Builder} pre-filled with data from
		 * given source.
		 *
		 * @param source
		 *            source
		 * @return builder
		 */
		public static Builder copyOf(final AnfeIpcxMediaTranscodingOptions source) {
			return new Builder(source);
		}

		/**
		 * Restores {@link Builder} from given {@link PbStore}.
		 *
		 * @param store
		 *            info store
		 * @return {@link Builder}
		 */
		public static Builder restore(final PbStore store) {
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// An absent key and a value that does not parse both give empty here.
			final PbOptional<CsObjectRecordName> id =
			 CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
			if (id.isPresent()) {
				builder.setId(id.get());
			}

			final PbOptional<String> displayName =
			 store.getValue(Values.DISPLAY_NAME.getAddress());
			if (displayName.isPresent()) {
				builder.setDisplayName(displayName.get());
			}
			return builder;
		}

		private PbOptional<CsObjectRecordName> id = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();

		private Builder() {
			// nothing
		}

		/**
		 * Copies references to immutable optionals; the source is unaffected by later builder
		 * changes.
		 */
		private Builder(
			final AnfeIpcxMediaTranscodingOptions source) {
			checkNotNull(source, "source");
			id = source.id;
			displayName = source.displayName;
		}

		/**
		 * Gets <i>id</i>.
		 *
		 * @return <i>id</i>
		 */
		public PbOptional<CsObjectRecordName> getId() {
			return id;
		}

		/**
		 * Sets <i>id</i>.
		 *
		 * @param id <i>id</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setId(
		 final PbOptional<CsObjectRecordName> id) {
			// Null is rejected; clear the field with an empty optional.
			checkNotNull(id, "id");
			this.id = id;
			return this;
		}

		/**
		 * Sets <i>id</i>.
		 *
		 * @param id <i>id</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setId(
		 final CsObjectRecordName id) {
			return setId(PbOptional.of(id));
		}

		/**
		 * Gets <i>displayName</i>.
		 *
		 * @return <i>displayName</i>
		 */
		public PbOptional<String> getDisplayName() {
			return displayName;
		}

		/**
		 * Sets <i>displayName</i>.
		 *
		 * @param displayName <i>displayName</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setDisplayName(final PbOptional<String> displayName) {
			checkNotNull(displayName, "displayName");
			this.displayName = displayName;
			return this;
		}

		/**
		 * Sets <i>displayName</i>.
		 *
		 * @param displayName <i>displayName</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setDisplayName(final String displayName) {
			return setDisplayName(PbOptional.of(displayName));
		}

		/**
		 * Builds new instances of {@link AnfeIpcxMediaTranscodingOptions} with data
		 * from <tt>this</tt> builder.
		 *
		 * @return {@link AnfeIpcxMediaTranscodingOptions}
		 */
		public AnfeIpcxMediaTranscodingOptions build() {
			return new AnfeIpcxMediaTranscodingOptions(this);
		}

		/**
		 * Creates {@link PbStore} instance from <tt>this</tt> builder.
		 *
		 * @return {@link PbStore}
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Follows the built value so equal builders hash alike; changing a builder changes its
			// hash.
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
}
