/*
 * Immutable settings for a TLS probe of an SMTP client, built through the nested Builder and
 * converted to and from a PbStore. A Builder starts from defaults, copies an existing instance, or
 * is filled from a store by restore, and build freezes its current fields into a new instance. The
 * defaults are all optionals empty, the SMTP client's default encryption type and port 0. store
 * writes each present optional under its key and always writes the encryption type and port.
 * restore reads the same keys back and keeps the Builder default wherever a key is missing or its
 * parse yields an empty optional. The Stores and Values enums hold the key names that both
 * directions share.
 */
package de.galberex.xzwo.smtp.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.smtp.client.SmtpClientOptions;
import de.galberex.xzwo.smtp.client.SmtpEncryptionType;

public class SmtpClientProbeTlsOptions {
	public static SmtpClientProbeTlsOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Delegates to Builder.restore, so a store missing some keys still gives a complete instance,
	 * with Builder defaults filling the gaps.
	 */
	public static SmtpClientProbeTlsOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Only references are copied. Builder setters reassign their fields rather than changing the
	 * held objects, so later use of the builder does not reach this instance.
	 */
	private SmtpClientProbeTlsOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.inOptions = builder.inOptions;
		this.insStackOptions = builder.insStackOptions;
		this.cryX509StackOptions = builder.cryX509StackOptions;
		this.encryptionType = builder.encryptionType;
		this.remoteInAddress = builder.remoteInAddress;
		this.remoteHost = builder.remoteHost;
		this.remotePort = builder.remotePort;
	}

	public PbOptional<InOptions> getInOptions() {
		return inOptions;
	}

	public PbOptional<InsStackOptions> getInsStackOptions() {
		return insStackOptions;
	}

	public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
		return cryX509StackOptions;
	}

	public SmtpEncryptionType getEncryptionType() {
		return encryptionType;
	}

	public PbOptional<InAddress> getRemoteInAddress() {
		return remoteInAddress;
	}

	public PbOptional<String> getRemoteHost() {
		return remoteHost;
	}

	public PbIntUnsigned getRemotePort() {
		return remotePort;
	}

	/**
	 * An absent optional leaves no key at all, and restore reads that back as empty. isVerbose is
	 * passed to all three nested option stores, and isDebug only to the X.509 stack options.
	 */
	public PbStore store(final boolean isVerbose, final boolean isDebug,
			final CsConfigurationVariant configurationVariant) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (inOptions.isPresent()) {
			storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), inOptions.get().store(isVerbose));
		}
		if (insStackOptions.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), insStackOptions.get().store(isVerbose));
		}
		if (cryX509StackOptions.isPresent()) {
			storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(),
					cryX509StackOptions.get().store(isVerbose, isDebug));
		}
		storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), encryptionType);
		if (remoteInAddress.isPresent()) {
			// The address is stored as its host string, and restore parses that string back with
			// InAddress.fromString.
			storeBuilder.setValue(Values.REMOTE_IN_ADDRESS.getAddress(), remoteInAddress.get().toHost());
		}
		if (remoteHost.isPresent()) {
			storeBuilder.setValue(Values.REMOTE_HOST.getAddress(), remoteHost.get());
		}
		// Written even when it is the default 0, so a default instance still stores a port entry.
		storeBuilder.setValueInt(Values.REMOTE_PORT.getAddress(), remotePort.intValue());
		return storeBuilder.build();
	}

	/**
	 * The returned builder holds this instance's values. Changing it and calling build gives a
	 * modified copy and leaves this instance as it is.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A cached 0 means the hash has not been computed yet, so a result that really is 0 is
		// recomputed on every call. Threads that race here each compute and write the same value
		// from final fields.
		int aHash = this.hash;
		if (aHash != 0) {
			return aHash;
		}
		// Starting from 1, each step does aHash = 31 * aHash + fieldHash in declaration order.
		// After the first two fields with hashes a and b the value is 31 * (31 + a) + b, which is
		// 961 + 31a + b.
		final int prime = 31;
		aHash = 1;
		aHash = prime * aHash + inOptions.hashCode();
		aHash = prime * aHash + insStackOptions.hashCode();
		aHash = prime * aHash + cryX509StackOptions.hashCode();
		aHash = prime * aHash + encryptionType.hashCode();
		aHash = prime * aHash + remoteInAddress.hashCode();
		aHash = prime * aHash + remoteHost.hashCode();
		aHash = prime * aHash + remotePort.hashCode();
		hash = aHash;
		return aHash;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SmtpClientProbeTlsOptions)) {
			return false;
		}
		final SmtpClientProbeTlsOptions other = (SmtpClientProbeTlsOptions) obj;
		// If both hashes are cached and they differ, some field must differ, so the field checks
		// are skipped. A 0 on either side tells nothing and falls through to the full comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!inOptions.equals(other.inOptions)) {
			return false;
		}
		if (!insStackOptions.equals(other.insStackOptions)) {
			return false;
		}
		if (!cryX509StackOptions.equals(other.cryX509StackOptions)) {
			return false;
		}
		if (!encryptionType.equals(other.encryptionType)) {
			return false;
		}
		if (!remoteInAddress.equals(other.remoteInAddress)) {
			return false;
		}
		if (!remoteHost.equals(other.remoteHost)) {
			return false;
		}
		return remotePort.equals(other.remotePort);
	}

	@Override
	public String toString() {
		// Shows the non-verbose, non-debug store form, so the text lists exactly the keys that
		// store would write.
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	/**
	 * Built from a fresh Builder, so it carries the Builder defaults. getDefaultInstance hands out
	 * this single shared object.
	 */
	private static final SmtpClientProbeTlsOptions DEFAULT_INSTANCE =
			new SmtpClientProbeTlsOptions(Builder.newInstance());

	private final PbOptional<InOptions> inOptions;
	private final PbOptional<InsStackOptions> insStackOptions;
	private final PbOptional<CryX509StackOptions> cryX509StackOptions;
	private final SmtpEncryptionType encryptionType;
	private final PbOptional<InAddress> remoteInAddress;
	private final PbOptional<String> remoteHost;
	private final PbIntUnsigned remotePort;
	private int hash;

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final SmtpClientProbeTlsOptions source) {
			return new Builder(source);
		}

		/**
		 * Each key is handled on its own, so one that is missing or does not parse affects only
		 * its own field.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbOptional<PbStore> optStore;
			PbOptional<String> optStringValue;
			// A nested options object is restored only when its sub-store exists. The nested
			// class's restore decides how that sub-store's content is read.
			optStore = store.getStore(Stores.IN_OPTIONS.getAddress());
			if (optStore.isPresent()) {
				builder.setInOptions(InOptions.restore(optStore.get()));
			}
			optStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (optStore.isPresent()) {
				builder.setInsStackOptions(InsStackOptions.restore(optStore.get()));
			}
			optStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
			if (optStore.isPresent()) {
				builder.setCryX509StackOptions(CryX509StackOptions.restore(optStore.get()));
			}
			PbOptional<SmtpEncryptionType> optEncryptionType;
			// If the parse yields an empty optional, the encryption type stays at the
			// SmtpClientOptions default set by the constructor.
			optEncryptionType = SmtpEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
			if (optEncryptionType.isPresent()) {
				builder.setEncryptionType(optEncryptionType.get());
			}
			PbOptional<InAddress> optRemoteInAddress =
					InAddress.fromString(store.getValue(Values.REMOTE_IN_ADDRESS.getAddress()));
			if (optRemoteInAddress.isPresent()) {
				builder.setRemoteInAddress(optRemoteInAddress.get());
			}
			optStringValue = store.getValue(Values.REMOTE_HOST.getAddress());
			if (optStringValue.isPresent()) {
				builder.setRemoteHost(optStringValue.get());
			}
			// If fromInt yields an empty optional, the port stays at the Builder default of 0.
			final PbOptional<PbIntUnsigned> optPort = PbIntUnsigned.fromInt(
					store.getValueInt(Values.REMOTE_PORT.getAddress())
			);
			if (optPort.isPresent()) {
				builder.setRemotePort(optPort.get());
			}
			return builder;
		}

		private Builder() {
			inOptions = PbOptional.empty();
			insStackOptions = PbOptional.empty();
			cryX509StackOptions = PbOptional.empty();
			// The encryption type and port are not optional, so they start at concrete defaults
			// rather than empty.
			encryptionType = SmtpClientOptions.getEncryptionTypeDefault();
			remoteInAddress = PbOptional.empty();
			remoteHost = PbOptional.empty();
			remotePort = PbIntUnsigned.valueOf(0);
		}

		/**
		 * Shares the source's references. Setters only reassign fields, so changing this builder
		 * leaves the source untouched.
		 */
		private Builder(final SmtpClientProbeTlsOptions source) {
			PbArguments.checkNotNull(source, "source");
			inOptions = source.inOptions;
			insStackOptions = source.insStackOptions;
			cryX509StackOptions = source.cryX509StackOptions;
			encryptionType = source.encryptionType;
			remoteInAddress = source.remoteInAddress;
			remoteHost = source.remoteHost;
			remotePort = source.remotePort;
		}

		public SmtpClientProbeTlsOptions build() {
			return new SmtpClientProbeTlsOptions(this);
		}

		/**
		 * Builds a throwaway instance, so the output always matches build().store for the same
		 * arguments.
		 */
		public PbStore store(final boolean isVerbose, final boolean isDebug,
				final CsConfigurationVariant configurationVariant) {
			return build().store(isVerbose, isDebug, configurationVariant);
		}

		public PbOptional<InOptions> getInOptions() {
			return inOptions;
		}

		public Builder setInOptions(final PbOptional<InOptions> value) {
			PbArguments.checkNotNull(value, "inOptions");
			inOptions = value;
			return this;
		}

		/**
		 * Convenience overload that wraps the plain value with PbOptional.of. The overload above
		 * takes an optional, which can be empty to clear the field.
		 */
		public Builder setInOptions(final InOptions value) {
			return setInOptions(PbOptional.of(value));
		}

		public PbOptional<InsStackOptions> getInsStackOptions() {
			return insStackOptions;
		}

		public Builder setInsStackOptions(final PbOptional<InsStackOptions> value) {
			PbArguments.checkNotNull(value, "insStackOptions");
			insStackOptions = value;
			return this;
		}

		public Builder setInsStackOptions(final InsStackOptions value) {
			return setInsStackOptions(PbOptional.of(value));
		}

		public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
			return cryX509StackOptions;
		}

		public Builder setCryX509StackOptions(final PbOptional<CryX509StackOptions> value) {
			PbArguments.checkNotNull(value, "cryX509StackOptions");
			cryX509StackOptions = value;
			return this;
		}

		public Builder setCryX509StackOptions(final CryX509StackOptions value) {
			return setCryX509StackOptions(PbOptional.of(value));
		}

		public SmtpEncryptionType getEncryptionType() {
			return encryptionType;
		}

		public Builder setEncryptionType(final SmtpEncryptionType value) {
			PbArguments.checkNotNull(value, "encryptionType");
			encryptionType = value;
			return this;
		}

		public PbOptional<InAddress> getRemoteInAddress() {
			return remoteInAddress;
		}

		public Builder setRemoteInAddress(final PbOptional<InAddress> value) {
			PbArguments.checkNotNull(value, "remoteInAddress");
			remoteInAddress = value;
			return this;
		}

		public Builder setRemoteInAddress(final InAddress value) {
			return setRemoteInAddress(PbOptional.of(value));
		}

		public PbOptional<String> getRemoteHost() {
			return remoteHost;
		}

		public Builder setRemoteHost(final PbOptional<String> value) {
			PbArguments.checkNotNull(value, "remoteHost");
			remoteHost = value;
			return this;
		}

		public Builder setRemoteHost(final String value) {
			return setRemoteHost(PbOptional.of(value));
		}

		public PbIntUnsigned getRemotePort() {
			return remotePort;
		}

		public Builder setRemotePort(final PbIntUnsigned value) {
			PbArguments.checkNotNull(value, "remotePort");
			remotePort = value;
			return this;
		}

		public Builder setRemotePort(final int value) {
			return setRemotePort(PbIntUnsigned.valueOf(value));
		}

		/**
		 * Builds a new instance on each call, so the hash follows the builder's current values and
		 * changes after any setter call.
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
			// Two builders are equal exactly when the instances they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		private PbOptional<InOptions> inOptions;
		private PbOptional<InsStackOptions> insStackOptions;
		private PbOptional<CryX509StackOptions> cryX509StackOptions;
		private SmtpEncryptionType encryptionType;
		private PbOptional<InAddress> remoteInAddress;
		private PbOptional<String> remoteHost;
		private PbIntUnsigned remotePort;
	}

	/**
	 * Keys for nested sub-stores, which are written with setStore and read with getStore. Values
	 * holds the keys for scalar entries. Changing a string changes both the key that store writes
	 * and the key that restore looks for.
	 */
	private enum Stores implements PbStoreField {
		IN_OPTIONS("inOptions"),
		INS_STACK_OPTIONS("insStackOptions"),
		CRY_X509_STACK_OPTIONS("cryX509StackOptions");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	private enum Values implements PbStoreField {
		ENCRYPTION_TYPE("encryptionType"),
		REMOTE_IN_ADDRESS("remoteInAddress"),
		REMOTE_HOST("remoteHost"),
		REMOTE_PORT("remotePort");

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}
}
