/*
 * Holds the settings of an IPC server and converts them to and from a PbStore key/value store. A
 * Builder collects the values and build() snapshots them into an instance. store(includeDefaults)
 * writes each field under its address from Values, and Builder.restore reads them back. Keys that
 * restore does not recognize are kept in unknownOptions and written out again by store, so they
 * survive a round trip. Defaults for transport, port and maximum frame size are resolved only when
 * storing, and the port default depends on the effective transport.
 */
package de.galberex.xzwo.ipc.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipc.transport.IpcTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEnumMaps;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IpcServerOptions {

	/**
	 * Default TCP port for each transport, held in an enum map keyed by IpcTransport; a transport
	 * with no entry here is rejected by the assertion in getPortDefault.
	 */
	private static final ImmutableMap<IpcTransport, TcpPort> PORT_DEFAULTS = PbEnumMaps.<IpcTransport, TcpPort>immutableMapBuilder(IpcTransport.class)
		.put(IpcTransport.TLS, TcpPort.newInstance(12100))
		.put(IpcTransport.TCP, TcpPort.newInstance(12101))
		.build();

	/**
	 * Default maximum frame size, used when the field is left at its default; an explicitly set
	 * empty optional is a separate state that store writes as -1.
	 */
	private static final PbOptional<PbIntUnsigned> MAX_FRAME_SIZE_DEFAULT = PbOptional.of(PbIntUnsigned.valueOf(40000000));

	/**
	 * Built from a fresh Builder, so every optional is empty, every defaultable is at its default
	 * and there are no unknown options.
	 */
	private static final IpcServerOptions DEFAULT_INSTANCE = new IpcServerOptions(Builder.newInstance());

	public static IpcServerOptions getDefaultInstance() { return DEFAULT_INSTANCE; }
	/**
	 * Delegates to Builder.restore; see there for how known and unknown keys are separated.
	 */
	public static IpcServerOptions restore(PbStore store) { return Builder.restore(store).build(); }

	public static IpcTransport getTransportDefault() { return IpcTransport.TLS; }

	/**
	 * Looks up the port for the given transport, for example TCP gives 12101 and TLS gives 12100.
	 */
	public static TcpPort getPortDefault(IpcTransport transport) {
		final TcpPort result = PORT_DEFAULTS.get(transport);
		PbAsserts.assertNotNull(result, "result");
		return result;
	}
	public static PbOptional<PbIntUnsigned> getMaxFrameSizeDefault() { return MAX_FRAME_SIZE_DEFAULT; }

	private final PbOptional<String> identifier;
	/**
	 * Either left at its default or explicitly set, so store(false) can omit it and a later
	 * default change still applies.
	 */
	private final PbDefaultable<IpcTransport> transport;
	private final PbOptional<CsObjectRecordName> inStackName;
	private final PbOptional<CsObjectRecordName> insStackName;
	private final PbOptional<CsObjectRecordName> inQosStackName;
	private final PbOptional<CsObjectRecordName> inFilterName;
	private final PbDefaultable<TcpPort> port;
	/**
	 * Has three states: left at default (40000000 when resolved), explicitly present, or
	 * explicitly empty (stored as -1).
	 */
	private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
	/**
	 * Store entries found at no Values address during restore; they are merged into the output of
	 * store so they are not lost.
	 */
	private final PbStore unknownOptions;
	/**
	 * Lazily cached hashCode result; zero means not yet computed, so a combination that hashes to
	 * 0 is recomputed on every call.
	 */
	private int hash;

	/**
	 * Takes the builder's field references as they are; builder setters replace fields instead of
	 * changing them, so later builder calls do not reach this instance.
	 */
	private IpcServerOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		identifier = builder.identifier;
		transport = builder.transport;
		inStackName = builder.inStackName;
		insStackName = builder.insStackName;
		inQosStackName = builder.inQosStackName;
		inFilterName = builder.inFilterName;
		port = builder.port;
		maxFrameSize = builder.maxFrameSize;
		unknownOptions = builder.unknownOptions;
	}

	public PbOptional<String> getIdentifier() { return identifier; }
	public PbDefaultable<IpcTransport> getTransport() { return transport; }
	public PbOptional<CsObjectRecordName> getInStackName() { return inStackName; }
	public PbOptional<CsObjectRecordName> getInsStackName() { return insStackName; }
	public PbOptional<CsObjectRecordName> getInQosStackName() { return inQosStackName; }
	public PbOptional<CsObjectRecordName> getInFilterName() { return inFilterName; }
	public PbDefaultable<TcpPort> getPort() { return port; }
	public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() { return maxFrameSize; }
	public PbStore getUnknownOptions() { return unknownOptions; }

	/**
	 * Optional fields are written only when present. Defaultable fields are written when
	 * explicitly set or when includeDefaults is true, and then the resolved default is written in
	 * place of the default marker.
	 */
	public PbStore store(boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (identifier.isPresent()) {
			storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
		}
		if (!transport.isDefault() || includeDefaults) {
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.orDefault(getTransportDefault()));
		}
		if (inStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), inStackName.get());
		}
		if (insStackName.isPresent()) {
			storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), insStackName.get());
		}
		if (inQosStackName.isPresent()) {
			storeBuilder.setValue(Values.IN_QOS_STACK_NAME.getAddress(), inQosStackName.get());
		}
		if (inFilterName.isPresent()) {
			storeBuilder.setValue(Values.IN_FILTER_NAME.getAddress(), inFilterName.get());
		}
		if (!port.isDefault() || includeDefaults) {
			// The port default follows the effective transport: with transport and port both at
			// default and includeDefaults true, TLS is used and 12100 is written; with transport
			// set to TCP and port at default, 12101 is written.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault(transport.orDefault(getTransportDefault()))).intValue());
		}
		if (!maxFrameSize.isDefault() || includeDefaults) {
			// Resolves a default maximum to the present value 40000000, so the -1 branch is
			// reached only for an explicitly empty value.
			final PbOptional<PbIntUnsigned> value = maxFrameSize.orDefault(getMaxFrameSizeDefault());
			if (value.isPresent()) {
				storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), value.get().intValue());
			}
			else {
				// -1 marks an explicitly absent maximum frame size
				storeBuilder.setValueInt(Values.MAX_FRAME_SIZE.getAddress(), -1);
			}
		}
		// Added after the known fields so keys that restore did not recognize are written back
		// out.
		storeBuilder.merge(unknownOptions, true);
		return storeBuilder.build();
	}

	public Builder newBuilder() { return Builder.copyOf(this); }

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + transport.hashCode();
			result = prime * result + inStackName.hashCode();
			result = prime * result + insStackName.hashCode();
			result = prime * result + inQosStackName.hashCode();
			result = prime * result + inFilterName.hashCode();
			result = prime * result + port.hashCode();
			result = prime * result + maxFrameSize.hashCode();
			result = prime * result + unknownOptions.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof IpcServerOptions)) { return false; }
		final IpcServerOptions other = (IpcServerOptions)obj;
		// Equal objects must have equal hashes, so two computed hashes that differ prove
		// inequality without comparing fields.
		if (hash != 0 && other.hash != 0 && hash != other.hash) { return false; }
		if (!identifier.equals(other.identifier)) { return false; }
		if (!transport.equals(other.transport)) { return false; }
		if (!inStackName.equals(other.inStackName)) { return false; }
		if (!insStackName.equals(other.insStackName)) { return false; }
		if (!inQosStackName.equals(other.inQosStackName)) { return false; }
		if (!inFilterName.equals(other.inFilterName)) { return false; }
		if (!port.equals(other.port)) { return false; }
		if (!maxFrameSize.equals(other.maxFrameSize)) { return false; }
		if (!unknownOptions.equals(other.unknownOptions)) { return false; }
		return true;
	}

	@Override
	public String toString() {
		// Uses store(false), so only explicitly set values, present optionals and unknown options
		// appear.
		return store(false).toString();
	}

	public static final class Builder {

		public static Builder newInstance() { return new Builder(); }
		public static Builder copyOf(IpcServerOptions source) { return new Builder(source); }
		/**
		 * Copies the whole store and deletes every known address, so what remains becomes
		 * unknownOptions. Each known field is then read and set only when reading and parsing
		 * yield a value; otherwise the builder keeps its empty or default state.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			PbStore.Builder unknownOptionsBuilder = store.newBuilder();
			for (final PbStoreField field: Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}
			PbOptional<String> identifier;
			identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if (identifier.isPresent()) {
				builder.setIdentifier(identifier);
			}
			// Setting through setTransport(IpcTransport) marks the transport as explicit even when
			// it equals the default, so a later store(false) writes it back.
			PbOptional<IpcTransport> transport = IpcTransport.fromString(store.getValue(Values.TRANSPORT.getAddress()));
			if (transport.isPresent()) {
				builder.setTransport(transport.get());
			}
			PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
			if (inStackName.isPresent()) {
				builder.setInStackName(inStackName);
			}
			PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
			if (insStackName.isPresent()) {
				builder.setInsStackName(insStackName);
			}
			PbOptional<CsObjectRecordName> inQosStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_QOS_STACK_NAME.getAddress()));
			if (inQosStackName.isPresent()) {
				builder.setInQosStackName(inQosStackName);
			}
			PbOptional<CsObjectRecordName> inFilterName = CsObjectRecordName.fromString(store.getValue(Values.IN_FILTER_NAME.getAddress()));
			if (inFilterName.isPresent()) {
				builder.setInFilterName(inFilterName);
			}
			PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}
			PbOptional<Integer> tmpMaxFrameSize = store.getValueInt(Values.MAX_FRAME_SIZE.getAddress());
			if (tmpMaxFrameSize.isPresent()) {
				// -1 is read back as an explicitly empty maximum, matching what store writes for
				// that state.
				if (tmpMaxFrameSize.get() == -1) {
					builder.setMaxFrameSize(PbOptional.empty());
				}
				else {
					// Any other integer is passed through PbIntUnsigned.fromInt; when that yields
					// nothing the field stays at its default.
					PbOptional<PbIntUnsigned> maxFrameSize = PbIntUnsigned.fromInt(tmpMaxFrameSize);
					if (maxFrameSize.isPresent()) {
						builder.setMaxFrameSize(maxFrameSize);
					}
				}
			}
			builder.setUnknownOptions(unknownOptionsBuilder.build());
			return builder;
		}

		private PbOptional<String> identifier;
		private PbDefaultable<IpcTransport> transport;
		private PbOptional<CsObjectRecordName> inStackName;
		private PbOptional<CsObjectRecordName> insStackName;
		private PbOptional<CsObjectRecordName> inQosStackName;
		private PbOptional<CsObjectRecordName> inFilterName;
		private PbDefaultable<TcpPort> port;
		private PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize;
		private PbStore unknownOptions;

		/**
		 * Starts every optional empty, every defaultable at its default and unknown options as the
		 * empty store, the same state as the default instance.
		 */
		private Builder() {
			identifier = PbOptional.empty();
			transport = PbDefaultable.getDefault();
			inStackName = PbOptional.empty();
			insStackName = PbOptional.empty();
			inQosStackName = PbOptional.empty();
			inFilterName = PbOptional.empty();
			port = PbDefaultable.getDefault();
			maxFrameSize = PbDefaultable.getDefault();
			unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies the field references of an existing instance, which is how newBuilder starts from
		 * current values.
		 */
		private Builder(IpcServerOptions source) {
			PbArguments.checkNotNull(source, "source");
			identifier = source.identifier;
			transport = source.transport;
			inStackName = source.inStackName;
			insStackName = source.insStackName;
			inQosStackName = source.inQosStackName;
			inFilterName = source.inFilterName;
			port = source.port;
			maxFrameSize = source.maxFrameSize;
			unknownOptions = source.unknownOptions;
		}

		public PbOptional<String> getIdentifier() { return identifier; }

		public Builder setIdentifier(PbOptional<String> identifier) {
			PbArguments.checkNotNull(identifier, "identifier");
			this.identifier = identifier;
			return this;
		}
		/**
		 * Wraps the value with PbOptional.of; the other single-value setters below also wrap with
		 * PbOptional.of or PbDefaultable.of, so any value passed to them counts as present or
		 * explicitly set, even if it equals the default.
		 */
		public Builder setIdentifier(String identifier) {
			return setIdentifier(PbOptional.of(identifier));
		}

		public PbDefaultable<IpcTransport> getTransport() { return transport; }

		public Builder setTransport(PbDefaultable<IpcTransport> transport) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}
		public Builder setTransport(IpcTransport transport) {
			return setTransport(PbDefaultable.of(transport));
		}

		public PbOptional<CsObjectRecordName> getInStackName() { return inStackName; }

		public Builder setInStackName(PbOptional<CsObjectRecordName> inStackName) {
			PbArguments.checkNotNull(inStackName, "inStackName");
			this.inStackName = inStackName;
			return this;
		}
		public Builder setInStackName(CsObjectRecordName inStackName) {
			return setInStackName(PbOptional.of(inStackName));
		}
		public Builder setInStackName(String inStackName) {
			return setInStackName(CsObjectRecordName.newInstance(inStackName));
		}

		public PbOptional<CsObjectRecordName> getInsStackName() { return insStackName; }

		public Builder setInsStackName(PbOptional<CsObjectRecordName> insStackName) {
			PbArguments.checkNotNull(insStackName, "insStackName");
			this.insStackName = insStackName;
			return this;
		}
		public Builder setInsStackName(CsObjectRecordName insStackName) {
			return setInsStackName(PbOptional.of(insStackName));
		}
		public Builder setInsStackName(String insStackName) {
			return setInsStackName(CsObjectRecordName.newInstance(insStackName));
		}

		public PbOptional<CsObjectRecordName> getInQosStackName() { return inQosStackName; }

		public Builder setInQosStackName(PbOptional<CsObjectRecordName> inQosStackName) {
			PbArguments.checkNotNull(inQosStackName, "inQosStackName");
			this.inQosStackName = inQosStackName;
			return this;
		}
		public Builder setInQosStackName(CsObjectRecordName inQosStackName) {
			return setInQosStackName(PbOptional.of(inQosStackName));
		}
		public Builder setInQosStackName(String inQosStackName) {
			return setInQosStackName(CsObjectRecordName.newInstance(inQosStackName));
		}

		public PbOptional<CsObjectRecordName> getInFilterName() { return inFilterName; }

		public Builder setInFilterName(PbOptional<CsObjectRecordName> inFilterName) {
			PbArguments.checkNotNull(inFilterName, "inFilterName");
			this.inFilterName = inFilterName;
			return this;
		}
		public Builder setInFilterName(CsObjectRecordName inFilterName) {
			return setInFilterName(PbOptional.of(inFilterName));
		}
		public Builder setInFilterName(String inFilterName) {
			return setInFilterName(CsObjectRecordName.newInstance(inFilterName));
		}

		public PbDefaultable<TcpPort> getPort() { return port; }

		public Builder setPort(PbDefaultable<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}
		public Builder setPort(TcpPort port) {
			return setPort(PbDefaultable.of(port));
		}
		/**
		 * Goes through TcpPort.newInstance, so any range check on the number happens there.
		 */
		public Builder setPort(int port) {
			return setPort(TcpPort.newInstance(port));
		}

		public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFrameSize() { return maxFrameSize; }

		public Builder setMaxFrameSize(PbDefaultable<PbOptional<PbIntUnsigned>> maxFrameSize) {
			PbArguments.checkNotNull(maxFrameSize, "maxFrameSize");
			this.maxFrameSize = maxFrameSize;
			return this;
		}
		public Builder setMaxFrameSize(PbOptional<PbIntUnsigned> maxFrameSize) {
			return setMaxFrameSize(PbDefaultable.of(maxFrameSize));
		}
		public Builder setMaxFrameSize(PbIntUnsigned maxFrameSize) {
			return setMaxFrameSize(PbOptional.of(maxFrameSize));
		}
		/**
		 * Converted by PbIntUnsigned.valueOf and stored as an explicit present value; to mark an
		 * explicitly absent maximum, call the PbOptional overload with an empty optional.
		 */
		public Builder setMaxFrameSize(int maxFrameSize) {
			return setMaxFrameSize(PbIntUnsigned.valueOf(maxFrameSize));
		}

		public PbStore getUnknownOptions() { return unknownOptions; }

		/**
		 * Replaces the whole unknown-options store rather than merging into it.
		 */
		public Builder setUnknownOptions(PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		/**
		 * Each call creates a new instance from the current field values, so builds taken before
		 * and after a setter differ.
		 */
		public IpcServerOptions build() {
			return new IpcServerOptions(this);
		}

		/**
		 * This method and hashCode, equals and toString below all build a fresh snapshot per call,
		 * so they reflect the builder's current values.
		 */
		public PbStore store(boolean includeDefaults) { return build().store(includeDefaults); }

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (!(obj instanceof Builder)) { return false; }
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Names the store address of each known field; restore iterates over all entries to strip
	 * known keys, so a new field needs an entry here or it would also be kept as an unknown
	 * option.
	 */
	private static enum Values implements PbStoreField {
		IDENTIFIER("identifier"),
		TRANSPORT("transport"),
		IN_STACK_NAME("inStackName"),
		INS_STACK_NAME("insStackName"),
		IN_QOS_STACK_NAME("inQosStackName"),
		IN_FILTER_NAME("inFilterName"),
		PORT("port"),
		MAX_FRAME_SIZE("maxFrameSize"),
		;

		private final PbStoreAddress address;
		/**
		 * Converts the key name once into a PbStoreAddress that getAddress returns on every
		 * lookup.
		 */
		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() { return address; }

	}

}
