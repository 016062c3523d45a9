/*
 * Holds one monitored node's status as a value object with final fields: a comment, an optional
 * record name, state and type, eleven call, registration, transport and UCMA endpoint counts, and
 * optional CAPI, UCMA application and WebRTC details. Instances come only from the nested Builder.
 * New builders start from fixed defaults, copyOf seeds a builder from an existing status, restore
 * fills one from a PbStore, and build() hands the builder's current references to the private
 * constructor. store() writes every mandatory field and each present Optional under keys from the
 * private Values enum, and Builder.restore reads the same keys back, keeping defaults for anything
 * missing. equals and hashCode cover all 27 fields, with the hash cached on first use, and the
 * Builder's own equals, hashCode and toString delegate to a freshly built instance.
 */
package de.galberex.anfe.monitor.status;

import de.galberex.anynodemon.status.NodeState;
import de.galberex.anynodemon.status.NodeStatus;
import de.galberex.anynodemon.status.NodeType;
import de.galberex.anynodemon.status.UcmaApplicationState;
import de.galberex.anynodemon.status.WebrtcTransportState;
import de.galberex.anynodemon.status.WebrtcTransportType;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The class is final, so equals can rely on instanceof without a subclass breaking symmetry. Every
 * value reaches the constructor through a Builder whose setters run a null check on their
 * argument. Mandatory fields are plain references and optional ones are PbOptional wrappers, so no
 * field read in this class is null.
 */
public final class MonitorNodeStatus {

	/**
	 * This instance is built from an untouched builder and shared by every caller. It holds the
	 * builder defaults: empty comment, no name, OK, SIP, all counts 0 and every Optional empty.
	 */
	private static final MonitorNodeStatus DEFAULT_INSTANCE = new MonitorNodeStatus(Builder.newInstance());
	
	public static MonitorNodeStatus getDefaultInstance() {
		// The same object is returned on every call, so callers may compare against it by identity
		// as well as with equals.
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * This goes through the deprecated builder conversion, so only the fields that conversion
	 * copies differ from the defaults.
	 */
	public static MonitorNodeStatus newInstance(NodeStatus status) {
		return Builder.newInstance(status).build();
	}
	
	public static MonitorNodeStatus restore(PbStore store) {
		// A missing or unreadable key does not raise an error. It falls back to the builder
		// default, so an empty store restores to a status equal to getDefaultInstance().
		return  Builder.restore(store).build();
	}

	/**
	 * Never null, because setComment checks its argument, but it may be the empty string, which is
	 * also the default.
	 */
	private final String comment;
	/**
	 * An empty Optional means no name. store() then writes no "name" key, and restore leaves the
	 * field empty.
	 */
	private final PbOptional<CsObjectRecordName> name;
	private final NodeType type;
	/**
	 * State and type are mandatory. They are written on every store() call and default to OK and
	 * SIP when a store lacks them.
	 */
	private final NodeState state;
	/**
	 * The eleven count fields from here to ucmaEndpointsActive are mandatory. store() writes each
	 * one as a plain int, and each defaults to valueOf(0).
	 */
	private final PbIntUnsigned incomingCalls;
	private final PbIntUnsigned outgoingCalls;
	private final PbIntUnsigned registrarsConfigured;
	private final PbIntUnsigned clientActiveRegistrations;
	private final PbIntUnsigned clientMaxRegistrations;
	private final PbIntUnsigned registrationsActive;
	private final PbIntUnsigned registrationsConfigured;
	private final PbIntUnsigned transportConnectionsActive;
	private final PbIntUnsigned transportConnectionsConfigured;
	private final PbIntUnsigned ucmaEndpointsConfigured;
	private final PbIntUnsigned ucmaEndpointsActive;
	/**
	 * The fields from here to the end of the list are PbOptional. store() writes only those that
	 * are present, and equals treats an empty value and a present value as different.
	 */
	private final PbOptional<PbIntUnsigned> capiController;
	private final PbOptional<String> capiDevice;
	private final PbOptional<String> capiManufacturer;
	private final PbOptional<String> ucmaApplicationId;
	private final PbOptional<UcmaApplicationState> ucmaApplicationState;
	private final PbOptional<String> ucmaApplicationDisplayName;
	private final PbOptional<String> ucmaApplicationSipUri;
	private final PbOptional<String> ucmaApplicationPhoneNumber;
	private final PbOptional<Boolean> webrtcDirectoryError;
	private final PbOptional<Boolean> webrtcAuthDirectoryError;
	private final PbOptional<WebrtcTransportType> webrtcTransportType;
	private final PbOptional<WebrtcTransportState> webrtcTransportState;

	// cached hash code, 0 until first computed
	private int hash;
	
	/**
	 * Field values are copied by reference from the builder. Setters replace references rather
	 * than mutating them, so reusing the builder after build() does not change instances that were
	 * already built.
	 */
	private MonitorNodeStatus(Builder builder) {
		// Only build() calls this constructor, and the DEFAULT_INSTANCE initialiser reaches it
		// through build()'s path with a new builder. The check still stops a null builder before
		// any field is read.
		PbArguments.checkNotNull(builder, "builder");
		
		this.comment = builder.comment;
		this.name = builder.name;
		// State is assigned before type here, while the fields are declared type first. The order
		// has no effect because each assignment is independent.
		this.state = builder.state;
		this.type = builder.type;
		this.incomingCalls = builder.incomingCalls;
		this.outgoingCalls = builder.outgoingCalls;
		this.registrarsConfigured = builder.registrarsConfigured;
		this.clientActiveRegistrations = builder.clientActiveRegistrations;
		this.clientMaxRegistrations = builder.clientMaxRegistrations;
		this.registrationsActive = builder.registrationsActive;
		this.registrationsConfigured = builder.registrationsConfigured;
		this.transportConnectionsActive = builder.transportConnectionsActive;
		this.transportConnectionsConfigured = builder.transportConnectionsConfigured;
		this.ucmaEndpointsConfigured = builder.ucmaEndpointsConfigured;
		this.ucmaEndpointsActive = builder.ucmaEndpointsActive;
		this.capiController = builder.capiController;
		this.capiDevice = builder.capiDevice;
		this.capiManufacturer = builder.capiManufacturer;
		this.ucmaApplicationId = builder.ucmaApplicationId;
		this.ucmaApplicationState = builder.ucmaApplicationState;
		this.ucmaApplicationDisplayName = builder.ucmaApplicationDisplayName;
		this.ucmaApplicationSipUri = builder.ucmaApplicationSipUri;
		this.ucmaApplicationPhoneNumber = builder.ucmaApplicationPhoneNumber;
		this.webrtcDirectoryError = builder.webrtcDirectoryError;
		this.webrtcAuthDirectoryError = builder.webrtcAuthDirectoryError;
		this.webrtcTransportType = builder.webrtcTransportType;
		this.webrtcTransportState = builder.webrtcTransportState;
	}
	
	public String getComment() {
		return comment;
	}

	/**
	 * Returns the stored PbOptional itself, which is never null. Callers test isPresent() instead
	 * of checking for null.
	 */
	public PbOptional<CsObjectRecordName> getName() {
		return name;
	}
	
	public NodeState getState() {
		return state;
	}

	public NodeType getType() {
		return type;
	}

	public PbIntUnsigned getIncomingCalls() {
		return incomingCalls;
	}

	public PbIntUnsigned getOutgoingCalls() {
		return outgoingCalls;
	}

	public PbIntUnsigned getRegistrarsConfigured() {
		return registrarsConfigured;
	}

	public PbIntUnsigned getClientActiveRegistrations() {
		return clientActiveRegistrations;
	}

	public PbIntUnsigned getClientMaxRegistrations() {
		return clientMaxRegistrations;
	}

	public PbIntUnsigned getRegistrationsActive() {
		return registrationsActive;
	}

	public PbIntUnsigned getRegistrationsConfigured() {
		return registrationsConfigured;
	}

	public PbIntUnsigned getTransportConnectionsActive() {
		return transportConnectionsActive;
	}

	public PbIntUnsigned getTransportConnectionsConfigured() {
		return transportConnectionsConfigured;
	}

	public PbIntUnsigned getUcmaEndpointsConfigured() {
		return ucmaEndpointsConfigured;
	}

	public PbIntUnsigned getUcmaEndpointsActive() {
		return ucmaEndpointsActive;
	}

	/**
	 * Empty unless a builder setter or a restored "capiController" key supplied a value.
	 */
	public PbOptional<PbIntUnsigned> getCapiController() {
		return capiController;
	}

	public PbOptional<String> getCapiDevice() {
		return capiDevice;
	}

	public PbOptional<String> getCapiManufacturer() {
		return capiManufacturer;
	}

	public PbOptional<String> getUcmaApplicationId() {
		return ucmaApplicationId;
	}

	public PbOptional<UcmaApplicationState> getUcmaApplicationState() {
		return ucmaApplicationState;
	}

	public PbOptional<String> getUcmaApplicationDisplayName() {
		return ucmaApplicationDisplayName;
	}

	public PbOptional<String> getUcmaApplicationSipUri() {
		return ucmaApplicationSipUri;
	}

	public PbOptional<String> getUcmaApplicationPhoneNumber() {
		return ucmaApplicationPhoneNumber;
	}

	public PbOptional<Boolean> getWebrtcDirectoryError() {
		return webrtcDirectoryError;
	}

	public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
		return webrtcAuthDirectoryError;
	}

	public PbOptional<WebrtcTransportType> getWebrtcTransportType() {
		return webrtcTransportType;
	}

	public PbOptional<WebrtcTransportState> getWebrtcTransportState() {
		return webrtcTransportState;
	}

	/**
	 * Mandatory fields are always written. An Optional field is written only when present, so an
	 * absent value leaves no key at all. When restored, that missing key leaves the builder
	 * default, which is empty again, so absence survives a round trip.
	 */
	public PbStore store() {
		// Each call starts a new store builder and produces a new PbStore, so repeated calls and
		// toString() do the full write every time.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The comment is always written, even when it is the empty default. A restored status
		// therefore gets the same string back rather than relying on the default.
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		if (name.isPresent()) {
			storeBuilder.setValue(Values.NAME.getAddress(), name.get());
		}
		// State and type are written through setValue as objects. Builder.restore reads them back
		// through getValue and NodeState.fromString or NodeType.fromString, so the stored form
		// must be one those fromString methods accept.
		storeBuilder.setValue(Values.STATE.getAddress(), state);
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		// Counts are persisted as plain ints through intValue, the same form that restore() reads
		// back through Count.fromInt.
		storeBuilder.setValueInt(Values.INCOMING_CALLS.getAddress(), incomingCalls.intValue());
		storeBuilder.setValueInt(Values.OUTGOING_CALLS.getAddress(), outgoingCalls.intValue());
		storeBuilder.setValueInt(Values.REGISTRARS_CONFIGURED.getAddress(), registrarsConfigured.intValue());
		storeBuilder.setValueInt(Values.CLIENT_ACTIVE_REGISTRATION.getAddress(), clientActiveRegistrations.intValue());
		storeBuilder.setValueInt(Values.CLIENT_MAX_REGISTRATION.getAddress(), clientMaxRegistrations.intValue());
		storeBuilder.setValueInt(Values.REGISTRATIONS_ACTIVE.getAddress(), registrationsActive.intValue());
		storeBuilder.setValueInt(Values.REGISTRATIONS_CONFIGURED.getAddress(), registrationsConfigured.intValue());
		storeBuilder.setValueInt(Values.TRANSPORT_CONNECTIONS_ACTIVE.getAddress(), transportConnectionsActive.intValue());
		storeBuilder.setValueInt(Values.TRANSPORT_CONNECTIONS_CONFIGURED.getAddress(), transportConnectionsConfigured.intValue());
		storeBuilder.setValueInt(Values.UCMA_ENDPOINTS_CONFIGURED.getAddress(), ucmaEndpointsConfigured.intValue());
		storeBuilder.setValueInt(Values.UCMA_ENDPOINTS_ACTIVE.getAddress(), ucmaEndpointsActive.intValue());
		if (capiController.isPresent()) {
			// The Optional is unwrapped and the inner value is written as an int under the same
			// setValueInt scheme as the mandatory counts. restore() turns it back into a present
			// Optional.
			storeBuilder.setValueInt(Values.CAPI_CONTROLLER.getAddress(), capiController.get().intValue());
		}
		if (capiDevice.isPresent()) {
			storeBuilder.setValue(Values.CAPI_DEVICE.getAddress(), capiDevice.get());
		}
		if (capiManufacturer.isPresent()) {
			storeBuilder.setValue(Values.CAPI_MANUFACTURER.getAddress(), capiManufacturer.get());
		}
		if (ucmaApplicationId.isPresent()) {
			storeBuilder.setValue(Values.UCMA_APPLICATION_ID.getAddress(), ucmaApplicationId.get());
		}
		if (ucmaApplicationState.isPresent()) {
			storeBuilder.setValue(Values.UCMA_APPLICATION_STATE.getAddress(), ucmaApplicationState.get());
		}
		if (ucmaApplicationDisplayName.isPresent()) {
			storeBuilder.setValue(Values.UCMA_APPLICATION_DISPLAY_NAME.getAddress(), ucmaApplicationDisplayName.get());
		}
		if (ucmaApplicationSipUri.isPresent()) {
			storeBuilder.setValue(Values.UCMA_APPLICATION_SIP_URI.getAddress(), ucmaApplicationSipUri.get());
		}
		if (ucmaApplicationPhoneNumber.isPresent()) {
			storeBuilder.setValue(Values.UCMA_APPLICATION_PHONE_NUMBER.getAddress(), ucmaApplicationPhoneNumber.get());
		}
		if (webrtcDirectoryError.isPresent()) {
			// The two WebRTC flags use setValueBool, matching the getValueBool reads in
			// Builder.restore.
			storeBuilder.setValueBool(Values.WEBRTC_DIRECTORY_ERROR.getAddress(), webrtcDirectoryError.get());
		}
		if (webrtcAuthDirectoryError.isPresent()) {
			storeBuilder.setValueBool(Values.WEBRTC_AUTH_DIRECTORY_ERROR.getAddress(), webrtcAuthDirectoryError.get());
		}
		if (webrtcTransportType.isPresent()) {
			storeBuilder.setValue(Values.WEBRTC_TRANSPORT_TYPE.getAddress(), webrtcTransportType.get());
		}
		if (webrtcTransportState.isPresent()) {
			storeBuilder.setValue(Values.WEBRTC_TRANSPORT_STATE.getAddress(), webrtcTransportState.get());
		}

		// The returned store holds only the keys written above. For a status with every Optional
		// empty that is the four mandatory text fields and the eleven counts.
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		// The builder starts with this instance's references, so changing the builder later never
		// alters this instance. Building it right away gives an object equal to this one.
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// The hash is computed lazily and kept in the non-final field. All inputs are final
		// fields, so every computation gives the same number. Two threads that race here just
		// store the same value. If the real hash happens to be 0, it is recomputed on every call,
		// because 0 is also the "not cached" marker.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Fields are folded in declaration order with the usual 31-multiplier scheme. For
			// example, two fields hashing to 5 and 7 give 31*(31*1+5)+7 = 1123. Any field added to
			// equals must be added here too, or equal objects could hash differently.
			result = prime * result + comment.hashCode();
			result = prime * result + name.hashCode();
			// The order here is state then type, while equals checks state before type as well.
			// Reordering these lines changes hash values but not correctness, as long as the same
			// field set is used.
			result = prime * result + state.hashCode();
			result = prime * result + type.hashCode();
			result = prime * result + incomingCalls.hashCode();
			result = prime * result + outgoingCalls.hashCode();
			result = prime * result + registrarsConfigured.hashCode();
			result = prime * result + clientActiveRegistrations.hashCode();
			result = prime * result + clientMaxRegistrations.hashCode();
			result = prime * result + registrationsActive.hashCode();
			result = prime * result + registrationsConfigured.hashCode();
			result = prime * result + transportConnectionsActive.hashCode();
			result = prime * result + transportConnectionsConfigured.hashCode();
			result = prime * result + ucmaEndpointsConfigured.hashCode();
			result = prime * result + ucmaEndpointsActive.hashCode();
			result = prime * result + capiController.hashCode();
			result = prime * result + capiDevice.hashCode();
			result = prime * result + capiManufacturer.hashCode();
			result = prime * result + ucmaApplicationId.hashCode();
			result = prime * result + ucmaApplicationState.hashCode();
			result = prime * result + ucmaApplicationDisplayName.hashCode();
			result = prime * result + ucmaApplicationSipUri.hashCode();
			result = prime * result + ucmaApplicationPhoneNumber.hashCode();
			result = prime * result + webrtcDirectoryError.hashCode();
			result = prime * result + webrtcAuthDirectoryError.hashCode();
			result = prime * result + webrtcTransportType.hashCode();
			result = prime * result + webrtcTransportState.hashCode();
			// An int write is atomic in Java, so another thread reads either 0 and recomputes, or
			// the finished value. It never sees a partial number.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity shortcut: an instance always equals itself without any field comparison or hash
		// computation.
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here without a separate null
		// check.
		if (!(obj instanceof MonitorNodeStatus)) {
			return false;
		}

		final MonitorNodeStatus other = (MonitorNodeStatus) obj;

		// Each side's hash is compared only when both are already cached. Equal objects always
		// have equal hashes, so two different cached values prove the objects differ, and the
		// field-by-field checks are skipped. A stored 0 means "not yet computed", so the shortcut
		// is never taken while either side is uncached.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		// The fields are compared in declaration order and the first mismatch returns false. None
		// of them can be null, so calling equals on this side's field is always possible.
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (!name.equals(other.name)) {
			return false;
		}
		if (!state.equals(other.state)) {
			return false;
		}
		if (!type.equals(other.type)) {
			return false;
		}
		if (! incomingCalls.equals(other.incomingCalls)) {
			return false;
		}
		if (!outgoingCalls.equals(other.outgoingCalls)) {
			return false;
		}
		if (! registrarsConfigured.equals(other.registrarsConfigured)) {
			return false;
		}
		if (! clientActiveRegistrations.equals(other.clientActiveRegistrations)) {
			return false;
		}
		if (!clientMaxRegistrations.equals(other.clientMaxRegistrations)) {
			return false;
		}
		if (!registrationsActive.equals(other.registrationsActive)) {
			return false;
		}
		if (! registrationsConfigured.equals(other.registrationsConfigured)) {
			return false;
		}
		if (!transportConnectionsActive.equals(other.transportConnectionsActive)) {
			return false;
		}
		if (!transportConnectionsConfigured.equals(other.transportConnectionsConfigured)) {
			return false;
		}
		if (!ucmaEndpointsConfigured.equals(other.ucmaEndpointsConfigured)) {
			return false;
		}
		if (! ucmaEndpointsActive.equals(other.ucmaEndpointsActive)) {
			return false;
		}
		// For the Optional fields, two empty values compare equal, while an empty value and a
		// present value compare unequal, so an unset field differs from one set to any value.
		if (! capiController.equals(other.capiController)) {
			return false;
		}
		if (! capiDevice.equals(other.capiDevice)) {
			return false;
		}
		if (! capiManufacturer.equals(other.capiManufacturer)) {
			return false;
		}
		if (! ucmaApplicationId.equals(other.ucmaApplicationId)) {
			return false;
		}
		if (! ucmaApplicationState.equals(other.ucmaApplicationState)) {
			return false;
		}
		if (! ucmaApplicationDisplayName.equals(other.ucmaApplicationDisplayName)) {
			return false;
		}
		if (! ucmaApplicationSipUri.equals(other.ucmaApplicationSipUri)) {
			return false;
		}
		if (! ucmaApplicationPhoneNumber.equals(other.ucmaApplicationPhoneNumber)) {
			return false;
		}
		if (! webrtcDirectoryError.equals(other.webrtcDirectoryError)) {
			return false;
		}
		if (! webrtcAuthDirectoryError.equals(other.webrtcAuthDirectoryError)) {
			return false;
		}
		if (! webrtcTransportType.equals(other.webrtcTransportType)) {
			return false;
		}
		if (! webrtcTransportState.equals(other.webrtcTransportState)) {
			return false;
		}
		// Reached only when all 27 fields matched, which is exactly the set folded into hashCode.
		return true;
	}

	@Override
	public String toString() {
		// The text comes from the store form, so Optional fields that are absent do not appear in
		// the output at all.
		return store().toString();
	}
	
	/**
	 * A mutable, unsynchronised holder for the same 27 fields, with chainable setters that each
	 * return this. It is the only way to create a status, and it can be built, changed and built
	 * again without affecting instances already produced.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			// Every field starts at its declared default, so build() on the result gives a status
			// equal to the default instance.
			return new Builder();
		}
		
        /**
         * This copies only the comment, name, state and the registration, transport and UCMA
         * endpoint counts from the NodeStatus. Type, incoming and outgoing calls, and the CAPI,
         * UCMA application and WebRTC fields keep the builder defaults.
         */
        @Deprecated
        public static Builder newInstance(NodeStatus status) {
            // A null status is rejected before any getter on it is called.
            PbArguments.checkNotNull(status, "status");
            
            Builder builder = Builder.newInstance();
            // Each setter returns the same builder, so the chain writes into the builder created
            // just above. The name goes through the CsObjectRecordName overload, which wraps it
            // with PbOptional.of.
            builder
                .setComment(status.getNodeComment())
                .setName(status.getNodeObjectRecordName())
                .setState(status.getNodeStatus())
                .setRegistrarsConfigured(status.getNodeRegistrarsConfigured())
                .setClientActiveRegistrations(status.getNodeClientActiveRegistrations())
                .setClientMaxRegistrations(status.getNodeClientMaxRegistrations())
                .setRegistrationsActive(status.getNodeRegistrationsActive())
                .setRegistrationsConfigured(status.getNodeRegistrationsConfigured())
                .setTransportConnectionsActive(status.getNodeTransportConnectionsActive())
                .setTransportConnectionsConfigured(status.getNodeTransportConnectionsConfigured())
                .setUcmaEndpointsConfigured(status.getNodeUcmaEndpointsConfigured())
                .setUcmaEndpointsActive(status.getNodeUcmaEndpointsActive());
            // The builder is returned unbuilt, so callers can still set type, calls and the
            // optional fields before calling build().
            return builder;
        }

		public static Builder copyOf(MonitorNodeStatus source) {
			// A null source is rejected inside the private copy constructor.
			return new Builder(source);
		}
		
		/**
		 * Every field is read independently. A key that is missing, or that fromString/fromInt
		 * does not turn into a present value, keeps the builder default (empty comment, OK, SIP,
		 * zero counts, empty optionals) and no error is raised. A partly filled store therefore
		 * still restores.
		 */
		public static Builder restore(PbStore store) {
			// Only a null store is rejected. Every other problem with the content falls back to a
			// default.
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();
			
			// The comment is read as a plain string with no parsing step, so any stored text is
			// accepted unchanged.
			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
			// The Optional returned by the store is handed straight to fromString, which yields
			// the parsed name. The whole Optional is set rather than unwrapped, like the other
			// Optional-typed fields below.
			PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
			if (name.isPresent()) {
				builder.setName(name);
			}
			// A state string that NodeState.fromString does not turn into a present value leaves
			// OK in place, just as a missing key does.
			PbOptional<NodeState> state = NodeState.fromString(store.getValue(Values.STATE.getAddress()));
			if (state.isPresent()) {
				builder.setState(state.get());
			}
			PbOptional<NodeType> type = NodeType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			// Counts are persisted with setValueInt and come back through Count.fromInt. Only a
			// present result replaces the zero default.
			PbOptional<PbIntUnsigned> incomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.INCOMING_CALLS.getAddress()));
			if (incomingCalls.isPresent()) {
				builder.setIncomingCalls(incomingCalls.get());
			}
			PbOptional<PbIntUnsigned> outgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.OUTGOING_CALLS.getAddress()));
			if (outgoingCalls.isPresent()) {
				builder.setOutgoingCalls(outgoingCalls.get());
			}
			PbOptional<PbIntUnsigned> registrarsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRARS_CONFIGURED.getAddress()));
			if (registrarsConfigured.isPresent()) {
				builder.setRegistrarsConfigured(registrarsConfigured.get());
			}
			PbOptional<PbIntUnsigned> clientActiveRegistrations = PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_ACTIVE_REGISTRATION.getAddress()));
			if (clientActiveRegistrations.isPresent()) {
				builder.setClientActiveRegistrations(clientActiveRegistrations.get());
			}
			PbOptional<PbIntUnsigned> clientMaxRegistrations = PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_MAX_REGISTRATION.getAddress()));
			if (clientMaxRegistrations.isPresent()) {
				builder.setClientMaxRegistrations(clientMaxRegistrations.get());
			}
			PbOptional<PbIntUnsigned> registrationsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRATIONS_ACTIVE.getAddress()));
			if (registrationsActive.isPresent()) {
				builder.setRegistrationsActive(registrationsActive.get());
			}
			PbOptional<PbIntUnsigned> registrationsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRATIONS_CONFIGURED.getAddress()));
			if (registrationsConfigured.isPresent()) {
				builder.setRegistrationsConfigured(registrationsConfigured.get());
			}
			PbOptional<PbIntUnsigned> transportConnectionsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSPORT_CONNECTIONS_ACTIVE.getAddress()));
			if (transportConnectionsActive.isPresent()) {
				builder.setTransportConnectionsActive(transportConnectionsActive.get());
			}
			PbOptional<PbIntUnsigned> transportConnectionsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSPORT_CONNECTIONS_CONFIGURED.getAddress()));
			if (transportConnectionsConfigured.isPresent()) {
				builder.setTransportConnectionsConfigured(transportConnectionsConfigured.get());
			}
			PbOptional<PbIntUnsigned> ucmaEndpointsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_ENDPOINTS_CONFIGURED.getAddress()));
			if (ucmaEndpointsConfigured.isPresent()) {
				builder.setUcmaEndpointsConfigured(ucmaEndpointsConfigured.get());
			}
			PbOptional<PbIntUnsigned> ucmaEndpointsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.UCMA_ENDPOINTS_ACTIVE.getAddress()));
			if (ucmaEndpointsActive.isPresent()) {
				builder.setUcmaEndpointsActive(ucmaEndpointsActive.get());
			}
			// Unlike the mandatory counts, the CAPI controller is passed on as an Optional, so the
			// field stays empty unless the store held a value.
			PbOptional<PbIntUnsigned> capiController = PbIntUnsigned.fromInt(store.getValueInt(Values.CAPI_CONTROLLER.getAddress()));
			if (capiController.isPresent()) {
				builder.setCapiController(capiController);
			}
			// The string-valued optionals are taken from the store as Optionals and passed on
			// whole, which leaves each field empty when its key is missing.
			PbOptional<String> capiDevice = store.getValue(Values.CAPI_DEVICE.getAddress());
			if (capiDevice.isPresent()) {
				builder.setCapiDevice(capiDevice);
			}
			PbOptional<String> capiManufacturer = store.getValue(Values.CAPI_MANUFACTURER.getAddress());
			if (capiManufacturer.isPresent()) {
				builder.setCapiManufacturer(capiManufacturer);
			}
			PbOptional<String> ucmaApplicationId = store.getValue(Values.UCMA_APPLICATION_ID.getAddress());
			if (ucmaApplicationId.isPresent()) {
				builder.setUcmaApplicationId(ucmaApplicationId);
			}
			// The application state is read from the key held by UCMA_APPLICATION_STATE and parsed
			// with UcmaApplicationState.fromString. A value that does not parse leaves the field
			// empty.
			PbOptional<UcmaApplicationState> ucmaApplicationState = UcmaApplicationState.fromString(store.getValue(Values.UCMA_APPLICATION_STATE.getAddress()));
			if (ucmaApplicationState.isPresent()) {
				builder.setUcmaApplicationState(ucmaApplicationState);
			}
			PbOptional<String> ucmaApplicationDisplayName = store.getValue(Values.UCMA_APPLICATION_DISPLAY_NAME.getAddress());
			if (ucmaApplicationDisplayName.isPresent()) {
				builder.setUcmaApplicationDisplayName(ucmaApplicationDisplayName);
			}
			PbOptional<String> ucmaApplicationSipUri = store.getValue(Values.UCMA_APPLICATION_SIP_URI.getAddress());
			if (ucmaApplicationSipUri.isPresent()) {
				builder.setUcmaApplicationSipUri(ucmaApplicationSipUri);
			}
			PbOptional<String> ucmaApplicationPhoneNumber = store.getValue(Values.UCMA_APPLICATION_PHONE_NUMBER.getAddress());
			if (ucmaApplicationPhoneNumber.isPresent()) {
				builder.setUcmaApplicationPhoneNumber(ucmaApplicationPhoneNumber);
			}
			// The WebRTC flags are read with getValueBool, the counterpart of setValueBool in
			// store().
			PbOptional<Boolean> webrtcDirectoryError = store.getValueBool(Values.WEBRTC_DIRECTORY_ERROR.getAddress());
			if (webrtcDirectoryError.isPresent()) {
				builder.setWebrtcDirectoryError(webrtcDirectoryError);
			}
			PbOptional<Boolean> webrtcAuthDirectoryError = store.getValueBool(Values.WEBRTC_AUTH_DIRECTORY_ERROR.getAddress());
			if (webrtcAuthDirectoryError.isPresent()) {
				builder.setWebrtcAuthDirectoryError(webrtcAuthDirectoryError);
			}
			// Both WebRTC enums are parsed with their own fromString. Only a present result is
			// stored, so the fields otherwise stay empty.
			PbOptional<WebrtcTransportType> webrtcTransportType = WebrtcTransportType.fromString(store.getValue(Values.WEBRTC_TRANSPORT_TYPE.getAddress()));
			if (webrtcTransportType.isPresent()) {
				builder.setWebrtcTransportType(webrtcTransportType);
			}
			PbOptional<WebrtcTransportState> webrtcTransportState = WebrtcTransportState.fromString(store.getValue(Values.WEBRTC_TRANSPORT_STATE.getAddress()));
			if (webrtcTransportState.isPresent()) {
				builder.setWebrtcTransportState(webrtcTransportState);
			}

			// The builder is returned rather than a status, so callers of Builder.restore can
			// adjust fields before build(). The outer restore builds it right away.
			return builder;
		}

		/**
		 * These defaults are what a new builder, the default instance and any field missing from a
		 * restored store end up with.
		 */
		private String comment = "";
		/**
		 * The name starts empty, and an empty name is never written by store().
		 */
		private PbOptional<CsObjectRecordName> name = PbOptional.empty();
		/**
		 * A status restored from a store without a valid "state" key also ends up with OK.
		 */
		private NodeState state = NodeState.OK;
		/**
		 * A store without a valid "type" key restores to SIP. Statuses made by the NodeStatus
		 * conversion also keep SIP, because that conversion does not set a type.
		 */
		private NodeType type = NodeType.SIP;
		/**
		 * The count defaults are all valueOf(0), and restore replaces one only when fromInt gives
		 * a present value.
		 */
		private PbIntUnsigned incomingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned outgoingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned registrarsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned clientActiveRegistrations = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned clientMaxRegistrations = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned registrationsActive = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned registrationsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned transportConnectionsActive = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned transportConnectionsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned ucmaEndpointsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned ucmaEndpointsActive = PbIntUnsigned.valueOf(0);
		/**
		 * The optional fields default to empty Optionals, never null, so getters and store() can
		 * call isPresent() on them directly.
		 */
		private PbOptional<PbIntUnsigned> capiController = PbOptional.empty();
		private PbOptional<String> capiDevice = PbOptional.empty();
		private PbOptional<String> capiManufacturer = PbOptional.empty();
		private PbOptional<String> ucmaApplicationId = PbOptional.empty();
		private PbOptional<UcmaApplicationState> ucmaApplicationState = PbOptional.empty();
		private PbOptional<String> ucmaApplicationDisplayName = PbOptional.empty();
		private PbOptional<String> ucmaApplicationSipUri = PbOptional.empty();
		private PbOptional<String> ucmaApplicationPhoneNumber = PbOptional.empty();
		private PbOptional<Boolean> webrtcDirectoryError = PbOptional.empty();
		private PbOptional<Boolean> webrtcAuthDirectoryError = PbOptional.empty();
		private PbOptional<WebrtcTransportType> webrtcTransportType = PbOptional.empty();
		private PbOptional<WebrtcTransportState> webrtcTransportState = PbOptional.empty();
			
		/**
		 * Reached only through newInstance, so a builder either starts from these defaults or from
		 * a source via copyOf.
		 */
		private Builder() {
		}
		
		/**
		 * References are copied one to one from the source, so building straight away gives an
		 * instance equal to the source.
		 */
		private Builder(MonitorNodeStatus source) {
			// A null source is rejected before any of its fields are read.
			PbArguments.checkNotNull(source, "source");

			// Only references are copied, which is enough because setters replace field references
			// instead of mutating the objects they point to.
			this.comment = source.comment;
			this.name = source.name;
			this.state = source.state;
			this.type = source.type;
			this.incomingCalls = source.incomingCalls;
			this.outgoingCalls = source.outgoingCalls;
			this.registrarsConfigured = source.registrarsConfigured;
			this.clientActiveRegistrations = source.clientActiveRegistrations;
			this.clientMaxRegistrations = source.clientMaxRegistrations;
			this.registrationsActive = source.registrationsActive;
			this.registrationsConfigured = source.registrationsConfigured;
			this.transportConnectionsActive = source.transportConnectionsActive;
			this.transportConnectionsConfigured = source.transportConnectionsConfigured;
			this.ucmaEndpointsConfigured = source.ucmaEndpointsConfigured;
			this.ucmaEndpointsActive = source.ucmaEndpointsActive;
			this.capiController = source.capiController;
			this.capiDevice = source.capiDevice;
			this.capiManufacturer = source.capiManufacturer;
			this.ucmaApplicationId  = source.ucmaApplicationId;
			this.ucmaApplicationState  = source.ucmaApplicationState;
			this.ucmaApplicationDisplayName = source.ucmaApplicationDisplayName;
			this.ucmaApplicationSipUri = source.ucmaApplicationSipUri;
			this.ucmaApplicationPhoneNumber = source.ucmaApplicationPhoneNumber;
			this.webrtcDirectoryError = source.webrtcDirectoryError;
			this.webrtcAuthDirectoryError = source.webrtcAuthDirectoryError;
			this.webrtcTransportType = source.webrtcTransportType;
			this.webrtcTransportState = source.webrtcTransportState;
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(String comment) {
			// The empty string passes this check and is stored as is. Only null is rejected.
			PbArguments.checkNotNull(comment, "comment");
			
			this.comment = comment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getName() {
			return name;
		}

		/**
		 * Use Optional.empty() to clear the name. The Optional itself must not be null, while the
		 * overloads below always set a present value.
		 */
		public Builder setName(PbOptional<CsObjectRecordName> name) {
			PbArguments.checkNotNull(name, "name");
			this.name = name;
			return this;
		}
		
		public Builder setName(CsObjectRecordName name) {
			// The name is wrapped with PbOptional.of, so after this call the field is present.
			return setName(PbOptional.of(name));
		}
		
		/**
		 * Whatever fromString returns for this string is stored unchanged, so this overload can
		 * leave the name empty.
		 */
		public Builder setName(String name) {
			// Example: a string that CsObjectRecordName.fromString cannot parse replaces any
			// earlier name with whatever Optional fromString returns, so an existing name can be
			// overwritten with an empty one.
			return setName(CsObjectRecordName.fromString(name));
		}

		public NodeState getState() {
			return state;
		}

		public Builder setState(NodeState state) {
			// State is mandatory, so it can only be replaced, never cleared.
			PbArguments.checkNotNull(state, "state");
			
			this.state = state;
			return this;
		}

		public NodeType getType() {
			return type;
		}

		public Builder setType(NodeType type) {
			PbArguments.checkNotNull(type, "type");
			
			this.type = type;
			return this;
		}

		public PbIntUnsigned getIncomingCalls() {
			return incomingCalls;
		}

		public Builder setIncomingCalls(PbIntUnsigned incomingCalls) {
			// Every count setter taking a PbIntUnsigned runs the same null check. The int
			// overloads below funnel into these, so that check is the single entry point.
			PbArguments.checkNotNull(incomingCalls, "incomingCalls");
			
			this.incomingCalls = incomingCalls;
			return this;
		}

		public Builder setIncomingCalls(int incomingCalls) {
			// The int goes through PbIntUnsigned.valueOf before it is stored. Any range handling
			// is left to valueOf, since this method does none of its own.
			return setIncomingCalls(PbIntUnsigned.valueOf(incomingCalls));
		}

		public PbIntUnsigned getOutgoingCalls() {
			return outgoingCalls;
		}

		public Builder setOutgoingCalls(PbIntUnsigned outgoingCalls) {
			PbArguments.checkNotNull(outgoingCalls, "outgoingCalls");
			
			this.outgoingCalls = outgoingCalls;
			return this;
		}

		public Builder setOutgoingCalls(int outgoingCalls) {
			return setOutgoingCalls(PbIntUnsigned.valueOf(outgoingCalls));
		}

		public PbIntUnsigned getRegistrarsConfigured() {
			return registrarsConfigured;
		}

		public Builder setRegistrarsConfigured(PbIntUnsigned registrarsConfigured) {
			PbArguments.checkNotNull(registrarsConfigured, "registrarsConfigured");
			
			this.registrarsConfigured = registrarsConfigured;
			return this;
		}

		public Builder setRegistrarsConfigured(int registrarsConfigured) {
			return setRegistrarsConfigured(PbIntUnsigned.valueOf(registrarsConfigured));
		}

		public PbIntUnsigned getClientActiveRegistrations() {
			return clientActiveRegistrations;
		}

		public Builder setClientActiveRegistrations(PbIntUnsigned clientActiveRegistrations) {
			PbArguments.checkNotNull(clientActiveRegistrations, "clientActiveRegistrations");
			
			this.clientActiveRegistrations = clientActiveRegistrations;
			return this;
		}

		public Builder setClientActiveRegistrations(int clientActiveRegistrations) {
			return setClientActiveRegistrations(PbIntUnsigned.valueOf(clientActiveRegistrations));
		}

		public PbIntUnsigned getClientMaxRegistrations() {
			return clientMaxRegistrations;
		}

		public Builder setClientMaxRegistrations(PbIntUnsigned clientMaxRegistrations) {
			PbArguments.checkNotNull(clientMaxRegistrations, "clientMaxRegistrations");
			
			this.clientMaxRegistrations = clientMaxRegistrations;
			return this;
		}

		public Builder setClientMaxRegistrations(int clientMaxRegistrations) {
			return setClientMaxRegistrations(PbIntUnsigned.valueOf(clientMaxRegistrations));
		}

		public PbIntUnsigned getRegistrationsActive() {
			return registrationsActive;
		}

		public Builder setRegistrationsActive(PbIntUnsigned registrationsActive) {
			PbArguments.checkNotNull(registrationsActive, "registrationsActive");
			
			this.registrationsActive = registrationsActive;
			return this;
		}

		public Builder setRegistrationsActive(int registrationsActive) {
			return setRegistrationsActive(PbIntUnsigned.valueOf(registrationsActive));
		}

		public PbIntUnsigned getRegistrationsConfigured() {
			return registrationsConfigured;
		}

		public Builder setRegistrationsConfigured(PbIntUnsigned registrationsConfigured) {
			PbArguments.checkNotNull(registrationsConfigured, "registrationsConfigured");
			
			this.registrationsConfigured = registrationsConfigured;
			return this;
		}

		public Builder setRegistrationsConfigured(int registrationsConfigured) {
			return setRegistrationsConfigured(PbIntUnsigned.valueOf(registrationsConfigured));
		}

		public PbIntUnsigned getTransportConnectionsActive() {
			return transportConnectionsActive;
		}

		public Builder setTransportConnectionsActive(PbIntUnsigned transportConnectionsActive) {
			PbArguments.checkNotNull(transportConnectionsActive, "transportConnectionsActive");
			
			this.transportConnectionsActive = transportConnectionsActive;
			return this;
		}

		public Builder setTransportConnectionsActive(int transportConnectionsActive) {
			return setTransportConnectionsActive(PbIntUnsigned.valueOf(transportConnectionsActive));
		}

		public PbIntUnsigned getTransportConnectionsConfigured() {
			return transportConnectionsConfigured;
		}

		public Builder setTransportConnectionsConfigured(PbIntUnsigned transportConnectionsConfigured) {
			PbArguments.checkNotNull(transportConnectionsConfigured, "transportConnectionsConfigured");
			
			this.transportConnectionsConfigured = transportConnectionsConfigured;
			return this;
		}

		public Builder setTransportConnectionsConfigured(int transportConnectionsConfigured) {
			return setTransportConnectionsConfigured(PbIntUnsigned.valueOf(transportConnectionsConfigured));
		}

		public PbIntUnsigned getUcmaEndpointsConfigured() {
			return ucmaEndpointsConfigured;
		}

		public Builder setUcmaEndpointsConfigured(PbIntUnsigned ucmaEndpointsConfigured) {
			PbArguments.checkNotNull(ucmaEndpointsConfigured, "ucmaEndpointsConfigured");
			
			this.ucmaEndpointsConfigured = ucmaEndpointsConfigured;
			return this;
		}

		public Builder setUcmaEndpointsConfigured(int ucmaEndpointsConfigured) {
			return setUcmaEndpointsConfigured(PbIntUnsigned.valueOf(ucmaEndpointsConfigured));
		}

		public PbIntUnsigned getUcmaEndpointsActive() {
			return ucmaEndpointsActive;
		}

		public Builder setUcmaEndpointsActive(PbIntUnsigned ucmaEndpointsActive) {
			PbArguments.checkNotNull(ucmaEndpointsActive, "ucmaEndpointsActive");
			
			this.ucmaEndpointsActive = ucmaEndpointsActive;
			return this;
		}

		public Builder setUcmaEndpointsActive(int ucmaEndpointsActive) {
			return setUcmaEndpointsActive(PbIntUnsigned.valueOf(ucmaEndpointsActive));
		}

		public PbOptional<PbIntUnsigned> getCapiController() {
			return capiController;
		}

		/**
		 * This takes the Optional form so the field can be cleared. The int and Count overloads
		 * below always make it present.
		 */
		public Builder setCapiController(PbOptional<PbIntUnsigned> capiController) {
			// Passing PbOptional.empty() clears a controller set earlier, and store() then omits
			// the "capiController" key.
			PbArguments.checkNotNull(capiController, "capiController");
			
			this.capiController = capiController;
			return this;
		}

		public Builder setCapiController(PbIntUnsigned capiController) {
			return setCapiController(PbOptional.of(capiController));
		}

		/**
		 * The int is first turned into a Count with valueOf and then wrapped, so it goes through
		 * the same null check as the other overloads.
		 */
		public Builder setCapiController(int capiController) {
			return setCapiController(PbIntUnsigned.valueOf(capiController));
		}

		public PbOptional<String> getCapiDevice() {
			return capiDevice;
		}

		public Builder setCapiDevice(PbOptional<String> capiDevice) {
			PbArguments.checkNotNull(capiDevice, "capiDevice");
			
			this.capiDevice = capiDevice;
			return this;
		}
		
		public Builder setCapiDevice(String capiDevice) {
			// The plain-value overloads for the optional fields all wrap with PbOptional.of, so
			// after such a call the field reports present. Only the Optional overloads can clear
			// it.
			return setCapiDevice(PbOptional.of(capiDevice));
		}

		public PbOptional<String> getCapiManufacturer() {
			return capiManufacturer;
		}

		public Builder setCapiManufacturer(PbOptional<String> capiManufacturer) {
			PbArguments.checkNotNull(capiManufacturer, "capiManufacturer");
			
			this.capiManufacturer = capiManufacturer;
			return this;
		}
	
		public Builder setCapiManufacturer(String capiManufacturer) {
			return setCapiManufacturer(PbOptional.of(capiManufacturer));
		}

		public PbOptional<String> getUcmaApplicationId() {
			return ucmaApplicationId;
		}

		public Builder setUcmaApplicationId(PbOptional<String> ucmaApplicationId) {
			PbArguments.checkNotNull(ucmaApplicationId, "ucmaApplicationId");
			
			this.ucmaApplicationId = ucmaApplicationId;
			return this;
		}
		
		public Builder setUcmaApplicationId(String ucmaApplicationId) {
			return setUcmaApplicationId(PbOptional.of(ucmaApplicationId));
		}

		public PbOptional<UcmaApplicationState> getUcmaApplicationState() {
			return ucmaApplicationState;
		}

		public Builder setUcmaApplicationState(PbOptional<UcmaApplicationState> ucmaApplicationState) {
			// As with the other Optional setters, only the wrapper is checked for null, and an
			// empty wrapper is accepted as "not set".
			PbArguments.checkNotNull(ucmaApplicationState, "ucmaApplicationState");
			
			this.ucmaApplicationState = ucmaApplicationState;
			return this;
		}

		public Builder setUcmaApplicationState(UcmaApplicationState ucmaApplicationState) {
			return setUcmaApplicationState(PbOptional.of(ucmaApplicationState));
		}
		
		public PbOptional<String> getUcmaApplicationDisplayName() {
			return ucmaApplicationDisplayName;
		}

		public Builder setUcmaApplicationDisplayName(PbOptional<String> ucmaApplicationDisplayName) {
			PbArguments.checkNotNull(ucmaApplicationDisplayName, "ucmaApplicationDisplayName");
			
			this.ucmaApplicationDisplayName = ucmaApplicationDisplayName;
			return this;
		}
		public Builder setUcmaApplicationDisplayName(String ucmaApplicationDisplayName) {
			return setUcmaApplicationDisplayName(PbOptional.of(ucmaApplicationDisplayName));
		}
		public PbOptional<String> getUcmaApplicationSipUri() {
			return ucmaApplicationSipUri;
		}

		public Builder setUcmaApplicationSipUri(PbOptional<String> ucmaApplicationSipUri) {
			PbArguments.checkNotNull(ucmaApplicationSipUri, "ucmaApplicationSipUri");
			
			this.ucmaApplicationSipUri = ucmaApplicationSipUri;
			return this;
		}

		public Builder setUcmaApplicationSipUri(String ucmaApplicationSipUri) {
			return setUcmaApplicationSipUri(PbOptional.of(ucmaApplicationSipUri));
		}

		public PbOptional<String> getUcmaApplicationPhoneNumber() {
			return ucmaApplicationPhoneNumber;
		}

		public Builder setUcmaApplicationPhoneNumber(PbOptional<String> ucmaApplicationPhoneNumber) {
			PbArguments.checkNotNull(ucmaApplicationPhoneNumber, "ucmaApplicationPhoneNumber");
			
			this.ucmaApplicationPhoneNumber = ucmaApplicationPhoneNumber;
			return this;
		}
		
		public Builder setUcmaApplicationPhoneNumber(String ucmaApplicationPhoneNumber) {
			return setUcmaApplicationPhoneNumber(PbOptional.of(ucmaApplicationPhoneNumber));
		}

		public PbOptional<Boolean> getWebrtcDirectoryError() {
			return webrtcDirectoryError;
		}

		public Builder setWebrtcDirectoryError(PbOptional<Boolean> webrtcDirectoryError) {
			PbArguments.checkNotNull(webrtcDirectoryError, "webrtcDirectoryError");
			
			this.webrtcDirectoryError = webrtcDirectoryError;
			return this;
		}

		public Builder setWebrtcDirectoryError(Boolean webrtcDirectoryError) {
			// Takes a boxed Boolean and wraps it with PbOptional.of, so the flag becomes present
			// with the given value.
			return setWebrtcDirectoryError(PbOptional.of(webrtcDirectoryError));
		}

		public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
			return webrtcAuthDirectoryError;
		}

		public Builder setWebrtcAuthDirectoryError(PbOptional<Boolean> webrtcAuthDirectoryError) {
			PbArguments.checkNotNull(webrtcAuthDirectoryError, "webrtcAuthDirectoryError");
			
			this.webrtcAuthDirectoryError = webrtcAuthDirectoryError;
			return this;
		}
		
		public Builder setWebrtcAuthDirectoryError(Boolean webrtcAuthDirectoryError) {
			return setWebrtcAuthDirectoryError(PbOptional.of(webrtcAuthDirectoryError));
		}

		public PbOptional<WebrtcTransportType> getWebrtcTransportType() {
			return webrtcTransportType;
		}

		public Builder setWebrtcTransportType(PbOptional<WebrtcTransportType> webrtcTransportType) {
			PbArguments.checkNotNull(webrtcTransportType, "webrtcTransportType");
			
			this.webrtcTransportType = webrtcTransportType;
			return this;
		}
	
		public Builder setWebrtcTransportType(WebrtcTransportType webrtcTransportType) {
			return setWebrtcTransportType(PbOptional.of(webrtcTransportType));
		}

		public PbOptional<WebrtcTransportState> getWebrtcTransportState() {
			return webrtcTransportState;
		}

		public Builder setWebrtcTransportState(PbOptional<WebrtcTransportState> webrtcTransportState) {
			PbArguments.checkNotNull(webrtcTransportState, "webrtcTransportState");
			
			this.webrtcTransportState = webrtcTransportState;
			return this;
		}
	
		public Builder setWebrtcTransportState(WebrtcTransportState webrtcTransportState) {
			return setWebrtcTransportState(PbOptional.of(webrtcTransportState));
		}

		public MonitorNodeStatus build() {
			// Each call creates a separate instance with its own hash cache starting at 0.
			// Building twice without changes gives two equal but distinct objects.
			return new MonitorNodeStatus(this);
		}
		
		/**
		 * This builds a throwaway instance just to serialise the builder's current values.
		 */
		public PbStore store() {
			return build().store();
		}
		
		/**
		 * A fresh instance is built on every call and nothing is cached, because the builder can
		 * still change. A builder that is mutated while it sits in a hash-based collection will no
		 * longer be found under its old hash.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			// Identity shortcut, so no instance needs to be built when a builder is compared with
			// itself.
			if (this == obj) {
				return true;
			}
			// Builders compare only with builders. A builder never equals a built
			// MonitorNodeStatus, even when it holds the same values.
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			Builder other = (Builder) obj;
			
			// Two builders are equal exactly when the statuses they would build now are equal.
			// Like hashCode, this builds new instances on each call.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			// The text is the store form of a freshly built status, so it matches what toString()
			// on the built instance would print.
			return build().toString();
		}
	}
	
	/**
	 * Each constant pairs a field with its Store key. Both store() and restore() look keys up only
	 * through these constants.
	 */
	private static enum Values implements PbStoreField {
		/**
		 * Each constant's string becomes the key used in a PbStore. The constant's own name is
		 * never stored.
		 */
		COMMENT("comment"),
		NAME("name"),
		STATE("state"),
		TYPE("type"),
		INCOMING_CALLS("incomingCalls"),
		OUTGOING_CALLS("outgoingCalls"),
		REGISTRARS_CONFIGURED("registrarsConfigured"),
		/**
		 * The key strings, not the constant names, decide what is written. This constant is
		 * singular while its key is plural, and only the key has to stay stable.
		 */
		CLIENT_ACTIVE_REGISTRATION("clientActiveRegistrations"),
		CLIENT_MAX_REGISTRATION("clientMaxRegistrations"),
		REGISTRATIONS_ACTIVE("registrationsActive"),
		REGISTRATIONS_CONFIGURED("registrationsConfigured"),
		TRANSPORT_CONNECTIONS_ACTIVE("transportConnectionsActive"),
		TRANSPORT_CONNECTIONS_CONFIGURED("transportConnectionsConfigured"),
		UCMA_ENDPOINTS_CONFIGURED("ucmaEndpointsConfigured"),
		UCMA_ENDPOINTS_ACTIVE("ucmaEndpointsActive"),
		CAPI_CONTROLLER("capiController"),
		CAPI_DEVICE("capiDevice"),
		CAPI_MANUFACTURER("capiManufacturer"),
		UCMA_APPLICATION_ID("ucmaApplicationId"),
		/**
		 * These strings are the keys written into and read back from a Store, so renaming one
		 * stops existing stores from restoring that field. The application state is kept under
		 * "ucmaApplicationStarted", and store() and restore() both go through this constant.
		 */
		UCMA_APPLICATION_STATE("ucmaApplicationStarted"),
		UCMA_APPLICATION_DISPLAY_NAME("ucmaApplicationDisplayName"),
		UCMA_APPLICATION_SIP_URI("ucmaApplicationSipUri"),
		UCMA_APPLICATION_PHONE_NUMBER("ucmaApplicationPhoneNumber"),
		WEBRTC_DIRECTORY_ERROR("webrtcDirectoryError"),
		WEBRTC_AUTH_DIRECTORY_ERROR("webrtcAuthDirectoryError"),
		WEBRTC_TRANSPORT_TYPE("webrtcTransportType"),
		WEBRTC_TRANSPORT_STATE("webrtcTransportState")
		;

		/**
		 * Set once in the constructor and never replaced, so every lookup of a constant yields the
		 * same address object.
		 */
		private final PbStoreAddress address;
		
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			// The address for each constant is created once, when the enum class is initialised,
			// and then shared by every store() and restore() call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			// Both store() and Builder.restore obtain keys only through this getter, so the read
			// side and the write side always use the same address for a field.
			return address;
		}

	}
}
