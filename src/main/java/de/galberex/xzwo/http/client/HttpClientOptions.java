/*
 * Holds the immutable options of an HTTP client: two optional stack record names, an optional
 * default header, and a store of options this class does not recognise. Builder.restore reads the
 * three known addresses from a PbStore and keeps every other entry as unknownOptions; store writes
 * the present known fields back and merges the unknown ones, so unrecognised entries survive a
 * restore and store round trip. equals and hashCode compare all four fields, and the hash is
 * cached after first use. The Builder's equals, hashCode, toString and store each build a fresh
 * options object first.
 */
package de.galberex.xzwo.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class HttpClientOptions {

	/**
	 * Built from an empty builder, so all three optionals are empty and unknownOptions is the
	 * empty store.
	 */
	private final static HttpClientOptions DEFAULT_INSTANCE = new HttpClientOptions(Builder.newInstance());

	private final PbOptional<CsObjectRecordName> inStackName;
	private final PbOptional<CsObjectRecordName> insStackName;
	private final PbOptional<String> defaultHeader;
	private final PbStore unknownOptions;
	/**
	 * Lazily cached hash; zero means not yet computed, so an object whose real hash is zero
	 * recomputes it on each call.
	 */
	private int hash;

	public static HttpClientOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static HttpClientOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private HttpClientOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.inStackName = builder.inStackName;
		this.insStackName = builder.insStackName;
		this.defaultHeader = builder.defaultHeader;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<CsObjectRecordName> getInStackName() {
		return inStackName;
	}

	public PbOptional<CsObjectRecordName> getInsStackName() {
		return insStackName;
	}

	public PbOptional<String> getDefaultHeader() {
		return defaultHeader;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	public PbStore store(final boolean includeDefaultValues) {
		final PbStore.Builder builder = PbStore.Builder.newInstance();
		// Only present fields are written, so an empty optional leaves its address out of the
		// store rather than writing an empty value.
		if (inStackName.isPresent())
			builder.setValue(Values.IN_STACK_NAME.getAddress(), inStackName.get());
		if (insStackName.isPresent())
			builder.setValue(Values.INS_STACK_NAME.getAddress(), insStackName.get());
		if (defaultHeader.isPresent())
			builder.setValue(Values.DEFAULT_HEADER.getAddress(), defaultHeader.get());
		// Unknown options are merged after the known fields; for restored options they never hold
		// the known addresses, because restore deleted those from them.
		builder.merge(unknownOptions, true);
		return builder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Starting from 1, each field folds in as h = 31 * h + fieldHash, in the same order equals
		// compares them.
		int h = hash;
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + inStackName.hashCode();
			h = prime * h + insStackName.hashCode();
			h = prime * h + defaultHeader.hashCode();
			h = prime * h + unknownOptions.hashCode();
			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof HttpClientOptions))
			return false;
		final HttpClientOptions other = (HttpClientOptions) obj;
		// When both hashes are already cached and differ the objects cannot be equal, so the field
		// comparison is skipped; a zero hash means not yet cached and gives no early answer.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!inStackName.equals(other.inStackName))
			return false;
		if (!insStackName.equals(other.insStackName))
			return false;
		if (!defaultHeader.equals(other.defaultHeader))
			return false;
		if (!unknownOptions.equals(other.unknownOptions))
			return false;
		return true;
	}

	/**
	 * Return store form.
	 *
	 * @return string
	 */
	@Override
	public String toString() {
		return store(false).toString();
	}

	private enum Values implements PbStoreField {
		/**
		 * The three known fields and their store addresses; restore reads exactly these and
		 * removes them from the copy kept as unknown options.
		 */
		IN_STACK_NAME("inStackName"), INS_STACK_NAME("insStackName"), DEFAULT_HEADER("defaultHeader");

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

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final HttpClientOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// Starts from a builder copy of the whole store, and deleting each known address
			// leaves only unrecognised entries for setUnknownOptions.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values())
				unknownOptionsBuilder.delValue(field.getAddress());
			PbOptional<CsObjectRecordName> name;
			// The stored string is turned into a record name, and only a present result is set;
			// otherwise the builder keeps its empty default.
			name = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
			if (name.isPresent())
				builder.setInStackName(name);
			name = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
			if (name.isPresent())
				builder.setInsStackName(name);
			final PbOptional<String> defaultHeader = store.getValue(Values.DEFAULT_HEADER.getAddress());
			if (defaultHeader.isPresent())
				builder.setDefaultHeader(defaultHeader);
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;

		}

		private PbOptional<CsObjectRecordName> inStackName;
		private PbOptional<CsObjectRecordName> insStackName;
		private PbOptional<String> defaultHeader;
		private PbStore unknownOptions;

		private Builder() {
			// A new builder starts with every optional empty and no unknown options, matching the
			// default instance.
			inStackName = PbOptional.empty();
			insStackName = PbOptional.empty();
			defaultHeader = PbOptional.empty();
			unknownOptions = PbStore.getEmptyInstance();
		}

		private Builder(final HttpClientOptions source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the field references of the source, so a builder made by newBuilder starts
			// equal to that options object.
			this.inStackName = source.inStackName;
			this.insStackName = source.insStackName;
			this.defaultHeader = source.defaultHeader;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<CsObjectRecordName> getInStackName() {
			return inStackName;
		}

		public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
			// Passing an empty optional clears the field; a null optional is rejected.
			PbArguments.checkNotNull(inStackName, "inStackName");
			this.inStackName = inStackName;
			return this;
		}

		public Builder setInStackName(final CsObjectRecordName stackName) {
			return setInStackName(PbOptional.of(stackName));
		}

		public Builder setInStackName(final String stackName) {
			return setInStackName(CsObjectRecordName.newInstance(stackName));
		}

		public PbOptional<CsObjectRecordName> getinsStackName() {
			return insStackName;
		}

		public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
			PbArguments.checkNotNull(insStackName, "insStackName");
			this.insStackName = insStackName;
			return this;
		}

		public Builder setInsStackName(final CsObjectRecordName stackName) {
			return setInsStackName(PbOptional.of(stackName));
		}

		public Builder setInsStackName(final String stackName) {
			return setInsStackName(CsObjectRecordName.newInstance(stackName));
		}

		public PbOptional<String> getDefaultHeader() {
			return defaultHeader;
		}

		public Builder setDefaultHeader(final PbOptional<String> defaultHeader) {
			PbArguments.checkNotNull(defaultHeader, "defaultHeader");
			this.defaultHeader = defaultHeader;
			return this;
		}

		public Builder setDefaultHeader(final String defaultHeader) {
			return setDefaultHeader(PbOptional.of(defaultHeader));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public HttpClientOptions build() {
			return new HttpClientOptions(this);
		}

		public PbStore store(final boolean includeDefaultValues) {
			// Builds a snapshot of the current fields on each call and stores that.
			return build().store(includeDefaultValues);
		}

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
			// Two builders are equal when the options they would build are equal, compared field
			// by field through HttpClientOptions.equals.
			return build().equals(other.build());
		}

		/**
		 * Return store form.
		 *
		 * @return string
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

}
