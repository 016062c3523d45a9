/*
 * Holds one immutable set of SIP privacy options: four flag sets of TelpolSippgSipbnPrivacy
 * (permit, enforce, passthrough, include) plus any store entries this class does not recognise.
 * Instances are made only through the nested Builder, either from defaults, from an existing
 * instance via newBuilder, or from a PbStore via restore. store() writes the flag sets under the
 * addresses in Values and appends the unknown entries, so a restore followed by store keeps
 * entries this class does not know. Equality and hashing cover all five fields, and the Builder
 * compares and hashes by building an instance first.
 */
package de.galberex.xzwo.telpol.sippg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelpolSippgOptions {

	/**
	 * Each constant pairs a known option with its store address; store() writes under these
	 * addresses, and restore() reads them and strips them from the unknown options.
	 */
	private static enum Values implements PbStoreField {

		PERMIT("permit"), ENFORCE("enforce"), PASSTHROUGH("passthrough"), INCLUDE("include"),

		;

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
	 * Addresses of known nested stores; no constants are declared, so restore removes no
	 * sub-store.
	 */
	private static enum Stores implements PbStoreField {

		;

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
	 * Built from a fresh Builder: permit holds every privacy flag, the other three sets are empty,
	 * and there are no unknown options.
	 */
	private static final TelpolSippgOptions DEFAULT_INSTANCE = new TelpolSippgOptions(Builder.newInstance());

	public static TelpolSippgOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelpolSippgOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbFlagSet<TelpolSippgSipbnPrivacy> permit;
	private final PbFlagSet<TelpolSippgSipbnPrivacy> enforce;
	private final PbFlagSet<TelpolSippgSipbnPrivacy> passthrough;
	private final PbFlagSet<TelpolSippgSipbnPrivacy> include;

	/**
	 * Everything in a restored store except the known addresses, kept so that store() can write it
	 * back out.
	 */
	private final PbStore unknownOptions;

	/**
	 * Lazily cached hashCode; 0 means "not yet computed", so a hash that really is 0 is recomputed
	 * on each call.
	 */
	private int hash;

	private TelpolSippgOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.permit = builder.permit;
		this.enforce = builder.enforce;
		this.passthrough = builder.passthrough;
		this.include = builder.include;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbFlagSet<TelpolSippgSipbnPrivacy> getPermit() {
		return permit;
	}

	public PbFlagSet<TelpolSippgSipbnPrivacy> getEnforce() {
		return enforce;
	}

	public PbFlagSet<TelpolSippgSipbnPrivacy> getPassthrough() {
		return passthrough;
	}

	public PbFlagSet<TelpolSippgSipbnPrivacy> getInclude() {
		return include;
	}

	public PbStore getUnknownOptions() {
		return unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.PERMIT.getAddress(), permit);
		storeBuilder.setValue(Values.ENFORCE.getAddress(), enforce);
		storeBuilder.setValue(Values.PASSTHROUGH.getAddress(), passthrough);
		storeBuilder.setValue(Values.INCLUDE.getAddress(), include);
		// Unknown entries are merged after the four known values, so the resulting store carries
		// both.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	/**
	 * The Builder starts with this instance's field references, so unchanged fields are shared
	 * with this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + permit.hashCode();
			result = prime * result + enforce.hashCode();
			result = prime * result + passthrough.hashCode();
			result = prime * result + include.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof TelpolSippgOptions)) {
			return false;
		}
		final TelpolSippgOptions other = (TelpolSippgOptions) obj;

		// Shortcut: differing hashes prove inequality, but only when both sides have already
		// cached a hash; otherwise the fields are compared one by one.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!permit.equals(other.permit)) {
			return false;
		}
		if (!enforce.equals(other.enforce)) {
			return false;
		}
		if (!passthrough.equals(other.passthrough)) {
			return false;
		}
		if (!include.equals(other.include)) {
			return false;
		}
		if (!unknownOptions.equals(other.unknownOptions)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses the store form, so the text shows the same addresses and values that store()
		// writes.
		return store().toString();
	}

	/**
	 * Mutable collector for the five fields; every setter rejects null and returns this, so calls
	 * can be chained before build().
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelpolSippgOptions source) {
			return new Builder(source);
		}

		/**
		 * Copies the store, deletes the known addresses from the copy, and keeps the remainder as
		 * unknown options. Each known value is parsed against all TelpolSippgSipbnPrivacy
		 * constants; when parsing yields nothing, the builder keeps its default. Example: a store
		 * holding only "enforce" and "foo" gives the parsed enforce set, permit with all flags,
		 * empty passthrough and include, and unknown options holding just "foo".
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}
			final PbOptional<PbFlagSet<TelpolSippgSipbnPrivacy>> permit = PbFlagSet.parseOptional(store.getValue(Values.PERMIT.getAddress()), TelpolSippgSipbnPrivacy.values(), TelpolSippgSipbnPrivacy.class);
			if (permit.isPresent()) {
				builder.setPermit(permit.get());
			}
			final PbOptional<PbFlagSet<TelpolSippgSipbnPrivacy>> enforce = PbFlagSet.parseOptional(store.getValue(Values.ENFORCE.getAddress()), TelpolSippgSipbnPrivacy.values(), TelpolSippgSipbnPrivacy.class);
			if (enforce.isPresent()) {
				builder.setEnforce(enforce.get());
			}
			final PbOptional<PbFlagSet<TelpolSippgSipbnPrivacy>> passthrough = PbFlagSet.parseOptional(store.getValue(Values.PASSTHROUGH.getAddress()), TelpolSippgSipbnPrivacy.values(), TelpolSippgSipbnPrivacy.class);
			if (passthrough.isPresent()) {
				builder.setPassthrough(passthrough.get());
			}
			final PbOptional<PbFlagSet<TelpolSippgSipbnPrivacy>> include = PbFlagSet.parseOptional(store.getValue(Values.INCLUDE.getAddress()), TelpolSippgSipbnPrivacy.values(), TelpolSippgSipbnPrivacy.class);
			if (include.isPresent()) {
				builder.setInclude(include.get());
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbFlagSet<TelpolSippgSipbnPrivacy> permit;
		private PbFlagSet<TelpolSippgSipbnPrivacy> enforce;
		private PbFlagSet<TelpolSippgSipbnPrivacy> passthrough;
		private PbFlagSet<TelpolSippgSipbnPrivacy> include;

		private PbStore unknownOptions;

		/**
		 * Defaults: permit allows all flags, enforce, passthrough and include are empty, and there
		 * are no unknown options.
		 */
		private Builder() {
			permit = PbFlagSet.allOf(TelpolSippgSipbnPrivacy.class);
			enforce = PbFlagSet.getEmptyInstance();
			passthrough = PbFlagSet.getEmptyInstance();
			include = PbFlagSet.getEmptyInstance();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Takes the source's references as they are; later setters replace them and leave the
		 * source unchanged.
		 */
		private Builder(final TelpolSippgOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.permit = source.permit;
			this.enforce = source.enforce;
			this.passthrough = source.passthrough;
			this.include = source.include;
			this.unknownOptions = source.unknownOptions;
		}

		public PbFlagSet<TelpolSippgSipbnPrivacy> getPermit() {
			return permit;
		}

		public Builder setPermit(final PbFlagSet<TelpolSippgSipbnPrivacy> permit) {
			PbArguments.checkNotNull(permit, "permit");
			this.permit = permit;
			return this;
		}

		/**
		 * The signature needs at least one flag; to set an empty permit, use the PbFlagSet
		 * overload.
		 */
		public Builder setPermit(final TelpolSippgSipbnPrivacy first, final TelpolSippgSipbnPrivacy... rest) {
			return setPermit(PbFlagSet.of(first, rest));
		}

		public PbFlagSet<TelpolSippgSipbnPrivacy> getEnforce() {
			return enforce;
		}

		public Builder setEnforce(final PbFlagSet<TelpolSippgSipbnPrivacy> enforce) {
			PbArguments.checkNotNull(enforce, "enforce");
			this.enforce = enforce;
			return this;
		}

		public Builder setEnforce(final TelpolSippgSipbnPrivacy first, final TelpolSippgSipbnPrivacy... rest) {
			return setEnforce(PbFlagSet.of(first, rest));
		}

		public PbFlagSet<TelpolSippgSipbnPrivacy> getPassthrough() {
			return passthrough;
		}

		public Builder setPassthrough(final PbFlagSet<TelpolSippgSipbnPrivacy> passthrough) {
			PbArguments.checkNotNull(passthrough, "passthrough");
			this.passthrough = passthrough;
			return this;
		}

		public Builder setPassthrough(final TelpolSippgSipbnPrivacy first, final TelpolSippgSipbnPrivacy... rest) {
			return setPassthrough(PbFlagSet.of(first, rest));
		}

		public PbFlagSet<TelpolSippgSipbnPrivacy> getInclude() {
			return include;
		}

		public Builder setInclude(final PbFlagSet<TelpolSippgSipbnPrivacy> include) {
			PbArguments.checkNotNull(include, "include");
			this.include = include;
			return this;
		}

		public Builder setInclude(final TelpolSippgSipbnPrivacy first, final TelpolSippgSipbnPrivacy... rest) {
			return setInclude(PbFlagSet.of(first, rest));
		}

		public PbStore getUnknownOptions() {
			return unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public TelpolSippgOptions build() {
			return new TelpolSippgOptions(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a new instance on every call, so the hash follows the builder's current field
		 * values.
		 */
		@Override
		public int hashCode() {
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

			// Two builders are equal when the instances they would build are equal, not when they
			// are the same object.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
