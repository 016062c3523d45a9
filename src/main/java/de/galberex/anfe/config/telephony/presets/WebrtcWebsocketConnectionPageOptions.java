/*
 * Holds the listen ports and visibility flag for a connection page and converts them to and from a
 * PbStore. The nested Builder starts from defaults (no TCP port, default TLS port, not visible),
 * can be seeded by copyOf or restore, and produces instances with build. store writes ports as
 * integers under the Values keys, and restore parses them back through TcpPort.fromInt, keeping
 * the builder defaults for missing keys.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

public class WebrtcWebsocketConnectionPageOptions {
	/**
	 * Built from an untouched builder: no TCP port, the default TLS port, not visible.
	 */
	private static final WebrtcWebsocketConnectionPageOptions DEFAULT_INSTANCE = new WebrtcWebsocketConnectionPageOptions(Builder.newInstance());
	
	public static WebrtcWebsocketConnectionPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static WebrtcWebsocketConnectionPageOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	
	/**
	 * The TCP port is either present or absent, while the TLS port tells an explicit value apart
	 * from the default; store writes each one only when it is present or not the default.
	 */
	private final PbOptional<TcpPort> tcpListenPort;
	private final PbDefaultable<TcpPort> tlsListenPort;
	private final boolean visible;
	
	/**
	 * Cached hash, 0 meaning not yet computed.
	 */
	private int hash;

	private WebrtcWebsocketConnectionPageOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		this.tcpListenPort = builder.tcpListenPort;
		this.tlsListenPort = builder.tlsListenPort;
		this.visible = builder.visible;
	}
	
	public PbOptional<TcpPort> getTcpListenPort() {
		return this.tcpListenPort;
	}

	public PbDefaultable<TcpPort> getTlsListenPort() {
		return this.tlsListenPort;
	}
	
	public boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Ports are written as their int values and visible is written every time; unlike the
	 * authentication page options, this store takes no options.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if (this.tcpListenPort.isPresent()) {
			storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), this.tcpListenPort.get().intValue());
		}
		if (!this.tlsListenPort.isDefault()) {
			storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(), this.tlsListenPort.get().intValue());
		}
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), this.visible);
		
		return storeBuilder.build();
	}
	
	/**
	 * Copies both ports into a new instance of this class; visible is not passed, so the result is
	 * not visible.
	 */
	public de.galberex.anfe.config.telephony.presets.WebrtcWebsocketConnectionPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.WebrtcWebsocketConnectionPageOptions.Builder.newInstance()
				.setTcpListenPort(this.tcpListenPort)
				.setTlsListenPort(this.tlsListenPort)
			.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Computed once from the three fields with the multiply-by-31 scheme and cached in hash.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.tcpListenPort.hashCode();
			result = prime * result + this.tlsListenPort.hashCode();
			result = prime * result + Booleans.hashCode(this.visible);
			
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (!(obj instanceof WebrtcWebsocketConnectionPageOptions)) { return false; }
		
		WebrtcWebsocketConnectionPageOptions other = (WebrtcWebsocketConnectionPageOptions)obj;
		
		// Differing cached hashes prove inequality only when both have already been computed.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) { return false; }
		
		if (!this.tcpListenPort.equals(other.tcpListenPort)) { return false; }
		if (!this.tlsListenPort.equals(other.tlsListenPort)) { return false; }
		if (this.visible != other.visible) { return false; }
		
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

		public static Builder copyOf(WebrtcWebsocketConnectionPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * A port is set only when the stored int is present and TcpPort.fromInt yields a value;
		 * otherwise the builder keeps no TCP port or the default TLS port.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			Builder builder = newInstance();
			
			PbOptional<TcpPort> tcpListenPort = TcpPort.fromInt(store.getValueInt(Values.TCP_LISTEN_PORT.getAddress()));
			if (tcpListenPort.isPresent()) { builder.setTcpListenPort(tcpListenPort.get()); }
			
			PbOptional<TcpPort> tlsListenPort = TcpPort.fromInt(store.getValueInt(Values.TLS_LISTEN_PORT.getAddress()));
			if (tlsListenPort.isPresent()) { builder.setTlsListenPort(tlsListenPort.get()); }
			
			PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) { builder.setVisible(visible.get()); }
			
			return builder;
		}
		
		private PbOptional<TcpPort> tcpListenPort = PbOptional.empty();
		private PbDefaultable<TcpPort> tlsListenPort = PbDefaultable.getDefault();
		private boolean visible = false;
		
		private Builder() { }
		
		private Builder(WebrtcWebsocketConnectionPageOptions source) {
			PbArguments.checkNotNull(source, "source");
			
			this.tcpListenPort = source.tcpListenPort;
			this.tlsListenPort = source.tlsListenPort;
			this.visible = source.visible;
		}
		
		public PbOptional<TcpPort> getTcpListenPort() {
			return this.tcpListenPort;
		}
		
		public Builder setTcpListenPort(PbOptional<TcpPort> tcpListenPort) {
			PbArguments.checkNotNull(tcpListenPort, "tcpListenPort");
			
			this.tcpListenPort = tcpListenPort;
			return this;
		}
		
		public Builder setTcpListenPort(TcpPort tcpListenPort) {
			return setTcpListenPort(PbOptional.of(tcpListenPort));
		}
		
		public PbDefaultable<TcpPort> getTlsListenPort() {
			return this.tlsListenPort;
		}
		
		public Builder setTlsListenPort(PbDefaultable<TcpPort> tlsListenPort) {
			PbArguments.checkNotNull(tlsListenPort, "tlsListenPort");
			
			this.tlsListenPort = tlsListenPort;
			return this;
		}
		
		public Builder setTlsListenPort(TcpPort tlsListenPort) {
			return setTlsListenPort(PbDefaultable.of(tlsListenPort));
		}
		
		public boolean isVisible() {
			return this.visible;
		}
		
		public Builder setVisible(boolean visible) {
			PbArguments.checkNotNull(visible, "visible");
			
			this.visible = visible;
			return this;
		}
		
		/**
		 * Builds a fresh instance on every call, and the builder's store, hashCode, equals and
		 * toString all go through it.
		 */
		public WebrtcWebsocketConnectionPageOptions build() {
			return new WebrtcWebsocketConnectionPageOptions(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj) { return true; }
			if (!(obj instanceof Builder)) { return false; }
			
			Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Keys shared by store and restore; changing a string changes the stored format.
	 */
	private enum Values implements PbStoreField {
		TCP_LISTEN_PORT("tcpListenPort"), 
		TLS_LISTEN_PORT("tlsListenPort"), 
		VISIBLE("visible");
		
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
