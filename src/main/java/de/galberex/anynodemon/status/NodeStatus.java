/*
 * Holds one immutable snapshot of a node's status: a free-text comment, an optional record name, a
 * state value and nine unsigned counters for registrars, client registrations, registrations,
 * transport connections and UCMA endpoints. Values are made through the nested Builder, which
 * starts from fixed defaults, or by restore, which reads a PbStore into a Builder and then builds
 * it. store writes the fields back under the addresses listed in the Values enum, so store and
 * restore must agree on each address and on each field's conversion. build turns a mutable Builder
 * into a value, and newBuilder goes the other way by copying a value's fields into a fresh
 * Builder.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * All fields except the cached hash are final and set once from a Builder, so a value does not
 * change after construction. The class is final, so no subclass can add state that the
 * field-by-field equals would ignore.
 */
public final class NodeStatus {

	// attributes

	private static final NodeStatus DEFAULT_INSTANCE = new NodeStatus(Builder
			.newInstance());

	/**
	 * The Builder starts this at an empty string and passes every new value through
	 * PbArguments.checkNotNull before storing it. hashCode, equals and store all dereference it
	 * directly.
	 */
	private final String nodeComment;
	/**
	 * Empty when no record name was set. In that case store writes nothing under this field's
	 * address.
	 */
	private final PbOptional<CsObjectRecordName> nodeObjectRecordName;
	/**
	 * Named nodeStatus but typed NodeState. It defaults to NodeState.OK in the Builder, is written
	 * to the store as the object itself, and is read back through NodeState.fromString.
	 */
	private final NodeState nodeStatus;
	private final PbIntUnsigned nodeRegistrarsConfigured;
	private final PbIntUnsigned nodeClientActiveRegistrations;
	private final PbIntUnsigned nodeClientMaxRegistrations;
	private final PbIntUnsigned nodeRegistrationsActive;
	private final PbIntUnsigned nodeRegistrationsConfigured;
	private final PbIntUnsigned nodeTransportConnectionsActive;
	private final PbIntUnsigned nodeTransportConnectionsConfigured;
	private final PbIntUnsigned nodeUcmaEndpointsConfigured;
	private final PbIntUnsigned nodeUcmaEndpointsActive;
	/**
	 * Cached result of hashCode, where zero means not yet computed. A value whose computed hash is
	 * exactly zero is therefore recomputed on every call. equals also reads this field for a quick
	 * mismatch check.
	 */
	private int hash;

	// factories

	public static NodeStatus getDefaultInstance() {
		// Shared value built from an untouched Builder, so it carries the Builder defaults: an
		// empty comment, no record name, state OK and every counter at zero.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shorthand for Builder.restore followed by build. Any field whose stored value converts to an
	 * empty optional keeps its Builder default, so the result always has all twelve fields set.
	 */
	public static NodeStatus restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	// constructor

	private NodeStatus(final Builder builder) {
		// Fields are copied from the builder as references. Later setter calls on that builder
		// replace the builder's own references and do not reach this instance.
		PbArguments.checkNotNull(builder, "builder");

		nodeComment = builder.nodeComment;
		nodeObjectRecordName = builder.nodeObjectRecordName;
		nodeStatus = builder.nodeStatus;
		nodeRegistrarsConfigured = builder.nodeRegistrarsConfigured;
		nodeClientActiveRegistrations = builder.nodeClientActiveRegistrations;
		nodeClientMaxRegistrations = builder.nodeClientMaxRegistrations;
		nodeRegistrationsActive = builder.nodeRegistrationsActive;
		nodeRegistrationsConfigured = builder.nodeRegistrationsConfigured;
		nodeTransportConnectionsActive = builder.nodeTransportConnectionsActive;
		nodeTransportConnectionsConfigured = builder.nodeTransportConnectionsConfigured;
		nodeUcmaEndpointsConfigured = builder.nodeUcmaEndpointsConfigured;
		nodeUcmaEndpointsActive = builder.nodeUcmaEndpointsActive;
	}

	// methods

	public String getNodeComment() {
		return nodeComment;
	}

	public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
		return nodeObjectRecordName;
	}

	public NodeState getNodeStatus() {
		return nodeStatus;
	}

	public PbIntUnsigned getNodeRegistrarsConfigured() {
		return nodeRegistrarsConfigured;
	}

	public PbIntUnsigned getNodeClientActiveRegistrations() {
		return nodeClientActiveRegistrations;
	}

	public PbIntUnsigned getNodeClientMaxRegistrations() {
		return nodeClientMaxRegistrations;
	}

	public PbIntUnsigned getNodeRegistrationsActive() {
		return nodeRegistrationsActive;
	}

	public PbIntUnsigned getNodeRegistrationsConfigured() {
		return nodeRegistrationsConfigured;
	}

	public PbIntUnsigned getNodeTransportConnectionsActive() {
		return nodeTransportConnectionsActive;
	}

	public PbIntUnsigned getNodeTransportConnectionsConfigured() {
		return nodeTransportConnectionsConfigured;
	}

	public PbIntUnsigned getNodeUcmaEndpointsConfigured() {
		return nodeUcmaEndpointsConfigured;
	}

	public PbIntUnsigned getNodeUcmaEndpointsActive() {
		return nodeUcmaEndpointsActive;
	}

	/**
	 * Writes the comment, the state and all nine counters unconditionally, but writes the record
	 * name only when it is present. Counters are stored as plain ints via intValue, and restore
	 * turns them back into PbIntUnsigned with fromInt.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.NODE_COMMENT.getAddress(), nodeComment);
		// When the optional is empty, nothing is written under this address, rather than an empty
		// marker.
		if (nodeObjectRecordName.isPresent()) {
			storeBuilder.setValue(Values.NODE_OBJECT_RECORD_NAME.getAddress(),
					nodeObjectRecordName.get());
		}
		storeBuilder.setValue(Values.NODE_STATUS.getAddress(), nodeStatus);
		// Each counter is written with setValueInt under its own address. The address constant
		// used here must match the one Builder.restore reads for the same field, or the value is
		// lost on a round trip.
		storeBuilder.setValueInt(
				Values.NODE_REGISTRARS_CONFIGURED.getAddress(),
				nodeRegistrarsConfigured.intValue());
		storeBuilder.setValueInt(
				Values.NODE_CLIENT_ACTIVE_REGISTRATION.getAddress(),
				nodeClientActiveRegistrations.intValue());
		storeBuilder.setValueInt(
				Values.NODE_CLIENT_MAX_REGISTRATION.getAddress(),
				nodeClientMaxRegistrations.intValue());
		storeBuilder.setValueInt(Values.NODE_REGISTRATIONS_ACTIVE.getAddress(),
				nodeRegistrationsActive.intValue());
		storeBuilder.setValueInt(
				Values.NODE_REGISTRATIONS_CONFIGURED.getAddress(),
				nodeRegistrationsConfigured.intValue());
		storeBuilder.setValueInt(
				Values.NODE_TRANSPORT_CONNECTIONS_ACTIVE.getAddress(),
				nodeTransportConnectionsActive.intValue());
		storeBuilder.setValueInt(
				Values.NODE_TRANSPORT_CONNECTIONS_CONFIGURED.getAddress(),
				nodeTransportConnectionsConfigured.intValue());
		storeBuilder.setValueInt(
				Values.NODE_UCMA_ENDPOINTS_CONFIGURED.getAddress(),
				nodeUcmaEndpointsConfigured.intValue());
		storeBuilder
				.setValueInt(Values.NODE_UCMA_ENDPOINTS_ACTIVE.getAddress(),
						nodeUcmaEndpointsActive.intValue());

		return storeBuilder.build();
	}

	/**
	 * Returns an independent Builder seeded with this value's fields. Changing it and calling
	 * build gives a new value and leaves this one untouched.
	 */
	public NodeStatus.Builder newBuilder() {
		return NodeStatus.Builder.copyOf(this);
	}

	// java.lang.Object

	@Override
	public int hashCode() {
		// Combines the twelve fields in declaration order as result = 31 * result + fieldHash,
		// starting from 1. For example, if the comment hashed to 5 and the record name to 7, the
		// first two steps give 31 * 1 + 5 = 36 and then 31 * 36 + 7 = 1123. Overflow wraps around,
		// as Java int arithmetic does.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + nodeComment.hashCode();
			result = prime * result + nodeObjectRecordName.hashCode();
			result = prime * result + nodeStatus.hashCode();
			result = prime * result + nodeRegistrarsConfigured.hashCode();
			result = prime * result + nodeClientActiveRegistrations.hashCode();
			result = prime * result + nodeClientMaxRegistrations.hashCode();
			result = prime * result + nodeRegistrationsActive.hashCode();
			result = prime * result + nodeRegistrationsConfigured.hashCode();
			result = prime * result
					+ nodeTransportConnectionsActive.hashCode();
			result = prime * result
					+ nodeTransportConnectionsConfigured.hashCode();
			result = prime * result + nodeUcmaEndpointsConfigured.hashCode();
			result = prime * result + nodeUcmaEndpointsActive.hashCode();

			// The hash is cached only after the full computation, because the partial sum lives in
			// a local variable. Since an int write is atomic, another thread reading hash sees
			// either zero (and recomputes) or the finished number.
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeStatus)) {
			return false;
		}
		final NodeStatus other = (NodeStatus) obj;
		// Quick rejection that applies only when both sides have already cached a hash. If either
		// hash is still zero, the method falls through to the field comparisons. The outcome
		// therefore does not depend on whether hashCode was called first.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		// Fields are compared with equals in the same order as in hashCode. Each side's field is
		// dereferenced, so a null field would throw here.
		if (!nodeComment.equals(other.nodeComment)) {
			return false;
		}
		if (!nodeObjectRecordName.equals(other.nodeObjectRecordName)) {
			return false;
		}
		if (!nodeStatus.equals(other.nodeStatus)) {
			return false;
		}
		if (!nodeRegistrarsConfigured.equals(other.nodeRegistrarsConfigured)) {
			return false;
		}
		if (!nodeClientActiveRegistrations
				.equals(other.nodeClientActiveRegistrations)) {
			return false;
		}
		if (!nodeClientMaxRegistrations
				.equals(other.nodeClientMaxRegistrations)) {
			return false;
		}
		if (!nodeRegistrationsActive.equals(other.nodeRegistrationsActive)) {
			return false;
		}
		if (!nodeRegistrationsConfigured
				.equals(other.nodeRegistrationsConfigured)) {
			return false;
		}
		if (!nodeTransportConnectionsActive
				.equals(other.nodeTransportConnectionsActive)) {
			return false;
		}
		if (!nodeTransportConnectionsConfigured
				.equals(other.nodeTransportConnectionsConfigured)) {
			return false;
		}
		if (!nodeUcmaEndpointsConfigured
				.equals(other.nodeUcmaEndpointsConfigured)) {
			return false;
		}
		if (!nodeUcmaEndpointsActive.equals(other.nodeUcmaEndpointsActive)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Builds a whole PbStore only to get text. The string is whatever PbStore.toString gives
		// for the stored addresses and values, and the record name appears only when it is
		// present.
		return store().toString();
	}

	// classes

	public static final class Builder {

		// factories

		public static Builder newInstance() {
			// The new Builder starts from the attribute defaults declared below.
			return new Builder();
		}

		/**
		 * Goes through the private copying constructor, which passes source through checkNotNull.
		 */
		public static Builder copyOf(final NodeStatus source) {
			return new Builder(source);
		}

		/**
		 * Reads each address separately and calls the matching setter only when the
		 * read-and-convert step gives a present optional. Every field that converts to empty keeps
		 * the default from the attribute declarations. The Builder is returned unbuilt, so callers
		 * can adjust fields before calling build.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<String> nodeComment = store.getValue(Values.NODE_COMMENT
					.getAddress());
			if (nodeComment.isPresent()) {
				builder.setNodeComment(nodeComment.get());
			}
			// The converted optional is passed whole to the PbOptional overload of
			// setNodeObjectRecordName. The other fields are unwrapped with get first.
			final PbOptional<CsObjectRecordName> nodeObjectRecordName = CsObjectRecordName
					.fromString(store.getValue(Values.NODE_OBJECT_RECORD_NAME
							.getAddress()));
			if (nodeObjectRecordName.isPresent()) {
				builder.setNodeObjectRecordName(nodeObjectRecordName);
			}
			// If NodeState.fromString gives an empty optional for the stored value, the Builder
			// keeps NodeState.OK.
			final PbOptional<NodeState> nodeStatus = NodeState.fromString(store
					.getValue(Values.NODE_STATUS.getAddress()));
			if (nodeStatus.isPresent()) {
				builder.setNodeStatus(nodeStatus.get());
			}
			// Counters are read as ints and wrapped with PbIntUnsigned.fromInt, and an empty
			// result leaves the counter at zero. The eight blocks below follow the same pattern,
			// each paired with its own address constant.
			final PbOptional<PbIntUnsigned> nodeRegistrarsConfigured = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_REGISTRARS_CONFIGURED
									.getAddress()));
			if (nodeRegistrarsConfigured.isPresent()) {
				builder.setNodeRegistrarsConfigured(nodeRegistrarsConfigured
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeClientActiveRegistrations = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_CLIENT_ACTIVE_REGISTRATION
									.getAddress()));
			if (nodeClientActiveRegistrations.isPresent()) {
				builder.setNodeClientActiveRegistrations(nodeClientActiveRegistrations
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeClientMaxRegistrations = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_CLIENT_MAX_REGISTRATION
									.getAddress()));
			if (nodeClientMaxRegistrations.isPresent()) {
				builder.setNodeClientMaxRegistrations(nodeClientMaxRegistrations
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeRegistrationsActive = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_REGISTRATIONS_ACTIVE
									.getAddress()));
			if (nodeRegistrationsActive.isPresent()) {
				builder.setNodeRegistrationsActive(nodeRegistrationsActive
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeRegistrationsConfigured = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_REGISTRATIONS_CONFIGURED
									.getAddress()));
			if (nodeRegistrationsConfigured.isPresent()) {
				builder.setNodeRegistrationsConfigured(nodeRegistrationsConfigured
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeTransportConnectionsActive = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_TRANSPORT_CONNECTIONS_ACTIVE
									.getAddress()));
			if (nodeTransportConnectionsActive.isPresent()) {
				builder.setNodeTransportConnectionsActive(nodeTransportConnectionsActive
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeTransportConnectionsConfigured = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_TRANSPORT_CONNECTIONS_CONFIGURED
									.getAddress()));
			if (nodeTransportConnectionsConfigured.isPresent()) {
				builder.setNodeTransportConnectionsConfigured(nodeTransportConnectionsConfigured
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeUcmaEndpointsConfigured = PbIntUnsigned
					.fromInt(store
							.getValueInt(Values.NODE_UCMA_ENDPOINTS_CONFIGURED
									.getAddress()));
			if (nodeUcmaEndpointsConfigured.isPresent()) {
				builder.setNodeUcmaEndpointsConfigured(nodeUcmaEndpointsConfigured
						.get());
			}
			final PbOptional<PbIntUnsigned> nodeUcmaEndpointsActive = PbIntUnsigned.fromInt(store
					.getValueInt(Values.NODE_UCMA_ENDPOINTS_ACTIVE
							.getAddress()));
			if (nodeUcmaEndpointsActive.isPresent()) {
				builder.setNodeUcmaEndpointsActive(nodeUcmaEndpointsActive
						.get());
			}

			return builder;
		}

		// attributes

		private String nodeComment = "";
		/**
		 * These defaults apply to newInstance, to DEFAULT_INSTANCE, and to restore for any field
		 * it does not set.
		 */
		private PbOptional<CsObjectRecordName> nodeObjectRecordName = PbOptional
				.empty();
		private NodeState nodeStatus = NodeState.OK;
		private PbIntUnsigned nodeRegistrarsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeClientActiveRegistrations = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeClientMaxRegistrations = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeRegistrationsActive = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeRegistrationsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeTransportConnectionsActive = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeTransportConnectionsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeUcmaEndpointsConfigured = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned nodeUcmaEndpointsActive = PbIntUnsigned.valueOf(0);

		// constructor

		private Builder() {
		}

		/**
		 * Copies every field reference from source. Adding a field means extending this
		 * constructor, the NodeStatus constructor, store, restore, hashCode, equals and Values
		 * together.
		 */
		private Builder(final NodeStatus source) {
			PbArguments.checkNotNull(source, "source");

			nodeComment = source.nodeComment;
			nodeObjectRecordName = source.nodeObjectRecordName;
			nodeStatus = source.nodeStatus;
			nodeRegistrarsConfigured = source.nodeRegistrarsConfigured;
			nodeClientActiveRegistrations = source.nodeClientActiveRegistrations;
			nodeClientMaxRegistrations = source.nodeClientMaxRegistrations;
			nodeRegistrationsActive = source.nodeRegistrationsActive;
			nodeRegistrationsConfigured = source.nodeRegistrationsConfigured;
			nodeTransportConnectionsActive = source.nodeTransportConnectionsActive;
			nodeTransportConnectionsConfigured = source.nodeTransportConnectionsConfigured;
			nodeUcmaEndpointsConfigured = source.nodeUcmaEndpointsConfigured;
			nodeUcmaEndpointsActive = source.nodeUcmaEndpointsActive;
		}

		// methods

		public String getNodeComment() {
			return nodeComment;
		}

		/**
		 * Like every setter here, it passes the value through checkNotNull before assigning it and
		 * returns this so that calls can be chained.
		 */
		public Builder setNodeComment(final String nodeComment) {
			PbArguments.checkNotNull(nodeComment, "nodeComment");
			this.nodeComment = nodeComment;
			return this;
		}

		public PbOptional<CsObjectRecordName> getNodeObjectRecordName() {
			return nodeObjectRecordName;
		}

		public Builder setNodeObjectRecordName(
				final PbOptional<CsObjectRecordName> nodeObjectRecordName) {
			PbArguments.checkNotNull(nodeObjectRecordName,
					"nodeObjectRecordName");
			this.nodeObjectRecordName = nodeObjectRecordName;
			return this;
		}

		/**
		 * Wraps a single name with PbOptional.of and delegates to the optional overload. To clear
		 * the name, pass PbOptional.empty() to that overload instead.
		 */
		public Builder setNodeObjectRecordName(
				final CsObjectRecordName nodeObjectRecordName) {
			return setNodeObjectRecordName(PbOptional.of(nodeObjectRecordName));
		}

		/**
		 * Builds the name from text with CsObjectRecordName.newInstance, then follows the same
		 * path as the overload above.
		 */
		public Builder setNodeObjectRecordName(
				final String nodeObjectRecordName) {
			return setNodeObjectRecordName(CsObjectRecordName
					.newInstance(nodeObjectRecordName));
		}

		public NodeState getNodeStatus() {
			return nodeStatus;
		}

		public Builder setNodeStatus(final NodeState nodeStatus) {
			PbArguments.checkNotNull(nodeStatus, "nodeStatus");
			this.nodeStatus = nodeStatus;
			return this;
		}

		public PbIntUnsigned getNodeRegistrarsConfigured() {
			return nodeRegistrarsConfigured;
		}

		public Builder setNodeRegistrarsConfigured(
				final PbIntUnsigned nodeRegistrarsConfigured) {
			PbArguments.checkNotNull(nodeRegistrarsConfigured,
					"nodeRegistrarsConfigured");
			this.nodeRegistrarsConfigured = nodeRegistrarsConfigured;
			return this;
		}

		/**
		 * The int overloads convert with PbIntUnsigned.valueOf and delegate to the PbIntUnsigned
		 * setter, so the checkNotNull call there still runs on the converted object.
		 */
		public Builder setNodeRegistrarsConfigured(
				final int nodeRegistrarsConfigured) {
			return setNodeRegistrarsConfigured(PbIntUnsigned
					.valueOf(nodeRegistrarsConfigured));
		}

		public PbIntUnsigned getNodeClientActiveRegistrations() {
			return nodeClientActiveRegistrations;
		}

		public Builder setNodeClientActiveRegistrations(
				final PbIntUnsigned nodeClientActiveRegistrations) {
			PbArguments.checkNotNull(nodeClientActiveRegistrations,
					"nodeClientActiveRegistrations");
			this.nodeClientActiveRegistrations = nodeClientActiveRegistrations;
			return this;
		}

		public Builder setNodeClientActiveRegistrations(
				final int nodeClientActiveRegistrations) {
			return setNodeClientActiveRegistrations(PbIntUnsigned
					.valueOf(nodeClientActiveRegistrations));
		}

		public PbIntUnsigned getNodeClientMaxRegistrations() {
			return nodeClientMaxRegistrations;
		}

		public Builder setNodeClientMaxRegistrations(
				final PbIntUnsigned nodeClientMaxRegistrations) {
			PbArguments.checkNotNull(nodeClientMaxRegistrations,
					"nodeClientMaxRegistrations");
			this.nodeClientMaxRegistrations = nodeClientMaxRegistrations;
			return this;
		}

		public Builder setNodeClientMaxRegistrations(
				final int nodeClientMaxRegistrations) {
			return setNodeClientMaxRegistrations(PbIntUnsigned
					.valueOf(nodeClientMaxRegistrations));
		}

		public PbIntUnsigned getNodeRegistrationsActive() {
			return nodeRegistrationsActive;
		}

		public Builder setNodeRegistrationsActive(
				final PbIntUnsigned nodeRegistrationsActive) {
			PbArguments.checkNotNull(nodeRegistrationsActive,
					"nodeRegistrationsActive");
			this.nodeRegistrationsActive = nodeRegistrationsActive;
			return this;
		}

		public Builder setNodeRegistrationsActive(
				final int nodeRegistrationsActive) {
			return setNodeRegistrationsActive(PbIntUnsigned
					.valueOf(nodeRegistrationsActive));
		}

		public PbIntUnsigned getNodeRegistrationsConfigured() {
			return nodeRegistrationsConfigured;
		}

		public Builder setNodeRegistrationsConfigured(
				final PbIntUnsigned nodeRegistrationsConfigured) {
			PbArguments.checkNotNull(nodeRegistrationsConfigured,
					"nodeRegistrationsConfigured");
			this.nodeRegistrationsConfigured = nodeRegistrationsConfigured;
			return this;
		}

		public Builder setNodeRegistrationsConfigured(
				final int nodeRegistrationsConfigured) {
			return setNodeRegistrationsConfigured(PbIntUnsigned
					.valueOf(nodeRegistrationsConfigured));
		}

		public PbIntUnsigned getNodeTransportConnectionsActive() {
			return nodeTransportConnectionsActive;
		}

		public Builder setNodeTransportConnectionsActive(
				final PbIntUnsigned nodeTransportConnectionsActive) {
			PbArguments.checkNotNull(nodeTransportConnectionsActive,
					"nodeTransportConnectionsActive");
			this.nodeTransportConnectionsActive = nodeTransportConnectionsActive;
			return this;
		}

		public Builder setNodeTransportConnectionsActive(
				final int nodeTransportConnectionsActive) {
			return setNodeTransportConnectionsActive(PbIntUnsigned
					.valueOf(nodeTransportConnectionsActive));
		}

		public PbIntUnsigned getNodeTransportConnectionsConfigured() {
			return nodeTransportConnectionsConfigured;
		}

		public Builder setNodeTransportConnectionsConfigured(
				final PbIntUnsigned nodeTransportConnectionsConfigured) {
			PbArguments.checkNotNull(nodeTransportConnectionsConfigured,
					"nodeTransportConnectionsConfigured");
			this.nodeTransportConnectionsConfigured = nodeTransportConnectionsConfigured;
			return this;
		}

		public Builder setNodeTransportConnectionsConfigured(
				final int nodeTransportConnectionsConfigured) {
			return setNodeTransportConnectionsConfigured(PbIntUnsigned
					.valueOf(nodeTransportConnectionsConfigured));
		}

		public PbIntUnsigned getNodeUcmaEndpointsConfigured() {
			return nodeUcmaEndpointsConfigured;
		}

		public Builder setNodeUcmaEndpointsConfigured(
				final PbIntUnsigned nodeUcmaEndpointsConfigured) {
			PbArguments.checkNotNull(nodeUcmaEndpointsConfigured,
					"nodeUcmaEndpointsConfigured");
			this.nodeUcmaEndpointsConfigured = nodeUcmaEndpointsConfigured;
			return this;
		}

		public Builder setNodeUcmaEndpointsConfigured(
				final int nodeUcmaEndpointsConfigured) {
			return setNodeUcmaEndpointsConfigured(PbIntUnsigned
					.valueOf(nodeUcmaEndpointsConfigured));
		}

		public PbIntUnsigned getNodeUcmaEndpointsActive() {
			return nodeUcmaEndpointsActive;
		}

		public Builder setNodeUcmaEndpointsActive(
				final PbIntUnsigned nodeUcmaEndpointsActive) {
			PbArguments.checkNotNull(nodeUcmaEndpointsActive,
					"nodeUcmaEndpointsActive");
			this.nodeUcmaEndpointsActive = nodeUcmaEndpointsActive;
			return this;
		}

		public Builder setNodeUcmaEndpointsActive(
				final int nodeUcmaEndpointsActive) {
			return setNodeUcmaEndpointsActive(PbIntUnsigned
					.valueOf(nodeUcmaEndpointsActive));
		}

		/**
		 * Creates a new immutable value on each call. The Builder can be changed and built again
		 * afterwards without affecting values already built.
		 */
		public NodeStatus build() {
			return new NodeStatus(this);
		}

		/**
		 * Builds a throwaway value only to serialize it.
		 */
		public PbStore store() {
			return build().store();
		}

		// java.lang.Object

		@Override
		public int hashCode() {
			// Builds a fresh value on every call and uses its hash, so two Builders with equal
			// fields hash alike. Because a Builder is mutable, its hash changes whenever a field
			// changes. It should not be modified while it is a key in a hash-based collection.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof NodeStatus.Builder)) {
				return false;
			}
			final NodeStatus.Builder other = (NodeStatus.Builder) obj;

			// Equality is by field values, compared through built snapshots. A Builder is never
			// equal to a NodeStatus, even when they hold the same fields, because the instanceof
			// check fails first.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Delegates to the built value, so a Builder prints exactly like the NodeStatus it
			// would build.
			return build().toString();
		}
	}

	/**
	 * Maps each field to the PbStoreAddress that both store and restore use. The string given to
	 * each constant is the key under which the field is written and read. Changing that string
	 * means stores written before the change no longer supply the field, whereas renaming the
	 * constant itself leaves stored data unaffected.
	 */
	private static enum Values implements PbStoreField {
		NODE_COMMENT("nodeComment"),
		NODE_OBJECT_RECORD_NAME("nodeObjectRecordName"),
		NODE_STATUS("nodeStatus"),
		NODE_REGISTRARS_CONFIGURED("nodeRegistrarsConfigured"),
		NODE_CLIENT_ACTIVE_REGISTRATION("nodeClientActiveRegistrations"),
		NODE_CLIENT_MAX_REGISTRATION("nodeClientMaxRegistrations"),
		NODE_REGISTRATIONS_ACTIVE("nodeRegistrationsActive"),
		NODE_REGISTRATIONS_CONFIGURED("nodeRegistrationsConfigured"),
		NODE_TRANSPORT_CONNECTIONS_ACTIVE("nodeTransportConnectionsActive"),
		NODE_TRANSPORT_CONNECTIONS_CONFIGURED(
				"nodeTransportConnectionsConfigured"),
		NODE_UCMA_ENDPOINTS_CONFIGURED("nodeUcmaEndpointsConfigured"),
		NODE_UCMA_ENDPOINTS_ACTIVE("nodeUcmaEndpointsActive");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address object is created once, when the enum is initialized, and getAddress
			// returns that same instance.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

}
