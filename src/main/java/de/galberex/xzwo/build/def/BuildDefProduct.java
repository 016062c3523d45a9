/*
 * Holds one product definition as an immutable value: a name, four optional descriptive fields, a
 * table of parts and optional nested info. Products are made only through the nested Builder,
 * which starts empty or from copyOf an existing product, is changed by chained setters and becomes
 * a product through build(); newBuilder() goes the other way for edits. store() flattens the
 * product into a PbStore, writing leaf values under the Values addresses and nested stores under
 * the Stores addresses, and toString prints that store. Equality and hashing cover all seven
 * fields, and the hash is cached after its first computation.
 */
package de.galberex.xzwo.build.def;

import java.util.Objects;

import javax.annotation.Nonnull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.build.BuildProductCopyright;
import de.galberex.xzwo.build.BuildProductFriendlyName;
import de.galberex.xzwo.build.BuildProductName;
import de.galberex.xzwo.build.BuildProductVendor;
import de.galberex.xzwo.build.BuildProductVersion;

public final class BuildDefProduct {
	/**
	 * Built from an empty Builder, so name is null here. hashCode and equals treat a null name as
	 * a regular value.
	 */
	private static final BuildDefProduct DEFAULT_INSTANCE = new BuildDefProduct(Builder.newInstance());
	private final BuildProductName name;
	private final PbOptional<BuildProductFriendlyName> friendlyName;
	private final PbOptional<BuildProductVersion> version;
	private final PbOptional<BuildProductVendor> vendorName;
	private final PbOptional<BuildProductCopyright> copyright;
	private final BuildDefPartTable parts;
	private final PbOptional<BuildDefInfo> info;

	public static BuildDefProduct getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Takes the builder's current field references, so later setter calls on the same builder do
	 * not change this product; build() does not require setName to have been called.
	 */
	private BuildDefProduct(@Nonnull final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		name = builder.name;
		friendlyName = builder.friendlyName;
		version = builder.version;
		vendorName = builder.vendorName;
		copyright = builder.copyright;
		parts = builder.parts;
		info = builder.info;
	}

	@Nonnull
	public BuildProductName getName() {
		return name;
	}

	@Nonnull
	public PbOptional<BuildProductFriendlyName> getFriendlyName() {
		return friendlyName;
	}

	@Nonnull
	public PbOptional<BuildProductVersion> getVersion() {
		return version;
	}

	@Nonnull
	public PbOptional<BuildProductVendor> getVendorName() {
		return vendorName;
	}

	@Nonnull
	public PbOptional<BuildProductCopyright> getCopyright() {
		return copyright;
	}

	@Nonnull
	public BuildDefPartTable getParts() {
		return parts;
	}

	@Nonnull
	public PbOptional<BuildDefInfo> getInfo() {
		return info;
	}

	@Nonnull
	public PbStore store() {
		// Only name is written unconditionally; absent optionals and an empty parts table are left
		// out, so a product with just a name and a version yields a store with two values and no
		// nested stores.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		if (friendlyName.isPresent())
			storeBuilder.setValue(Values.FRIENDLY_NAME.getAddress(), friendlyName.get());
		if (version.isPresent())
			storeBuilder.setValue(Values.VERSION.getAddress(), version.get());
		if (vendorName.isPresent())
			storeBuilder.setValue(Values.VENDOR_NAME.getAddress(), vendorName.get());
		if (copyright.isPresent())
			storeBuilder.setValue(Values.COPYRIGHT.getAddress(), copyright.get());
		// Parts and info are nested as sub-stores produced by their own store() methods rather
		// than set as plain values.
		if (!parts.isEmpty())
			storeBuilder.setStore(Stores.PARTS.getAddress(), parts.store());
		if (info.isPresent())
			storeBuilder.setStore(Stores.INFO.getAddress(), info.get().store());
		return storeBuilder.build();
	}

	@Nonnull
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed, so a product whose real hash is 0 recomputes it
	 * on every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Objects.hashCode is used for name only because name can be null, as in the default
			// instance; the other fields get non-null defaults in the builder, and its setters
			// reject null.
			result = prime * result + Objects.hashCode(name);
			result = prime * result + friendlyName.hashCode();
			result = prime * result + version.hashCode();
			result = prime * result + vendorName.hashCode();
			result = prime * result + copyright.hashCode();
			result = prime * result + parts.hashCode();
			result = prime * result + info.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BuildDefProduct))
			return false;
		final BuildDefProduct other = (BuildDefProduct) obj;
		// When both hashes are already cached and differ, the products cannot be equal, so the
		// field comparisons are skipped; a zero on either side means not computed and falls
		// through to them.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		// Objects.equals matches the null handling that hashCode uses for name.
		if (!Objects.equals(name, other.name))
			return false;
		if (!friendlyName.equals(other.friendlyName))
			return false;
		if (!version.equals(other.version))
			return false;
		if (!vendorName.equals(other.vendorName))
			return false;
		if (!copyright.equals(other.copyright))
			return false;
		if (!parts.equals(other.parts))
			return false;
		if (!info.equals(other.info))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Mutable collector for a product's fields; each setter replaces one field and returns the
	 * builder for chaining. Optional fields start empty and parts starts as the empty table, while
	 * name stays null until setName is called.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(@Nonnull final BuildDefProduct source) {
			return new Builder(source);
		}

		private BuildProductName name;
		private PbOptional<BuildProductFriendlyName> friendlyName = PbOptional.empty();
		private PbOptional<BuildProductVersion> version = PbOptional.empty();
		private PbOptional<BuildProductVendor> vendorName = PbOptional.empty();
		private PbOptional<BuildProductCopyright> copyright = PbOptional.empty();
		private BuildDefPartTable parts = BuildDefPartTable.getEmptyInstance();
		private PbOptional<BuildDefInfo> info = PbOptional.empty();

		private Builder() {
		}

		/**
		 * Takes the source's field references as they are, so building without further changes
		 * yields a product equal to the source.
		 */
		private Builder(@Nonnull final BuildDefProduct source) {
			PbArguments.checkNotNull(source, "source");
			name = source.name;
			friendlyName = source.friendlyName;
			version = source.version;
			vendorName = source.vendorName;
			copyright = source.copyright;
			parts = source.parts;
			info = source.info;
		}

		@Nonnull
		public BuildProductName getName() {
			return name;
		}

		@Nonnull
		public Builder setName(@Nonnull final BuildProductName name) {
			this.name = PbArguments.checkNotNull(name, "name");
			return this;
		}

		@Nonnull
		public PbOptional<BuildProductFriendlyName> getFriendlyName() {
			return friendlyName;
		}

		@Nonnull
		public Builder setFriendlyName(@Nonnull final PbOptional<BuildProductFriendlyName> friendlyName) {
			this.friendlyName = PbArguments.checkNotNull(friendlyName, "friendlyName");
			return this;
		}

		@Nonnull
		public Builder setFriendlyName(@Nonnull final BuildProductFriendlyName friendlyName) {
			return setFriendlyName(PbOptional.of(friendlyName));
		}

		@Nonnull
		public PbOptional<BuildProductVersion> getVersion() {
			return version;
		}

		@Nonnull
		public Builder setVersion(@Nonnull final PbOptional<BuildProductVersion> version) {
			this.version = PbArguments.checkNotNull(version, "version");
			return this;
		}

		@Nonnull
		public Builder setVersion(@Nonnull final BuildProductVersion version) {
			return setVersion(PbOptional.of(version));
		}

		@Nonnull
		public PbOptional<BuildProductVendor> getVendorName() {
			return vendorName;
		}

		@Nonnull
		public Builder setVendorName(@Nonnull final PbOptional<BuildProductVendor> vendorName) {
			this.vendorName = PbArguments.checkNotNull(vendorName, "vendorName");
			return this;
		}

		@Nonnull
		public Builder setVendorName(@Nonnull final BuildProductVendor vendorName) {
			return setVendorName(PbOptional.of(vendorName));
		}

		@Nonnull
		public PbOptional<BuildProductCopyright> getCopyright() {
			return copyright;
		}

		@Nonnull
		public Builder setCopyright(@Nonnull final PbOptional<BuildProductCopyright> copyright) {
			this.copyright = PbArguments.checkNotNull(copyright, "copyright");
			return this;
		}

		@Nonnull
		public Builder setCopyright(@Nonnull final BuildProductCopyright copyright) {
			return setCopyright(PbOptional.of(copyright));
		}

		@Nonnull
		public BuildDefPartTable getParts() {
			return parts;
		}

		@Nonnull
		public Builder setParts(@Nonnull final BuildDefPartTable parts) {
			this.parts = PbArguments.checkNotNull(parts, "parts");
			return this;
		}

		@Nonnull
		public PbOptional<BuildDefInfo> getInfo() {
			return info;
		}

		@Nonnull
		public Builder setInfo(@Nonnull final PbOptional<BuildDefInfo> info) {
			this.info = PbArguments.checkNotNull(info, "info");
			return this;
		}

		@Nonnull
		public Builder setInfo(@Nonnull final BuildDefInfo info) {
			return setInfo(PbOptional.of(info));
		}

		@Nonnull
		public BuildDefProduct build() {
			return new BuildDefProduct(this);
		}

		@Nonnull
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh product on each call, so the value is not cached and changes whenever a
		 * setter changes a field; a builder kept in a hash-based collection must not be changed.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the products they would build are equal, whatever their
		 * identity.
		 */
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
	 * Addresses of the leaf values written with setValue in store(); each address object is
	 * created once per constant.
	 */
	private enum Values implements PbStoreField {
		NAME("name"), FRIENDLY_NAME("friendlyName"), VERSION("version"), VENDOR_NAME("vendorName"), COPYRIGHT("copyright");
		private final PbStoreAddress address;

		private Values(@Nonnull final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		@Nonnull
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Addresses of the nested stores written with setStore, kept apart from Values because they
	 * hold sub-stores rather than plain values.
	 */
	private enum Stores implements PbStoreField {
		PARTS("parts"), INFO("info");
		private final PbStoreAddress address;

		private Stores(@Nonnull final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		@Nonnull
		public PbStoreAddress getAddress() {
			return address;
		}
	}

}
