/*
 * Adds one setting, the minimum wait time for change notifications, on top of the product
 * preferences superclass. The value is held as a PbDefaultable, so "left at default" stays
 * distinct from an explicit value, and immutable instances take it from a Builder. The store,
 * restore, hash and equality hooks each run the superclass step first and then handle this field,
 * and subclasses chain onto them the same way. Concrete subclasses supply build and newBuilder.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Configuration options for anynodemon.
 */
public abstract class AnynodemonPreferences extends XzwoProductPreferences {

    /**
     * Store keys for this class's own fields; each constant's string is turned into a store
     * address once, when the enum is loaded.
     */
    private static enum Values implements PbStoreField {

        /**
         * storeImpl writes and restoreImpl reads the wait time under this key, so changing the
         * string stops existing stores from restoring it.
         */
        NOTIFY_CHANGES_MINIMUM_WAIT_TIME ("notifyChangesMinimumWaitTime");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }


    /**
     * Default minimum wait time, used whenever the setting is left at its default.
     */
    private static final PbIntUnsigned NOTIFY_CHANGES_MINIMUM_WAIT_TIME_DEFAULT = PbIntUnsigned.valueOf(3000);

    public static PbIntUnsigned getNotifyChangesMinimumWaitTimeDefault() {
        return NOTIFY_CHANGES_MINIMUM_WAIT_TIME_DEFAULT;
    }

    /**
     * Holds either the default marker or an explicit value; storeImpl checks isDefault to decide
     * whether to write anything.
     */
    protected final PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime;

    protected AnynodemonPreferences(final Builder builder) {
        super(builder);
        notifyChangesMinimumWaitTime = builder.notifyChangesMinimumWaitTime;
    }

    public final PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime() {
        return notifyChangesMinimumWaitTime;
    }

    /**
     * Abstract so each subclass returns a builder of its own type, seeded from this instance.
     */
    @Override
    public abstract Builder newBuilder();

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        super.storeImpl(storeBuilder, includeDefaults);
        // A default value is never stored, so restoring a store without this key gives back the
        // default rather than a fixed count.
        if (!notifyChangesMinimumWaitTime.isDefault()) {
            storeBuilder.setValueInt(Values.NOTIFY_CHANGES_MINIMUM_WAIT_TIME.getAddress(), notifyChangesMinimumWaitTime.get().intValue());
        }
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // Folded in after the superclass fields with the usual multiply-by-prime step; subclasses
        // then build on this result.
        result = prime * result + notifyChangesMinimumWaitTime.hashCode();
        return result;
    }

    /**
     * Superclass fields are compared first and short-circuit; this field is then compared as
     * PbDefaultable wrappers, not as resolved numbers.
     */
    protected boolean equalsImpl(final AnynodemonPreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!notifyChangesMinimumWaitTime.equals(other.notifyChangesMinimumWaitTime)) {
            return false;
        }
        return true;
    }



    public static abstract class Builder extends XzwoProductPreferences.Builder {

        /**
         * Static so a subclass's restoreImpl can chain to it with its own builder; superclass
         * fields are restored before this one.
         */
        protected static void restoreImpl(final Builder builder, final PbStore store) {
            XzwoProductPreferences.Builder.restoreImpl(builder, store);
            // A missing or invalid stored value gives an empty Optional, which leaves the
            // builder's default untouched.
            final PbOptional<PbIntUnsigned> notifyChangesMinimumWaitTime = PbIntUnsigned.fromInt(store.getValueInt(Values.NOTIFY_CHANGES_MINIMUM_WAIT_TIME.getAddress()));
            if (notifyChangesMinimumWaitTime.isPresent()) {
                builder.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime.get());
            }
        }

        /**
         * Starts as the default, so a builder that is never set produces preferences that store no
         * wait time.
         */
        private PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime = PbDefaultable.getDefault();

        protected Builder() {
            super();
        }

        /**
         * Used by newBuilder copies; the wrapper reference is taken over as is, so the copy starts
         * with the same default-or-explicit state.
         */
        protected Builder(final AnynodemonPreferences source) {
            super(source);
            this.notifyChangesMinimumWaitTime = source.notifyChangesMinimumWaitTime;
        }

        /**
         * Overrides only narrow the return type so chained calls keep this Builder type.
         */
        @Override
        public Builder setReadOnly(final boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        public final PbDefaultable<PbIntUnsigned> getNotifyChangesMinimumWaitTime() {
            return notifyChangesMinimumWaitTime;
        }

        /**
         * Every other overload wraps its argument and ends here, so this null check covers all of
         * them; passing PbDefaultable.getDefault() puts the setting back to default.
         */
        public Builder setNotifyChangesMinimumWaitTime(final PbDefaultable<PbIntUnsigned> notifyChangesMinimumWaitTime) {
            PbArguments.checkNotNull(notifyChangesMinimumWaitTime, "notifyChangesMinimumWaitTime");
            this.notifyChangesMinimumWaitTime = notifyChangesMinimumWaitTime;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of, marking it as explicitly set.
         */
        public Builder setNotifyChangesMinimumWaitTime(final PbIntUnsigned notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(PbDefaultable.of(notifyChangesMinimumWaitTime));
        }

        /**
         * A null Integer throws here when it is unboxed.
         */
        public Builder setNotifyChangesMinimumWaitTime(final Integer notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(PbIntUnsigned.valueOf(notifyChangesMinimumWaitTime.intValue()));
        }

        /**
         * Converts through PbIntUnsigned.valueOf and then goes through the PbIntUnsigned overload.
         */
        public Builder setNotifyChangesMinimumWaitTime(final int notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(PbIntUnsigned.valueOf(notifyChangesMinimumWaitTime));
        }

        /**
         * Each concrete subclass returns its own preferences type built from this builder's state.
         */
        @Override
        public abstract AnynodemonPreferences build();

    }


}
