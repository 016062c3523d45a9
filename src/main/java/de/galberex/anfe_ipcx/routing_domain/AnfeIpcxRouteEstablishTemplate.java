/*
 * Models a route establishment template as eight optional settings, five scalar values and three
 * nested parts, and converts it to and from a keyed PbStore. A mutable Builder collects the
 * settings, build hands them to the immutable template, and newBuilder copies them back for
 * editing. store writes only the present fields, each under the address from the Values or Stores
 * enum. Builder.restore reads the same addresses, parsing scalars with each type's fromString and
 * nested parts with each type's own restore. hashCode is computed lazily and cached, and equals
 * uses the cached hashes as a quick reject before comparing field by field.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.anfe_ipcx.xzwo.tel.AnfeIpcxTelStatus;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRouteEstablishTemplate {
	/**
	 * Built from a fresh builder, so every field is empty and its store holds no entries.
	 */
	private static final AnfeIpcxRouteEstablishTemplate DEFAULT_INSTANCE = new AnfeIpcxRouteEstablishTemplate(
			Builder.newInstance());

	public static AnfeIpcxRouteEstablishTemplate getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static AnfeIpcxRouteEstablishTemplate restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Keys for the scalar fields. store and Builder.restore both read them from here, so changing
	 * a string changes where values are written and where they are looked for.
	 */
	private enum Values implements PbStoreField {
		TYPE("type"), SKIP_IF_NODE_NOT_OPERATIONAL(
				"skipIfNodeNotOperational"), ROUTING_FORWARD_PROFILE_SELECTION(
				"routingForwardProfileSelection"), REJECT_STATUS(
				"rejectStatus"), PARALLEL_CALL_DIAL_STRING_DIRECTORY_ID(
				"parallelCallDialStringDirectoryId");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// The address is created once per constant and reused by every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys for the fields that are written as nested sub-stores rather than single values.
	 */
	private enum Stores implements PbStoreField {
		ROUTING_TARGETS("routingTargets"), PARALLEL_CALLS(
				"parallelCalls"), DESTINATION_DIAL_STRING_REWRITING(
				"destinationDialStringRewriting");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		public PbStoreAddress getAddress() {
			return address;
		}
	}

	private final PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> type;
	private final PbOptional<Boolean> skipIfNodeNotOperational;
	private final PbOptional<CsObjectRecordName> routingForwardProfileSelection;
	private final PbOptional<AnfeIpcxTelStatus> rejectStatus;
	private final PbOptional<CsObjectRecordName> parallelCallDialStringDirectoryId;
	private final PbOptional<AnfeIpcxRoutingTargetTemplateList> routingTargets;
	private final PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls;
	private final PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting;

	/**
	 * Cache for hashCode; 0 means not yet computed. It is not final because hashCode fills it in
	 * after construction.
	 */
	private int hash;

	/**
	 * Copies the builder's current PbOptional references. The builder's setters replace those
	 * references rather than changing them, so later builder edits do not reach a template already
	 * built.
	 */
	public AnfeIpcxRouteEstablishTemplate(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.type = builder.type;
		this.skipIfNodeNotOperational = builder.skipIfNodeNotOperational;
		this.routingForwardProfileSelection = builder.routingForwardProfileSelection;
		this.rejectStatus = builder.rejectStatus;
		this.parallelCallDialStringDirectoryId = builder.parallelCallDialStringDirectoryId;
		this.routingTargets = builder.routingTargets;
		this.parallelCalls = builder.parallelCalls;
		this.destinationDialStringRewriting = builder.destinationDialStringRewriting;
	}

	public PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> getType() {
		return type;
	}

	public PbOptional<Boolean> getSkipIfNodeNotOperational() {
		return skipIfNodeNotOperational;
	}

	public PbOptional<CsObjectRecordName> getRoutingForwardProfileSelection() {
		return routingForwardProfileSelection;
	}

	public PbOptional<AnfeIpcxTelStatus> getRejectStatus() {
		return rejectStatus;
	}

	public PbOptional<CsObjectRecordName> getParallelCallDialStringDirectoryId() {
		return parallelCallDialStringDirectoryId;
	}

	public PbOptional<AnfeIpcxRoutingTargetTemplateList> getRoutingTargets() {
		return routingTargets;
	}

	public PbOptional<AnfeIpcxRouteParrallelCallList> getParallelCalls() {
		return parallelCalls;
	}

	public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting() {
		return destinationDialStringRewriting;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Absent fields are left out of the store entirely, so restore leaves them empty and a
		// round trip keeps present and absent fields as they were.
		if (type.isPresent()) {
			// Written with toString and read back in Builder.restore with
			// AnfeIpcxRoutingDomainEstablishmentAction.fromString; the two must agree for the
			// value to survive a round trip.
			storeBuilder.setValue(Values.TYPE.getAddress(), type.get().toString());
		}
		if (skipIfNodeNotOperational.isPresent()) {
			// Stored as a native boolean and read back with getValueBool, unlike the other
			// scalars, which go through strings.
			storeBuilder.setValueBool(Values.SKIP_IF_NODE_NOT_OPERATIONAL.getAddress(),
					skipIfNodeNotOperational.get().booleanValue());
		}
		if (routingForwardProfileSelection.isPresent()) {
			storeBuilder.setValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress(),
					routingForwardProfileSelection.get().toString());
		}
		if (rejectStatus.isPresent()) {
			storeBuilder.setValue(Values.REJECT_STATUS.getAddress(), rejectStatus.get().toString());
		}
		if (parallelCallDialStringDirectoryId.isPresent()) {
			storeBuilder.setValue(Values.PARALLEL_CALL_DIAL_STRING_DIRECTORY_ID.getAddress(),
					parallelCallDialStringDirectoryId.get().toString());
		}
		if (routingTargets.isPresent()) {
			// Each nested part serializes itself, and the result is placed as a sub-store under
			// its Stores address.
			storeBuilder.setStore(Stores.ROUTING_TARGETS.getAddress(), routingTargets.get().store());
		}
		if (parallelCalls.isPresent()) {
			storeBuilder.setStore(Stores.PARALLEL_CALLS.getAddress(), parallelCalls.get().store());
		}
		if (destinationDialStringRewriting.isPresent()) {
			storeBuilder.setStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress(),
					destinationDialStringRewriting.get().store());
		}

		return storeBuilder.build();
	}

	/**
	 * The copy starts from this template's values, so setters on it produce a changed template
	 * without touching this one.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private static final int HC_PRIME = 31;

	@Override
	public int hashCode() {
		int result = hash;
		// A computed result of 0 cannot be told apart from "not computed", so a template whose
		// hash is 0 recomputes it on every call.
		if (result == 0) {
			result = 1;
			// Each step multiplies by 31 and adds one field's hash, with int overflow wrapping.
			// For example, with field hashes 5 and 7: 31*1+5 = 36, then 31*36+7 = 1123. The field
			// order here fixes the result.
			result = HC_PRIME * result + type.hashCode();
			result = HC_PRIME * result + skipIfNodeNotOperational.hashCode();
			result = HC_PRIME * result + routingForwardProfileSelection.hashCode();
			result = HC_PRIME * result + rejectStatus.hashCode();
			result = HC_PRIME * result + parallelCallDialStringDirectoryId.hashCode();
			result = HC_PRIME * result + routingTargets.hashCode();
			result = HC_PRIME * result + parallelCalls.hashCode();
			result = HC_PRIME * result + destinationDialStringRewriting.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnfeIpcxRouteEstablishTemplate)) {
			return false;
		}
		final AnfeIpcxRouteEstablishTemplate other = (AnfeIpcxRouteEstablishTemplate) obj;

		// Equal templates always have equal hashes, so two computed hashes that differ prove
		// inequality without comparing fields. A zero on either side means not computed, and the
		// check is skipped.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		// Fields are compared in the same order as in hashCode, each through PbOptional.equals, so
		// two absent values count as equal.
		if (!type.equals(other.type)) {
			return false;
		}
		if (!skipIfNodeNotOperational.equals(other.skipIfNodeNotOperational)) {
			return false;
		}
		if (!routingForwardProfileSelection.equals(other.routingForwardProfileSelection)) {
			return false;
		}
		if (!rejectStatus.equals(other.rejectStatus)) {
			return false;
		}
		if (!parallelCallDialStringDirectoryId.equals(other.parallelCallDialStringDirectoryId)) {
			return false;
		}
		if (!routingTargets.equals(other.routingTargets)) {
			return false;
		}
		if (!parallelCalls.equals(other.parallelCalls)) {
			return false;
		}
		if (!destinationDialStringRewriting.equals(other.destinationDialStringRewriting)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The string is the serialized store, so two templates with equal fields print the same.
		return store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final AnfeIpcxRouteEstablishTemplate source) {
			return new Builder(source);
		}

		/**
		 * Starts from an empty builder and sets only the fields whose parsed result is present;
		 * every other field keeps its empty default.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The raw value at the type address is handed to fromString, and only a present result
			// is set.
			final PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> type = AnfeIpcxRoutingDomainEstablishmentAction
					.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			final PbOptional<Boolean> skipIfNodeNotOperational = store
					.getValueBool(Values.SKIP_IF_NODE_NOT_OPERATIONAL.getAddress());
			if (skipIfNodeNotOperational.isPresent()) {
				builder.setSkipIfNodeNotOperational(skipIfNodeNotOperational.get());
			}
			final PbOptional<CsObjectRecordName> routingForwardProfileSelection = CsObjectRecordName
					.fromString(store.getValue(Values.ROUTING_FORWARD_PROFILE_SELECTION.getAddress()));
			if (routingForwardProfileSelection.isPresent()) {
				builder.setRoutingForwardProfileSelection(routingForwardProfileSelection.get());
			}
			final PbOptional<AnfeIpcxTelStatus> rejectStatus = AnfeIpcxTelStatus
					.fromString(store.getValue(Values.REJECT_STATUS.getAddress()));
			if (rejectStatus.isPresent()) {
				builder.setRejectStatus(rejectStatus.get());
			}
			final PbOptional<CsObjectRecordName> parallelCallDialStringDirectoryId = CsObjectRecordName
					.fromString(store.getValue(Values.PARALLEL_CALL_DIAL_STRING_DIRECTORY_ID.getAddress()));
			if (parallelCallDialStringDirectoryId.isPresent()) {
				builder.setParallelCallDialStringDirectoryId(parallelCallDialStringDirectoryId.get());
			}
			// Nested parts are set only when their sub-store exists; each is parsed by its own
			// type's restore.
			final PbOptional<PbStore> routingTargetsStore = store.getStore(Stores.ROUTING_TARGETS.getAddress());
			if (routingTargetsStore.isPresent()) {
				builder.setRoutingTargets(AnfeIpcxRoutingTargetTemplateList.restore(routingTargetsStore.get()));
			}
			final PbOptional<PbStore> parallelCallsStore = store.getStore(Stores.PARALLEL_CALLS.getAddress());
			if (parallelCallsStore.isPresent()) {
				builder.setParallelCalls(AnfeIpcxRouteParrallelCallList.restore(parallelCallsStore.get()));
			}
			final PbOptional<PbStore> destinationDialStringRewriting = store
					.getStore(Stores.DESTINATION_DIAL_STRING_REWRITING.getAddress());
			if (destinationDialStringRewriting.isPresent()) {
				builder.setDestinationDialStringRewriting(AnfeIpcxTelrtRewrite.restore(destinationDialStringRewriting.get()));
			}

			return builder;
		}

		private PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> type;
		private PbOptional<Boolean> skipIfNodeNotOperational;
		private PbOptional<CsObjectRecordName> routingForwardProfileSelection;
		private PbOptional<AnfeIpcxTelStatus> rejectStatus;
		private PbOptional<CsObjectRecordName> parallelCallDialStringDirectoryId;
		private PbOptional<AnfeIpcxRoutingTargetTemplateList> routingTargets;
		private PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls;
		private PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting;

		/**
		 * Every field starts empty, which gives the default instance and the starting point for
		 * restore.
		 */
		private Builder() {
			type = PbOptional.empty();
			skipIfNodeNotOperational = PbOptional.empty();
			routingForwardProfileSelection = PbOptional.empty();
			rejectStatus = PbOptional.empty();
			parallelCallDialStringDirectoryId = PbOptional.empty();
			routingTargets = PbOptional.empty();
			parallelCalls = PbOptional.empty();
			destinationDialStringRewriting = PbOptional.empty();
		}

		/**
		 * Takes the template's PbOptional references as they are; the setters later replace them
		 * rather than changing them.
		 */
		private Builder(final AnfeIpcxRouteEstablishTemplate source) {
			PbArguments.checkNotNull(source, "source");
			this.type = source.type;
			this.skipIfNodeNotOperational = source.skipIfNodeNotOperational;
			this.routingForwardProfileSelection = source.routingForwardProfileSelection;
			this.rejectStatus = source.rejectStatus;
			this.parallelCallDialStringDirectoryId = source.parallelCallDialStringDirectoryId;
			this.routingTargets = source.routingTargets;
			this.parallelCalls = source.parallelCalls;
			this.destinationDialStringRewriting = source.destinationDialStringRewriting;
		}

		public PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> getType() {
			return type;
		}

		/**
		 * This overload allows clearing a field by passing an empty PbOptional, while null is
		 * rejected. The same pattern holds for every setter pair below.
		 */
		public Builder setType(final PbOptional<AnfeIpcxRoutingDomainEstablishmentAction> type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}

		public Builder setType(final AnfeIpcxRoutingDomainEstablishmentAction type) {
			return setType(PbOptional.of(type));
		}

		public PbOptional<Boolean> getSkipIfNodeNotOperational() {
			return skipIfNodeNotOperational;
		}

		public Builder setSkipIfNodeNotOperational(final PbOptional<Boolean> skipIfNodeNotOperational) {
			PbArguments.checkNotNull(skipIfNodeNotOperational, "skipIfNodeNotOperational");
			this.skipIfNodeNotOperational = skipIfNodeNotOperational;
			return this;
		}

		public Builder setSkipIfNodeNotOperational(final Boolean skipIfNodeNotOperational) {
			return setSkipIfNodeNotOperational(PbOptional.of(skipIfNodeNotOperational));
		}

		public PbOptional<CsObjectRecordName> getRoutingForwardProfileSelection() {
			return routingForwardProfileSelection;
		}

		public Builder setRoutingForwardProfileSelection(
				final PbOptional<CsObjectRecordName> routingForwardProfileSelection) {
			PbArguments.checkNotNull(routingForwardProfileSelection, "routingForwardProfileSelection");
			this.routingForwardProfileSelection = routingForwardProfileSelection;
			return this;
		}

		public Builder setRoutingForwardProfileSelection(final CsObjectRecordName routingForwardProfileSelection) {
			return setRoutingForwardProfileSelection(PbOptional.of(routingForwardProfileSelection));
		}

		public PbOptional<AnfeIpcxTelStatus> getRejectStatus() {
			return rejectStatus;
		}

		public Builder setRejectStatus(final PbOptional<AnfeIpcxTelStatus> rejectStatus) {
			PbArguments.checkNotNull(rejectStatus, "rejectStatus");
			this.rejectStatus = rejectStatus;
			return this;
		}

		public Builder setRejectStatus(final AnfeIpcxTelStatus rejectStatus) {
			return setRejectStatus(PbOptional.of(rejectStatus));
		}

		public PbOptional<CsObjectRecordName> getParallelCallDialStringDirectoryId() {
			return parallelCallDialStringDirectoryId;
		}

		public Builder setParallelCallDialStringDirectoryId(
				final PbOptional<CsObjectRecordName> parallelCallDialStringDirectoryId) {
			PbArguments.checkNotNull(parallelCallDialStringDirectoryId, "parallelCallDialStringDirectoryId");
			this.parallelCallDialStringDirectoryId = parallelCallDialStringDirectoryId;
			return this;
		}

		public Builder setParallelCallDialStringDirectoryId(final CsObjectRecordName parallelCallDialStringDirectoryId) {
			return setParallelCallDialStringDirectoryId(PbOptional.of(parallelCallDialStringDirectoryId));
		}

		public PbOptional<AnfeIpcxRoutingTargetTemplateList> getRoutingTargets() {
			return routingTargets;
		}

		public Builder setRoutingTargets(final PbOptional<AnfeIpcxRoutingTargetTemplateList> routingTargets) {
			PbArguments.checkNotNull(routingTargets, "routingTargets");
			this.routingTargets = routingTargets;
			return this;
		}

		public Builder setRoutingTargets(final AnfeIpcxRoutingTargetTemplateList routingTargets) {
			return setRoutingTargets(PbOptional.of(routingTargets));
		}

		public PbOptional<AnfeIpcxRouteParrallelCallList> getParallelCalls() {
			return parallelCalls;
		}

		public Builder setParallelCalls(final PbOptional<AnfeIpcxRouteParrallelCallList> parallelCalls) {
			PbArguments.checkNotNull(parallelCalls, "parallelCalls");
			this.parallelCalls = parallelCalls;
			return this;
		}

		public Builder setParallelCalls(final AnfeIpcxRouteParrallelCallList parallelCalls) {
			return setParallelCalls(PbOptional.of(parallelCalls));
		}

		public PbOptional<AnfeIpcxTelrtRewrite> getDestinationDialStringRewriting() {
			return destinationDialStringRewriting;
		}

		public Builder setDestinationDialStringRewriting(
				final PbOptional<AnfeIpcxTelrtRewrite> destinationDialStringRewriting) {
			PbArguments.checkNotNull(destinationDialStringRewriting, "destinationDialStringRewriting");
			this.destinationDialStringRewriting = destinationDialStringRewriting;
			return this;
		}

		public Builder setDestinationDialStringRewriting(final AnfeIpcxTelrtRewrite destinationDialStringRewriting) {
			return setDestinationDialStringRewriting(PbOptional.of(destinationDialStringRewriting));
		}

		/**
		 * Each call creates a new template with its own hash cache, so a hash computed on one
		 * built template does not carry over to the next.
		 */
		public AnfeIpcxRouteEstablishTemplate build() {
			return new AnfeIpcxRouteEstablishTemplate(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Builds a template on each call, so a builder hashes the same as the template it
			// would build, at the cost of one build per call.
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
			// Two builders are equal when the templates they would build are equal. A builder is
			// never equal to a template, because of the instanceof check above.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			// Prints the serialized store of the template the current settings would build.
			return build().toString();
		}
	}
}
