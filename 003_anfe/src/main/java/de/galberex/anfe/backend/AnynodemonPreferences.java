package de.galberex.anfe.backend;

import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Configuration options for anynodemon.
 */
public abstract class AnynodemonPreferences extends XzwoProductPreferences {

    private static enum Values implements StoreField {

        NOTIFY_CHANGES_MINIMUM_WAIT_TIME ("notifyChangesMinimumWaitTime");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }


    /**
     * Default minimum wait time, used whenever the setting is left at its default.
     */
    private static final Count NOTIFY_CHANGES_MINIMUM_WAIT_TIME_DEFAULT = Count.valueOf(3000);

    public static Count getNotifyChangesMinimumWaitTimeDefault() {
        return NOTIFY_CHANGES_MINIMUM_WAIT_TIME_DEFAULT;
    }

    protected final Defaultable<Count> notifyChangesMinimumWaitTime;

    protected AnynodemonPreferences(final Builder builder) {
        super(builder);
        notifyChangesMinimumWaitTime = builder.notifyChangesMinimumWaitTime;
    }

    public final Defaultable<Count> getNotifyChangesMinimumWaitTime() {
        return notifyChangesMinimumWaitTime;
    }

    @Override
    public abstract Builder newBuilder();

    @Override
    protected void storeImpl(final Store.Builder storeBuilder, final boolean includeDefaults) {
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

        protected static void restoreImpl(final Builder builder, final Store store) {
            XzwoProductPreferences.Builder.restoreImpl(builder, store);
            // A missing or invalid stored value gives an empty Optional, which leaves the
            // builder's default untouched.
            final Optional<Count> notifyChangesMinimumWaitTime = Count.fromInt(store.getValueInt(Values.NOTIFY_CHANGES_MINIMUM_WAIT_TIME.getAddress()));
            if (notifyChangesMinimumWaitTime.isPresent()) {
                builder.setNotifyChangesMinimumWaitTime(notifyChangesMinimumWaitTime.get());
            }
        }

        /**
         * Starts as the default, so a builder that is never set produces preferences that store no
         * wait time.
         */
        private Defaultable<Count> notifyChangesMinimumWaitTime = Defaultable.getDefault();

        protected Builder() {
            super();
        }

        protected Builder(final AnynodemonPreferences source) {
            super(source);
            this.notifyChangesMinimumWaitTime = source.notifyChangesMinimumWaitTime;
        }

        @Override
        public Builder setReadOnly(final boolean readOnly) {
            return (Builder) super.setReadOnly(readOnly);
        }

        @Override
        public Builder setIgnoreIncompatibility(final boolean ignoreIncompatibility) {
            return (Builder) super.setIgnoreIncompatibility(ignoreIncompatibility);
        }

        public final Defaultable<Count> getNotifyChangesMinimumWaitTime() {
            return notifyChangesMinimumWaitTime;
        }

        public Builder setNotifyChangesMinimumWaitTime(final Defaultable<Count> notifyChangesMinimumWaitTime) {
            Arguments.checkNotNull(notifyChangesMinimumWaitTime, "notifyChangesMinimumWaitTime");
            this.notifyChangesMinimumWaitTime = notifyChangesMinimumWaitTime;
            return this;
        }

        public Builder setNotifyChangesMinimumWaitTime(final Count notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(Defaultable.of(notifyChangesMinimumWaitTime));
        }

        /**
         * A null Integer throws here when it is unboxed.
         */
        public Builder setNotifyChangesMinimumWaitTime(final Integer notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(Count.valueOf(notifyChangesMinimumWaitTime.intValue()));
        }

        public Builder setNotifyChangesMinimumWaitTime(final int notifyChangesMinimumWaitTime) {
            return setNotifyChangesMinimumWaitTime(Count.valueOf(notifyChangesMinimumWaitTime));
        }

        @Override
        public abstract AnynodemonPreferences build();

    }


}
