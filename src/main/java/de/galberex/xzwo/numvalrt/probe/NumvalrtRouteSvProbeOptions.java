/*
 * Holds an immutable set of optional option groups and a maximum duration in seconds, and converts
 * them to and from a PbStore. A Builder gathers the values and build() passes its field references
 * to the private constructor. The Builder starts either from defaults (every option group empty,
 * duration 3) or from an existing instance. store() writes each present group under its Stores
 * address and the duration under its Values address. Builder.restore reads those same addresses
 * back, so both sides depend on the enum keys staying in step.
 */
package de.galberex.xzwo.numvalrt.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Instances of this class are immutable.
 *
 */
// BEGIN-PROCESSOR-YAML-INPUT
//
// Name: NumvalrtRouteSvProbeOptions
// Package: de.galberex.xzwo.numvalrt.probe
//
// Store:
// - name: NUMVALRT_OPTIONS
//   address: numvalrtOptions
//   type: optional.NumvalrtOptions
// - name: HTTP_CLIENT_OPTIONS
//   address: httpClientOptions
//   type: optional.HttpClientOptions
// - name: INS_STACK_OPTIONS
//   address: insStackOptions
//   type: optional.InsStackOptions
// - name: CRY_X509_STACK_OPTIONS
//   address: cryX509StackOptions
//   type: optional.CryX509StackOptions
// - name: IN_OPTIONS
//   address: inOptions
//   type: optional.InOptions
// - name: TEL_ADDRESS
//   address: telAddress
//   type: optional.TelAddress
//
// Value:
// - name: MAX_DURATION_SECONDS
//   address: maxDurationSeconds
//   type: int.IntUnsigned
//   factory:
//     method: valueOf
//     arguments:
//     - 3
//
// END-PROCESSOR-YAML-INPUT
public class NumvalrtRouteSvProbeOptions {
	// BEGIN-PROCESSOR-OUTPUT:DEFAULT_BUILDER
	private final PbOptional<NumvalrtOptions> numvalrtOptions;
	private final PbOptional<HttpClientOptions> httpClientOptions;
	private final PbOptional<InsStackOptions> insStackOptions;
	private final PbOptional<CryX509StackOptions> cryX509StackOptions;
	private final PbOptional<InOptions> inOptions;
	private final PbOptional<TelAddress> telAddress;
	/**
	 * Always present, unlike the option groups. It falls back to 3 both on a fresh builder and
	 * when restore finds no usable value.
	 */
	private final PbIntUnsigned maxDurationSeconds;
	/**
	 * Cached hash code, where 0 means not yet computed, so an instance whose computed hash is 0
	 * recomputes it on every call. Threads that race on it each compute the same value from the
	 * final fields.
	 */
	private int hash;
	// END-PROCESSOR-OUTPUT:DEFAULT_BUILDER

	private final static NumvalrtRouteSvProbeOptions DEFAULT_INSTANCE = new NumvalrtRouteSvProbeOptions(
		Builder.newInstance());

	// BEGIN-PROCESSOR-OUTPUT:FACTORY_METHOD
	public static NumvalrtRouteSvProbeOptions getDefaultInstance() {
		// Shared instance built from a fresh Builder, so all six option groups are empty and
		// maxDurationSeconds is 3.
		return DEFAULT_INSTANCE;
	}

	public static NumvalrtRouteSvProbeOptions restore(PbStore store) {
		// Hands all reading to Builder.restore and then builds, so its rules apply here too, such
		// as an unreadable telephone address being left unset.
		return Builder.restore(store).build();
	}
	// END-PROCESSOR-OUTPUT:FACTORY_METHOD

	// BEGIN-PROCESSOR-OUTPUT:CONSTRUCTOR
	private NumvalrtRouteSvProbeOptions(Builder builder) {
		// The builder's constructors and setters never leave a field null, so every field of the
		// instance is non-null and the methods below dereference them without checks.
		PbArguments.checkNotNull(builder, "builder");
		numvalrtOptions = builder.numvalrtOptions;
		httpClientOptions = builder.httpClientOptions;
		insStackOptions = builder.insStackOptions;
		cryX509StackOptions = builder.cryX509StackOptions;
		inOptions = builder.inOptions;
		telAddress = builder.telAddress;
		maxDurationSeconds = builder.maxDurationSeconds;
	}
	// END-PROCESSOR-OUTPUT:CONSTRUCTOR

	// BEGIN-PROCESSOR-OUTPUT:STORE_METHOD
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		// Absent option groups are skipped entirely, so restoring this store leaves them empty
		// again. includeDefaults is passed down into each nested group's own store call.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (numvalrtOptions.isPresent()) {
			storeBuilder.setStore(Stores.NUMVALRT_OPTIONS.getAddress(),
				numvalrtOptions.get().store(includeDefaults));
		}
		if (httpClientOptions.isPresent()) {
			storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(),
				httpClientOptions.get().store(includeDefaults));
		}
		if (insStackOptions.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(),
				insStackOptions.get().store(includeDefaults));
		}
		if (cryX509StackOptions.isPresent()) {
			// Only the certificate stack group receives includePrivateData. The other groups and
			// the telephone address are stored without that flag.
			storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(),
				cryX509StackOptions.get().store(includeDefaults, includePrivateData));
		}
		if (inOptions.isPresent()) {
			storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(),
				inOptions.get().store(includeDefaults));
		}
		if (telAddress.isPresent()) {
			storeBuilder.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
		}
		// Written unconditionally, even when includeDefaults is false and the value is still the
		// default 3.
		storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(),
			maxDurationSeconds.intValue());
		return storeBuilder.build();
	}
	// END-PROCESSOR-OUTPUT:STORE_METHOD

	// BEGIN-PROCESSOR-OUTPUT:NEW_BUILDER_METHOD
	public Builder newBuilder() {
		// The builder starts with this instance's field references. Because its setters only
		// reassign builder fields, later changes affect only what its next build() returns, never
		// this instance.
		return Builder.copyOf(this);
	}
	// END-PROCESSOR-OUTPUT:NEW_BUILDER_METHOD

	// BEGIN-PROCESSOR-OUTPUT:HASH_CODE_EQUALS_TO_STRING
	@Override
	public int hashCode() {
		// Reads the cache once into a local so the test and the return use the same value. The
		// fold is (((1*31+h1)*31+h2)…)*31+h7 over the seven fields in declaration order, matching
		// the order equals checks them.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + numvalrtOptions.hashCode();
			result = prime * result + httpClientOptions.hashCode();
			result = prime * result + insStackOptions.hashCode();
			result = prime * result + cryX509StackOptions.hashCode();
			result = prime * result + inOptions.hashCode();
			result = prime * result + telAddress.hashCode();
			result = prime * result + maxDurationSeconds.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NumvalrtRouteSvProbeOptions))
			return false;
		NumvalrtRouteSvProbeOptions other = (NumvalrtRouteSvProbeOptions) obj;
		// Cached hashes are compared only when both sides have already computed one. Different
		// cached values prove inequality, while equal ones still fall through to the field checks.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (!numvalrtOptions.equals(other.numvalrtOptions))
			return false;
		if (!httpClientOptions.equals(other.httpClientOptions))
			return false;
		if (!insStackOptions.equals(other.insStackOptions))
			return false;
		if (!cryX509StackOptions.equals(other.cryX509StackOptions))
			return false;
		if (!inOptions.equals(other.inOptions))
			return false;
		if (!telAddress.equals(other.telAddress))
			return false;
		if (!maxDurationSeconds.equals(other.maxDurationSeconds))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Renders the stored form with includeDefaults and includePrivateData both false, so
		// nested groups leave out whatever those flags control.
		return store(false, false).toString();
	}
	// END-PROCESSOR-OUTPUT:HASH_CODE_EQUALS_TO_STRING

	// BEGIN-PROCESSOR-OUTPUT:BUILDER_CLASS
	public final static class Builder {

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_CONSTRUCTOR_FACTORY_METHOD
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Copies field references from source. A null source is rejected by the private copy
		 * constructor.
		 */
		public static Builder copyOf(NumvalrtRouteSvProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Fields missing from the store keep their default values.
		 *
		 * @see {@link #newInstance()}
		 */
		public static Builder restore(PbStore store) {
			// Each address is looked up independently, so a store holding only some groups
			// restores just those. An exception from a nested restore ends the whole call, except
			// for the telephone address handled below.
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<PbStore> numvalrtOptionsStore = store
				.getStore(Stores.NUMVALRT_OPTIONS.getAddress());
			if (numvalrtOptionsStore.isPresent()) {
				builder.setNumvalrtOptions(NumvalrtOptions.restore(numvalrtOptionsStore.get()));
			}
			PbOptional<PbStore> httpClientOptionsStore = store
				.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
			if (httpClientOptionsStore.isPresent()) {
				builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
			}
			PbOptional<PbStore> insStackOptionsStore = store
				.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (insStackOptionsStore.isPresent()) {
				builder.setInsStackOptions(InsStackOptions.restore(insStackOptionsStore.get()));
			}
			PbOptional<PbStore> cryX509StackOptionsStore = store
				.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
			if (cryX509StackOptionsStore.isPresent()) {
				builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
			}
			PbOptional<PbStore> inOptionsStore = store
				.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptionsStore.isPresent()) {
				builder.setInOptions(InOptions.restore(inOptionsStore.get()));
			}
			PbOptional<PbStore> telAddressStore = store
				.getStore(Stores.TEL_ADDRESS.getAddress());
			if (telAddressStore.isPresent()) {
				try {
					builder.setTelAddress(TelAddress.restore(telAddressStore.get()));
				} catch (PbRestorationException e) {
					// An invalid telephone address is left unset.
				}
			}
			// The stored int replaces the default 3 only when PbIntUnsigned.fromInt yields a
			// value; otherwise the builder keeps 3.
			PbOptional<PbIntUnsigned> maxDurationSeconds = PbIntUnsigned.fromInt(
				store.getValueInt(Values.MAX_DURATION_SECONDS.getAddress()));
			if (maxDurationSeconds.isPresent()) {
				builder.setMaxDurationSeconds(maxDurationSeconds.get());
			}
			return builder;
		}
		// END-PROCESSOR-OUTPUT:BUILDER_CONSTRUCTOR_FACTORY_METHOD

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_FIELDS_VALUES_DEFAULT
		private PbOptional<NumvalrtOptions> numvalrtOptions;
		private PbOptional<HttpClientOptions> httpClientOptions;
		private PbOptional<InsStackOptions> insStackOptions;
		private PbOptional<CryX509StackOptions> cryX509StackOptions;
		private PbOptional<InOptions> inOptions;
		private PbOptional<TelAddress> telAddress;
		/**
		 * Never null, because both constructors initialise it and its setter rejects null.
		 */
		private PbIntUnsigned maxDurationSeconds;
		// END-PROCESSOR-OUTPUT:BUILDER_FIELDS_VALUES_DEFAULT

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_DEFAULT_CONSTRUCTOR
		private Builder() {
			// These defaults are what getDefaultInstance exposes and what restore keeps for every
			// address it does not find.
			numvalrtOptions = PbOptional.empty();
			httpClientOptions = PbOptional.empty();
			insStackOptions = PbOptional.empty();
			cryX509StackOptions = PbOptional.empty();
			inOptions = PbOptional.empty();
			telAddress = PbOptional.empty();
			maxDurationSeconds = PbIntUnsigned.valueOf(3);
		}
		// END-PROCESSOR-OUTPUT:BUILDER_DEFAULT_CONSTRUCTOR

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_COPY_CONSTRUCTOR
		private Builder(NumvalrtRouteSvProbeOptions source) {
			// Takes the source's field references directly without building new wrappers. The
			// source's fields are all non-null, so the builder keeps the same invariant.
			PbArguments.checkNotNull(source, "source");
			numvalrtOptions = source.numvalrtOptions;
			httpClientOptions = source.httpClientOptions;
			insStackOptions = source.insStackOptions;
			cryX509StackOptions = source.cryX509StackOptions;
			inOptions = source.inOptions;
			telAddress = source.telAddress;
			maxDurationSeconds = source.maxDurationSeconds;
		}
		// END-PROCESSOR-OUTPUT:BUILDER_COPY_CONSTRUCTOR

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_GETTERS_AND_SETTERS
		public PbOptional<NumvalrtOptions> getNumvalrtOptions() {
			return numvalrtOptions;
		}

		/**
		 * Pass PbOptional.empty() to clear a group; the plain-value overload below always makes it
		 * present.
		 */
		public Builder setNumvalrtOptions(PbOptional<NumvalrtOptions> numvalrtOptions) {
			PbArguments.checkNotNull(numvalrtOptions, "numvalrtOptions");
			this.numvalrtOptions = numvalrtOptions;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and delegates, so the null check in the overload
		 * above applies to the wrapper rather than to the value.
		 */
		public Builder setNumvalrtOptions(NumvalrtOptions numvalrtOptions) {
			return setNumvalrtOptions(PbOptional.of(numvalrtOptions));
		}

		public PbOptional<HttpClientOptions> getHttpClientOptions() {
			return httpClientOptions;
		}

		public Builder setHttpClientOptions(PbOptional<HttpClientOptions> httpClientOptions) {
			PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");
			this.httpClientOptions = httpClientOptions;
			return this;
		}

		public Builder setHttpClientOptions(HttpClientOptions httpClientOptions) {
			return setHttpClientOptions(PbOptional.of(httpClientOptions));
		}

		public PbOptional<InsStackOptions> getInsStackOptions() {
			return insStackOptions;
		}

		public Builder setInsStackOptions(PbOptional<InsStackOptions> insStackOptions) {
			PbArguments.checkNotNull(insStackOptions, "insStackOptions");
			this.insStackOptions = insStackOptions;
			return this;
		}

		public Builder setInsStackOptions(InsStackOptions insStackOptions) {
			return setInsStackOptions(PbOptional.of(insStackOptions));
		}

		public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
			return cryX509StackOptions;
		}

		public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
			PbArguments.checkNotNull(cryX509StackOptions, "cryX509StackOptions");
			this.cryX509StackOptions = cryX509StackOptions;
			return this;
		}

		public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
			return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
		}

		public PbOptional<InOptions> getInOptions() {
			return inOptions;
		}

		public Builder setInOptions(PbOptional<InOptions> inOptions) {
			PbArguments.checkNotNull(inOptions, "inOptions");
			this.inOptions = inOptions;
			return this;
		}

		public Builder setInOptions(InOptions inOptions) {
			return setInOptions(PbOptional.of(inOptions));
		}

		public PbOptional<TelAddress> getTelAddress() {
			return telAddress;
		}

		/**
		 * Used by restore only after TelAddress.restore has succeeded. A failed restore leaves
		 * this field at whatever newInstance set.
		 */
		public Builder setTelAddress(PbOptional<TelAddress> telAddress) {
			PbArguments.checkNotNull(telAddress, "telAddress");
			this.telAddress = telAddress;
			return this;
		}

		public Builder setTelAddress(TelAddress telAddress) {
			return setTelAddress(PbOptional.of(telAddress));
		}

		public PbIntUnsigned getMaxDurationSeconds() {
			return maxDurationSeconds;
		}

		/**
		 * No range check happens here beyond rejecting null. Whatever value is set is written
		 * verbatim by store through intValue().
		 */
		public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}
		// END-PROCESSOR-OUTPUT:BUILDER_GETTERS_AND_SETTERS

		// BEGIN-PROCESSOR-OUTPUT:BUILDER_BUILD_STORE_HASH_CODE_EQUALS_TO_STRING
		public NumvalrtRouteSvProbeOptions build() {
			// Each call creates a new instance. Setter calls made afterwards change only later
			// builds, never instances already returned.
			return new NumvalrtRouteSvProbeOptions(this);
		}

		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			// Builds a temporary instance to produce the store, so the output always matches what
			// build().store would give for the current settings.
			return build().store(includeDefaults, includePrivateData);
		}

		@Override
		public int hashCode() {
			// Builds a fresh instance on every call, so the cached hash dies with the temporary
			// and is recomputed each time.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder other = (Builder) obj;
			// Two builders are equal exactly when the instances they would build are equal,
			// regardless of how each builder was created.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Same text the built instance would print, with defaults and private data left out of
			// the stored form.
			return build().toString();
		}
		// END-PROCESSOR-OUTPUT:BUILDER_BUILD_STORE_HASH_CODE_EQUALS_TO_STRING
	}
	// END-PROCESSOR-OUTPUT:BUILDER_CLASS

	// BEGIN-PROCESSOR-OUTPUT:STORE_FIELD_ENUMS
	private static enum Stores implements PbStoreField {
		/**
		 * These strings are the keys in the stored form. Renaming one makes stores written with
		 * the old key restore that group as empty.
		 */
		NUMVALRT_OPTIONS("numvalrtOptions"),
		HTTP_CLIENT_OPTIONS("httpClientOptions"),
		INS_STACK_OPTIONS("insStackOptions"),
		CRY_X509_STACK_OPTIONS("cryX509StackOptions"),
		IN_OPTIONS("inOptions"),
		TEL_ADDRESS("telAddress");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			// Each constant creates its address once at class initialisation, and every store and
			// restore call reuses it.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	// END-PROCESSOR-OUTPUT:STORE_FIELD_ENUMS

	// BEGIN-PROCESSOR-OUTPUT:VALUE_FIELD_ENUMS
	private static enum Values implements PbStoreField {
		/**
		 * Scalar values get their own enum because they go through setValueInt and getValueInt
		 * rather than setStore and getStore.
		 */
		MAX_DURATION_SECONDS("maxDurationSeconds");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	// END-PROCESSOR-OUTPUT:VALUE_FIELD_ENUMS
}
