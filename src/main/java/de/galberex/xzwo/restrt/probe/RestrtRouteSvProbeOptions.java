/*
 * An options value for a route probe, holding five optional nested option sets, seven optional
 * telephone addresses and a maximum duration in seconds that is always set. Instances are made
 * only through the nested Builder, either from defaults, as a copy of an existing instance, or
 * from a PbStore. store turns an instance into a PbStore keyed by the addresses in the Stores and
 * Values enums, and Builder.restore reads the same keys back, so the two must stay in step.
 * hashCode is cached in a field, and equals uses that cache to reject unequal pairs early.
 */
package de.galberex.xzwo.restrt.probe;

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
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.tel.TelAddress;

/**
 * Every field except the hash cache is final and set once from a Builder, so an instance's
 * contents never change after construction.
 */
public final class RestrtRouteSvProbeOptions {

	// must be initialized before DEFAULT_INSTANCE, which the Builder reads it for
	private static final PbIntUnsigned MAX_DURATION_SECONDS_INIT_VALUE =
			PbIntUnsigned.valueOf(30); // 30s

	/**
	 * Built from a fresh Builder, so every optional field is empty and maxDurationSeconds holds
	 * the 30 second initial value.
	 */
	private static final RestrtRouteSvProbeOptions DEFAULT_INSTANCE =
			new RestrtRouteSvProbeOptions(Builder.newInstance());

	public static RestrtRouteSvProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns the value a new Builder starts with, which restore also keeps when the store has no
	 * usable maxDurationSeconds entry.
	 */
	public static PbIntUnsigned getMaxDurationSecondsInitValue() {
		return MAX_DURATION_SECONDS_INIT_VALUE;
	}

	/**
	 * Any entry missing from the store keeps its Builder default, so an empty store yields an
	 * instance equal to the default instance.
	 */
	public static RestrtRouteSvProbeOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Each PbOptional field is non-null, because the Builder setters reject null and the Builder
	 * constructors start from PbOptional.empty() or copy another instance's non-null fields.
	 */
	private final PbOptional<RestrtOptions> restrtOptions;

	private final PbOptional<HttpClientOptions> httpClientOptions;

	private final PbOptional<InsStackOptions> insStackOptions;

	private final PbOptional<CryX509StackOptions> cryX509StackOptions;

	private final PbOptional<InOptions> inOptions;

	private final PbOptional<TelAddress> sourceTelAddress;

	private final PbOptional<TelAddress> destinationTelAddress;

	private final PbOptional<TelAddress> assertedTelAddress;

	private final PbOptional<TelAddress> firstRedirectTelAddress;

	private final PbOptional<TelAddress> lastRedirectTelAddress;

	private final PbOptional<TelAddress> transferrerTelAddress;

	private final PbOptional<TelAddress> elinTelAddress;

	/**
	 * Unlike the other fields this one is never empty; it defaults to 30 and store always writes
	 * it.
	 */
	private final PbIntUnsigned maxDurationSeconds;

	/**
	 * Lazily filled by hashCode; zero means not yet computed, so a combined hash that really is
	 * zero is recomputed on every call.
	 */
	private int hash;

	/**
	 * Only build() and DEFAULT_INSTANCE reach this constructor; it copies the references, so the
	 * instance shares the PbOptional values the builder held at that moment.
	 */
	private RestrtRouteSvProbeOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.restrtOptions = builder.restrtOptions;
		this.httpClientOptions = builder.httpClientOptions;
		this.insStackOptions = builder.insStackOptions;
		this.cryX509StackOptions = builder.cryX509StackOptions;
		this.inOptions = builder.inOptions;
		this.sourceTelAddress = builder.sourceTelAddress;
		this.destinationTelAddress = builder.destinationTelAddress;
		this.assertedTelAddress = builder.assertedTelAddress;
		this.firstRedirectTelAddress = builder.firstRedirectTelAddress;
		this.lastRedirectTelAddress = builder.lastRedirectTelAddress;
		this.transferrerTelAddress = builder.transferrerTelAddress;
		this.elinTelAddress = builder.elinTelAddress;
		this.maxDurationSeconds = builder.maxDurationSeconds;
	}

	public PbOptional<RestrtOptions> getRestrtOptions() {
		return this.restrtOptions;
	}

	public PbOptional<HttpClientOptions> getHttpClientOptions() {
		return this.httpClientOptions;
	}

	public PbOptional<InsStackOptions> getInsStackOptions() {
		return this.insStackOptions;
	}

	public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
		return this.cryX509StackOptions;
	}

	public PbOptional<InOptions> getInOptions() {
		return this.inOptions;
	}

	public PbOptional<TelAddress> getSourceTelAddress() {
		return this.sourceTelAddress;
	}

	public PbOptional<TelAddress> getDestinationTelAddress() {
		return this.destinationTelAddress;
	}

	public PbOptional<TelAddress> getAssertedTelAddress() {
		return this.assertedTelAddress;
	}

	public PbOptional<TelAddress> getFirstRedirectTelAddress() {
		return this.firstRedirectTelAddress;
	}

	public PbOptional<TelAddress> getLastRedirectTelAddress() {
		return this.lastRedirectTelAddress;
	}

	public PbOptional<TelAddress> getTransferrerTelAddress() {
		return this.transferrerTelAddress;
	}

	public PbOptional<TelAddress> getElinTelAddress() {
		return this.elinTelAddress;
	}

	public PbIntUnsigned getMaxDurationSeconds() {
		return this.maxDurationSeconds;
	}

	/**
	 * Writes a nested store only for present optionals, so absent fields leave no key and come
	 * back empty on restore. The flags are passed on as each nested type accepts them:
	 * RestrtOptions and CryX509StackOptions take both, HttpClientOptions, InsStackOptions and
	 * InOptions take only includeDefaults, and TelAddress takes neither.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.restrtOptions.isPresent()) {
			storeBuilder.setStore(Stores.RESTRT_OPTIONS.getAddress(),
					this.restrtOptions.get().store(
							includeDefaults, includePrivateData));
		}
		if (this.httpClientOptions.isPresent()) {
			storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(),
					this.httpClientOptions.get().store(includeDefaults));
		}
		if (this.insStackOptions.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(),
					this.insStackOptions.get().store(includeDefaults));
		}
		if (this.cryX509StackOptions.isPresent()) {
			storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(),
					this.cryX509StackOptions.get().store(includeDefaults,
							includePrivateData));
		}
		if (this.inOptions.isPresent()) {
			storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(),
					this.inOptions.get().store(includeDefaults));
		}
		if (this.sourceTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.SOURCE_TEL_ADDRESS.getAddress(),
					this.sourceTelAddress.get().store());
		}
		if (this.destinationTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.DESTINATION_TEL_ADDRESS.getAddress(),
					this.destinationTelAddress.get().store());
		}
		if (this.assertedTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.ASSERTED_TEL_ADDRESS.getAddress(),
					this.assertedTelAddress.get().store());
		}
		if (this.firstRedirectTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress(),
					this.firstRedirectTelAddress.get().store());
		}
		if (this.lastRedirectTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress(),
					this.lastRedirectTelAddress.get().store());
		}
		if (this.transferrerTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress(),
					this.transferrerTelAddress.get().store());
		}
		if (this.elinTelAddress.isPresent()) {
			storeBuilder.setStore(Stores.ELIN_TEL_ADDRESS.getAddress(),
					this.elinTelAddress.get().store());
		}
		// Written whatever includeDefaults says, so even the default 30 appears in every store and
		// in toString output.
		storeBuilder.setValueInt(Values.MAX_DURATION_SECONDS.getAddress(),
				this.maxDurationSeconds.intValue());
		return storeBuilder.build();
	}

	/**
	 * The returned Builder starts with this instance's field values; later changes to it do not
	 * affect this instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Returns the cached value when it is non-zero, otherwise folds all thirteen fields in a fixed
	 * order and caches the result.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			// Each step computes result = 31 * result + fieldHash, so after the first field with
			// hash h the value is 31 + h; reordering these lines changes every hash value.
			result = 1;
			result = prime * result + this.restrtOptions.hashCode();
			result = prime * result + this.httpClientOptions.hashCode();
			result = prime * result + this.insStackOptions.hashCode();
			result = prime * result + this.cryX509StackOptions.hashCode();
			result = prime * result + this.inOptions.hashCode();
			result = prime * result + this.sourceTelAddress.hashCode();
			result = prime * result + this.destinationTelAddress.hashCode();
			result = prime * result + this.assertedTelAddress.hashCode();
			result = prime * result + this.firstRedirectTelAddress.hashCode();
			result = prime * result + this.lastRedirectTelAddress.hashCode();
			result = prime * result + this.transferrerTelAddress.hashCode();
			result = prime * result + this.elinTelAddress.hashCode();
			result = prime * result + this.maxDurationSeconds.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof RestrtRouteSvProbeOptions)) {
			return false;
		}
		RestrtRouteSvProbeOptions other = (RestrtRouteSvProbeOptions) obj;
		// The shortcut applies only when both hashes are already cached; differing hashes prove
		// inequality, while equal hashes still fall through to the field checks.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}
		// Compares the same fields as hashCode, which keeps equal instances producing equal
		// hashes.
		if (!this.restrtOptions.equals(other.restrtOptions)) {
			return false;
		}
		if (!this.httpClientOptions.equals(other.httpClientOptions)) {
			return false;
		}
		if (!this.insStackOptions.equals(other.insStackOptions)) {
			return false;
		}
		if (!this.cryX509StackOptions.equals(other.cryX509StackOptions)) {
			return false;
		}
		if (!this.inOptions.equals(other.inOptions)) {
			return false;
		}
		if (!this.sourceTelAddress.equals(other.sourceTelAddress)) {
			return false;
		}
		if (!this.destinationTelAddress.equals(other.destinationTelAddress)) {
			return false;
		}
		if (!this.assertedTelAddress.equals(other.assertedTelAddress)) {
			return false;
		}
		if (!this.firstRedirectTelAddress.equals(other.firstRedirectTelAddress)) {
			return false;
		}
		if (!this.lastRedirectTelAddress.equals(other.lastRedirectTelAddress)) {
			return false;
		}
		if (!this.transferrerTelAddress.equals(other.transferrerTelAddress)) {
			return false;
		}
		if (!this.elinTelAddress.equals(other.elinTelAddress)) {
			return false;
		}
		if (!this.maxDurationSeconds.equals(other.maxDurationSeconds)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false, false), so the nested option sets are rendered without defaults and
		// without private data.
		return this.store(false, false).toString();
	}

	/**
	 * A mutable builder whose setters return this for chaining; fields start at the defaults or at
	 * the values of a copied instance.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(RestrtRouteSvProbeOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from default values and overwrites only the entries found in the store. The
		 * nested option sets are restored without a catch, while each telephone address is
		 * restored inside a try block.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<PbStore> restrtOptionsStore =
					store.getStore(Stores.RESTRT_OPTIONS.getAddress());
			if (restrtOptionsStore.isPresent()) {
				builder.setRestrtOptions(
						RestrtOptions.restore(restrtOptionsStore.get()));
			}
			PbOptional<PbStore> httpClientOptionsStore =
					store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
			if (httpClientOptionsStore.isPresent()) {
				builder.setHttpClientOptions(
						HttpClientOptions.restore(httpClientOptionsStore.get()));
			}
			PbOptional<PbStore> insStackOptionsStore =
					store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (insStackOptionsStore.isPresent()) {
				builder.setInsStackOptions(
						InsStackOptions.restore(insStackOptionsStore.get()));
			}
			PbOptional<PbStore> cryX509StackOptionsStore =
					store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
			if (cryX509StackOptionsStore.isPresent()) {
				builder.setCryX509StackOptions(
						CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
			}
			PbOptional<PbStore> inOptionsStore =
					store.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptionsStore.isPresent()) {
				builder.setInOptions(
						InOptions.restore(inOptionsStore.get()));
			}
			PbOptional<PbStore> sourceTelAddressStore =
					store.getStore(Stores.SOURCE_TEL_ADDRESS.getAddress());
			if (sourceTelAddressStore.isPresent()) {
				// A PbRestorationException here is swallowed, so a malformed address leaves this
				// field empty and the remaining entries are still read.
				try {
					builder.setSourceTelAddress(
							TelAddress.restore(sourceTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> destinationTelAddressStore =
					store.getStore(Stores.DESTINATION_TEL_ADDRESS.getAddress());
			if (destinationTelAddressStore.isPresent()) {
				try {
					builder.setDestinationTelAddress(
							TelAddress.restore(destinationTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> assertedTelAddressStore =
					store.getStore(Stores.ASSERTED_TEL_ADDRESS.getAddress());
			if (assertedTelAddressStore.isPresent()) {
				try {
					builder.setAssertedTelAddress(
							TelAddress.restore(assertedTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> firstRedirectTelAddressStore =
					store.getStore(Stores.FIRST_REDIRECT_TEL_ADDRESS.getAddress());
			if (firstRedirectTelAddressStore.isPresent()) {
				try {
					builder.setFirstRedirectTelAddress(
							TelAddress.restore(firstRedirectTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> lastRedirectTelAddressStore =
					store.getStore(Stores.LAST_REDIRECT_TEL_ADDRESS.getAddress());
			if (lastRedirectTelAddressStore.isPresent()) {
				try {
					builder.setLastRedirectTelAddress(
							TelAddress.restore(lastRedirectTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> transferrerTelAddressStore =
					store.getStore(Stores.TRANSFERRER_TEL_ADDRESS.getAddress());
			if (transferrerTelAddressStore.isPresent()) {
				try {
					builder.setTransferrerTelAddress(
							TelAddress.restore(transferrerTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			PbOptional<PbStore> elinTelAddressStore =
					store.getStore(Stores.ELIN_TEL_ADDRESS.getAddress());
			if (elinTelAddressStore.isPresent()) {
				try {
					builder.setElinTelAddress(
							TelAddress.restore(elinTelAddressStore.get()));
				} catch (PbRestorationException e) {
					// ignore this store
				}
			}
			// When fromInt yields an empty optional, for a missing value or one it does not
			// accept, the builder keeps the 30 second initial value.
			PbOptional<PbIntUnsigned> maxDurationSeconds =
					PbIntUnsigned.fromInt(store.getValueInt(
							Values.MAX_DURATION_SECONDS.getAddress()));
			if (maxDurationSeconds.isPresent()) {
				builder.setMaxDurationSeconds(maxDurationSeconds.get());
			}
			// The builder is returned unbuilt, so callers can adjust fields before calling build.
			return builder;
		}

		private PbOptional<RestrtOptions> restrtOptions;

		private PbOptional<HttpClientOptions> httpClientOptions;

		private PbOptional<InsStackOptions> insStackOptions;

		private PbOptional<CryX509StackOptions> cryX509StackOptions;

		private PbOptional<InOptions> inOptions;

		private PbOptional<TelAddress> sourceTelAddress;

		private PbOptional<TelAddress> destinationTelAddress;

		private PbOptional<TelAddress> assertedTelAddress;

		private PbOptional<TelAddress> firstRedirectTelAddress;

		private PbOptional<TelAddress> lastRedirectTelAddress;

		private PbOptional<TelAddress> transferrerTelAddress;

		private PbOptional<TelAddress> elinTelAddress;

		private PbIntUnsigned maxDurationSeconds;

		/**
		 * Sets the same defaults that DEFAULT_INSTANCE carries: every optional empty and the
		 * duration at its initial value.
		 */
		private Builder() {
			this.restrtOptions = PbOptional.empty();
			this.httpClientOptions = PbOptional.empty();
			this.insStackOptions = PbOptional.empty();
			this.cryX509StackOptions = PbOptional.empty();
			this.inOptions = PbOptional.empty();
			this.sourceTelAddress = PbOptional.empty();
			this.destinationTelAddress = PbOptional.empty();
			this.assertedTelAddress = PbOptional.empty();
			this.firstRedirectTelAddress = PbOptional.empty();
			this.lastRedirectTelAddress = PbOptional.empty();
			this.transferrerTelAddress = PbOptional.empty();
			this.elinTelAddress = PbOptional.empty();
			this.maxDurationSeconds = MAX_DURATION_SECONDS_INIT_VALUE;
		}

		/**
		 * Copies the references, so the builder and the source share their PbOptional values until
		 * a setter replaces one.
		 */
		private Builder(RestrtRouteSvProbeOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.restrtOptions = source.restrtOptions;
			this.httpClientOptions = source.httpClientOptions;
			this.insStackOptions = source.insStackOptions;
			this.cryX509StackOptions = source.cryX509StackOptions;
			this.inOptions = source.inOptions;
			this.sourceTelAddress = source.sourceTelAddress;
			this.destinationTelAddress = source.destinationTelAddress;
			this.assertedTelAddress = source.assertedTelAddress;
			this.firstRedirectTelAddress = source.firstRedirectTelAddress;
			this.lastRedirectTelAddress = source.lastRedirectTelAddress;
			this.transferrerTelAddress = source.transferrerTelAddress;
			this.elinTelAddress = source.elinTelAddress;
			this.maxDurationSeconds = source.maxDurationSeconds;
		}

		public PbOptional<RestrtOptions> getRestrtOptions() {
			return this.restrtOptions;
		}

		/**
		 * Passing PbOptional.empty() clears the field; null is rejected by checkNotNull, which
		 * keeps the field non-null for build.
		 */
		public Builder setRestrtOptions(PbOptional<RestrtOptions> restrtOptions) {
			PbArguments.checkNotNull(restrtOptions, "restrtOptions");
			this.restrtOptions = restrtOptions;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of and goes through the optional overload, so the same
		 * null check applies to the wrapper.
		 */
		public Builder setRestrtOptions(RestrtOptions restrtOptions) {
			return setRestrtOptions(PbOptional.of(restrtOptions));
		}

		public PbOptional<HttpClientOptions> getHttpClientOptions() {
			return this.httpClientOptions;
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
			return this.insStackOptions;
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
			return this.cryX509StackOptions;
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
			return this.inOptions;
		}

		/**
		 * Same contract as the other optional setters: empty clears the field and a null optional
		 * is rejected.
		 */
		public Builder setInOptions(
				PbOptional<InOptions> inOptions) {
			PbArguments.checkNotNull(inOptions, "inOptions");
			this.inOptions = inOptions;
			return this;
		}

		public Builder setInOptions(InOptions inOptions) {
			return setInOptions(PbOptional.of(inOptions));
		}

		public PbOptional<TelAddress> getSourceTelAddress() {
			return this.sourceTelAddress;
		}

		/**
		 * A source address set here is written under the sourceTelAddress key by store and read
		 * back by restore.
		 */
		public Builder setSourceTelAddress(
				PbOptional<TelAddress> sourceTelAddress) {
			PbArguments.checkNotNull(sourceTelAddress, "sourceTelAddress");
			this.sourceTelAddress = sourceTelAddress;
			return this;
		}

		public Builder setSourceTelAddress(TelAddress sourceTelAddress) {
			return setSourceTelAddress(PbOptional.of(sourceTelAddress));
		}

		public PbOptional<TelAddress> getDestinationTelAddress() {
			return this.destinationTelAddress;
		}

		/**
		 * Same contract as the other optional setters: empty clears the field and a null optional
		 * is rejected.
		 */
		public Builder setDestinationTelAddress(
				PbOptional<TelAddress> destinationTelAddress) {
			PbArguments.checkNotNull(destinationTelAddress, "destinationTelAddress");
			this.destinationTelAddress = destinationTelAddress;
			return this;
		}

		public Builder setDestinationTelAddress(TelAddress destinationTelAddress) {
			return setDestinationTelAddress(PbOptional.of(destinationTelAddress));
		}

		public PbOptional<TelAddress> getAssertedTelAddress() {
			return this.assertedTelAddress;
		}

		public Builder setAssertedTelAddress(
				PbOptional<TelAddress> assertedTelAddress) {
			PbArguments.checkNotNull(assertedTelAddress, "assertedTelAddress");
			this.assertedTelAddress = assertedTelAddress;
			return this;
		}

		public Builder setAssertedTelAddress(TelAddress assertedTelAddress) {
			return setAssertedTelAddress(PbOptional.of(assertedTelAddress));
		}

		public PbOptional<TelAddress> getFirstRedirectTelAddress() {
			return this.firstRedirectTelAddress;
		}

		/**
		 * Same contract as the other optional setters: empty clears the field and a null optional
		 * is rejected.
		 */
		public Builder setFirstRedirectTelAddress(
				PbOptional<TelAddress> firstRedirectTelAddress) {
			PbArguments.checkNotNull(firstRedirectTelAddress, "firstRedirectTelAddress");
			this.firstRedirectTelAddress = firstRedirectTelAddress;
			return this;
		}

		public Builder setFirstRedirectTelAddress(TelAddress firstRedirectTelAddress) {
			return setFirstRedirectTelAddress(PbOptional.of(firstRedirectTelAddress));
		}

		public PbOptional<TelAddress> getLastRedirectTelAddress() {
			return this.lastRedirectTelAddress;
		}

		public Builder setLastRedirectTelAddress(
				PbOptional<TelAddress> lastRedirectTelAddress) {
			PbArguments.checkNotNull(lastRedirectTelAddress, "lastRedirectTelAddress");
			this.lastRedirectTelAddress = lastRedirectTelAddress;
			return this;
		}

		public Builder setLastRedirectTelAddress(TelAddress lastRedirectTelAddress) {
			return setLastRedirectTelAddress(PbOptional.of(lastRedirectTelAddress));
		}

		public PbOptional<TelAddress> getTransferrerTelAddress() {
			return this.transferrerTelAddress;
		}

		public Builder setTransferrerTelAddress(
				PbOptional<TelAddress> transferrerTelAddress) {
			PbArguments.checkNotNull(transferrerTelAddress, "transferrerTelAddress");
			this.transferrerTelAddress = transferrerTelAddress;
			return this;
		}

		public Builder setTransferrerTelAddress(TelAddress transferrerTelAddress) {
			return setTransferrerTelAddress(PbOptional.of(transferrerTelAddress));
		}

		public PbOptional<TelAddress> getElinTelAddress() {
			return this.elinTelAddress;
		}

		/**
		 * Same contract as the other optional setters: empty clears the field and a null optional
		 * is rejected.
		 */
		public Builder setElinTelAddress(
				PbOptional<TelAddress> elinTelAddress) {
			PbArguments.checkNotNull(elinTelAddress, "elinTelAddress");
			this.elinTelAddress = elinTelAddress;
			return this;
		}

		public Builder setElinTelAddress(TelAddress elinTelAddress) {
			return setElinTelAddress(PbOptional.of(elinTelAddress));
		}

		public PbIntUnsigned getMaxDurationSeconds() {
			return this.maxDurationSeconds;
		}

		/**
		 * Only a non-null PbIntUnsigned is accepted; there is no optional overload, because this
		 * field always holds a value.
		 */
		public Builder setMaxDurationSeconds(PbIntUnsigned maxDurationSeconds) {
			PbArguments.checkNotNull(maxDurationSeconds, "maxDurationSeconds");
			this.maxDurationSeconds = maxDurationSeconds;
			return this;
		}

		/**
		 * Converts through PbIntUnsigned.valueOf, then applies the same null check as the
		 * PbIntUnsigned overload.
		 */
		public Builder setMaxDurationSeconds(int maxDurationSeconds) {
			return setMaxDurationSeconds(PbIntUnsigned.valueOf(maxDurationSeconds));
		}

		/**
		 * Each call creates a new instance from the current field values, and the builder stays
		 * usable afterwards.
		 */
		public RestrtRouteSvProbeOptions build() {
			return new RestrtRouteSvProbeOptions(this);
		}

		/**
		 * Builds a snapshot and stores it, so the output matches what build().store would give
		 * with the same flags.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}

		/**
		 * Builds a fresh instance on every call, so nothing is cached here; the result follows the
		 * current field values and matches equals.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build are equal, which compares all
		 * thirteen fields.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Holds the addresses of scalar values; store writes them with setValueInt and restore reads
	 * them with getValueInt.
	 */
	private enum Values implements PbStoreField {

		MAX_DURATION_SECONDS("maxDurationSeconds");

		private final PbStoreAddress address;

		/**
		 * Each address string becomes a PbStoreAddress once, when the enum loads; changing a
		 * string stops earlier stores from restoring that value.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Holds the addresses of nested stores, one for each optional field, used by both store and
	 * restore.
	 */
	private enum Stores implements PbStoreField {

		RESTRT_OPTIONS("restrtOptions"),

		HTTP_CLIENT_OPTIONS("httpClientOptions"),

		INS_STACK_OPTIONS("insStackOptions"),

		CRY_X509_STACK_OPTIONS("cryX509StackOptions"),

		IN_OPTIONS("inOptions"),

		SOURCE_TEL_ADDRESS("sourceTelAddress"),

		DESTINATION_TEL_ADDRESS("destinationTelAddress"),

		ASSERTED_TEL_ADDRESS("assertedTelAddress"),

		FIRST_REDIRECT_TEL_ADDRESS("firstRedirectTelAddress"),

		LAST_REDIRECT_TEL_ADDRESS("lastRedirectTelAddress"),

		TRANSFERRER_TEL_ADDRESS("transferrerTelAddress"),

		ELIN_TEL_ADDRESS("elinTelAddress");

		private final PbStoreAddress address;

		/**
		 * The address strings are the keys inside the PbStore, so renaming one makes restore skip
		 * entries written under the old key.
		 */
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
