/*
 * Holds an immutable snapshot of a request router's dashboard status: an optional display name,
 * optional primary and secondary side statuses, and four optional unsigned transaction counters.
 * Instances are made through the nested Builder in one of three ways: field by field, by copying
 * an existing status, or by restoring from a PbStore. build() then hands the builder's current
 * fields to the constructor. store() writes each present field under the address taken from the
 * Values or Stores enum, and Builder.restore reads those same addresses back, so the two must stay
 * in step. Hash, equality and toString are all derived from the field values or from the stored
 * form.
 */
package de.galberex.anfe_ipcx.dashboard.request_router;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardRequestRouterStatus implements PbToStoreConvertible
{
    /**
     * Addresses of scalar entries. Each constant's string is the key used both when writing in
     * store() and when reading in Builder.restore, so renaming one makes data stored under the old
     * name restore as an absent field.
     */
    private static enum Values implements PbStoreField
    {
        DISPLAY_NAME("displayName"),
        TRANSACTIONS_TOTAL("transactionsTotal"),
        TRANSACTIONS_SUCCESS("transactionsSuccess"),
        TRANSACTIONS_FAILED("transactionsFailed"),
        TRANSACTIONS_AUTHENTICATION_REQUIRED("transactionsAuthenticationRequired");

        private final PbStoreAddress address;

        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Addresses of nested sub-stores that hold the two side statuses. These are written with the
     * side status type's own store() and read back with its restore().
     */
    private static enum Stores implements PbStoreField
    {
        PRIMARY_SIDE("primarySide"),
        SECONDARY_SIDE("secondarySide");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }

    }

    /**
     * Built from an untouched builder, so every field is empty and store() on it produces a store
     * with no entries.
     */
    private static final AnfeIpcxDashboardRequestRouterStatus DEFAULT_INSTANCE = new AnfeIpcxDashboardRequestRouterStatus(Builder.newInstance());

    public static AnfeIpcxDashboardRequestRouterStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build(); any field whose address is missing from
     * the store stays empty.
     */
    public static AnfeIpcxDashboardRequestRouterStatus restore(final PbStore storeToRestoreFrom)
    {
        return Builder.restore(storeToRestoreFrom).build();
    }

    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> primarySide;
    private final PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> secondarySide;
    private final PbOptional<PbIntUnsigned> transactionsTotal;
    private final PbOptional<PbIntUnsigned> transactionsSuccess;
    private final PbOptional<PbIntUnsigned> transactionsFailed;
    private final PbOptional<PbIntUnsigned> transactionsAuthenticationRequired;

    /**
     * Lazily cached hash, where 0 means not yet computed. Because every field is final, a cached
     * value never goes stale.
     */
    private int hash;

    /**
     * Copies the builder's field references. Builder setters replace a reference rather than alter
     * it, so later setter calls on the same builder do not affect an instance already built from
     * it.
     */
    public AnfeIpcxDashboardRequestRouterStatus(final Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        displayName = builder.displayName;
        primarySide = builder.primarySide;
        secondarySide = builder.secondarySide;
        transactionsTotal = builder.transactionsTotal;
        transactionsSuccess = builder.transactionsSuccess;
        transactionsFailed = builder.transactionsFailed;
        transactionsAuthenticationRequired = builder.transactionsAuthenticationRequired;
    }

    public PbOptional<String> getDisplayName()
    {
        return displayName;
    }

    public PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> getPrimarySide()
    {
        return primarySide;
    }

    public PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> getSecondarySide()
    {
        return secondarySide;
    }

    public PbOptional<PbIntUnsigned> getTransactionsTotal()
    {
        return transactionsTotal;
    }

    public PbOptional<PbIntUnsigned> getTransactionsSuccess()
    {
        return transactionsSuccess;
    }

    public PbOptional<PbIntUnsigned> getTransactionsFailed()
    {
        return transactionsFailed;
    }

    public PbOptional<PbIntUnsigned> getTransactionsAuthenticationRequired()
    {
        return transactionsAuthenticationRequired;
    }

    /**
     * An absent field writes no entry at all, which is how Builder.restore tells absent from
     * present. Nested sides are stored with the same options passed down, so a whole tree is
     * written consistently.
     */
    @Override
    public PbStore store(final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (displayName.isPresent())
        {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        if (primarySide.isPresent())
        {
            storeBuilder.setStore(Stores.PRIMARY_SIDE.getAddress(), primarySide.get().store(options));
        }

        if (secondarySide.isPresent())
        {
            storeBuilder.setStore(Stores.SECONDARY_SIDE.getAddress(), secondarySide.get().store(options));
        }

        if (transactionsTotal.isPresent())
        {
            // Counters are written as plain ints via intValue(), and restore reads them back
            // through getValueInt and PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.TRANSACTIONS_TOTAL.getAddress(), transactionsTotal.get().intValue());
        }

        if (transactionsSuccess.isPresent())
        {
            storeBuilder.setValueInt(Values.TRANSACTIONS_SUCCESS.getAddress(), transactionsSuccess.get().intValue());
        }

        if (transactionsFailed.isPresent())
        {
            storeBuilder.setValueInt(Values.TRANSACTIONS_FAILED.getAddress(), transactionsFailed.get().intValue());
        }

        if (transactionsAuthenticationRequired.isPresent())
        {
            storeBuilder.setValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress(), transactionsAuthenticationRequired.get().intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's fields; editing it and building gives a new
     * instance and leaves this one untouched.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = hash;

        // A computed hash that happens to be 0 cannot be told apart from "not computed", so in
        // that case it is recomputed on every call, giving the same value each time.
        if (result == 0)
        {
            // Fields are combined in a fixed order with multiplier 31. For two fields with hashes
            // a and b, the result would be 31 * (31 * 1 + a) + b; here the same step repeats over
            // all seven fields.
            final int prime = 31;

            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + primarySide.hashCode();
            result = prime * result + secondarySide.hashCode();
            result = prime * result + transactionsTotal.hashCode();
            result = prime * result + transactionsSuccess.hashCode();
            result = prime * result + transactionsFailed.hashCode();
            result = prime * result + transactionsAuthenticationRequired.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof AnfeIpcxDashboardRequestRouterStatus))
        {
            return false;
        }

        final AnfeIpcxDashboardRequestRouterStatus other = (AnfeIpcxDashboardRequestRouterStatus) obj;

        // Cached hashes are used only as a quick reject, and only when both objects have already
        // computed theirs. Unequal hashes prove inequality, while equal ones still fall through to
        // the full field comparison.
        if ((hash != 0) && (other.hash != 0))
        {
            if (hash != other.hash)
            {
                return false;
            }
        }

        if (!displayName.equals(other.displayName))
        {
            return false;
        }

        if (!primarySide.equals(other.primarySide))
        {
            return false;
        }

        if (!secondarySide.equals(other.secondarySide))
        {
            return false;
        }

        if (!transactionsTotal.equals(other.transactionsTotal))
        {
            return false;
        }

        if (!transactionsSuccess.equals(other.transactionsSuccess))
        {
            return false;
        }

        if (!transactionsFailed.equals(other.transactionsFailed))
        {
            return false;
        }

        if (!transactionsAuthenticationRequired.equals(other.transactionsAuthenticationRequired))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form using the to-string options, so the text shows exactly the
        // fields that are present.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the status. All fields start empty, and every setter returns this so
     * calls can be chained before build().
     */
    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxDashboardRequestRouterStatus objectToCopy)
        {
            return new Builder(objectToCopy);
        }

        public static Builder restore(final PbStore storeToRestoreFrom)
        {
            PbArguments.checkNotNull(storeToRestoreFrom, "store");

            final Builder builder = Builder.newInstance();

            // Each field is read on its own and set only when present, so anything missing from
            // the store keeps the builder's empty default.
            PbOptional<String> displayName = storeToRestoreFrom.getValue(Values.DISPLAY_NAME.getAddress());

            if (displayName.isPresent())
            {
                builder.setDisplayName(displayName.get());
            }

            PbOptional<PbStore> primarySideStore = storeToRestoreFrom.getStore(Stores.PRIMARY_SIDE.getAddress());

            if (primarySideStore.isPresent())
            {
                // The side status is restored recursively. An exception from that nested restore
                // is not caught here and propagates to the caller.
                builder.setPrimarySide(AnfeIpcxDashboardRequestRouterSideStatus.restore(primarySideStore.get()));
            }

            PbOptional<PbStore> secondarySideStore = storeToRestoreFrom.getStore(Stores.SECONDARY_SIDE.getAddress());

            if (secondarySideStore.isPresent())
            {
                builder.setSecondarySide(AnfeIpcxDashboardRequestRouterSideStatus.restore(secondarySideStore.get()));
            }

            // The stored int is converted by PbIntUnsigned.fromInt, and the field is set only when
            // that conversion yields a present value.
            PbOptional<PbIntUnsigned> transactionsTotal = PbIntUnsigned.fromInt(storeToRestoreFrom.getValueInt(Values.TRANSACTIONS_TOTAL.getAddress()));

            if (transactionsTotal.isPresent())
            {
                builder.setTransactionsTotal(transactionsTotal.get());
            }

            PbOptional<PbIntUnsigned> transactionsSuccess = PbIntUnsigned.fromInt(storeToRestoreFrom.getValueInt(Values.TRANSACTIONS_SUCCESS.getAddress()));

            if (transactionsSuccess.isPresent())
            {
                builder.setTransactionsSuccess(transactionsSuccess.get());
            }

            PbOptional<PbIntUnsigned> transactionsFailed = PbIntUnsigned.fromInt(storeToRestoreFrom.getValueInt(Values.TRANSACTIONS_FAILED.getAddress()));

            if (transactionsFailed.isPresent())
            {
                builder.setTransactionsFailed(transactionsFailed.get());
            }

            PbOptional<PbIntUnsigned> transactionsAuthenticationRequired = PbIntUnsigned.fromInt(storeToRestoreFrom.getValueInt(Values.TRANSACTIONS_AUTHENTICATION_REQUIRED.getAddress()));

            if (transactionsAuthenticationRequired.isPresent())
            {
                builder.setTransactionsAuthenticationRequired(transactionsAuthenticationRequired.get());
            }

            return builder;
        }

        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> primarySide = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> secondarySide = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transactionsTotal = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transactionsSuccess = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transactionsFailed = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transactionsAuthenticationRequired = PbOptional.empty();

        private Builder()
        {
        }

        /**
         * Takes the source's field references. Because the source's fields are final and setters
         * here only replace references, edits to this builder never alter the source.
         */
        private Builder(final AnfeIpcxDashboardRequestRouterStatus source)
        {
            PbArguments.checkNotNull(source, "source");

            displayName = source.displayName;
            primarySide = source.primarySide;
            secondarySide = source.secondarySide;
            transactionsTotal = source.transactionsTotal;
            transactionsSuccess = source.transactionsSuccess;
            transactionsFailed = source.transactionsFailed;
            transactionsAuthenticationRequired = source.transactionsAuthenticationRequired;
        }

        public PbOptional<String> getDisplayName()
        {
            return displayName;
        }

        /**
         * Passing an empty optional clears the field; a null optional is rejected.
         */
        public Builder setDisplayName(final PbOptional<String> displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;
            return this;
        }

        /**
         * Wraps the plain value with PbOptional.of and delegates to the optional overload.
         */
        public Builder setDisplayName(final String displayName)
        {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> getPrimarySide()
        {
            return primarySide;
        }

        public Builder setPrimarySide(final PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> primarySide)
        {
            PbArguments.checkNotNull(primarySide, "primarySide");

            this.primarySide = primarySide;
            return this;
        }

        public Builder setPrimarySide(final AnfeIpcxDashboardRequestRouterSideStatus primarySide)
        {
            return setPrimarySide(PbOptional.of(primarySide));
        }

        public PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> getSecondarySide()
        {
            return secondarySide;
        }

        public Builder setSecondarySide(final PbOptional<AnfeIpcxDashboardRequestRouterSideStatus> secondarySide)
        {
            PbArguments.checkNotNull(secondarySide, "secondarySide");

            this.secondarySide = secondarySide;
            return this;
        }

        public Builder setSecondarySide(final AnfeIpcxDashboardRequestRouterSideStatus secondarySide)
        {
            return setSecondarySide(PbOptional.of(secondarySide));
        }

        public PbOptional<PbIntUnsigned> getTransactionsTotal()
        {
            return transactionsTotal;
        }

        public Builder setTransactionsTotal(final PbOptional<PbIntUnsigned> transactionsTotal)
        {
            PbArguments.checkNotNull(transactionsTotal, "transactionsTotal");

            this.transactionsTotal = transactionsTotal;
            return this;
        }

        public Builder setTransactionsTotal(final PbIntUnsigned transactionsTotal)
        {
            return setTransactionsTotal(PbOptional.of(transactionsTotal));
        }

        public PbOptional<PbIntUnsigned> getTransactionsSuccess()
        {
            return transactionsSuccess;
        }

        public Builder setTransactionsSuccess(final PbOptional<PbIntUnsigned> transactionsSuccess)
        {
            PbArguments.checkNotNull(transactionsSuccess, "transactionsSuccess");

            this.transactionsSuccess = transactionsSuccess;
            return this;
        }

        public Builder setTransactionsSuccess(final PbIntUnsigned transactionsSuccess)
        {
            return setTransactionsSuccess(PbOptional.of(transactionsSuccess));
        }

        public PbOptional<PbIntUnsigned> getTransactionsFailed()
        {
            return transactionsFailed;
        }

        public Builder setTransactionsFailed(final PbOptional<PbIntUnsigned> transactionsFailed)
        {
            PbArguments.checkNotNull(transactionsFailed, "transactionsFailed");

            this.transactionsFailed = transactionsFailed;
            return this;
        }

        public Builder setTransactionsFailed(final PbIntUnsigned transactionsFailed)
        {
            return setTransactionsFailed(PbOptional.of(transactionsFailed));
        }

        public PbOptional<PbIntUnsigned> getTransactionsAuthenticationRequired()
        {
            return transactionsAuthenticationRequired;
        }

        public Builder setTransactionsAuthenticationRequired(final PbOptional<PbIntUnsigned> transactionsAuthenticationRequired)
        {
            PbArguments.checkNotNull(transactionsAuthenticationRequired, "transactionsAuthenticationRequired");

            this.transactionsAuthenticationRequired = transactionsAuthenticationRequired;
            return this;
        }

        public Builder setTransactionsAuthenticationRequired(final PbIntUnsigned transactionsAuthenticationRequired)
        {
            return setTransactionsAuthenticationRequired(PbOptional.of(transactionsAuthenticationRequired));
        }

        /**
         * Each call creates a new instance from the current fields, and the builder remains usable
         * for further edits and builds.
         */
        public AnfeIpcxDashboardRequestRouterStatus build()
        {
            return new AnfeIpcxDashboardRequestRouterStatus(this);
        }

        /**
         * Builds a temporary instance only to produce its store.
         */
        public PbStore store(final PbStoreOptions options)
        {
            return build().store(options);
        }

        /**
         * Hash and equality build a fresh instance on each call, so they track the current field
         * values. A builder changed after being placed in a hash-based collection can therefore no
         * longer be found there.
         */
        @Override
        public int hashCode()
        {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            // Only another Builder can be equal here, so a builder never equals a built status,
            // even one with the same fields.
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Two builders are equal when the statuses they would build compare equal field by
            // field.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    }

}
