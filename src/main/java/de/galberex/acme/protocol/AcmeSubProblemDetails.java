/*
 * Immutable problem-details value that extends the base problem details with an optional
 * identifier. Instances come from the nested Builder, either filled by hand, copied from an
 * existing value, restored from a PbStore or parsed from JSON. Each conversion, whether store,
 * JSON, hash or equality, runs the base class's part first and then adds the identifier. The
 * identifier is written only when it is present. The hash is computed once and cached.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

public final class AcmeSubProblemDetails extends AcmeProblemDetails {

	/**
	 * Store addresses for the fields this class adds; each constant converts its text into a
	 * PbStoreAddress once, when the enum is initialised.
	 */
	private enum Stores implements PbStoreField {

		IDENTIFIER("identifier");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}
	}

	/**
	 * JSON member names for the fields this class adds, kept apart from the store addresses so the
	 * two formats can differ.
	 */
	private enum Json {

		IDENTIFIER("identifier");

		private final String key;

		private Json(String key) {
			PbArguments.checkNotNull(key, "key");
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Reads the base fields and then the optional identifier through the Builder; a restoration
	 * failure from either step propagates to the caller.
	 */
	public static AcmeSubProblemDetails restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	public static AcmeSubProblemDetails fromJson(JsonObject jsonObject) throws PbConversionException {
		return Builder.fromJson(jsonObject).build();
	}

	/**
	 * Never null: the builder starts it as empty and its setter rejects null, so absence is always
	 * an empty optional.
	 */
	private final PbOptional<AcmeIdentifier> identifier;

	/**
	 * Lazily filled hash cache; 0 means "not computed yet", so a value whose real hash is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private AcmeSubProblemDetails(Builder builder) {
		super(builder);
		this.identifier = builder.identifier;
	}

	public PbOptional<AcmeIdentifier> getIdentifier() {

		return this.identifier;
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

		// Computes 31 * (base hash) + identifier hash, starting from 1; for example, if the base
		// step returns 5 and the identifier hashes to 2, the result is 31 * 5 + 2 = 157.
		if (result == 0) {
			final int prime = 31;
			result = 1;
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
		if (!(obj instanceof AcmeSubProblemDetails)) {
			return false;
		}
		AcmeSubProblemDetails other = (AcmeSubProblemDetails) obj;
		// Shortcut that applies only when both hashes are already cached; differing cached hashes
		// prove inequality, and equal ones still need the full field comparison.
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
		// Renders the store form without defaults, so two equal values print the same text.
		return store(false).toString();
	}

	@Override
	protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {

		super.storeImpl(storeBuilder, includeDefaults);
		// An absent identifier is left out entirely, which restoreImpl reads back as empty. The
		// identifier is stored through its own no-argument store(), so includeDefaults does not
		// reach it.
		if (this.identifier.isPresent()) {
			storeBuilder.setStore(Stores.IDENTIFIER.getAddress(),
			                      this.identifier.get().store());
		}
	}

	@Override
	protected void toJsonImpl(JsonObject.Builder builder, boolean includeDefaults) {

		super.toJsonImpl(builder, includeDefaults);
		// As in storeImpl, an absent identifier writes no member at all, and includeDefaults is
		// not passed on to the identifier.
		if (this.identifier.isPresent()) {
			builder.putObject(Json.IDENTIFIER.getKey(),
			                  this.identifier.get().toJson());
		}
	}

	@Override
	protected int hashCodeImpl(int prime, int result) {
		result = super.hashCodeImpl(prime, result);
		result = prime * result + this.identifier.hashCode();
		return result;
	}

	/**
	 * Overload taking this class rather than an override; equals calls it only after the
	 * instanceof check has narrowed the type.
	 */
	protected boolean equalsImpl(AcmeSubProblemDetails other) {
		if (!super.equalsImpl(other)) {
			return false;
		}
		if (!identifier.equals(other.identifier)) {
			return false;
		}
		return true;
	}

	/**
	 * Mutable collector for every field; build() takes a snapshot of the current builder state
	 * into a new immutable instance.
	 */
	public static final class Builder extends AcmeProblemDetails.Builder {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(AcmeSubProblemDetails source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			Builder.restoreImpl(builder, store);
			return builder;
		}

		public static Builder fromJson(JsonObject jsonObject) throws PbConversionException {
			PbArguments.checkNotNull(jsonObject, "jsonObject");
			Builder builder = newInstance();
			Builder.fromJsonImpl(builder, jsonObject);
			return builder;
		}

		/**
		 * The base fields are restored first, then the identifier; a sub-store that cannot be
		 * restored as an identifier fails the whole restoration.
		 */
		protected static void restoreImpl(AcmeSubProblemDetails.Builder builder, PbStore store) throws PbRestorationException {

			AcmeProblemDetails.Builder.restoreImpl(builder, store);
			PbOptional<PbStore> identifier = store.getStore(Stores.IDENTIFIER.getAddress());
			if (identifier.isPresent()) {
				builder.setIdentifier(AcmeIdentifier.restore(identifier.get()));
			}
		}

		protected static void fromJsonImpl(AcmeSubProblemDetails.Builder builder, JsonObject jsonObject) throws PbConversionException {

			AcmeProblemDetails.Builder.fromJsonImpl(builder, jsonObject);
			// A missing identifier member leaves the builder's identifier empty; a present one
			// that fails to convert aborts with PbConversionException.
			PbOptional<JsonObject> identifier = jsonObject.getOptionalObject2(Json.IDENTIFIER.getKey(), false);
			if (identifier.isPresent()) {
				builder.setIdentifier(AcmeIdentifier.fromJson(identifier.get()));
			}
		}

		/**
		 * Defaults to empty so that a builder that never sets an identifier builds a value without
		 * one.
		 */
		private PbOptional<AcmeIdentifier> identifier = PbOptional.empty();

		private Builder() {
			super();
		}

		private Builder(AcmeSubProblemDetails source) {
			super(source);
			// Takes the source's optional as it is, so the new builder starts with exactly the
			// source's identifier state.
			this.identifier = source.identifier;
		}

		public PbOptional<AcmeIdentifier> getIdentifier() {

			return this.identifier;
		}

		public Builder setIdentifier(PbOptional<AcmeIdentifier> identifier) {

			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}

		public Builder setIdentifier(AcmeIdentifier identifier) {

			// Convenience overload that wraps the value in PbOptional.of and passes it to the
			// optional-taking setter, which applies the null check.
			return setIdentifier(PbOptional.of(identifier));
		}

		@Override
		public Builder setSubproblems(AcmeSubProblemDetailsList subproblems) {
			// Each of these overrides only narrows the return type so that chained calls keep this
			// Builder type; the cast relies on the base setter returning the same builder.
			return (Builder) super.setSubproblems(subproblems);
		}

		@Override
		public Builder setType(PbDefaultable<Iri> type) {
			return (Builder) super.setType(type);
		}

		@Override
		public Builder setType(Iri type) {
			return (Builder) super.setType(type);
		}

		@Override
		public Builder setTitle(PbOptional<String> title) {
			return (Builder) super.setTitle(title);
		}

		@Override
		public Builder setTitle(String title) {
			return (Builder) super.setTitle(title);
		}

		@Override
		public Builder setStatus(PbOptional<Integer> status) {
			return (Builder) super.setStatus(status);
		}

		@Override
		public Builder setStatus(Integer status) {
			return (Builder) super.setStatus(status);
		}

		@Override
		public Builder setStatus(int status) {
			return (Builder) super.setStatus(status);
		}

		@Override
		public Builder setDetail(PbOptional<String> detail) {
			return (Builder) super.setDetail(detail);
		}

		@Override
		public Builder setDetail(String detail) {
			return (Builder) super.setDetail(detail);
		}

		@Override
		public Builder setInstance(PbOptional<Iri> instance) {
			return (Builder) super.setInstance(instance);
		}

		@Override
		public Builder setInstance(Iri instance) {
			return (Builder) super.setInstance(instance);
		}

		@Override
		public AcmeSubProblemDetails build() {
			// The constructor reads the builder's fields directly, so later changes to the builder
			// do not reach the built value.
			return new AcmeSubProblemDetails(this);
		}

	}

}
