/*
 * Challenge value whose type is a caller-supplied string held next to the base challenge fields.
 * The type is never read from the store or from JSON: restore and fromJson take it as a separate
 * argument. The URL and status are read before the builder exists, because its constructor
 * requires them. This class adds nothing to the stored form, the JSON, the hash or equality beyond
 * what the base class contributes; its Impl overrides only delegate. The type is fixed per builder
 * and carried over by copyOf.
 */
package de.galberex.acme.protocol;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.iri.Iri;

public final class AcmeUnknownChallenge extends AcmeChallenge {

	/**
	 * The caller supplies the type because the store form read here does not supply it.
	 */
	public static AcmeUnknownChallenge restore(String type, PbStore store) throws PbRestorationException {
		return  Builder.restore(type, store).build();
	}

	/**
	 * Marked GwtIncompatible, so GWT compilation leaves this method out; the matching builder
	 * methods carry the same mark.
	 */
	@GwtIncompatible
	public static AcmeUnknownChallenge fromJson(String type, JsonObject jsonObject) throws PbConversionException {
		return Builder.fromJson(type, jsonObject).build();
	}

	private final String type;

	/**
	 * Lazily filled hash cache in which 0 means "not computed", so a true hash of 0 is recomputed
	 * on every call.
	 */
	private int hash;

	private AcmeUnknownChallenge(Builder builder) {
		super(builder);
		this.type = builder.type;
	}

	@Override
	public String getType() {

		return this.type;
	}

	@Override
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeImpl(storeBuilder, includeDefaults);
		return storeBuilder.build();
	}

	@Override
	public JsonObject toJson(boolean includeDefaults) {
		JsonObject.Builder builder = JsonObject.Builder.newInstance();
		toJsonImpl(builder, includeDefaults);
		return builder.build();
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Starts from 1 and lets the base class fold in its fields; this class adds no term of
			// its own.
			result = hashCodeImpl(prime, result);
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AcmeUnknownChallenge)) {
			return false;
		}
		AcmeUnknownChallenge other = (AcmeUnknownChallenge) obj;
		// Cached hashes are compared only when both are already computed; otherwise equality falls
		// through to the field comparison.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash)
				return false;
		}
		if (!equalsImpl(other)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(false).toString();
	}

	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {

		super.storeImpl(storeBuilder, includeDefaults);
	}

	@Override
	protected void toJsonImpl(JsonObject.Builder builder, boolean includeDefaults) {

		super.toJsonImpl(builder, includeDefaults);
	}

	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		return result;
	}

	/**
	 * Overload on this class that currently defers entirely to the base comparison.
	 */
	protected boolean equalsImpl(AcmeUnknownChallenge other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		return true;
	}

	public static final class Builder extends AcmeChallenge.Builder {

		public static Builder newInstance(String type, Iri url, AcmeChallengeStatus status) {

			return new Builder(type, url, status);
		}

		public static Builder copyOf(AcmeUnknownChallenge source) {

			return new Builder(source);
		}

		public static Builder restore(String type, PbStore store) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");
			// The URL and status are restored first because the builder's constructor needs them;
			// restoreImpl then fills the remaining base fields. A null type fails in the
			// constructor's null check.
			Builder builder = Builder.newInstance(type, restoreUrlImpl(store), restoreStatusImpl(store));
			restoreImpl(builder, store);
			return builder;
		}

		@GwtIncompatible
		public static Builder fromJson(String type, JsonObject jsonObject) throws PbConversionException {

			PbArguments.checkNotNull(jsonObject, "jsonObject");
			// Same order as restore: the URL and status are parsed up front, then the remaining
			// fields are filled.
			Builder builder = Builder.newInstance(type, urlFromJsonImpl(jsonObject), statusFromJsonImpl(jsonObject));
			Builder.fromJsonImpl(builder, jsonObject);
			return builder;
		}

		protected static void restoreImpl(AcmeUnknownChallenge.Builder builder, PbStore store) throws PbRestorationException {

			AcmeChallenge.Builder.restoreImpl(builder, store);
		}

		@GwtIncompatible
		protected static void fromJsonImpl(AcmeUnknownChallenge.Builder builder, JsonObject jsonObject) throws PbConversionException {

			AcmeChallenge.Builder.fromJsonImpl(builder, jsonObject);
		}

		/**
		 * Final, so the type cannot change after the builder is created; each built value and each
		 * copyOf keeps it.
		 */
		private final String type;

		private Builder(String type, Iri url, AcmeChallengeStatus status) {
			super(url, status);
			// The super call must come first, so the type is checked only after the URL and status
			// have been handed to the base builder.
			PbArguments.checkNotNull(type, "type");
			this.type = type;
		}

		private Builder(AcmeUnknownChallenge source) {
			super(source);
			this.type = source.type;
		}

		@Override
		public String getType() {

			return this.type;
		}

		@Override
		public Builder setUrl(Iri url) {

			// The overrides only narrow the return type for chaining, relying on the base setter
			// returning the same builder.
			return (Builder) super.setUrl(url);
		}

		@Override
		public Builder setStatus(AcmeChallengeStatus status) {

			return (Builder) super.setStatus(status);
		}

		@Override
		public Builder setValidated(PbOptional<DateTime> validated) {

			return (Builder) super.setValidated(validated);
		}

		@Override
		public Builder setValidated(DateTime validated) {

			return (Builder) super.setValidated(validated);
		}

		@Override
		public Builder setError(PbOptional<AcmeMainProblemDetails> error) {

			return (Builder) super.setError(error);
		}

		@Override
		public Builder setError(AcmeMainProblemDetails error) {

			return (Builder) super.setError(error);
		}

		@Override
		public AcmeUnknownChallenge build() {

			// The constructor copies the type and the base fields from this builder into the new
			// immutable value.
			return new AcmeUnknownChallenge(this);
		}
	}
}
