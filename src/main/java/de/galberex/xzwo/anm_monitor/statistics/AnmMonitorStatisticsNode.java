/*
 * Holds one immutable snapshot of call counters and converts it to and from a PbStore. The
 * counters cover incoming and outgoing calls, split into successful, not connected, failed with
 * sub-causes, and cancelled, and a comment string rides along with them. Instances come only from
 * the nested Builder: newInstance starts from an empty comment and zero counts, copyOf and
 * newBuilder start from an existing node, and restore fills a builder from store entries. The
 * Values enum supplies one store address per field, and both store() and Builder.restore() go
 * through it, so the written and read addresses stay in step. The node caches its hash code, and
 * the Builder gets its equality, hashing and text by building a node.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Every field except the hash cache is final and is set once from a Builder in the private
 * constructor, so the counters and comment never change after construction.
 */
public final class AnmMonitorStatisticsNode {

	/**
	 * Built from a fresh builder, so it holds the empty comment and zero in every counter. It is
	 * created once when the class loads and is shared by every caller of getDefaultInstance.
	 */
	private static final AnmMonitorStatisticsNode DEFAULT_INSTANCE =
			new AnmMonitorStatisticsNode(Builder.newInstance());

	public static AnmMonitorStatisticsNode getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields whose store lookup does not yield a present value keep the builder defaults, so the
	 * result can mix stored counts with zeros.
	 */
	public static AnmMonitorStatisticsNode restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final String nodeComment;
	private final PbIntUnsigned successfulIncomingCalls;
	private final PbIntUnsigned successfulOutgoingCalls;
	private final PbIntUnsigned notConnectedIncomingCalls;
	private final PbIntUnsigned failedIncomingCalls;
	private final PbIntUnsigned failedIncomingCallsNoLicense;
	private final PbIntUnsigned failedIncomingCallsNoRoute;
	private final PbIntUnsigned failedIncomingCallsMedia;
	private final PbIntUnsigned failedIncomingCallsUnspecified;
	private final PbIntUnsigned cancelledIncomingCalls;
	private final PbIntUnsigned notConnectedOutgoingCalls;
	private final PbIntUnsigned failedOutgoingCalls;
	private final PbIntUnsigned failedOutgoingCallsNoAnswer;
	private final PbIntUnsigned failedOutgoingCallsBusy;
	private final PbIntUnsigned failedOutgoingCallsMedia;
	private final PbIntUnsigned failedOutgoingCallsUnspecified;
	private final PbIntUnsigned cancelledOutgoingCalls;

	/**
	 * Takes each value from the builder's getters. The builder's fields start non-null and its
	 * setters reject null, so every field here is non-null, which hashCode and equals rely on when
	 * they call methods on the fields without checks.
	 */
	private AnmMonitorStatisticsNode(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		nodeComment = builder.getNodeComment();
		successfulIncomingCalls = builder.getSuccessfulIncomingCalls();
		successfulOutgoingCalls = builder.getSuccessfulOutgoingCalls();
		notConnectedIncomingCalls = builder.getNotConnectedIncomingCalls();
		failedIncomingCalls = builder.getFailedIncomingCalls();
		failedIncomingCallsNoLicense = builder.getFailedIncomingCallsNoLicense();
		failedIncomingCallsNoRoute = builder.getFailedIncomingCallsNoRoute();
		failedIncomingCallsMedia = builder.getFailedIncomingCallsMedia();
		failedIncomingCallsUnspecified = builder.getFailedIncomingCallsUnspecified();
		cancelledIncomingCalls = builder.getCancelledIncomingCalls();
		notConnectedOutgoingCalls = builder.getNotConnectedOutgoingCalls();
		failedOutgoingCalls = builder.getFailedOutgoingCalls();
		failedOutgoingCallsNoAnswer = builder.getFailedOutgoingCallsNoAnswer();
		failedOutgoingCallsBusy = builder.getFailedOutgoingCallsBusy();
		failedOutgoingCallsMedia = builder.getFailedOutgoingCallsMedia();
		failedOutgoingCallsUnspecified = builder.getFailedOutgoingCallsUnspecified();
		cancelledOutgoingCalls = builder.getCancelledOutgoingCalls();
	}

	/**
	 * The total adds only the successful, not connected and failed incoming counts; cancelled
	 * calls and the failed sub-causes are not included. Each addition goes through assertAddOk
	 * before the final sum is formed: first the two leading counts, then their partial sum with
	 * the failed count. Example: 5 successful, 2 not connected and 3 failed give 7 at the first
	 * step and 10 as the result, whatever the cancelled count is.
	 */
	public PbIntUnsigned getTotalIncomingCalls() {
		PbIntegers.assertAddOk(
				successfulIncomingCalls.intValue(), "successfulIncomingCalls.intValue()",
				notConnectedIncomingCalls.intValue(), "notConnectedIncomingCalls.intValue()");
		// This check is given the already added pair, so it covers the full three-way sum rather
		// than each count alone.
		PbIntegers.assertAddOk(
				successfulIncomingCalls.intValue() + notConnectedIncomingCalls.intValue(),
				"successfulIncomingCalls.intValue() + notConnectedIncomingCalls.intValue()",
				failedIncomingCalls.intValue(), "failedIncomingCalls.intValue()");
		// The same sum is computed again after both checks and wrapped with PbIntUnsigned.valueOf,
		// so a new object is returned on every call.
		return PbIntUnsigned.valueOf(
				successfulIncomingCalls.intValue() + notConnectedIncomingCalls.intValue()
				+ failedIncomingCalls.intValue());
	}

	/**
	 * Mirrors getTotalIncomingCalls for the outgoing side: successful plus not connected plus
	 * failed, checked in two steps, with cancelled outgoing calls and the failed sub-causes left
	 * out. Example: 0 successful, 4 not connected and 1 failed give 4 at the first step and 5 as
	 * the result.
	 */
	public PbIntUnsigned getTotalOutgoingCalls() {
		PbIntegers.assertAddOk(
				successfulOutgoingCalls.intValue(), "successfulOutgoingCalls.intValue()",
				notConnectedOutgoingCalls.intValue(), "notConnectedOutgoingCalls.intValue()");
		PbIntegers.assertAddOk(
				successfulOutgoingCalls.intValue() + notConnectedOutgoingCalls.intValue(),
				"successfulOutgoingCalls.intValue() + notConnectedOutgoingCalls.intValue()",
				failedOutgoingCalls.intValue(), "failedOutgoingCalls.intValue()");
		return PbIntUnsigned.valueOf(
				successfulOutgoingCalls.intValue() + notConnectedOutgoingCalls.intValue()
				+ failedOutgoingCalls.intValue());
	}

	public String getNodeComment() {
		return nodeComment;
	}

	public PbIntUnsigned getSuccessfulIncomingCalls() {
		return successfulIncomingCalls;
	}

	public PbIntUnsigned getSuccessfulOutgoingCalls() {
		return successfulOutgoingCalls;
	}

	public PbIntUnsigned getNotConnectedIncomingCalls() {
		return notConnectedIncomingCalls;
	}

	public PbIntUnsigned getFailedIncomingCalls() {
		return failedIncomingCalls;
	}

	public PbIntUnsigned getFailedIncomingCallsNoLicense() {
		return failedIncomingCallsNoLicense;
	}

	public PbIntUnsigned getFailedIncomingCallsNoRoute() {
		return failedIncomingCallsNoRoute;
	}

	public PbIntUnsigned getFailedIncomingCallsMedia() {
		return failedIncomingCallsMedia;
	}

	public PbIntUnsigned getFailedIncomingCallsUnspecified() {
		return failedIncomingCallsUnspecified;
	}

	public PbIntUnsigned getCancelledIncomingCalls() {
		return cancelledIncomingCalls;
	}

	public PbIntUnsigned getNotConnectedOutgoingCalls() {
		return notConnectedOutgoingCalls;
	}

	public PbIntUnsigned getFailedOutgoingCalls() {
		return failedOutgoingCalls;
	}

	public PbIntUnsigned getFailedOutgoingCallsNoAnswer() {
		return failedOutgoingCallsNoAnswer;
	}

	public PbIntUnsigned getFailedOutgoingCallsBusy() {
		return failedOutgoingCallsBusy;
	}

	public PbIntUnsigned getFailedOutgoingCallsMedia() {
		return failedOutgoingCallsMedia;
	}

	public PbIntUnsigned getFailedOutgoingCallsUnspecified() {
		return failedOutgoingCallsUnspecified;
	}

	public PbIntUnsigned getCancelledOutgoingCalls() {
		return cancelledOutgoingCalls;
	}

	/**
	 * Writes every field under the address of its Values constant, zero counts and the empty
	 * comment included. The comment goes through setValue and each counter through setValueInt
	 * with its int value; Builder.restore reads the same addresses back with getValue and
	 * getValueInt.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NODE_COMMENT.getAddress(), nodeComment);
		storeBuilder.setValueInt(Values.SUCCESSFUL_INCOMING_CALLS.getAddress(), successfulIncomingCalls.intValue());
		storeBuilder.setValueInt(Values.SUCCESSFUL_OUTGOING_CALLS.getAddress(), successfulOutgoingCalls.intValue());
		storeBuilder.setValueInt(Values.NOT_CONNECTED_INCOMING_CALLS.getAddress(), notConnectedIncomingCalls.intValue());
		storeBuilder.setValueInt(Values.FAILED_INCOMING_CALLS.getAddress(), failedIncomingCalls.intValue());
		storeBuilder.setValueInt(Values.FAILED_INCOMING_CALLS_NO_LICENSE.getAddress(), failedIncomingCallsNoLicense.intValue());
		storeBuilder.setValueInt(Values.FAILED_INCOMING_CALLS_NO_ROUTE.getAddress(), failedIncomingCallsNoRoute.intValue());
		storeBuilder.setValueInt(Values.FAILED_INCOMING_CALLS_MEDIA.getAddress(), failedIncomingCallsMedia.intValue());
		storeBuilder.setValueInt(Values.FAILED_INCOMING_CALLS_UNSPECIFIED.getAddress(), failedIncomingCallsUnspecified.intValue());
		storeBuilder.setValueInt(Values.CANCELLED_INCOMING_CALLS.getAddress(), cancelledIncomingCalls.intValue());
		storeBuilder.setValueInt(Values.NOT_CONNECTED_OUTGOING_CALLS.getAddress(), notConnectedOutgoingCalls.intValue());
		storeBuilder.setValueInt(Values.FAILED_OUTGOING_CALLS.getAddress(), failedOutgoingCalls.intValue());
		storeBuilder.setValueInt(Values.FAILED_OUTGOING_CALLS_NO_ANSWER.getAddress(), failedOutgoingCallsNoAnswer.intValue());
		storeBuilder.setValueInt(Values.FAILED_OUTGOING_CALLS_BUSY.getAddress(), failedOutgoingCallsBusy.intValue());
		storeBuilder.setValueInt(Values.FAILED_OUTGOING_CALLS_MEDIA.getAddress(), failedOutgoingCallsMedia.intValue());
		storeBuilder.setValueInt(Values.FAILED_OUTGOING_CALLS_UNSPECIFIED.getAddress(), failedOutgoingCallsUnspecified.intValue());
		storeBuilder.setValueInt(Values.CANCELLED_OUTGOING_CALLS.getAddress(), cancelledOutgoingCalls.intValue());
		return storeBuilder.build();
	}

	/**
	 * Returns a builder preset with this node's values. Setter calls on it leave this node
	 * untouched, and a changed node comes only from its build().
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash code, where 0 means not yet computed. It is not final and is written on the
	 * first hashCode call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		// When the computed hash is itself 0, nothing tells it apart from the unset cache, so such
		// a node recomputes on every call and still returns the same value.
		int result = hash;
		if (result == 0) {
			// Standard 31-multiplier combination over the comment and all sixteen counters in
			// declaration order. A field added to the class must be added here and in equals
			// together, or equal nodes could hash differently.
			final int prime = 31;
			result = 1;
			result = prime * result + nodeComment.hashCode();
			result = prime * result + successfulIncomingCalls.hashCode();
			result = prime * result + successfulOutgoingCalls.hashCode();
			result = prime * result + notConnectedIncomingCalls.hashCode();
			result = prime * result + failedIncomingCalls.hashCode();
			result = prime * result + failedIncomingCallsNoLicense.hashCode();
			result = prime * result + failedIncomingCallsNoRoute.hashCode();
			result = prime * result + failedIncomingCallsMedia.hashCode();
			result = prime * result + failedIncomingCallsUnspecified.hashCode();
			result = prime * result + cancelledIncomingCalls.hashCode();
			result = prime * result + notConnectedOutgoingCalls.hashCode();
			result = prime * result + failedOutgoingCalls.hashCode();
			result = prime * result + failedOutgoingCallsNoAnswer.hashCode();
			result = prime * result + failedOutgoingCallsBusy.hashCode();
			result = prime * result + failedOutgoingCallsMedia.hashCode();
			result = prime * result + failedOutgoingCallsUnspecified.hashCode();
			result = prime * result + cancelledOutgoingCalls.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * Compares all seventeen fields by value. The class is final, so the instanceof test admits
	 * only nodes of exactly this type.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnmMonitorStatisticsNode)) {
			return false;
		}
		final AnmMonitorStatisticsNode other = (AnmMonitorStatisticsNode) obj;
		// Shortcut: when both nodes have cached a hash and the caches differ, some field must
		// differ, because hashCode depends only on these fields. An uncached hash of 0 on either
		// side skips this test and falls through to the field comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		// Fields are compared in declaration order, and the first mismatch returns false without
		// checking the rest.
		if (!nodeComment.equals(other.nodeComment)) {
			return false;
		}
		if (!successfulIncomingCalls.equals(other.successfulIncomingCalls)) {
			return false;
		}
		if (!successfulOutgoingCalls.equals(other.successfulOutgoingCalls)) {
			return false;
		}
		if (!notConnectedIncomingCalls.equals(other.notConnectedIncomingCalls)) {
			return false;
		}
		if (!failedIncomingCalls.equals(other.failedIncomingCalls)) {
			return false;
		}
		if (!failedIncomingCallsNoLicense.equals(other.failedIncomingCallsNoLicense)) {
			return false;
		}
		if (!failedIncomingCallsNoRoute.equals(other.failedIncomingCallsNoRoute)) {
			return false;
		}
		if (!failedIncomingCallsMedia.equals(other.failedIncomingCallsMedia)) {
			return false;
		}
		if (!failedIncomingCallsUnspecified.equals(other.failedIncomingCallsUnspecified)) {
			return false;
		}
		if (!cancelledIncomingCalls.equals(other.cancelledIncomingCalls)) {
			return false;
		}
		if (!notConnectedOutgoingCalls.equals(other.notConnectedOutgoingCalls)) {
			return false;
		}
		if (!failedOutgoingCalls.equals(other.failedOutgoingCalls)) {
			return false;
		}
		if (!failedOutgoingCallsNoAnswer.equals(other.failedOutgoingCallsNoAnswer)) {
			return false;
		}
		if (!failedOutgoingCallsBusy.equals(other.failedOutgoingCallsBusy)) {
			return false;
		}
		if (!failedOutgoingCallsMedia.equals(other.failedOutgoingCallsMedia)) {
			return false;
		}
		if (!failedOutgoingCallsUnspecified.equals(other.failedOutgoingCallsUnspecified)) {
			return false;
		}
		if (!cancelledOutgoingCalls.equals(other.cancelledOutgoingCalls)) {
			return false;
		}
		return true;
	}

	/**
	 * Text form is that of the PbStore built by store(), so it shows the same addresses and values
	 * as the persisted form, and each call builds a new store.
	 */
	@Override
	public String toString() {
		return store().toString();
	}

	private enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Maps each persisted field to its store address, with the string as the address name. store()
	 * writes and Builder.restore() reads through these constants, so changing a string changes
	 * where a value is kept, and restore will no longer find entries written under the old name.
	 */
	private enum Values implements PbStoreField {
		NODE_COMMENT("nodeComment"),
		SUCCESSFUL_INCOMING_CALLS("successfulIncomingCalls"),
		SUCCESSFUL_OUTGOING_CALLS("successfulOutgoingCalls"),
		NOT_CONNECTED_INCOMING_CALLS("notConnectedIncomingCalls"),
		FAILED_INCOMING_CALLS("failedIncomingCalls"),
		FAILED_INCOMING_CALLS_NO_LICENSE("failedIncomingCallsNoLicense"),
		FAILED_INCOMING_CALLS_NO_ROUTE("failedIncomingCallsNoRoute"),
		FAILED_INCOMING_CALLS_MEDIA("failedIncomingCallsMedia"),
		FAILED_INCOMING_CALLS_UNSPECIFIED("failedIncomingCallsUnspecified"),
		CANCELLED_INCOMING_CALLS("cancelledIncomingCalls"),
		NOT_CONNECTED_OUTGOING_CALLS("notConnectedOutgoingCalls"),
		FAILED_OUTGOING_CALLS("failedOutgoingCalls"),
		FAILED_OUTGOING_CALLS_NO_ANSWER("failedOutgoingCallsNoAnswer"),
		FAILED_OUTGOING_CALLS_BUSY("failedOutgoingCallsBusy"),
		FAILED_OUTGOING_CALLS_MEDIA("failedOutgoingCallsMedia"),
		FAILED_OUTGOING_CALLS_UNSPECIFIED("failedOutgoingCallsUnspecified"),
		CANCELLED_OUTGOING_CALLS("cancelledOutgoingCalls");

		private final PbStoreAddress address;

		/**
		 * Each address is created once when the enum is initialised and reused by every store and
		 * restore call.
		 */
		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	/**
	 * Mutable and not synchronised. It holds one value per node field, starting from the empty
	 * comment and zero counts, and every setter rejects null and returns this for chaining.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * The source's values are taken as they are, so copyOf(node).build() equals node.
		 */
		public static Builder copyOf(AnmMonitorStatisticsNode source) {
			return new Builder(source);
		}

		/**
		 * Starts from newInstance defaults and looks up the Values address of each field in turn,
		 * calling the setter only for a present result, so any absent entry keeps its zero or
		 * empty default. Example: a store holding only a failed incoming count that fromInt
		 * accepts yields a builder with that count set and every other field at its default.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The comment is read with getValue, not getValueInt, matching the setValue call in
			// store().
			PbOptional<String> nodeComment = store.getValue(Values.NODE_COMMENT.getAddress());
			if (nodeComment.isPresent()) {
				builder.setNodeComment(nodeComment.get());
			}
			// The result of getValueInt goes straight into PbIntUnsigned.fromInt. A value that
			// fromInt does not turn into a present PbIntUnsigned leaves this counter at zero; the
			// same holds for each counter below.
			PbOptional<PbIntUnsigned> successfulIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_INCOMING_CALLS.getAddress()));
			if (successfulIncomingCalls.isPresent()) {
				builder.setSuccessfulIncomingCalls(successfulIncomingCalls.get());
			}
			PbOptional<PbIntUnsigned> successfulOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_OUTGOING_CALLS.getAddress()));
			if (successfulOutgoingCalls.isPresent()) {
				builder.setSuccessfulOutgoingCalls(successfulOutgoingCalls.get());
			}
			PbOptional<PbIntUnsigned> notConnectedIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_INCOMING_CALLS.getAddress()));
			if (notConnectedIncomingCalls.isPresent()) {
				builder.setNotConnectedIncomingCalls(notConnectedIncomingCalls.get());
			}
			PbOptional<PbIntUnsigned> failedIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS.getAddress()));
			if (failedIncomingCalls.isPresent()) {
				builder.setFailedIncomingCalls(failedIncomingCalls.get());
			}
			PbOptional<PbIntUnsigned> failedIncomingCallsNoLicense = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_NO_LICENSE.getAddress()));
			if (failedIncomingCallsNoLicense.isPresent()) {
				builder.setFailedIncomingCallsNoLicense(failedIncomingCallsNoLicense.get());
			}
			PbOptional<PbIntUnsigned> failedIncomingCallsNoRoute = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_NO_ROUTE.getAddress()));
			if (failedIncomingCallsNoRoute.isPresent()) {
				builder.setFailedIncomingCallsNoRoute(failedIncomingCallsNoRoute.get());
			}
			PbOptional<PbIntUnsigned> failedIncomingCallsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_MEDIA.getAddress()));
			if (failedIncomingCallsMedia.isPresent()) {
				builder.setFailedIncomingCallsMedia(failedIncomingCallsMedia.get());
			}
			PbOptional<PbIntUnsigned> failedIncomingCallsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_UNSPECIFIED.getAddress()));
			if (failedIncomingCallsUnspecified.isPresent()) {
				builder.setFailedIncomingCallsUnspecified(failedIncomingCallsUnspecified.get());
			}
			PbOptional<PbIntUnsigned> cancelledIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_INCOMING_CALLS.getAddress()));
			if (cancelledIncomingCalls.isPresent()) {
				builder.setCancelledIncomingCalls(cancelledIncomingCalls.get());
			}
			PbOptional<PbIntUnsigned> notConnectedOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_OUTGOING_CALLS.getAddress()));
			if (notConnectedOutgoingCalls.isPresent()) {
				builder.setNotConnectedOutgoingCalls(notConnectedOutgoingCalls.get());
			}
			PbOptional<PbIntUnsigned> failedOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS.getAddress()));
			if (failedOutgoingCalls.isPresent()) {
				builder.setFailedOutgoingCalls(failedOutgoingCalls.get());
			}
			PbOptional<PbIntUnsigned> failedOutgoingCallsNoAnswer = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_NO_ANSWER.getAddress()));
			if (failedOutgoingCallsNoAnswer.isPresent()) {
				builder.setFailedOutgoingCallsNoAnswer(failedOutgoingCallsNoAnswer.get());
			}
			PbOptional<PbIntUnsigned> failedOutgoingCallsBusy = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_BUSY.getAddress()));
			if (failedOutgoingCallsBusy.isPresent()) {
				builder.setFailedOutgoingCallsBusy(failedOutgoingCallsBusy.get());
			}
			PbOptional<PbIntUnsigned> failedOutgoingCallsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_MEDIA.getAddress()));
			if (failedOutgoingCallsMedia.isPresent()) {
				builder.setFailedOutgoingCallsMedia(failedOutgoingCallsMedia.get());
			}
			PbOptional<PbIntUnsigned> failedOutgoingCallsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_UNSPECIFIED.getAddress()));
			if (failedOutgoingCallsUnspecified.isPresent()) {
				builder.setFailedOutgoingCallsUnspecified(failedOutgoingCallsUnspecified.get());
			}
			PbOptional<PbIntUnsigned> cancelledOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_OUTGOING_CALLS.getAddress()));
			if (cancelledOutgoingCalls.isPresent()) {
				builder.setCancelledOutgoingCalls(cancelledOutgoingCalls.get());
			}
			return builder;
		}

		/**
		 * Defaults used by newInstance and kept by restore for missing entries. A node built from
		 * them is equal to the default instance.
		 */
		private String nodeComment = "";
		private PbIntUnsigned successfulIncomingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned successfulOutgoingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned notConnectedIncomingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedIncomingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedIncomingCallsNoLicense = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedIncomingCallsNoRoute = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedIncomingCallsMedia = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedIncomingCallsUnspecified = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned cancelledIncomingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned notConnectedOutgoingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedOutgoingCalls = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedOutgoingCallsNoAnswer = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedOutgoingCallsBusy = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedOutgoingCallsMedia = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned failedOutgoingCallsUnspecified = PbIntUnsigned.valueOf(0);
		private PbIntUnsigned cancelledOutgoingCalls = PbIntUnsigned.valueOf(0);

		/**
		 * Leaves every field at its declared default.
		 */
		private Builder() {
			// nothing to do
		}

		/**
		 * Reads through the source's getters, so the new builder starts with exactly the node's
		 * values, and later setter calls replace references in the builder without affecting the
		 * source.
		 */
		private Builder(AnmMonitorStatisticsNode source) {
			PbArguments.checkNotNull(source, "source");
			nodeComment = source.getNodeComment();
			successfulIncomingCalls = source.getSuccessfulIncomingCalls();
			successfulOutgoingCalls = source.getSuccessfulOutgoingCalls();
			notConnectedIncomingCalls = source.getNotConnectedIncomingCalls();
			failedIncomingCalls = source.getFailedIncomingCalls();
			failedIncomingCallsNoLicense = source.getFailedIncomingCallsNoLicense();
			failedIncomingCallsNoRoute = source.getFailedIncomingCallsNoRoute();
			failedIncomingCallsMedia = source.getFailedIncomingCallsMedia();
			failedIncomingCallsUnspecified = source.getFailedIncomingCallsUnspecified();
			cancelledIncomingCalls = source.getCancelledIncomingCalls();
			notConnectedOutgoingCalls = source.getNotConnectedOutgoingCalls();
			failedOutgoingCalls = source.getFailedOutgoingCalls();
			failedOutgoingCallsNoAnswer = source.getFailedOutgoingCallsNoAnswer();
			failedOutgoingCallsBusy = source.getFailedOutgoingCallsBusy();
			failedOutgoingCallsMedia = source.getFailedOutgoingCallsMedia();
			failedOutgoingCallsUnspecified = source.getFailedOutgoingCallsUnspecified();
			cancelledOutgoingCalls = source.getCancelledOutgoingCalls();
		}

		public String getNodeComment() {
			return nodeComment;
		}

		/**
		 * Rejects null, so a built node never holds a null comment. The empty string is accepted
		 * and is also the default.
		 */
		public Builder setNodeComment(String nodeComment) {
			PbArguments.checkNotNull(nodeComment, "nodeComment");
			this.nodeComment = nodeComment;
			return this;
		}

		public PbIntUnsigned getSuccessfulIncomingCalls() {
			return successfulIncomingCalls;
		}

		/**
		 * Like every counter setter, it accepts any non-null PbIntUnsigned and checks it against
		 * no other counter. The sub-cause counts therefore need not add up to the failed count,
		 * and cancelled counts are independent of the totals.
		 */
		public Builder setSuccessfulIncomingCalls(PbIntUnsigned successfulIncomingCalls) {
			PbArguments.checkNotNull(successfulIncomingCalls, "successfulIncomingCalls");
			this.successfulIncomingCalls = successfulIncomingCalls;
			return this;
		}

		public PbIntUnsigned getSuccessfulOutgoingCalls() {
			return successfulOutgoingCalls;
		}

		public Builder setSuccessfulOutgoingCalls(PbIntUnsigned successfulOutgoingCalls) {
			PbArguments.checkNotNull(successfulOutgoingCalls, "successfulOutgoingCalls");
			this.successfulOutgoingCalls = successfulOutgoingCalls;
			return this;
		}

		public PbIntUnsigned getNotConnectedIncomingCalls() {
			return notConnectedIncomingCalls;
		}

		public Builder setNotConnectedIncomingCalls(PbIntUnsigned notConnectedIncomingCalls) {
			PbArguments.checkNotNull(notConnectedIncomingCalls, "notConnectedIncomingCalls");
			this.notConnectedIncomingCalls = notConnectedIncomingCalls;
			return this;
		}

		public PbIntUnsigned getFailedIncomingCalls() {
			return failedIncomingCalls;
		}

		public Builder setFailedIncomingCalls(PbIntUnsigned failedIncomingCalls) {
			PbArguments.checkNotNull(failedIncomingCalls, "failedIncomingCalls");
			this.failedIncomingCalls = failedIncomingCalls;
			return this;
		}

		public PbIntUnsigned getFailedIncomingCallsNoLicense() {
			return failedIncomingCallsNoLicense;
		}

		public Builder setFailedIncomingCallsNoLicense(PbIntUnsigned failedIncomingCallsNoLicense) {
			PbArguments.checkNotNull(failedIncomingCallsNoLicense, "failedIncomingCallsNoLicense");
			this.failedIncomingCallsNoLicense = failedIncomingCallsNoLicense;
			return this;
		}

		public PbIntUnsigned getFailedIncomingCallsNoRoute() {
			return failedIncomingCallsNoRoute;
		}

		public Builder setFailedIncomingCallsNoRoute(PbIntUnsigned failedIncomingCallsNoRoute) {
			PbArguments.checkNotNull(failedIncomingCallsNoRoute, "failedIncomingCallsNoRoute");
			this.failedIncomingCallsNoRoute = failedIncomingCallsNoRoute;
			return this;
		}

		public PbIntUnsigned getFailedIncomingCallsMedia() {
			return failedIncomingCallsMedia;
		}

		public Builder setFailedIncomingCallsMedia(PbIntUnsigned failedIncomingCallsMedia) {
			PbArguments.checkNotNull(failedIncomingCallsMedia, "failedIncomingCallsMedia");
			this.failedIncomingCallsMedia = failedIncomingCallsMedia;
			return this;
		}

		public PbIntUnsigned getFailedIncomingCallsUnspecified() {
			return failedIncomingCallsUnspecified;
		}

		public Builder setFailedIncomingCallsUnspecified(PbIntUnsigned failedIncomingCallsUnspecified) {
			PbArguments.checkNotNull(failedIncomingCallsUnspecified, "failedIncomingCallsUnspecified");
			this.failedIncomingCallsUnspecified = failedIncomingCallsUnspecified;
			return this;
		}

		public PbIntUnsigned getCancelledIncomingCalls() {
			return cancelledIncomingCalls;
		}

		public Builder setCancelledIncomingCalls(PbIntUnsigned cancelledIncomingCalls) {
			PbArguments.checkNotNull(cancelledIncomingCalls, "cancelledIncomingCalls");
			this.cancelledIncomingCalls = cancelledIncomingCalls;
			return this;
		}

		public PbIntUnsigned getNotConnectedOutgoingCalls() {
			return notConnectedOutgoingCalls;
		}

		public Builder setNotConnectedOutgoingCalls(PbIntUnsigned notConnectedOutgoingCalls) {
			PbArguments.checkNotNull(notConnectedOutgoingCalls, "notConnectedOutgoingCalls");
			this.notConnectedOutgoingCalls = notConnectedOutgoingCalls;
			return this;
		}

		public PbIntUnsigned getFailedOutgoingCalls() {
			return failedOutgoingCalls;
		}

		public Builder setFailedOutgoingCalls(PbIntUnsigned failedOutgoingCalls) {
			PbArguments.checkNotNull(failedOutgoingCalls, "failedOutgoingCalls");
			this.failedOutgoingCalls = failedOutgoingCalls;
			return this;
		}

		public PbIntUnsigned getFailedOutgoingCallsNoAnswer() {
			return failedOutgoingCallsNoAnswer;
		}

		public Builder setFailedOutgoingCallsNoAnswer(PbIntUnsigned failedOutgoingCallsNoAnswer) {
			PbArguments.checkNotNull(failedOutgoingCallsNoAnswer, "failedOutgoingCallsNoAnswer");
			this.failedOutgoingCallsNoAnswer = failedOutgoingCallsNoAnswer;
			return this;
		}

		public PbIntUnsigned getFailedOutgoingCallsBusy() {
			return failedOutgoingCallsBusy;
		}

		public Builder setFailedOutgoingCallsBusy(PbIntUnsigned failedOutgoingCallsBusy) {
			PbArguments.checkNotNull(failedOutgoingCallsBusy, "failedOutgoingCallsBusy");
			this.failedOutgoingCallsBusy = failedOutgoingCallsBusy;
			return this;
		}

		public PbIntUnsigned getFailedOutgoingCallsMedia() {
			return failedOutgoingCallsMedia;
		}

		public Builder setFailedOutgoingCallsMedia(PbIntUnsigned failedOutgoingCallsMedia) {
			PbArguments.checkNotNull(failedOutgoingCallsMedia, "failedOutgoingCallsMedia");
			this.failedOutgoingCallsMedia = failedOutgoingCallsMedia;
			return this;
		}

		public PbIntUnsigned getFailedOutgoingCallsUnspecified() {
			return failedOutgoingCallsUnspecified;
		}

		public Builder setFailedOutgoingCallsUnspecified(PbIntUnsigned failedOutgoingCallsUnspecified) {
			PbArguments.checkNotNull(failedOutgoingCallsUnspecified, "failedOutgoingCallsUnspecified");
			this.failedOutgoingCallsUnspecified = failedOutgoingCallsUnspecified;
			return this;
		}

		public PbIntUnsigned getCancelledOutgoingCalls() {
			return cancelledOutgoingCalls;
		}

		public Builder setCancelledOutgoingCalls(PbIntUnsigned cancelledOutgoingCalls) {
			PbArguments.checkNotNull(cancelledOutgoingCalls, "cancelledOutgoingCalls");
			this.cancelledOutgoingCalls = cancelledOutgoingCalls;
			return this;
		}

		/**
		 * Each call creates a new node from the current values. The builder stays usable and can
		 * be changed and built again.
		 */
		public AnmMonitorStatisticsNode build() {
			return new AnmMonitorStatisticsNode(this);
		}

		/**
		 * Builds a node only to serialise it, so the result is the same as build().store() at this
		 * moment.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Derived from a freshly built node, so it follows the current values and changes after
		 * any setter call. A builder kept as a hash key must not be changed while it is stored.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the nodes they would build are equal. A builder never equals
		 * a node, since only Builder instances pass the type test.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		/**
		 * Same text as the node this builder would build from its current values, which is that
		 * node's store form.
		 */
		@Override
		public String toString() {
			return build().toString();
		}

	}

}
