package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NodeDetailStatusTransportConnection {
	/**
	 * Built from an empty builder: empty target iri and name, both flags absent.
	 */
	private static final NodeDetailStatusTransportConnection DEFAULT_INSTANCE = new NodeDetailStatusTransportConnection(Builder.newInstance());
	
	
	
	public static NodeDetailStatusTransportConnection getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	public static NodeDetailStatusTransportConnection restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	
	private final String transportTargetIri;
	private final PbOptional<Boolean> transportUp;
	private final String transportName;
	private final PbOptional<Boolean> transportForTeamsSba;
	
	
	/**
	 * Lazily cached hash; zero means not yet computed, and a true hash of zero is simply
	 * recomputed each call.
	 */
	private int hash;
	
	
	private NodeDetailStatusTransportConnection(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		
		transportTargetIri = builder.transportTargetIri;
		transportUp = builder.transportUp;
		transportName = builder.transportName;
		transportForTeamsSba = builder.transportForTeamsSba;
	}
	
	/**
	 * Gets the target iri of the transport connection.
	 * 
	 * @return the target iri
	 */
	public String getTransportTargetIri() {
		return transportTargetIri;
	}
	
	/**
	 * Gets if this connection is up.
	 * 
	 * @return if this connection is up
	 */
	public PbOptional<Boolean> getTransportUp() {
		return transportUp;
	}
	
	/**
	 * Gets the name of the transport.
	 * 
	 * @return the name of the transport
	 */
	public String getTransportName() {
		return transportName;
	}
	
	/**
	 * Gets if this connection is used for TEAMS-SBA.
	 * 
	 * @return if this connection is used for TEAMS-SBA
	 */
	public PbOptional<Boolean> getTransportForTeamsSba() {
		return transportForTeamsSba;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// An empty target iri is left out of the store; restore then leaves the builder default of
		// "", so round-trips keep the value.
		if (!transportTargetIri.isEmpty()) {
			storeBuilder.setValue(Values.TRANSPORT_TARGET_IRI.getAddress(), transportTargetIri);
		}
		
		// An absent flag is left out of the store, and restore keeps it absent, so absent and
		// false stay distinct.
		if (transportUp.isPresent()) {
			storeBuilder.setValueBool(Values.TRANSPORT_UP.getAddress(), transportUp.get());
		}
		
		// The name is always written, even when empty, unlike the target iri.
		storeBuilder.setValue(Values.TRANSPORT_NAME.getAddress(), transportName);
		
		if (transportForTeamsSba.isPresent()) {
			storeBuilder.setValueBool(Values.TRANSPORT_FOR_TEAMS_SBA.getAddress(), transportForTeamsSba.get());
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
			// Standard 31-multiplier combination over all four fields; every field is non-null
			// because all setters reject null.
			final int prime = 31;
			
			result = 1;
			result = (prime * result) + transportTargetIri.hashCode();
			result = (prime * result) + transportUp.hashCode();
			result = (prime * result) + transportName.hashCode();
			result = (prime * result) + transportForTeamsSba.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof NodeDetailStatusTransportConnection)) {
			return false;
		}
		
		final NodeDetailStatusTransportConnection other = (NodeDetailStatusTransportConnection) obj;
		
		// Differing cached hashes prove inequality; otherwise the fields are compared in full.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		
		if (!transportTargetIri.equals(other.transportTargetIri)) {
			return false;
		}
		
		if (!transportUp.equals(other.transportUp)) {
			return false;
		}
		
		if (!transportName.equals(other.transportName)) {
			return false;
		}
		
		if (!transportForTeamsSba.equals(other.transportForTeamsSba)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	
	public static final class Builder {
		
		@SuppressWarnings("hiding")
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final NodeDetailStatusTransportConnection source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// Missing keys keep the builder defaults, so a store from an older or partial writer
			// still restores.
			PbOptional<String> transportTargetIri = store.getValue(Values.TRANSPORT_TARGET_IRI.getAddress());
			
			if (transportTargetIri.isPresent()) {
				builder.setTransportTargetIri(transportTargetIri.get());
			}
			
			PbOptional<Boolean> transportUp = store.getValueBool(Values.TRANSPORT_UP.getAddress());
			
			if (transportUp.isPresent()) {
				builder.setTransportUp(transportUp);
			}
			
			PbOptional<String> transportName = store.getValue(Values.TRANSPORT_NAME.getAddress());
			
			if (transportName.isPresent()) {
				builder.setTransportName(transportName.get());
			}
			
			PbOptional<Boolean> transportForTeamsSba = store.getValueBool(Values.TRANSPORT_FOR_TEAMS_SBA.getAddress());
			
			if (transportForTeamsSba.isPresent()) {
				builder.setTransportForTeamsSba(transportForTeamsSba);
			}
			
			return builder;
		}
		
		
		
		/**
		 * Defaults match DEFAULT_INSTANCE; fields are never null since every setter checks its
		 * argument.
		 */
		private String transportTargetIri = "";
		private PbOptional<Boolean> transportUp = PbOptional.empty();
		private String transportName = "";
		private PbOptional<Boolean> transportForTeamsSba = PbOptional.empty();
		
		
		private Builder() {
		}
		
		private Builder(final NodeDetailStatusTransportConnection source) {
			PbArguments.checkNotNull(source, "source");
			
			transportTargetIri = source.transportTargetIri;
			transportUp = source.transportUp;
			transportName = source.transportName;
			transportForTeamsSba = source.transportForTeamsSba;
		}
		
		/**
		 * Gets the target iri of the transport connection.
		 * 
		 * @return the target iri
		 */
		public String getTransportTargetIri() {
			return transportTargetIri;
		}
		
		/**
		 * Sets the target iri of the transport connection.
		 * 
		 * @param transportTargetIri the target iri of the transport connection
		 */
		public Builder setTransportTargetIri(final String transportTargetIri) {
			PbArguments.checkNotNull(transportTargetIri, "transportTargetIri");
			
			this.transportTargetIri = transportTargetIri;
			
			return this;
		}
		
		/**
		 * Gets if this connection is up.
		 * 
		 * @return if this connection is up
		 */
		public PbOptional<Boolean> getTransportUp() {
			return transportUp;
		}
		
		/**
		 * Sets if this connection is up.
		 * 
		 * @param transportUp if this connection is up
		 */
		public Builder setTransportUp(final PbOptional<Boolean> transportUp) {
			PbArguments.checkNotNull(transportUp, "transportUp");
			
			this.transportUp = transportUp;
			
			return this;
		}
		
		/**
		 * Sets if this connection is up.
		 * 
		 * @param transportUp if this connection is up
		 */
		public Builder setTransportUp(final Boolean transportUp) {
			// Wraps a boxed value; to clear the flag, pass an empty Optional to the Optional
			// overload instead.
			return setTransportUp(PbOptional.of(transportUp));
		}
		
		/**
		 * Sets if this connection is up.
		 * 
		 * @param transportUp if this connection is up
		 */
		public Builder setTransportUp(final boolean transportUp) {
			return setTransportUp(Boolean.valueOf(transportUp));
		}
		
		/**
		 * Gets the name of the transport.
		 * 
		 * @return the name of the transport
		 */
		public String getTransportName() {
			return transportName;
		}
		
		/**
		 * Sets the name of the transport.
		 * 
		 * @param transportName the name of the transport
		 */
		public Builder setTransportName(final String transportName) {
			PbArguments.checkNotNull(transportName, "transportName");
			
			this.transportName = transportName;
			
			return this;
		}
		
		/**
		 * Gets if this connection is used for TEAMS-SBA.
		 * 
		 * @return if this connection is used for TEAMS-SBA
		 */
		public PbOptional<Boolean> getTransportForTeamsSba() {
			return transportForTeamsSba;
		}
		
		/**
		 * Sets if this connection is used for TEAMS-SBA.
		 * 
		 * @param transportForTeamsSba if this connection is used for TEAMS-SBA
		 */
		public Builder setTransportForTeamsSba(final PbOptional<Boolean> transportForTeamsSba) {
			PbArguments.checkNotNull(transportForTeamsSba, "transportForTeamsSba");
			
			this.transportForTeamsSba = transportForTeamsSba;
			
			return this;
		}
		
		/**
		 * Sets if this connection is used for TEAMS-SBA.
		 * 
		 * @param transportForTeamsSba if this connection is used for TEAMS-SBA
		 */
		public Builder setTransportForTeamsSba(final Boolean transportForTeamsSba) {
			return setTransportForTeamsSba(PbOptional.of(transportForTeamsSba));
		}
		
		public NodeDetailStatusTransportConnection build() {
			return new NodeDetailStatusTransportConnection(this);
		}
		
		public PbStore store() {
			return build().store();
		}
		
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
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	
	
	/**
	 * Keys for the stored form; renaming one changes the stored layout and breaks restoring stores
	 * written under the old key.
	 */
	@SuppressWarnings("deprecation")
	private static enum Values implements PbStoreField {
		TRANSPORT_TARGET_IRI("transportTargetIri"),
		TRANSPORT_UP("transportUp"),
		TRANSPORT_NAME("transportName"),
		TRANSPORT_FOR_TEAMS_SBA("transportForTeamsSba"),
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
}
