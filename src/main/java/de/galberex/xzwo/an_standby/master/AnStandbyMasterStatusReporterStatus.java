/*
 * Represents the status a standby master reports: its link status, its up status and a set of
 * slave up-status flags, held in an immutable object with a mutable Builder. The status travels as
 * a CsStatus of three string items whose names come from Items. storeToCsStatus writes each
 * field's toString form, and restoreFromCsStatus reads the items back through the enums'
 * fromString and PbFlagSet.parse. An enum item that is absent, not a string or not recognized
 * keeps the Builder's default.
 */
package de.galberex.xzwo.an_standby.master;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveUpStatusFlag;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemString;

public final class AnStandbyMasterStatusReporterStatus {
    /**
     * The item names are shared by writing and reading, so renaming one stops statuses written
     * under the old name from being read.
     */
    public enum Items {
        LINK_STATUS("anStandbyMasterLinkStatus"),
        UP_STATUS("anStandbyMasterUpStatus"),
        SLAVE_UP_STATUS_FLAGS("anStandbyMasterSlaveUpStatusFlags");



        private final CsStatusItemName name;



        private Items(String name) {
            PbArguments.checkNotNull(name, "name");

            this.name = CsStatusItemName.newInstance(name);
        }



        public CsStatusItemName getName() {
            return name;
        }
    }





    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }



        public static Builder copyOf(AnStandbyMasterStatusReporterStatus source) {
            return new Builder(source);
        }



        public static Builder restore(PbStore store) {
            return restoreFromCsStatus(CsStatus.restore(store));
        }



        /**
         * Each item is handled in its own block, and a missing item or one that is not a string is
         * skipped. For the two enum items, unrecognized text is also skipped, leaving the default
         * in place.
         */
        public static Builder restoreFromCsStatus(CsStatus status) {
            PbArguments.checkNotNull(status, "status");

            Builder builder = newInstance();

            {
                PbOptional<CsStatusItem> item = status.get(Items.LINK_STATUS.getName());
                if(item.isPresent() && item.get().isItemString()) {
                    PbOptional<AnStandbyMasterLinkStatus> value = AnStandbyMasterLinkStatus.fromString(item.get().asItemString().getValue());
                    if(value.isPresent()) {
                        builder.setLinkStatus(value.get());
                    }
                }
            }



            {
                PbOptional<CsStatusItem> item = status.get(Items.UP_STATUS.getName());
                if(item.isPresent() && item.get().isItemString()) {
                    PbOptional<AnStandbyMasterUpStatus> value = AnStandbyMasterUpStatus.fromString(item.get().asItemString().getValue());
                    if(value.isPresent()) {
                        builder.setUpStatus(value.get());
                    }
                }
            }



            {
                PbOptional<CsStatusItem> item = status.get(Items.SLAVE_UP_STATUS_FLAGS.getName());
                // The parsed flag set replaces the default directly, with no separate recognition
                // check of the kind the enum items have.
                if(item.isPresent() && item.get().isItemString()) {
                    PbFlagSet<AnStandbySlaveUpStatusFlag> value = PbFlagSet.parse(item.get().asItemString().getValue(), AnStandbySlaveUpStatusFlag.values(), AnStandbySlaveUpStatusFlag.class);
                    builder.setSlaveUpStatusFlags(value);
                }
            }



            return builder;
        }





        // Status

        private AnStandbyMasterLinkStatus linkStatus = AnStandbyMasterLinkStatus.DISABLED;



        /**
         * Builder defaults are link status DISABLED, up status ACTIVE and no slave flags. They are
         * also the default instance's values and the value of any enum item a restore cannot read.
         */
        private AnStandbyMasterUpStatus upStatus = AnStandbyMasterUpStatus.ACTIVE;



        private PbFlagSet<AnStandbySlaveUpStatusFlag> slaveUpStatusFlags = PbFlagSet.getEmptyInstance();





        private Builder() {
        }



        /**
         * Setters replace field references, so editing the copy leaves the source's fields
         * unchanged.
         */
        private Builder(AnStandbyMasterStatusReporterStatus source) {
            PbArguments.checkNotNull(source, "source");

            linkStatus = source.linkStatus;
            upStatus = source.upStatus;
            slaveUpStatusFlags = source.slaveUpStatusFlags;
        }




        public AnStandbyMasterLinkStatus getLinkStatus() { return linkStatus; }
        public Builder setLinkStatus(AnStandbyMasterLinkStatus linkStatus) {
            PbArguments.checkNotNull(linkStatus, "linkStatus");

            this.linkStatus = linkStatus;
            return this;
        }



        public AnStandbyMasterUpStatus getUpStatus() { return upStatus; }
        public Builder setUpStatus(AnStandbyMasterUpStatus upStatus) {
            PbArguments.checkNotNull(upStatus, "upStatus");

            this.upStatus = upStatus;
            return this;
        }



        public PbFlagSet<AnStandbySlaveUpStatusFlag> getSlaveUpStatusFlags() { return slaveUpStatusFlags; }
        public Builder setSlaveUpStatusFlags(PbFlagSet<AnStandbySlaveUpStatusFlag> slaveUpStatusFlags) {
            PbArguments.checkNotNull(slaveUpStatusFlags, "slaveUpStatusFlags");
            this.slaveUpStatusFlags = slaveUpStatusFlags;
            return this;
        }
        /**
         * The varargs form needs at least one flag and builds the set with PbFlagSet.of; to clear
         * the flags, pass PbFlagSet.getEmptyInstance() to the other overload.
         */
        public Builder setSlaveUpStatusFlags(AnStandbySlaveUpStatusFlag slaveUpStatusFlag, AnStandbySlaveUpStatusFlag... slaveUpStatusFlags) { return setSlaveUpStatusFlags(PbFlagSet.of(slaveUpStatusFlag, slaveUpStatusFlags)); }




        public AnStandbyMasterStatusReporterStatus build() {
            return new AnStandbyMasterStatusReporterStatus(this);
        }



        public PbStore store() {
            return build().store();
        }



        /**
         * hashCode, equals and toString build a fresh snapshot on each call, so they follow the
         * builder's current contents. The hash changes whenever a setter runs, so a builder should
         * not be mutated while it sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }



        @Override
        public boolean equals(Object o) {
            if(this == o) {
                return true;
            }

            if(!(o instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) o;

            // Two builders are equal exactly when the statuses they would build are equal.
            return build().equals(other.build());
        }



        @Override
        public String toString() {
            return build().toString();
        }
    }





    /**
     * Built from a fresh Builder, so it holds the Builder defaults and equals any status restored
     * from a CsStatus with none of the three items.
     */
    private static final AnStandbyMasterStatusReporterStatus DEFAULT_INSTANCE = new AnStandbyMasterStatusReporterStatus(Builder.newInstance());



    public static AnStandbyMasterStatusReporterStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }



    public static AnStandbyMasterStatusReporterStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }



    public static AnStandbyMasterStatusReporterStatus restoreFromCsStatus(CsStatus status) {
        return Builder.restoreFromCsStatus(status).build();
    }





    // Status

    private final AnStandbyMasterLinkStatus linkStatus;



    private final AnStandbyMasterUpStatus upStatus;



    private final PbFlagSet<AnStandbySlaveUpStatusFlag> slaveUpStatusFlags;





    /**
     * Lazily cached hash, where 0 means not computed; a real hash of 0 is recomputed on each call.
     */
    private int hash;





    private AnStandbyMasterStatusReporterStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        linkStatus = builder.linkStatus;
        upStatus = builder.upStatus;
        slaveUpStatusFlags = builder.slaveUpStatusFlags;
    }



    public AnStandbyMasterLinkStatus getLinkStatus() { return linkStatus; }



    public AnStandbyMasterUpStatus getUpStatus() { return upStatus; }



    public PbFlagSet<AnStandbySlaveUpStatusFlag> getSlaveUpStatusFlags() { return slaveUpStatusFlags; }




    /**
     * Goes through the CsStatus form, so the stored layout is exactly the three string items
     * written by storeToCsStatus.
     */
    public PbStore store() {
        return storeToCsStatus().store();
    }



    /**
     * Each field is written as a string item. The enums are written via toString, which gives
     * their long external name. The flag set is written via its toString, which
     * restoreFromCsStatus parses back with PbFlagSet.parse.
     */
    public CsStatus storeToCsStatus() {
        CsStatus.Builder statusBuilder = CsStatus.Builder.newInstance();

        statusBuilder.put(Items.LINK_STATUS.getName(), CsStatusItemString.newInstance(linkStatus.toString()));
        statusBuilder.put(Items.UP_STATUS.getName(), CsStatusItemString.newInstance(upStatus.toString()));
        statusBuilder.put(Items.SLAVE_UP_STATUS_FLAGS.getName(), CsStatusItemString.newInstance(slaveUpStatusFlags.toString()));

        return statusBuilder.build();
    }



    public Builder newBuilder() {
        return Builder.copyOf(this);
    }



    @Override
    public int hashCode() {
        int hash = this.hash;
        if(hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + linkStatus.hashCode();
            hash = prime * hash + upStatus.hashCode();
            hash = prime * hash + slaveUpStatusFlags.hashCode();

            this.hash = hash;
        }

        return hash;
    }



    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof AnStandbyMasterStatusReporterStatus)) {
            return false;
        }

        AnStandbyMasterStatusReporterStatus other = (AnStandbyMasterStatusReporterStatus) o;

        // When both hashes are already computed, differing values prove inequality without
        // comparing fields.
        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if(!(linkStatus.equals(other.linkStatus))) {
            return false;
        }

        if(!(upStatus.equals(other.upStatus))) {
            return false;
        }

        if(!slaveUpStatusFlags.equals(other.slaveUpStatusFlags)) {
            return false;
        }

        return true;
    }



    @Override
    public String toString() {
        return store().toString();
    }
}
