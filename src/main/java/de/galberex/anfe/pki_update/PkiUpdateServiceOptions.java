/*
 * Holds an immutable pair of optional values, the pki update read agreement and the time it was
 * decided, built through its Builder and convertible to and from a PbStore. store writes each
 * present value as a string under the address of its Values entry, and restore parses those
 * strings back, leaving a field empty when nothing parses. Equality compares both optionals, and
 * the hash is computed lazily and cached. Builder can start empty, from an existing instance or
 * from a store, and its equals, hashCode and toString use a freshly built instance.
 */
package de.galberex.anfe.pki_update;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class PkiUpdateServiceOptions
{
    /**
     * Built from an empty builder, so both fields are empty and store() yields a store with no
     * values.
     */
    private static final PkiUpdateServiceOptions DEFAULT_INSTANCE =
            new PkiUpdateServiceOptions(PkiUpdateServiceOptions.Builder.newInstance());

    public static PkiUpdateServiceOptions getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static PkiUpdateServiceOptions restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    // impl

    private final PbOptional<PkiUpdateReadAgreement> agreement;
    private final PbOptional<DateTime> dateTimeOfDecision;
    /**
     * Lazily cached hash in which 0 means not yet computed, so a hash whose true value is 0 is
     * recomputed on every call.
     */
    private int hash;

    private PkiUpdateServiceOptions(PkiUpdateServiceOptions.Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");

        this.agreement = builder.agreement;
        this.dateTimeOfDecision = builder.dateTimeOfDecision;
    }

    public PbOptional<PkiUpdateReadAgreement> getAgreement()
    {
        return this.agreement;
    }

    public PbOptional<DateTime> getDateTimeOfDecision()
    {
        return this.dateTimeOfDecision;
    }

    /**
     * Absent fields are skipped rather than written as empty values, so restore finds no value for
     * them.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.agreement.isPresent())
        {
            storeBuilder.setValue(Values.AGREEMENT.getAddress(), this.agreement.get().toString());
        }
        if (this.dateTimeOfDecision.isPresent())
        {
            storeBuilder.setValue(Values.DATE_TIME_OF_DECISION.getAddress(), this.dateTimeOfDecision.get().toString());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if (result == 0)
        {
            // Combines both optionals as 31 * (31 * 1 + agreementHash) + dateHash; for example,
            // hashes 2 and 5 give 31 * 33 + 5 = 1028.
            final int prime = 31;
            result = 1;
            result = prime * result + this.agreement.hashCode();
            result = prime * result + this.dateTimeOfDecision.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof PkiUpdateServiceOptions))
            return false;
        PkiUpdateServiceOptions other = (PkiUpdateServiceOptions)obj;
        // Uses the cached hashes only as a shortcut: if both were computed and differ, the objects
        // cannot be equal; otherwise the fields decide.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
            return false;
        if (!this.agreement.equals(other.agreement))
            return false;
        if (!this.dateTimeOfDecision.equals(other.dateTimeOfDecision))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Renders the stored form, so two instances with equal fields print the same text.
        return this.store().toString();
    }

    public static final class Builder
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(PkiUpdateServiceOptions source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // Only values that parse are copied, so a missing or unparsable entry leaves the
            // builder's empty default in place.
            PbOptional<PkiUpdateReadAgreement> agreement =
                    PkiUpdateReadAgreement.fromString(store.getValue(Values.AGREEMENT.getAddress()));
            if (agreement.isPresent())
            {
                builder.setAgreement(agreement);
            }
            PbOptional<DateTime> dateTimeOfDecision =
                    DateTime.fromString(store.getValue(Values.DATE_TIME_OF_DECISION.getAddress()));
            if (dateTimeOfDecision.isPresent())
            {
                builder.setDateTimeOfDecision(dateTimeOfDecision);
            }

            return builder;
        }

        private PbOptional<PkiUpdateReadAgreement> agreement;
        private PbOptional<DateTime> dateTimeOfDecision;

        /**
         * A new builder starts with both fields empty.
         */
        private Builder()
        {
            this.agreement = PbOptional.empty();
            this.dateTimeOfDecision = PbOptional.empty();
        }

        private Builder(PkiUpdateServiceOptions source)
        {
            PbArguments.checkNotNull(source, "source");

            // Shares the source's optional values; later setters replace only the builder's
            // fields, so the source instance stays as it was.
            this.agreement = source.agreement;
            this.dateTimeOfDecision = source.dateTimeOfDecision;
        }

        public PbOptional<PkiUpdateReadAgreement> getAgreement()
        {
            return this.agreement;
        }

        /**
         * Accepts an empty optional, which clears the agreement; null is rejected.
         */
        public Builder setAgreement(PbOptional<PkiUpdateReadAgreement> agreement)
        {
            PbArguments.checkNotNull(agreement, "agreement");

            this.agreement = agreement;
            return this;
        }

        public Builder setAgreement(PkiUpdateReadAgreement agreement)
        {
            return this.setAgreement(PbOptional.of(agreement));
        }

        public PbOptional<DateTime> getDateTimeOfDecision()
        {
            return this.dateTimeOfDecision;
        }

        public Builder setDateTimeOfDecision(PbOptional<DateTime> dateTimeOfDecision)
        {
            PbArguments.checkNotNull(dateTimeOfDecision, "dateTimeOfDecision");

            this.dateTimeOfDecision = dateTimeOfDecision;
            return this;
        }

        public Builder setDateTimeOfDecision(DateTime dateTimeOfDecision)
        {
            return this.setDateTimeOfDecision(PbOptional.of(dateTimeOfDecision));
        }

        public PkiUpdateServiceOptions build()
        {
            return new PkiUpdateServiceOptions(this);
        }

        public PbStore store()
        {
            return this.build().store();
        }

        @Override
        public int hashCode()
        {
            // Builds a new instance on each call, so the builder's hash and equality follow its
            // current field values.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof PkiUpdateServiceOptions.Builder))
                return false;
            PkiUpdateServiceOptions.Builder other = (PkiUpdateServiceOptions.Builder)obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }

    /**
     * Maps each field to its fixed store address; these names are the keys written by store and
     * read by restore, so renaming one changes the stored format.
     */
    private enum Values implements PbStoreField
    {
        AGREEMENT("agreement"),
        DATE_TIME_OF_DECISION("dateTimeOfDecision");

        private final PbStoreAddress address;

        private Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }
    }
}
