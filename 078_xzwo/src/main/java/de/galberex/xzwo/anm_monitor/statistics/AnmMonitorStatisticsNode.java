/*
 * Holds sixteen unsigned call counters in final fields. They cover incoming and outgoing calls,
 * split into successful, not connected, failed (with failure subcategories) and cancelled.
 * Instances come only from the nested Builder, which starts every counter at zero, takes non-null
 * replacements through chained setters, and creates the node with build(). store() writes each
 * counter as an int under the address of its matching Values constant, and Builder.restore reads
 * the same addresses back, so both directions stay in step through those shared constants. Two
 * totals are computed on demand rather than held. Equality and hashing cover all sixteen counters,
 * and the hash is cached after first use.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Final with a private constructor, so every instance passes through Builder.build() and carries
 * counters that the builder has already checked for null.
 */
public final class AnmMonitorStatisticsNode {
    /**
     * Built from an untouched builder, so every counter is zero. One shared instance can be handed
     * out by getDefaultInstance because the node has only final fields and no setters.
     */
    private static final AnmMonitorStatisticsNode DEFAULT_INSTANCE = new AnmMonitorStatisticsNode(Builder.newInstance());

    /** @return an instance in an initial state. */
    public static AnmMonitorStatisticsNode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore and builds at once. Any counter whose stored int gives an empty
     * result from PbIntUnsigned.fromInt stays at zero in the returned node instead of causing a
     * failure.
     */
    public static AnmMonitorStatisticsNode restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * No counter is ever null: builder defaults are valueOf(0) and every builder setter rejects
     * null. That is why the getters, store(), hashCode() and equals() dereference these fields
     * without checks.
     */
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
     * Cached result of hashCode(), with zero as the not-yet-computed marker. A hash that actually
     * computes to zero is therefore never kept and is recomputed on each call, which costs time
     * but gives the same answer.
     */
    private int hash; // 0 if not computed

    /**
     * Private, so Builder.build() is the only entry point. It copies the builder's current
     * references, so setters called on the builder afterwards replace the builder's references and
     * leave this node as it was.
     */
    private AnmMonitorStatisticsNode(final Builder builder) {
        checkNotNull(builder, "builder");

        // Field-for-field copy in declaration order. Adding a counter needs matching lines here,
        // in the Builder copy constructor, in store(), in Builder.restore, in hashCode(), in
        // equals() and in Values.
        successfulIncomingCalls = builder.successfulIncomingCalls;
        successfulOutgoingCalls = builder.successfulOutgoingCalls;
        notConnectedIncomingCalls = builder.notConnectedIncomingCalls;
        failedIncomingCalls = builder.failedIncomingCalls;
        failedIncomingCallsNoLicense = builder.failedIncomingCallsNoLicense;
        failedIncomingCallsNoRoute = builder.failedIncomingCallsNoRoute;
        failedIncomingCallsMedia = builder.failedIncomingCallsMedia;
        failedIncomingCallsUnspecified = builder.failedIncomingCallsUnspecified;
        cancelledIncomingCalls = builder.cancelledIncomingCalls;
        notConnectedOutgoingCalls = builder.notConnectedOutgoingCalls;
        failedOutgoingCalls = builder.failedOutgoingCalls;
        failedOutgoingCallsNoAnswer = builder.failedOutgoingCallsNoAnswer;
        failedOutgoingCallsBusy = builder.failedOutgoingCallsBusy;
        failedOutgoingCallsMedia = builder.failedOutgoingCallsMedia;
        failedOutgoingCallsUnspecified = builder.failedOutgoingCallsUnspecified;
        cancelledOutgoingCalls = builder.cancelledOutgoingCalls;
    }


    /**
     * Adds the successful, not-connected and failed incoming counts. Cancelled calls and the
     * failure subcategories are not part of the sum. For example, 5 successful, 2 not connected
     * and 3 failed give 10, and 4 cancelled calls leave the result at 10.
     */
    public PbIntUnsigned getTotalIncomingCalls() {
        // Java int addition wraps silently, so each of the two additions is first handed to
        // PbIntegers.assertAddOk together with readable operand names. The second check uses the
        // first partial sum as its left operand, matching the left-to-right order of the return
        // expression.
        PbIntegers.assertAddOk(successfulIncomingCalls.intValue(), "successfulIncomingCalls.intValue()",
                               notConnectedIncomingCalls.intValue(), "notConnectedIncomingCalls.intValue()");
        PbIntegers.assertAddOk(successfulIncomingCalls.intValue() + notConnectedIncomingCalls.intValue(),
                               "successfulIncomingCalls.intValue() + notConnectedIncomingCalls.intValue()",
                               failedIncomingCalls.intValue(), "failedIncomingCalls.intValue()");
        // The sum is computed again here rather than reused from the checks. The operands must
        // keep the same order and grouping as above so that the checks cover exactly these
        // additions.
        return PbIntUnsigned.valueOf(successfulIncomingCalls.intValue()
                             + notConnectedIncomingCalls.intValue()
                             + failedIncomingCalls.intValue());
    }

    /**
     * Same shape as getTotalIncomingCalls, applied to the outgoing counters: successful plus not
     * connected plus failed, with cancelled calls and the failure subcategories left out. For
     * example, 7 + 1 + 2 gives 10.
     */
    public PbIntUnsigned getTotalOutgoingCalls() {
        PbIntegers.assertAddOk(successfulOutgoingCalls.intValue(), "successfulOutgoingCalls.intValue()",
                               notConnectedOutgoingCalls.intValue(), "notConnectedOutgoingCalls.intValue()");
        PbIntegers.assertAddOk(successfulOutgoingCalls.intValue() + notConnectedOutgoingCalls.intValue(),
                               "successfulOutgoingCalls.intValue() + notConnectedOutgoingCalls.intValue()",
                               failedOutgoingCalls.intValue(), "failedOutgoingCalls.intValue()");
        return PbIntUnsigned.valueOf(successfulOutgoingCalls.intValue()
                             + notConnectedOutgoingCalls.intValue()
                             + failedOutgoingCalls.intValue());
    }

    /**
     * From here the accessors return the held PbIntUnsigned reference directly; nothing is derived
     * or recomputed.
     */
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

    /**
     * The four incoming failure subcategory counters are independent fields. Nothing here checks
     * that they add up to failedIncomingCalls, and getTotalIncomingCalls reads only the parent
     * count.
     */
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

    /**
     * The outgoing failure subcategories, like the incoming ones, are held apart from
     * failedOutgoingCalls. They are not summed into it or into getTotalOutgoingCalls.
     */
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
     * Writes all sixteen counters, zeros included, each as intValue() under the address of its
     * Values constant. A store produced here therefore gives Builder.restore a value for every
     * field.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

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


    /** @return a new builder with the current state. */
    public Builder newBuilder() {
        // The copy starts from this node's references, so changing the builder and building again
        // yields a new node while this one stays unchanged.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache once into a local so that the zero check and the returned value come
        // from the same read of the field.
        int result = hash;
        if (result == 0) {
            // Standard fold with multiplier 31 over the fields in a fixed order. Because each step
            // multiplies the running result before adding, moving two lines would change the hash
            // of nodes whose counters differ.
            final int prime = 31;
            result = 1;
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

            // Written only after the full fold, as a single int store, so another thread sees
            // either zero and recomputes, or the finished value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) { return true; }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(obj instanceof AnmMonitorStatisticsNode)) { return false; }

        final AnmMonitorStatisticsNode other = (AnmMonitorStatisticsNode) obj;
        // Shortcut taken only when both hashes are already cached and they differ, since unequal
        // hashes prove unequal nodes. Equal or uncached hashes fall through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) { return false; }
        // Compares the sixteen counters with PbIntUnsigned.equals in the same order as hashCode,
        // returning false at the first mismatch.
        if (!successfulIncomingCalls.equals(other.successfulIncomingCalls)) { return false; }
        if (!successfulOutgoingCalls.equals(other.successfulOutgoingCalls)) { return false; }
        if (!notConnectedIncomingCalls.equals(other.notConnectedIncomingCalls)) { return false; }
        if (!failedIncomingCalls.equals(other.failedIncomingCalls)) { return false; }
        if (!failedIncomingCallsNoLicense.equals(other.failedIncomingCallsNoLicense)) { return false; }
        if (!failedIncomingCallsNoRoute.equals(other.failedIncomingCallsNoRoute)) { return false; }
        if (!failedIncomingCallsMedia.equals(other.failedIncomingCallsMedia)) { return false; }
        if (!failedIncomingCallsUnspecified.equals(other.failedIncomingCallsUnspecified)) { return false; }
        if (!cancelledIncomingCalls.equals(other.cancelledIncomingCalls)) { return false; }
        if (!notConnectedOutgoingCalls.equals(other.notConnectedOutgoingCalls)) { return false; }
        if (!failedOutgoingCalls.equals(other.failedOutgoingCalls)) { return false; }
        if (!failedOutgoingCallsNoAnswer.equals(other.failedOutgoingCallsNoAnswer)) { return false; }
        if (!failedOutgoingCallsBusy.equals(other.failedOutgoingCallsBusy)) { return false; }
        if (!failedOutgoingCallsMedia.equals(other.failedOutgoingCallsMedia)) { return false; }
        if (!failedOutgoingCallsUnspecified.equals(other.failedOutgoingCallsUnspecified)) { return false; }
        if (!cancelledOutgoingCalls.equals(other.cancelledOutgoingCalls)) { return false; }

        return true;
    }

    @Override
    public String toString() {
        // Builds a new PbStore on every call, so the text shows the same addresses and values that
        // store() would produce for this node.
        return store().toString();
    }


    /**
     * Mutable collector for the sixteen counters. build() can be called any number of times, and
     * each call yields a new node from the values held at that moment.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the private constructor this delegates to.
         */
        public static Builder copyOf(final AnmMonitorStatisticsNode source) {
            return new Builder(source);
        }

        /**
         * Starts from a zeroed builder and overlays each counter the store supplies. The result is
         * returned unbuilt, so callers can still adjust counters before calling build().
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // Each address is read as an int and passed through PbIntUnsigned.fromInt. Only a
            // present result reaches the setter, so the setter's null check is not reached from
            // here, and an absent result leaves that counter at zero.
            PbOptional<PbIntUnsigned> successfulIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_INCOMING_CALLS.getAddress()));
            if (successfulIncomingCalls.isPresent()) { builder.setSuccessfulIncomingCalls(successfulIncomingCalls.get()); }

            PbOptional<PbIntUnsigned> successfulOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_OUTGOING_CALLS.getAddress()));
            if (successfulOutgoingCalls.isPresent()) { builder.setSuccessfulOutgoingCalls(successfulOutgoingCalls.get()); }

            PbOptional<PbIntUnsigned> notConnectedIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_INCOMING_CALLS.getAddress()));
            if (notConnectedIncomingCalls.isPresent()) { builder.setNotConnectedIncomingCalls(notConnectedIncomingCalls.get()); }

            PbOptional<PbIntUnsigned> failedIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS.getAddress()));
            if (failedIncomingCalls.isPresent()) { builder.setFailedIncomingCalls(failedIncomingCalls.get()); }

            PbOptional<PbIntUnsigned> failedIncomingCallsNoLicense = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_NO_LICENSE.getAddress()));
            if (failedIncomingCallsNoLicense.isPresent()) { builder.setFailedIncomingCallsNoLicense(failedIncomingCallsNoLicense.get()); }

            PbOptional<PbIntUnsigned> failedIncomingCallsNoRoute = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_NO_ROUTE.getAddress()));
            if (failedIncomingCallsNoRoute.isPresent()) { builder.setFailedIncomingCallsNoRoute(failedIncomingCallsNoRoute.get()); }

            PbOptional<PbIntUnsigned> failedIncomingCallsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_MEDIA.getAddress()));
            if (failedIncomingCallsMedia.isPresent()) { builder.setFailedIncomingCallsMedia(failedIncomingCallsMedia.get()); }

            PbOptional<PbIntUnsigned> failedIncomingCallsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_INCOMING_CALLS_UNSPECIFIED.getAddress()));
            if (failedIncomingCallsUnspecified.isPresent()) { builder.setFailedIncomingCallsUnspecified(failedIncomingCallsUnspecified.get()); }

            PbOptional<PbIntUnsigned> cancelledIncomingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_INCOMING_CALLS.getAddress()));
            if (cancelledIncomingCalls.isPresent()) { builder.setCancelledIncomingCalls(cancelledIncomingCalls.get()); }

            PbOptional<PbIntUnsigned> notConnectedOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_OUTGOING_CALLS.getAddress()));
            if (notConnectedOutgoingCalls.isPresent()) { builder.setNotConnectedOutgoingCalls(notConnectedOutgoingCalls.get()); }

            PbOptional<PbIntUnsigned> failedOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS.getAddress()));
            if (failedOutgoingCalls.isPresent()) { builder.setFailedOutgoingCalls(failedOutgoingCalls.get()); }

            PbOptional<PbIntUnsigned> failedOutgoingCallsNoAnswer = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_NO_ANSWER.getAddress()));
            if (failedOutgoingCallsNoAnswer.isPresent()) { builder.setFailedOutgoingCallsNoAnswer(failedOutgoingCallsNoAnswer.get()); }

            PbOptional<PbIntUnsigned> failedOutgoingCallsBusy = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_BUSY.getAddress()));
            if (failedOutgoingCallsBusy.isPresent()) { builder.setFailedOutgoingCallsBusy(failedOutgoingCallsBusy.get()); }

            PbOptional<PbIntUnsigned> failedOutgoingCallsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_MEDIA.getAddress()));
            if (failedOutgoingCallsMedia.isPresent()) { builder.setFailedOutgoingCallsMedia(failedOutgoingCallsMedia.get()); }

            PbOptional<PbIntUnsigned> failedOutgoingCallsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_OUTGOING_CALLS_UNSPECIFIED.getAddress()));
            if (failedOutgoingCallsUnspecified.isPresent()) { builder.setFailedOutgoingCallsUnspecified(failedOutgoingCallsUnspecified.get()); }

            PbOptional<PbIntUnsigned> cancelledOutgoingCalls = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_OUTGOING_CALLS.getAddress()));
            if (cancelledOutgoingCalls.isPresent()) { builder.setCancelledOutgoingCalls(cancelledOutgoingCalls.get()); }


            return builder;
        }

        /**
         * Every counter starts at zero. This is the state newInstance() returns and the state
         * behind the shared default node.
         */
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

        private Builder() {
        }

        /**
         * Shares the source's counter references rather than copying their values. Later setters
         * swap references on this builder only, so the source node is unaffected.
         */
        private Builder(final AnmMonitorStatisticsNode source) {
            checkNotNull(source, "source");

            successfulIncomingCalls = source.successfulIncomingCalls;
            successfulOutgoingCalls = source.successfulOutgoingCalls;
            notConnectedIncomingCalls = source.notConnectedIncomingCalls;
            failedIncomingCalls = source.failedIncomingCalls;
            failedIncomingCallsNoLicense = source.failedIncomingCallsNoLicense;
            failedIncomingCallsNoRoute = source.failedIncomingCallsNoRoute;
            failedIncomingCallsMedia = source.failedIncomingCallsMedia;
            failedIncomingCallsUnspecified = source.failedIncomingCallsUnspecified;
            cancelledIncomingCalls = source.cancelledIncomingCalls;
            notConnectedOutgoingCalls = source.notConnectedOutgoingCalls;
            failedOutgoingCalls = source.failedOutgoingCalls;
            failedOutgoingCallsNoAnswer = source.failedOutgoingCallsNoAnswer;
            failedOutgoingCallsBusy = source.failedOutgoingCallsBusy;
            failedOutgoingCallsMedia = source.failedOutgoingCallsMedia;
            failedOutgoingCallsUnspecified = source.failedOutgoingCallsUnspecified;
            cancelledOutgoingCalls = source.cancelledOutgoingCalls;
        }


        public PbIntUnsigned getSuccessfulIncomingCalls() {
            return successfulIncomingCalls;
        }

        /**
         * Every setter rejects null, which keeps the no-null rule that the node's methods rely on.
         * Each returns this for chaining, for example
         * newInstance().setSuccessfulIncomingCalls(a).setFailedIncomingCalls(b).build().
         */
        public Builder setSuccessfulIncomingCalls(final PbIntUnsigned successfulIncomingCalls) {
            checkNotNull(successfulIncomingCalls, "successfulIncomingCalls");
            this.successfulIncomingCalls = successfulIncomingCalls;
            return this;
        }

        public PbIntUnsigned getSuccessfulOutgoingCalls() {
            return successfulOutgoingCalls;
        }

        public Builder setSuccessfulOutgoingCalls(final PbIntUnsigned successfulOutgoingCalls) {
            checkNotNull(successfulOutgoingCalls, "successfulOutgoingCalls");
            this.successfulOutgoingCalls = successfulOutgoingCalls;
            return this;
        }

        public PbIntUnsigned getNotConnectedIncomingCalls() {
            return notConnectedIncomingCalls;
        }

        public Builder setNotConnectedIncomingCalls(final PbIntUnsigned notConnectedIncomingCalls) {
            checkNotNull(notConnectedIncomingCalls, "notConnectedIncomingCalls");
            this.notConnectedIncomingCalls = notConnectedIncomingCalls;
            return this;
        }

        public PbIntUnsigned getFailedIncomingCalls() {
            return failedIncomingCalls;
        }

        public Builder setFailedIncomingCalls(final PbIntUnsigned failedIncomingCalls) {
            checkNotNull(failedIncomingCalls, "failedIncomingCalls");
            this.failedIncomingCalls = failedIncomingCalls;
            return this;
        }

        public PbIntUnsigned getFailedIncomingCallsNoLicense() {
            return failedIncomingCallsNoLicense;
        }

        public Builder setFailedIncomingCallsNoLicense(final PbIntUnsigned failedIncomingCallsNoLicense) {
            checkNotNull(failedIncomingCallsNoLicense, "failedIncomingCallsNoLicense");
            this.failedIncomingCallsNoLicense = failedIncomingCallsNoLicense;
            return this;
        }

        public PbIntUnsigned getFailedIncomingCallsNoRoute() {
            return failedIncomingCallsNoRoute;
        }

        public Builder setFailedIncomingCallsNoRoute(final PbIntUnsigned failedIncomingCallsNoRoute) {
            checkNotNull(failedIncomingCallsNoRoute, "failedIncomingCallsNoRoute");
            this.failedIncomingCallsNoRoute = failedIncomingCallsNoRoute;
            return this;
        }

        public PbIntUnsigned getFailedIncomingCallsMedia() {
            return failedIncomingCallsMedia;
        }

        public Builder setFailedIncomingCallsMedia(final PbIntUnsigned failedIncomingCallsMedia) {
            checkNotNull(failedIncomingCallsMedia, "failedIncomingCallsMedia");
            this.failedIncomingCallsMedia = failedIncomingCallsMedia;
            return this;
        }

        public PbIntUnsigned getFailedIncomingCallsUnspecified() {
            return failedIncomingCallsUnspecified;
        }

        public Builder setFailedIncomingCallsUnspecified(final PbIntUnsigned failedIncomingCallsUnspecified) {
            checkNotNull(failedIncomingCallsUnspecified, "failedIncomingCallsUnspecified");
            this.failedIncomingCallsUnspecified = failedIncomingCallsUnspecified;
            return this;
        }

        public PbIntUnsigned getCancelledIncomingCalls() {
            return cancelledIncomingCalls;
        }

        public Builder setCancelledIncomingCalls(final PbIntUnsigned cancelledIncomingCalls) {
            checkNotNull(cancelledIncomingCalls, "cancelledIncomingCalls");
            this.cancelledIncomingCalls = cancelledIncomingCalls;
            return this;
        }

        public PbIntUnsigned getNotConnectedOutgoingCalls() {
            return notConnectedOutgoingCalls;
        }

        public Builder setNotConnectedOutgoingCalls(final PbIntUnsigned notConnectedOutgoingCalls) {
            checkNotNull(notConnectedOutgoingCalls, "notConnectedOutgoingCalls");
            this.notConnectedOutgoingCalls = notConnectedOutgoingCalls;
            return this;
        }

        public PbIntUnsigned getFailedOutgoingCalls() {
            return failedOutgoingCalls;
        }

        public Builder setFailedOutgoingCalls(final PbIntUnsigned failedOutgoingCalls) {
            checkNotNull(failedOutgoingCalls, "failedOutgoingCalls");
            this.failedOutgoingCalls = failedOutgoingCalls;
            return this;
        }

        public PbIntUnsigned getFailedOutgoingCallsNoAnswer() {
            return failedOutgoingCallsNoAnswer;
        }

        public Builder setFailedOutgoingCallsNoAnswer(final PbIntUnsigned failedOutgoingCallsNoAnswer) {
            checkNotNull(failedOutgoingCallsNoAnswer, "failedOutgoingCallsNoAnswer");
            this.failedOutgoingCallsNoAnswer = failedOutgoingCallsNoAnswer;
            return this;
        }

        public PbIntUnsigned getFailedOutgoingCallsBusy() {
            return failedOutgoingCallsBusy;
        }

        public Builder setFailedOutgoingCallsBusy(final PbIntUnsigned failedOutgoingCallsBusy) {
            checkNotNull(failedOutgoingCallsBusy, "failedOutgoingCallsBusy");
            this.failedOutgoingCallsBusy = failedOutgoingCallsBusy;
            return this;
        }

        public PbIntUnsigned getFailedOutgoingCallsMedia() {
            return failedOutgoingCallsMedia;
        }

        public Builder setFailedOutgoingCallsMedia(final PbIntUnsigned failedOutgoingCallsMedia) {
            checkNotNull(failedOutgoingCallsMedia, "failedOutgoingCallsMedia");
            this.failedOutgoingCallsMedia = failedOutgoingCallsMedia;
            return this;
        }

        public PbIntUnsigned getFailedOutgoingCallsUnspecified() {
            return failedOutgoingCallsUnspecified;
        }

        public Builder setFailedOutgoingCallsUnspecified(final PbIntUnsigned failedOutgoingCallsUnspecified) {
            checkNotNull(failedOutgoingCallsUnspecified, "failedOutgoingCallsUnspecified");
            this.failedOutgoingCallsUnspecified = failedOutgoingCallsUnspecified;
            return this;
        }

        public PbIntUnsigned getCancelledOutgoingCalls() {
            return cancelledOutgoingCalls;
        }

        public Builder setCancelledOutgoingCalls(final PbIntUnsigned cancelledOutgoingCalls) {
            checkNotNull(cancelledOutgoingCalls, "cancelledOutgoingCalls");
            this.cancelledOutgoingCalls = cancelledOutgoingCalls;
            return this;
        }


        /**
         * Creates a new node from the builder's current references each time. The builder stays
         * usable afterwards, and later changes do not reach nodes already built.
         */
        public AnmMonitorStatisticsNode build() {
            return new AnmMonitorStatisticsNode(this);
        }

        /**
         * Builds first, so for the same state the result matches build().store().
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Derived from a freshly built node, so it follows the current counters and changes
            // when a setter changes a value. A builder that is modified while held in a hash-based
            // collection no longer matches the bucket it was placed in.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) { return true; }
            // Like the node's equals, this rejects null and other types through instanceof before
            // casting.
            if (!(obj instanceof Builder)) { return false; }

            final Builder other = (Builder) obj;
            // Two builders are equal when the nodes they would build are equal. Identity and the
            // way each builder was created play no part.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Delegates to the node built from the current state, so the text is the same store
            // form the node prints.
            return build().toString();
        }
    }


    /**
     * Maps each counter to the string key that serves as its store address. store() writes and
     * Builder.restore reads through these same constants, so a key string here must stay unchanged
     * for stores already written to be read back under the same address.
     */
    private enum Values implements PbStoreField {
        /* base value fields */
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
        CANCELLED_OUTGOING_CALLS("cancelledOutgoingCalls")
        ;

        /**
         * Created once per constant when the enum is initialized, so getAddress() returns the same
         * PbStoreAddress on every call.
         */
        private final PbStoreAddress address;

        Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    private enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
