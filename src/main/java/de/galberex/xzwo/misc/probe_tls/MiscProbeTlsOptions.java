/*
 * Holds the settings for a TLS probe as immutable optional fields: three nested option objects and
 * the remote target as address, host name and port. A Builder collects values, and build() copies
 * its field references into a new instance. store writes only the fields that are present into a
 * PbStore under fixed addresses. Builder.restore reads those same addresses back, so an absent
 * field is simply missing from the store. hashCode is computed lazily and cached in hash, and
 * equals uses the cached values to reject unequal pairs early.
 */
package de.galberex.xzwo.misc.probe_tls;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.x509.CryX509StackOptions;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.ins.stack.InsStackOptions;

public class MiscProbeTlsOptions {
	
	/**
	 * Built from an empty builder, so every field of the default instance is absent.
	 */
	private static final MiscProbeTlsOptions DEFAULT_INSTANCE = new MiscProbeTlsOptions(Builder.newInstance());
	
	/**
	 * Addresses for the nested option objects, each of which is written as a sub-store of its own.
	 */
	private enum Stores implements PbStoreField {
		
		IN_OPTIONS("inOptions"),
		INS_STACK_OPTIONS("insStackOptions"),
		CRY_X509_STACK_OPTIONS("cryX509StackOptions");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	
	/**
	 * Addresses for plain values. The remote address and host are stored as text and the port as
	 * an int.
	 */
	private enum Values implements PbStoreField {
		
		REMOTE_HOST("remoteHost"),
		REMOTE_PORT("remotePort"),
		REMOTE_IN_ADDRESS("remoteInAddress");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
		
	}
	
	public static MiscProbeTlsOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static MiscProbeTlsOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * Each field is a non-null PbOptional, and absence is always an empty optional. This holds
	 * because the builder starts every field empty and every optional setter rejects null.
	 */
	private final PbOptional<InOptions> inOptions;
	private final PbOptional<InsStackOptions> insStackOptions;
	private final PbOptional<CryX509StackOptions> cryX509StackOptions;
	private final PbOptional<InAddressOrDomainNameHost> remoteInAddress;
	private final PbOptional<String> remoteHost;
	private final PbOptional<TcpPort> remotePort;
	
	/**
	 * Zero means "not yet computed". The field is written on the first hashCode call, and because
	 * every other field is final the value never changes afterwards.
	 */
	@SuppressWarnings("FieldMayBeFinal")
	private int hash;
	
	/**
	 * Copies references from the builder. Builder setters replace their fields rather than
	 * changing them, so later setter calls do not affect an instance that was already built.
	 */
	private MiscProbeTlsOptions(Builder builder) {
		checkNotNull(builder, "builder");
		
		inOptions = builder.inOptions;
		// The builder names this field insOptions; it fills insStackOptions here.
		insStackOptions = builder.insOptions;
		cryX509StackOptions = builder.cryX509StackOptions;
		remoteInAddress = builder.remoteInAddress;
		remoteHost = builder.remoteHost;
		remotePort = builder.remotePort;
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
	
	public PbOptional<InAddressOrDomainNameHost> getRemoteInAddress() {
		return remoteInAddress;
	}
	
	public PbOptional<String> getRemoteHost() {
		return remoteHost;
	}
	
	public PbOptional<TcpPort> getRemotePort() {
		return remotePort;
	}
	
	/**
	 * includeDefaults is passed to all three nested stores. includePrivateData reaches only the
	 * X.509 options, because the other two store methods take only one argument.
	 */
	public PbStore store(boolean includeDefaults, boolean includePrivateData) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (inOptions.isPresent()) {
			storeBuilder.setStore(Stores.IN_OPTIONS.getAddress(), inOptions.get().store(includeDefaults));
		}
		if (insStackOptions.isPresent()) {
			storeBuilder.setStore(Stores.INS_STACK_OPTIONS.getAddress(), insStackOptions.get().store(includeDefaults));
		}
		if (cryX509StackOptions.isPresent()) {
			storeBuilder.setStore(Stores.CRY_X509_STACK_OPTIONS.getAddress(), cryX509StackOptions.get().store(includeDefaults, includePrivateData));
		}
		if (remoteInAddress.isPresent()) {
			// Written as toString text. Builder.restore parses it back with
			// InAddressOrDomainNameHost.fromString.
			storeBuilder.setValue(Values.REMOTE_IN_ADDRESS.getAddress(), remoteInAddress.get().toString());
		}
		if (remoteHost.isPresent()) {
			storeBuilder.setValue(Values.REMOTE_HOST.getAddress(), remoteHost.get());
		}
		if (remotePort.isPresent()) {
			// The port is reduced to its int value. Builder.restore turns it back into a TcpPort
			// with TcpPort.fromInt.
			storeBuilder.setValueInt(Values.REMOTE_PORT.getAddress(), remotePort.get().intValue());
		}
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

    /**
     * Uses the usual 31-based combination over all six fields. If the result happens to be 0, it
     * is not remembered and is recomputed on each call, which gives the same value.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + inOptions.hashCode();
            result = prime * result + insStackOptions.hashCode();
            result = prime * result + cryX509StackOptions.hashCode();
            result = prime * result + remoteInAddress.hashCode();
            result = prime * result + remoteHost.hashCode();
            result = prime * result + remotePort.hashCode();
            hash = result;
        }
        return result;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MiscProbeTlsOptions))
			return false;
		final MiscProbeTlsOptions other = (MiscProbeTlsOptions) obj;
		// Equal instances always have equal hash codes, so two cached hashes that differ prove the
		// objects are unequal. The field comparisons are skipped when either hash is still 0.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!inOptions.equals(other.inOptions))
			return false;
		if (!insStackOptions.equals(other.insStackOptions))
			return false;
		if (!cryX509StackOptions.equals(other.cryX509StackOptions))
			return false;
		if (!remoteInAddress.equals(other.remoteInAddress))
			return false;
		if (!remoteHost.equals(other.remoteHost))
			return false;
		if (!remotePort.equals(other.remotePort))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// store(false, false) leaves out defaults and private data, so the text never includes the
		// X.509 private data.
		return store(false, false).toString();
	}
	
	/**
	 * Mutable collector for MiscProbeTlsOptions. Setters return this so calls can be chained, and
	 * build() may be called any number of times, giving a new instance each time.
	 */
	public static final class Builder {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(MiscProbeTlsOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Each address is looked up on its own. A missing sub-store or value leaves the matching
		 * field empty, so a store written by store() with some fields absent restores to the same
		 * absent fields.
		 */
		public static Builder restore(PbStore store) {
			checkNotNull(store, "store");
			Builder builder = newInstance();
			
			PbOptional<PbStore> inOptionsStore = store.getStore(Stores.IN_OPTIONS.getAddress());
			if (inOptionsStore.isPresent()) {
				builder.setInOptions(InOptions.restore(inOptionsStore.get()));
			}
			PbOptional<PbStore> insOptionsStore = store.getStore(Stores.INS_STACK_OPTIONS.getAddress());
			if (insOptionsStore.isPresent()) {
				builder.setInsOptions(InsStackOptions.restore(insOptionsStore.get()));
			}
			PbOptional<PbStore> cryX509StackOptionsStore = store.getStore(Stores.CRY_X509_STACK_OPTIONS.getAddress());
			if (cryX509StackOptionsStore.isPresent()) {
				builder.setCryX509StackOptions(CryX509StackOptions.restore(cryX509StackOptionsStore.get()));
			}
			// The remote address is set only when fromString gives a present result. Otherwise the
			// builder keeps its empty default.
			PbOptional<InAddressOrDomainNameHost> remoteInAddress = InAddressOrDomainNameHost.fromString(store.getValue(Values.REMOTE_IN_ADDRESS.getAddress()));
			if (remoteInAddress.isPresent()) {
				builder.setRemoteInAddress(remoteInAddress);
			}
			PbOptional<String> remoteHost = store.getValue(Values.REMOTE_HOST.getAddress());
			if (remoteHost.isPresent()) {
				builder.setRemoteHost(remoteHost);
			}
			// getValueInt feeds TcpPort.fromInt, and the port is set only when that gives a
			// present TcpPort.
			PbOptional<TcpPort> remotePort = TcpPort.fromInt(store.getValueInt(Values.REMOTE_PORT.getAddress()));
			if (remotePort.isPresent()) {
				builder.setRemotePort(remotePort);
			}
			return builder;
		}
		
		/**
		 * Every field starts empty rather than null, which the instance constructor relies on when
		 * it copies them.
		 */
		private PbOptional<InOptions> inOptions = PbOptional.empty();
		private PbOptional<InsStackOptions> insOptions = PbOptional.empty();
		private PbOptional<CryX509StackOptions> cryX509StackOptions = PbOptional.empty();
		private PbOptional<InAddressOrDomainNameHost> remoteInAddress = PbOptional.empty();
		private PbOptional<String> remoteHost = PbOptional.empty();
		private PbOptional<TcpPort> remotePort = PbOptional.empty();
		
		
		private Builder() {
		}
		
		/**
		 * Copies the source's optionals directly, so an untouched copy builds an instance equal to
		 * the source.
		 */
		private Builder(MiscProbeTlsOptions source) {
			checkNotNull(source, "source");
			
			inOptions = source.inOptions;
			insOptions = source.insStackOptions;
			cryX509StackOptions = source.cryX509StackOptions;
			remoteInAddress = source.remoteInAddress;
			remoteHost = source.remoteHost;
			remotePort = source.remotePort;
		}
		
		public MiscProbeTlsOptions build() {
			return new MiscProbeTlsOptions(this);
		}
		
		/**
		 * Builds a snapshot and stores it, so the result reflects the builder's state at the time
		 * of the call.
		 */
		public PbStore store(boolean includeDefaults, boolean includePrivateData) {
			return build().store(includeDefaults, includePrivateData);
		}
		
		public PbOptional<InOptions> getInOptions() {
			return inOptions;
		}
		
		public Builder setInOptions(PbOptional<InOptions> inOptions) {
			checkNotNull(inOptions, "inOptions");
			this.inOptions = inOptions;
			return this;
		}
		
		/**
		 * Wraps the value with PbOptional.of and defers to the optional overload. The same pattern
		 * is used by each plain-value setter below.
		 */
		public Builder setInOptions(InOptions inOptions) {
			return setInOptions(PbOptional.of(inOptions));
		}
		
		public PbOptional<InsStackOptions> getInsOptions() {
			return insOptions;
		}
		
		public Builder setInsOptions(PbOptional<InsStackOptions> insOptions) {
			checkNotNull(insOptions, "insOptions");
			this.insOptions = insOptions;
			return this;
		}
		
		public Builder setInsOptions(InsStackOptions insOptions) {
			return setInsOptions(PbOptional.of(insOptions));
		}
		
		public PbOptional<CryX509StackOptions> getCryX509StackOptions() {
			return cryX509StackOptions;
		}
		
		public Builder setCryX509StackOptions(PbOptional<CryX509StackOptions> cryX509StackOptions) {
			checkNotNull(cryX509StackOptions, "cryX509StackOptions");
			this.cryX509StackOptions = cryX509StackOptions;
			return this;
		}
		
		public Builder setCryX509StackOptions(CryX509StackOptions cryX509StackOptions) {
			return setCryX509StackOptions(PbOptional.of(cryX509StackOptions));
		}
		
		public PbOptional<InAddressOrDomainNameHost> getRemoteInAddress() {
			return remoteInAddress;
		}
		
		public Builder setRemoteInAddress(PbOptional<InAddressOrDomainNameHost> remoteInAddress) {
			checkNotNull(remoteInAddress, "remoteInAddress");
			this.remoteInAddress = remoteInAddress;
			return this;
		}
		
		public Builder setRemoteInAddress(InAddressOrDomainNameHost remoteInAddress) {
			return setRemoteInAddress(PbOptional.of(remoteInAddress));
		}

		public PbOptional<String> getRemoteHost() {
			return remoteHost;
		}
		
		public Builder setRemoteHost(PbOptional<String> remoteHost) {
			checkNotNull(remoteHost, "remoteHost");
			this.remoteHost = remoteHost;
			return this;
		}
		
		public Builder setRemoteHost(String remoteHost) {
			return setRemoteHost(PbOptional.of(remoteHost));
		}
		
		public PbOptional<TcpPort> getRemotePort() {
			return remotePort;
		}
		
		public Builder setRemotePort(PbOptional<TcpPort> remotePort) {
			checkNotNull(remotePort, "remotePort");
			this.remotePort = remotePort;
			return this;
		}
		
		public Builder setRemotePort(TcpPort remotePort) {
			return setRemotePort(PbOptional.of(remotePort));
		}
		
		/**
		 * Delegates to a freshly built instance, so a builder hashes like the options it would
		 * build. The result is not cached here because setters can still change it.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		/**
		 * Two builders are equal when their built options are equal. A Builder is never equal to a
		 * MiscProbeTlsOptions, because of the instanceof check.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
}
