/*
 * Holds an immutable provisioning template: a list of lines, optional content type, manufacturer,
 * device and version strings, a charset, and a set of newline flags. Instances come only from the
 * nested Builder, which can start from defaults, copy an existing template, or read a PbStore at
 * the addresses in the Stores and Values enums. store writes the fields back to a PbStore under
 * those same addresses, so restore and store share one address layout. Equality and the cached
 * hash cover all seven fields.
 */
package de.galberex.xzwo.provisioning.template;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbCharset;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;

public final class ProvisioningTemplate {

	/**
	 * Built from an untouched Builder, so it carries the builder defaults: empty lines, no
	 * optional strings, UTF_8 and CRLF.
	 */
	private static final ProvisioningTemplate DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new ProvisioningTemplate(Builder.newInstance());
	}

	public static ProvisioningTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static ProvisioningTemplate restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Returns a copy of the store with every address this class reads deleted, leaving only
	 * entries it does not model. Values and sub-stores are deleted through separate calls because
	 * LINES is a sub-store while the rest are plain values.
	 */
	public static PbStore restoreUnknownOptions(final PbStore store) {
		PbArguments.checkNotNull(store, "store");
		final PbStore.Builder storeBuilder = store.newBuilder();
		for (final PbStoreField field : Values.values()) {
			storeBuilder.delValue(field.getAddress());
		}
		for (final PbStoreField field : Stores.values()) {
			storeBuilder.delStore(field.getAddress());
		}
		return storeBuilder.build();
	}

	private final PbStringList lines;

	private final PbOptional<String> contentType;
	private final PbOptional<String> manufacturer;
	private final PbOptional<String> device;
	private final PbOptional<String> version;
	private final PbCharset charset;
	private final PbFlagSet<PbNlfFlag> newline;

	/**
	 * Lazily cached hashCode, where 0 means not yet computed; a hash that really comes out as 0 is
	 * recomputed on each call.
	 */
	private int hash;

	/**
	 * Copies the builder's references as they stand, so later setter calls on the builder do not
	 * reach an instance already built.
	 */
	private ProvisioningTemplate(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.lines = builder.lines;
		this.contentType = builder.contentType;
		this.manufacturer = builder.manufacturer;
		this.device = builder.device;
		this.version = builder.version;
		this.charset = builder.charset;
		this.newline = builder.newline;
	}

	public PbStringList getLines() {
		return lines;
	}

	public PbOptional<String> getContentType() {
		return contentType;
	}

	public PbOptional<String> getManufacturer() {
		return manufacturer;
	}

	public PbOptional<String> getDevice() {
		return device;
	}

	public PbOptional<String> getVersion() {
		return version;
	}

	public PbCharset getCharset() {
		return charset;
	}

	public PbFlagSet<PbNlfFlag> getNewline() {
		return newline;
	}

	/**
	 * Always writes lines, charset and newline. The four optional strings are written only when
	 * present, so an absent value leaves its address unset, and restore then falls back to the
	 * builder default for it.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.LINES.getAddress(), lines.store());
		if (contentType.isPresent()) {
			storeBuilder.setValue(Values.CONTENT_TYPE.getAddress(), contentType.get());
		}
		if (manufacturer.isPresent()) {
			storeBuilder.setValue(Values.MANUFACTURER.getAddress(), manufacturer.get());
		}
		if (device.isPresent()) {
			storeBuilder.setValue(Values.DEVICE.getAddress(), device.get());
		}
		if (version.isPresent()) {
			storeBuilder.setValue(Values.VERSION.getAddress(), version.get());
		}
		storeBuilder.setValue(Values.CHARSET.getAddress(), charset);
		storeBuilder.setValue(Values.NEWLINE.getAddress(), newline);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Runs the usual multiply-by-31 chain over all seven fields only while hash is 0, then
		// caches the result.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + lines.hashCode();
			result = prime * result + contentType.hashCode();
			result = prime * result + manufacturer.hashCode();
			result = prime * result + device.hashCode();
			result = prime * result + version.hashCode();
			result = prime * result + charset.hashCode();
			result = prime * result + newline.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ProvisioningTemplate))
			return false;
		final ProvisioningTemplate other = (ProvisioningTemplate) obj;
		// Fast rejection: two cached, nonzero hashes that differ prove inequality; when either is
		// still 0, the field-by-field comparison below decides.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!lines.equals(other.lines))
			return false;
		if (!contentType.equals(other.contentType))
			return false;
		if (!manufacturer.equals(other.manufacturer))
			return false;
		if (!device.equals(other.device))
			return false;
		if (!version.equals(other.version))
			return false;
		if (!charset.equals(other.charset))
			return false;
		if (!newline.equals(other.newline))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form, so the text uses the same addresses a PbStore holds, such as
		// nlf for the newline flags.
		return store(false).toString();
	}

	/**
	 * Addresses for nested stores; restore reads LINES with getStore and restoreUnknownOptions
	 * removes it with delStore.
	 */
	private enum Stores implements PbStoreField {
		LINES("lines");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Addresses for plain values. These strings are the keys inside the PbStore, so renaming one
	 * changes the stored format, and stores written earlier would no longer restore that field.
	 */
	private enum Values implements PbStoreField {
		CONTENT_TYPE("contentType"),
		MANUFACTURER("manufacturer"),
		DEVICE("device"),
		VERSION("version"),
		CHARSET("charset"),
		NEWLINE("nlf");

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

	/**
	 * Mutable counterpart of the template; each setter rejects null and returns this for chaining,
	 * and the String overloads wrap their argument with PbOptional.of.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final ProvisioningTemplate source) {
			return new Builder(source);
		}

		/**
		 * Starts from defaults and overrides only fields whose address yields a value, so a store
		 * missing charset gets UTF_8 and one missing nlf gets CRLF. Entries at other addresses are
		 * ignored here; restoreUnknownOptions can recover them.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> linesStore = store.getStore(Stores.LINES.getAddress());
			if (linesStore.isPresent()) {
				builder.setLines(PbStringList.restore(linesStore.get()));
			}
			final PbOptional<String> contentType = store.getValue(Values.CONTENT_TYPE.getAddress());
			if (contentType.isPresent()) {
				builder.setContentType(contentType);
			}
			final PbOptional<String> manufacturer = store.getValue(Values.MANUFACTURER.getAddress());
			if (manufacturer.isPresent()) {
				builder.setManufacturer(manufacturer);
			}
			final PbOptional<String> device = store.getValue(Values.DEVICE.getAddress());
			if (device.isPresent()) {
				builder.setDevice(device);
			}
			final PbOptional<String> version = store.getValue(Values.VERSION.getAddress());
			if (version.isPresent()) {
				builder.setVersion(version);
			}
			// The charset is read as text and converted by PbCharset.fromString; only a present
			// result replaces the default.
			final PbOptional<PbCharset> charset = PbCharset.fromString(
					store.getValue(Values.CHARSET.getAddress()));
			if (charset.isPresent()) {
				builder.setCharset(charset.get());
			}
			// The newline value is parsed into a flag set against all PbNlfFlag constants; only a
			// present result replaces the CRLF default.
			final PbOptional<PbFlagSet<PbNlfFlag>> newline = PbFlagSet.parseOptional(
					store.getValue(Values.NEWLINE.getAddress()), PbNlfFlag.values(), PbNlfFlag.class);
			if (newline.isPresent()) {
				builder.setNewline(newline.get());
			}
			return builder;
		}

		private PbStringList lines;
		private PbOptional<String> contentType;
		private PbOptional<String> manufacturer;
		private PbOptional<String> device;
		private PbOptional<String> version;
		private PbCharset charset;
		private PbFlagSet<PbNlfFlag> newline;

		/**
		 * Defaults shared by getDefaultInstance and by restore for any field the store lacks.
		 */
		private Builder() {
			this.lines = PbStringList.getEmptyInstance();
			this.contentType = PbOptional.empty();
			this.manufacturer = PbOptional.empty();
			this.device = PbOptional.empty();
			this.version = PbOptional.empty();
			this.charset = PbCharset.UTF_8;
			this.newline = PbFlagSet.of(PbNlfFlag.CRLF);
		}

		private Builder(final ProvisioningTemplate source) {
			PbArguments.checkNotNull(source, "source");
			this.lines = source.lines;
			this.contentType = source.contentType;
			this.manufacturer = source.manufacturer;
			this.device = source.device;
			this.version = source.version;
			this.charset = source.charset;
			this.newline = source.newline;
		}

		public PbStringList getLines() {
			return lines;
		}

		public Builder setLines(final PbStringList lines) {
			PbArguments.checkNotNull(lines, "lines");
			this.lines = lines;
			return this;
		}

		public PbOptional<String> getContentType() {
			return contentType;
		}

		public Builder setContentType(final PbOptional<String> contentType) {
			PbArguments.checkNotNull(contentType, "contentType");
			this.contentType = contentType;
			return this;
		}

		public Builder setContentType(final String contentType) {
			return setContentType(PbOptional.of(contentType));
		}

		public PbOptional<String> getManufacturer() {
			return manufacturer;
		}

		public Builder setManufacturer(final PbOptional<String> manufacturer) {
			PbArguments.checkNotNull(manufacturer, "manufacturer");
			this.manufacturer = manufacturer;
			return this;
		}

		public Builder setManufacturer(final String manufacturer) {
			return setManufacturer(PbOptional.of(manufacturer));
		}

		public PbOptional<String> getDevice() {
			return device;
		}

		public Builder setDevice(final PbOptional<String> device) {
			PbArguments.checkNotNull(device, "device");
			this.device = device;
			return this;
		}

		public Builder setDevice(final String device) {
			return setDevice(PbOptional.of(device));
		}

		public PbOptional<String> getVersion() {
			return version;
		}

		public Builder setVersion(final PbOptional<String> version) {
			PbArguments.checkNotNull(version, "version");
			this.version = version;
			return this;
		}

		public Builder setVersion(final String version) {
			return setVersion(PbOptional.of(version));
		}

		public PbCharset getCharset() {
			return charset;
		}

		public Builder setCharset(final PbCharset charset) {
			PbArguments.checkNotNull(charset, "charset");
			this.charset = charset;
			return this;
		}

		public PbFlagSet<PbNlfFlag> getNewline() {
			return newline;
		}

		public Builder setNewline(final PbFlagSet<PbNlfFlag> newline) {
			PbArguments.checkNotNull(newline, "newline");
			this.newline = newline;
			return this;
		}

		public ProvisioningTemplate build() {
			return new ProvisioningTemplate(this);
		}

		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a fresh template on every call, so the builder gets no hash caching and its hash
		 * follows its current field values.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			// Two builders are equal when the templates they would build are equal, which compares
			// all seven fields.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

}
