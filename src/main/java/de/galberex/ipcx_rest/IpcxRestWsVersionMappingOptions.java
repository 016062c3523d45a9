/*
 * Holds three mapping choices (upgrade request parameters, inbound and outbound) as an immutable
 * value, with a mutable Builder as the only way to make one. Builder starts from fixed defaults,
 * or copies an existing instance, or reads the three choices from a PbStore in restore; build()
 * then snapshots its fields. store() writes each choice as a string under the address from Values,
 * and restore reads it back through each type's fromString, so the two must stay symmetric.
 * Builder's equals, hashCode, toString and store all work on a freshly built instance.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class IpcxRestWsVersionMappingOptions
		implements PbToStoreConvertible {

	/**
	 * Store keys for the three fields; store() and restore() both look up these addresses, so
	 * renaming one breaks reading values written before.
	 */
	private static enum Values implements PbStoreField {

		UPGRADE_REQ_PARAMS_MAPPING("upgradeReqParamsMapping"),

		INBOUND_MAPPING("inboundMapping"),

		OUTBOUND_MAPPING("outboundMapping"),
		;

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

	public static final class Builder implements PbToStoreConvertible {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				IpcxRestWsVersionMappingOptions source) {
			return new Builder(source);
		}

		/**
		 * Each block reads one string, parses it with fromString and sets the field only when a
		 * value comes back; otherwise the builder keeps its default, so a store missing every key
		 * restores to the default instance.
		 */
		public static Builder restore(
				PbStore store,
				PbRestoreOptions options) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			{
				PbOptional<IpcxRestWsUpgradeParamMapping> upgradeReqParamsMapping =
						IpcxRestWsUpgradeParamMapping.fromString(
								store.getValue(Values.UPGRADE_REQ_PARAMS_MAPPING.getAddress()));
				if (upgradeReqParamsMapping.isPresent()) {
					builder.setUpgradeReqParamsMapping(upgradeReqParamsMapping.get());
				}
			}
			{
				PbOptional<IpcxRestWsInboundMapping> inboundMapping =
						IpcxRestWsInboundMapping.fromString(
								store.getValue(Values.INBOUND_MAPPING.getAddress()));
				if (inboundMapping.isPresent()) {
					builder.setInboundMapping(inboundMapping.get());
				}
			}
			{
				PbOptional<IpcxRestWsOutboundMapping> outboundMapping =
						IpcxRestWsOutboundMapping.fromString(
								store.getValue(Values.OUTBOUND_MAPPING.getAddress()));
				if (outboundMapping.isPresent()) {
					builder.setOutboundMapping(outboundMapping.get());
				}
			}
			return builder;
		}

		/**
		 * Starting values for a new builder; because DEFAULT_INSTANCE is built from an untouched
		 * builder, these are also the default instance's values.
		 */
		private IpcxRestWsUpgradeParamMapping upgradeReqParamsMapping =
				IpcxRestWsUpgradeParamMapping.MAP_TO_NOTHING;

		private IpcxRestWsInboundMapping inboundMapping =
				IpcxRestWsInboundMapping.MAP_FROM_NOTHING;

		private IpcxRestWsOutboundMapping outboundMapping =
				IpcxRestWsOutboundMapping.MAP_TO_NOTHING;

		private Builder() {
		}

		/**
		 * Copies all three fields, so the builder starts equal to source and newBuilder().build()
		 * equals the original.
		 */
		private Builder(IpcxRestWsVersionMappingOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.upgradeReqParamsMapping = source.upgradeReqParamsMapping;
			this.inboundMapping = source.inboundMapping;
			this.outboundMapping = source.outboundMapping;
		}

		public IpcxRestWsUpgradeParamMapping getUpgradeReqParamsMapping() {
			return upgradeReqParamsMapping;
		}

		public Builder setUpgradeReqParamsMapping(
				IpcxRestWsUpgradeParamMapping upgradeReqParamsMapping) {
			// Rejecting null keeps every field non-null, which hashCode, equals and store rely on
			// when they dereference the fields without checks.
			PbArguments.checkNotNull(upgradeReqParamsMapping, "upgradeReqParamsMapping");
			this.upgradeReqParamsMapping = upgradeReqParamsMapping;
			return this;
		}

		public IpcxRestWsInboundMapping getInboundMapping() {
			return inboundMapping;
		}

		public Builder setInboundMapping(
				IpcxRestWsInboundMapping inboundMapping) {
			PbArguments.checkNotNull(inboundMapping, "inboundMapping");
			this.inboundMapping = inboundMapping;
			return this;
		}

		public IpcxRestWsOutboundMapping getOutboundMapping() {
			return outboundMapping;
		}

		public Builder setOutboundMapping(
				IpcxRestWsOutboundMapping outboundMapping) {
			PbArguments.checkNotNull(outboundMapping, "outboundMapping");
			this.outboundMapping = outboundMapping;
			return this;
		}

		public IpcxRestWsVersionMappingOptions build() {
			return new IpcxRestWsVersionMappingOptions(this);
		}

		@Override
		public PbStore store(PbStoreOptions options) {
			// Builds a new snapshot on each call, so the result reflects the setters called so
			// far.
			return build().store(options);
		}

		@Override
		public int hashCode() {
			// Hashes a freshly built instance each time, so the value changes whenever a setter
			// changes a field; a builder kept in a hash-based collection is not found again after
			// such a change.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			// Two builders are equal when their current fields are equal, as compared by the built
			// instances.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	private static final IpcxRestWsVersionMappingOptions DEFAULT_INSTANCE =
			new IpcxRestWsVersionMappingOptions(Builder.newInstance());

	public static IpcxRestWsVersionMappingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static IpcxRestWsVersionMappingOptions restore(
			PbStore store,
			PbRestoreOptions options) {
		return Builder.restore(store, options).build();
	}

	private final IpcxRestWsUpgradeParamMapping upgradeReqParamsMapping;

	private final IpcxRestWsInboundMapping inboundMapping;

	private final IpcxRestWsOutboundMapping outboundMapping;

	/**
	 * Cached hashCode result; 0 means not yet computed, so a state whose real hash is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private IpcxRestWsVersionMappingOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.upgradeReqParamsMapping = builder.upgradeReqParamsMapping;
		this.inboundMapping = builder.inboundMapping;
		this.outboundMapping = builder.outboundMapping;
	}

	public IpcxRestWsUpgradeParamMapping getUpgradeReqParamsMapping() {
		return upgradeReqParamsMapping;
	}

	public IpcxRestWsInboundMapping getInboundMapping() {
		return inboundMapping;
	}

	public IpcxRestWsOutboundMapping getOutboundMapping() {
		return outboundMapping;
	}

	@Override
	public PbStore store(PbStoreOptions options) {
		PbStore.Builder storeBuilder =
				PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.UPGRADE_REQ_PARAMS_MAPPING.getAddress(),
				upgradeReqParamsMapping.toString());
		storeBuilder.setValue(Values.INBOUND_MAPPING.getAddress(),
				inboundMapping.toString());
		storeBuilder.setValue(Values.OUTBOUND_MAPPING.getAddress(),
				outboundMapping.toString());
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
			// Folds the three field hashes in order: with hashes a, b and c the result is
			// 31*(31*(31*1+a)+b)+c.
			result = prime * result +
					upgradeReqParamsMapping.hashCode();
			result = prime * result +
					inboundMapping.hashCode();
			result = prime * result +
					outboundMapping.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcxRestWsVersionMappingOptions)) {
			return false;
		}
		IpcxRestWsVersionMappingOptions other = (IpcxRestWsVersionMappingOptions)obj;
		// Uses the cached hashes only when both are already computed; differing hashes prove
		// inequality without comparing the fields.
		if ((this.hash != 0) &&
				(other.hash != 0) &&
				(this.hash != other.hash)) {
			return false;
		}
		if (!this.upgradeReqParamsMapping.equals(other.upgradeReqParamsMapping)) {
			return false;
		}
		if (!this.inboundMapping.equals(other.inboundMapping)) {
			return false;
		}
		if (!this.outboundMapping.equals(other.outboundMapping)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders through the same store format that persistence uses, with the options constant
		// meant for text output.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
}
