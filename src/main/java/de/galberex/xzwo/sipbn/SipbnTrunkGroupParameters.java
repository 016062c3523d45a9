/*
 * Holds two optional values, a tgrp string and a trunk context, in final fields that are set only
 * from a Builder. store writes each present value under its fixed key from the Values enum, and
 * Builder.restore reads those keys back through each type's fromString; toString prints that store
 * form. The hash is computed lazily and cached, and equals uses two cached hashes as a quick
 * rejection before it compares fields.
 */
package de.galberex.xzwo.sipbn;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class SipbnTrunkGroupParameters {

	/**
	 * Built from an untouched Builder, so both values are empty; getDefaultInstance returns this
	 * single shared object.
	 */
	private static final SipbnTrunkGroupParameters DEFAULT_INSTANCE = new SipbnTrunkGroupParameters(Builder.newInstance());

	private final PbOptional<PbNotEmptyString> tgrp;
	private final PbOptional<SipbnTelIriPhoneContext> trunkContext;

	/**
	 * Cached hash where 0 means not yet computed, so an object whose real hash is 0 recomputes it
	 * on each call and gets the same result.
	 */
	private int hash;

	public static SipbnTrunkGroupParameters getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SipbnTrunkGroupParameters restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Takes the builder's current optional references. Later builder setters replace the builder's
	 * own fields, so they do not change this object.
	 */
	public SipbnTrunkGroupParameters(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		tgrp = builder.tgrp;
		trunkContext = builder.trunkContext;
	}

	public PbOptional<PbNotEmptyString> getTgrp() {
		return tgrp;
	}

	public PbOptional<SipbnTelIriPhoneContext> getTrunkContext() {
		return trunkContext;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent values are left out of the store entirely, so restore finds nothing under that
		// key and leaves the field empty.
		if (tgrp.isPresent()) {
			storeBuilder.setValue(Values.TGRP.getAddress(), tgrp.get().toString());
		}

		if (trunkContext.isPresent()) {
			storeBuilder.setValue(Values.TRUNK_CONTEXT.getAddress(), trunkContext.get().toString());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			// Standard 31-based combination starting from 1, which works out to 31 * (31 + tgrp
			// hash) + trunkContext hash.
			result = (prime * result) + tgrp.hashCode();
			result = (prime * result) + trunkContext.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SipbnTrunkGroupParameters)) {
			return false;
		}

		final SipbnTrunkGroupParameters other = (SipbnTrunkGroupParameters) obj;

		// Compare hash codes if both objects have already been hashed
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!tgrp.equals(other.tgrp)) {
			return false;
		}
		if (!trunkContext.equals(other.trunkContext)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SipbnTrunkGroupParameters source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// If the stored value is missing or fromString yields empty, the setter is skipped and
			// the builder keeps its empty default.
			final PbOptional<PbNotEmptyString> tgrp = PbNotEmptyString.fromString(store.getValue(Values.TGRP.getAddress()));
			if (tgrp.isPresent()) {
				builder.setTgrp(tgrp.get());
			}

			final PbOptional<SipbnTelIriPhoneContext> trunkContext = SipbnTelIriPhoneContext.fromString(store.getValue(Values.TRUNK_CONTEXT.getAddress()));
			if (trunkContext.isPresent()) {
				builder.setTrunkContext(trunkContext.get());
			}

			return builder;
		}

		private PbOptional<PbNotEmptyString> tgrp = PbOptional.empty();
		private PbOptional<SipbnTelIriPhoneContext> trunkContext = PbOptional.empty();

		private Builder() {
			// To be created from enclosing class only.
		}

		private Builder(final SipbnTrunkGroupParameters source) {
			PbArguments.checkNotNull(source, "source");

			// Copies the source's optional references, so the new builder starts equal to the
			// source and can be changed without affecting it.
			this.tgrp = source.tgrp;
			this.trunkContext = source.trunkContext;
		}

		public PbOptional<PbNotEmptyString> getTgrp() {
			return tgrp;
		}

		public Builder setTgrp(final PbOptional<PbNotEmptyString> tgrp) {
			PbArguments.checkNotNull(tgrp, "tgrp");

			this.tgrp = tgrp;

			return this;
		}

		/**
		 * Convenience overload that wraps the value with PbOptional.of; to clear the field, pass
		 * an empty optional to the other overload.
		 */
		public Builder setTgrp(final PbNotEmptyString tgrp) {
			return setTgrp(PbOptional.of(tgrp));
		}

		public PbOptional<SipbnTelIriPhoneContext> getTrunkContext() {
			return trunkContext;
		}

		public Builder setTrunkContext(final PbOptional<SipbnTelIriPhoneContext> trunkContext) {
			PbArguments.checkNotNull(trunkContext, "trunkContext");

			this.trunkContext = trunkContext;

			return this;
		}

		public Builder setTrunkContext(final SipbnTelIriPhoneContext trunkContext) {
			return setTrunkContext(PbOptional.of(trunkContext));
		}

		public SipbnTrunkGroupParameters build() {
			return new SipbnTrunkGroupParameters(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * The builder's hashCode, equals and toString each build a fresh instance and delegate to
		 * it, so two builders holding the same values are equal, at the cost of one new object per
		 * call.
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

			return build().equals(((Builder) obj).build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Fixed store keys "tgrp" and "trunkContext"; if a key is renamed, stores written under the
	 * old key restore that value as empty.
	 */
	private static enum Values implements PbStoreField {
		TGRP("tgrp"),
		TRUNK_CONTEXT("trunkContext");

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
}
