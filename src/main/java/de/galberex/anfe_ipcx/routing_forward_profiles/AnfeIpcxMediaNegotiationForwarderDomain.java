/*
 * Holds a forwarder-domain record as five optional fields, filled through the nested Builder and
 * converted to and from a PbStore. Builder.restore reads each entry from a store under the
 * addresses in Values and Stores, parses the record names and the mode, and restores the nested
 * transcoding-options sub-store. build copies the builder's optionals into an instance. store
 * writes the present fields back under the same addresses. Equality covers all five fields and the
 * instance caches its hash code, while the Builder answers hashCode, equals and toString by
 * building a new instance each time.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Represents <i>MnsForwarderDomain</i> from ANFE/IPCx.
 */
public class AnfeIpcxMediaNegotiationForwarderDomain
 implements PbToStoreConvertible {
	/**
	 * Addresses of the plain string entries, written with setValue and read with getValue. store
	 * and restore share these strings, so changing one stops earlier stored data from being read
	 * back into that field.
	 */
	private enum Values
	 implements PbStoreField {
		ID("id"),
		DISPLAY_NAME("displayName"),
		MEDIA_MODE("mediaMode"),
		MEDIA_TRANSCODING_OPTIONS_ID("mediaTranscodingOptionsId");

		private final PbStoreAddress address;

		Values(final String address) {
			checkNotNull(address, "address");
			// The address object is created once, when the enum constant is initialised, and is
			// then reused by every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Address of the nested entry, kept apart from Values because it is written with setStore and
	 * read with getStore as a whole sub-store, not as a string.
	 */
	private enum Stores
	 implements PbStoreField {
		MEDIA_TRANSCODING_OPTIONS("mediaTranscodingOptions");

		private final PbStoreAddress address;

		Stores(final String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Built from an empty builder, so all five fields are empty and its store call writes no
	 * entries.
	 */
	private static final AnfeIpcxMediaNegotiationForwarderDomain DEFAULT_INSTANCE =
	 new AnfeIpcxMediaNegotiationForwarderDomain(Builder.newInstance());

	/**
	 * Returns {@link AnfeIpcxMediaNegotiationForwarderDomain} instance with
	 * default values.
	 *
	 * @return instance with default values
	 */
	public static AnfeIpcxMediaNegotiationForwarderDomain getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Restores {@link AnfeIpcxMediaNegotiationForwarderDomain} instance from
	 * given {@link PbStore}.
	 *
	 * @param store
	 *            info store
	 * @return {@link AnfeIpcxMediaNegotiationForwarderDomain} instance
	 */
	public static AnfeIpcxMediaNegotiationForwarderDomain restore(
	 final PbStore store) {
		// Entries that are missing or don't parse are not set on the builder, so the matching
		// fields of the result stay empty.
		return Builder.restore(store)
		 .build();
	}

	/**
	 * None of these optionals is ever null: builder fields start as PbOptional.empty() and every
	 * builder setter checks for null. The transcoding options and their id are independent fields;
	 * either, both or neither may be present, and nothing checks that they agree.
	 */
	private final PbOptional<CsObjectRecordName> id;
	private final PbOptional<String> displayName;
	private final PbOptional<AnfeIpcxMnsForwarderMode> mediaMode;
	private final PbOptional<AnfeIpcxMediaTranscodingOptions> mediaTranscodingOptions;
	private final PbOptional<CsObjectRecordName> mediaTranscodingOptionsId;

	/**
	 * Copies the builder's references, so later setter calls on the same builder replace its
	 * fields without changing this instance.
	 */
	public AnfeIpcxMediaNegotiationForwarderDomain(final Builder builder) {
		checkNotNull(builder, "builder");
		id = builder.id;
		displayName = builder.displayName;
		mediaMode = builder.mediaMode;
		mediaTranscodingOptions = builder.mediaTranscodingOptions;
		mediaTranscodingOptionsId = builder.mediaTranscodingOptionsId;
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
	 * Gets <i>mediaMode</i>.
	 *
	 * @return <i>mediaMode</i>
	 */
	public PbOptional<AnfeIpcxMnsForwarderMode> getMediaMode() {
		return mediaMode;
	}

	/**
	 * Gets <i>mediaTranscodingOptions</i>.
	 *
	 * @return <i>mediaTranscodingOptions</i>
	 */
	public PbOptional<AnfeIpcxMediaTranscodingOptions> getMediaTranscodingOptions() {
		return mediaTranscodingOptions;
	}

	/**
	 * Gets <i>mediaTranscodingOptionsId</i>.
	 *
	 * @return <i>mediaTranscodingOptionsId</i>
	 */
	public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsId() {
		return mediaTranscodingOptionsId;
	}

	@Override
	public PbStore store(final PbStoreOptions options) {
		// Writes only the fields that are present, so an empty field leaves no entry and restore
		// then leaves that field empty. The mode is written through its toString, which gives the
		// enum's own name string, such as MNS_FORWARDER_MODE_MEDIA, and restore parses that same
		// string back.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (id.isPresent()) {
			storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
		}
		if (displayName.isPresent()) {
			storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
		}
		if (mediaMode.isPresent()) {
			storeBuilder.setValue(Values.MEDIA_MODE.getAddress(), mediaMode.get().toString());
		}
		if (mediaTranscodingOptions.isPresent()) {
			// The nested options go into their own sub-store under the Stores address instead of
			// being flattened into this store's values.
			storeBuilder.setStore(
			 Stores.MEDIA_TRANSCODING_OPTIONS.getAddress(),
			 mediaTranscodingOptions.get().store());
		}
		if (mediaTranscodingOptionsId.isPresent()) {
			storeBuilder.setValue(
			 Values.MEDIA_TRANSCODING_OPTIONS_ID.getAddress(),
			 mediaTranscodingOptionsId.get().toString());
		}
		return storeBuilder.build();
	}

	/**
	 * Creates builder filled with fields of <tt>this</tt> instance.
	 *
	 * @return builder
	 */
	public Builder newBuilder() {
		// The returned builder starts with this instance's fields and can be changed and built
		// without affecting this instance.
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code, where 0 means not yet computed. If the computed value is itself 0 it is
	 * recomputed on each call, and two threads may both compute it but always store the same
	 * number.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Each step multiplies by 31 and adds the next field's hash, with int overflow
			// wrapping. If every field hash were 0, the result would be 31^5 = 28629151.
			result = prime * result + id.hashCode();
			result = prime * result + displayName.hashCode();
			result = prime * result + mediaMode.hashCode();
			result = prime * result + mediaTranscodingOptions.hashCode();
			result = prime * result + mediaTranscodingOptionsId.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxMediaNegotiationForwarderDomain)) {
			return false;
		}
		final AnfeIpcxMediaNegotiationForwarderDomain other = (AnfeIpcxMediaNegotiationForwarderDomain) obj;

		// Shortcut that works only when both hashes are already cached: unequal hashes mean
		// unequal objects. When either is 0 the code falls through to the full comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		// Compares all five optionals by equals, so an empty field equals only another empty
		// field.
		if (!id.equals(other.id)) {
			return false;
		}
		if (!displayName.equals(other.displayName)) {
			return false;
		}
		if (!mediaMode.equals(other.mediaMode)) {
			return false;
		}
		if (!mediaTranscodingOptions.equals(other.mediaTranscodingOptions)) {
			return false;
		}
		if (!mediaTranscodingOptionsId.equals(other.mediaTranscodingOptionsId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text shows only the present fields, in the store's own format.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Builds instances of {@link AnfeIpcxMediaNegotiationForwarderDomain}.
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
		public static Builder copyOf(final AnfeIpcxMediaNegotiationForwarderDomain source) {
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
			// Starts from an empty builder and sets only fields whose entries are present and
			// parse. Anything else keeps the builder's empty default and is not reported as an
			// error.
			checkNotNull(store, "store");
			final Builder builder = newInstance();

			// The record-name parser takes the optional string straight from the store, so a
			// missing entry and a value that doesn't parse both simply leave id unset.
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

			// Parsed against values(), so only the name strings declared in the mode enum give a
			// result. Any other stored text leaves mediaMode empty.
			final PbOptional<AnfeIpcxMnsForwarderMode> mediaMode =
			 AnfeIpcxMnsForwarderMode.fromString(
			  store.getValue(Values.MEDIA_MODE.getAddress()));
			if (mediaMode.isPresent()) {
				builder.setMediaMode(mediaMode.get());
			}

			// The sub-store is restored through the options class's own restore, which follows the
			// same rule of setting only present, parseable fields.
			final PbOptional<PbStore> mediaTranscodingOptionsStore =
			 store.getStore(Stores.MEDIA_TRANSCODING_OPTIONS.getAddress());
			if (mediaTranscodingOptionsStore.isPresent()) {
				builder.setMediaTranscodingOptions(
				 AnfeIpcxMediaTranscodingOptions.restore(mediaTranscodingOptionsStore.get()));
			}

			final PbOptional<CsObjectRecordName> mediaTranscodingOptionsId =
			 CsObjectRecordName.fromString(
			  store.getValue(Values.MEDIA_TRANSCODING_OPTIONS_ID.getAddress()));
			if (mediaTranscodingOptionsId.isPresent()) {
				builder.setMediaTranscodingOptionsId(mediaTranscodingOptionsId.get());
			}
			return builder;
		}

		/**
		 * Every field starts empty, so build on a new builder gives an instance equal to the
		 * default instance.
		 */
		private PbOptional<CsObjectRecordName> id = PbOptional.empty();
		private PbOptional<String> displayName = PbOptional.empty();
		private PbOptional<AnfeIpcxMnsForwarderMode> mediaMode = PbOptional.empty();
		private PbOptional<AnfeIpcxMediaTranscodingOptions> mediaTranscodingOptions =
		 PbOptional.empty();
		private PbOptional<CsObjectRecordName> mediaTranscodingOptionsId =
		 PbOptional.empty();

		private Builder() {
			// nothing
		}

		/**
		 * Takes the source's references. Setters later replace these fields instead of changing
		 * them, so the source stays as it was.
		 */
		private Builder(final AnfeIpcxMediaNegotiationForwarderDomain source) {
			checkNotNull(source, "source");
			id = source.id;
			displayName = source.displayName;
			mediaMode = source.mediaMode;
			mediaTranscodingOptions = source.mediaTranscodingOptions;
			mediaTranscodingOptionsId = source.mediaTranscodingOptionsId;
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
		public Builder setId(final PbOptional<CsObjectRecordName> id) {
			// Passing PbOptional.empty() clears the field, while null is rejected by the check.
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
		public Builder setId(final CsObjectRecordName id) {
			// Wraps the plain value and goes through the optional setter, so both overloads share
			// its null check on the optional.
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
		 * Gets <i>mediaMode</i>.
		 *
		 * @return <i>mediaMode</i>
		 */
		public PbOptional<AnfeIpcxMnsForwarderMode> getMediaMode() {
			return mediaMode;
		}

		/**
		 * Sets <i>mediaMode</i>.
		 *
		 * @param mediaMode <i>mediaMode</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaMode(final PbOptional<AnfeIpcxMnsForwarderMode> mediaMode) {
			checkNotNull(mediaMode, "mediaMode");
			this.mediaMode = mediaMode;
			return this;
		}

		/**
		 * Sets <i>mediaMode</i>.
		 *
		 * @param mediaMode <i>mediaMode</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaMode(final AnfeIpcxMnsForwarderMode mediaMode) {
			return setMediaMode(PbOptional.of(mediaMode));
		}

		/**
		 * Gets <i>mediaTranscodingOptions</i>.
		 *
		 * @return <i>mediaTranscodingOptions</i>
		 */
		public PbOptional<AnfeIpcxMediaTranscodingOptions>
		 getMediaTranscodingOptions() {
			return mediaTranscodingOptions;
		}

		/**
		 * Sets <i>mediaTranscodingOptions</i>.
		 *
		 * @param mediaTranscodingOptions <i>mediaTranscodingOptions</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaTranscodingOptions(
		 final PbOptional<AnfeIpcxMediaTranscodingOptions> mediaTranscodingOptions) {
			checkNotNull(mediaTranscodingOptions, "mediaTranscodingOptions");
			this.mediaTranscodingOptions = mediaTranscodingOptions;
			return this;
		}

		/**
		 * Sets <i>mediaTranscodingOptions</i>.
		 *
		 * @param mediaTranscodingOptions <i>mediaTranscodingOptions</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaTranscodingOptions(
		 final AnfeIpcxMediaTranscodingOptions mediaTranscodingOptions) {
			return setMediaTranscodingOptions(PbOptional.of(mediaTranscodingOptions));
		}

		/**
		 * Gets <i>mediaTranscodingOptionsId</i>.
		 *
		 * @return <i>mediaTranscodingOptionsId</i>
		 */
		public PbOptional<CsObjectRecordName> getMediaTranscodingOptionsId() {
			return mediaTranscodingOptionsId;
		}

		/**
		 * Sets <i>mediaTranscodingOptionsId</i>.
		 *
		 * @param mediaTranscodingOptionsId <i>mediaTranscodingOptionsId</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaTranscodingOptionsId(
		 final PbOptional<CsObjectRecordName> mediaTranscodingOptionsId) {
			checkNotNull(mediaTranscodingOptionsId, "mediaTranscodingOptionsId");
			this.mediaTranscodingOptionsId = mediaTranscodingOptionsId;
			return this;
		}

		/**
		 * Sets <i>mediaTranscodingOptionsId</i>.
		 *
		 * @param mediaTranscodingOptionsId <i>mediaTranscodingOptionsId</i>
		 * @return <tt>this</tt> builder
		 */
		public Builder setMediaTranscodingOptionsId(
		 final CsObjectRecordName mediaTranscodingOptionsId) {
			return setMediaTranscodingOptionsId(PbOptional.of(mediaTranscodingOptionsId));
		}

		/**
		 * Builds new instances of
		 * {@link AnfeIpcxMediaNegotiationForwarderDomain} with data from <tt>this</tt>
		 * builder.
		 *
		 * @return {@link AnfeIpcxMediaNegotiationForwarderDomain}
		 */
		public AnfeIpcxMediaNegotiationForwarderDomain build() {
			// Each call creates a new instance from the builder's current fields, so one builder
			// can be changed and built again without affecting instances it built earlier.
			return new AnfeIpcxMediaNegotiationForwarderDomain(this);
		}

		/**
		 * Creates {@link PbStore} instance from <tt>this</tt> builder.
		 *
		 * @param options
		 *            options
		 * @return {@link PbStore}
		 */
		public PbStore store(final PbStoreOptions options) {
			// Builds a temporary instance and stores that, so the output matches store on a built
			// instance.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Computed from a newly built instance on every call, so it changes whenever a setter
			// changes a field. A builder changed while held in a hash-based collection can no
			// longer be found there.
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
			// Two builders are equal when the instances they build hold equal fields, not when
			// they are the same builder.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Gives the same text as the built instance's toString, showing only the fields
			// currently present.
			return build().toString();
		}
	}
}
