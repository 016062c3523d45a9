/*
 * Holds one optional flag, ignoreAbsentSmtpClients, and moves it between a PbStore, an immutable
 * instance, a mutable Builder and a stub record in a CS object table kept under a fixed record
 * name. extractFrom takes that record out of a table builder and restores the options from its
 * config; if the record is absent, it falls back to the shared default, whose flag is empty.
 * insertInto adds a stub holding the stored form back into a table. The flag is written only when
 * present and set only when found, so an empty flag gives an empty store, and that store restores
 * to an empty flag. Builder equality, hashing and text all go through a freshly built instance.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.pb.PbSortSet;

public class AnynodemonToDoTasksOptions {

    /**
     * Fixed record name under which the options live in a CS object table; extractFrom and
     * insertInto both use it.
     */
    public static final CsObjectRecordName OPTIONS_NAME = CsObjectRecordName.newInstance("42955cca-3ea9-4a5b-943d-92237d5953d7");

    /**
     * Built from a fresh Builder, so its flag is empty. It is shared by getDefaultInstance and by
     * extractFrom when no record exists.
     */
    private static final AnynodemonToDoTasksOptions DEFAULT_INSTANCE = new AnynodemonToDoTasksOptions(
            Builder.newInstance()
    );

    public static AnynodemonToDoTasksOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never fails because the flag is missing; an absent value just leaves the flag empty.
     */
    public static AnynodemonToDoTasksOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The record is removed, not just read, so once this returns the table builder no longer
     * contains the options stub, whether or not one was found.
     */
    public static AnynodemonToDoTasksOptions extractFrom(CsObjectTable.Builder objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        final PbOptional<CsStub> optionsObject = objectTable.csStubs().remove(OPTIONS_NAME);
        if (optionsObject.isPresent()) {
            return restore(optionsObject.get().getConfig());
        }
        return DEFAULT_INSTANCE;
    }

    /**
     * Empty means the option was never set. A present true or false is stored explicitly and
     * survives a store/restore round trip.
     */
    private final PbOptional<Boolean> ignoreAbsentSmtpClients;

    private int hash;

    private AnynodemonToDoTasksOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.ignoreAbsentSmtpClients = builder.ignoreAbsentSmtpClients;
    }

    public PbOptional<Boolean> getIgnoreAbsentSmtpClients() {
        return this.ignoreAbsentSmtpClients;
    }

    /**
     * For example, an empty flag yields an empty store, while a flag of true yields a store with
     * the boolean true at "ignoreAbsentSmtpClients".
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.ignoreAbsentSmtpClients.isPresent()) {
            storeBuilder.setValueBool(Values.IGNORE_ABSENT_SMTP_CLIENTS.getAddress(), this.ignoreAbsentSmtpClients.get());
        }
        return storeBuilder.build();
    }

    /**
     * Wraps the stored form in a stub named OPTIONS_NAME and adds it to the table builder; this is
     * the reverse of extractFrom.
     */
    public void insertInto(CsObjectTable.Builder objectTable, PbSortSet supportedSorts) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(supportedSorts, "supportedSorts");
        final CsStub stub = CsStub.newInstance(OPTIONS_NAME, store());
        objectTable.add((CsObjectRecord) stub);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            // Based only on the optional flag: the result is 31 + h, where h is the PbOptional's
            // hash.
            result = prime * result + this.ignoreAbsentSmtpClients.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodemonToDoTasksOptions)) {
            return false;
        }
        AnynodemonToDoTasksOptions other = (AnynodemonToDoTasksOptions) obj;
        // Two cached, nonzero and different hashes prove inequality, so the flag comparison is
        // skipped.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.ignoreAbsentSmtpClients.equals(other.ignoreAbsentSmtpClients)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Mutable counterpart of the options. It starts with an empty flag, or with the flag of an
     * existing instance when created through copyOf.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnynodemonToDoTasksOptions source) {
            return new Builder(source);
        }

        /**
         * Reads the boolean at the flag's address and sets it only when found; otherwise the
         * builder keeps its empty default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            PbOptional<Boolean> ignoreAbsentSmtpClients = store.getValueBool(Values.IGNORE_ABSENT_SMTP_CLIENTS.getAddress());
            if (ignoreAbsentSmtpClients.isPresent()) {
                builder.setIgnoreAbsentSmtpClients(ignoreAbsentSmtpClients);
            }
            return builder;
        }

        /**
         * Empty by default, so an untouched builder builds options equal to the default instance.
         */
        private PbOptional<Boolean> ignoreAbsentSmtpClients = PbOptional.empty();

        private Builder() {
        }

        private Builder(AnynodemonToDoTasksOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.ignoreAbsentSmtpClients = source.ignoreAbsentSmtpClients;
        }

        public PbOptional<Boolean> getIgnoreAbsentSmtpClients() {
            return this.ignoreAbsentSmtpClients;
        }

        /**
         * Null is rejected; passing PbOptional.empty() is how the flag is cleared.
         */
        public Builder setIgnoreAbsentSmtpClients(PbOptional<Boolean> ignoreAbsentSmtpClients) {
            PbArguments.checkNotNull(ignoreAbsentSmtpClients, "ignoreAbsentSmtpClients");
            this.ignoreAbsentSmtpClients = ignoreAbsentSmtpClients;
            return this;
        }

        /**
         * Convenience overload that wraps a plain value, so the flag counts as present.
         */
        public Builder setIgnoreAbsentSmtpClients(Boolean ignoreAbsentSmtpClients) {
            return setIgnoreAbsentSmtpClients(PbOptional.of(ignoreAbsentSmtpClients));
        }

        public AnynodemonToDoTasksOptions build() {
            return new AnynodemonToDoTasksOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance. Two builders with the same flag therefore hash alike
         * and are equal in equals below, even though builders themselves are mutable.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {
        IGNORE_ABSENT_SMTP_CLIENTS("ignoreAbsentSmtpClients");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Has no constants, since these options have no nested stores.
     */
    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

}
