/*
 * Keeps three status values for the main standby side (link status, up status and a set of standby
 * up flags) and converts them to and from a CsStatus whose string items are keyed by Items.
 * Builder holds the mutable state: it starts from fixed defaults and is filled by setters, by
 * copyOf or by restoreFromCsStatus. build() copies its field references into a new final snapshot.
 * Conversion to and from PbStore always passes through CsStatus. Equality, hashing and text output
 * of a Builder all go through a freshly built snapshot.
 */
package de.galberex.xzwo.an_standby.main;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.an_standby.standby.AnStandbyStandbyUpStatusFlag;
import de.galberex.xzwo.an_standby.master.AnStandbyMasterLinkStatus;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemString;

/**
 * Immutable status snapshot reported for a standby main system, stored as string status items under the
 * names in Items.
 */
public final class AnStandbyMainStatusReporterStatus {
    /**
     * Each constant carries the CsStatusItemName under which storeToCsStatus writes one field and
     * restoreFromCsStatus reads it back, so changing a key text stops older stored statuses from
     * restoring that field.
     */
    public enum Items {
        LINK_STATUS("anStandbyMainLinkStatus"),
        UP_STATUS("anStandbyMainUpStatus"),
        STANDBY_UP_STATUS_FLAGS("anStandbyMainStandbyUpStatusFlags");



        private final CsStatusItemName name;



        private Items(String name) {
            PbArguments.checkNotNull(name, "name");

            // The text is turned into a CsStatusItemName once, during enum initialisation, and the
            // same name object is reused for every store and restore.
            this.name = CsStatusItemName.newInstance(name);
        }



        public CsStatusItemName getName() {
            return name;
        }
    }





    /**
     * build() copies the three current references into a new snapshot, so setter calls made
     * afterwards do not change snapshots built earlier.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }



        /**
         * Takes over the source's three references as they are; the flag set is not copied, so
         * builder and source refer to the same PbFlagSet object.
         */
        public static Builder copyOf(AnStandbyMainStatusReporterStatus source) {
            return new Builder(source);
        }



        /**
         * Goes through CsStatus.restore and then the same item-by-item reading as
         * restoreFromCsStatus, mirroring store(), which goes through storeToCsStatus.
         */
        public static Builder restore(PbStore store) {
            return restoreFromCsStatus(CsStatus.restore(store));
        }



        /**
         * Starts from the defaults of a new builder and replaces a field only when its item is
         * present, is a string item and, for the two enums, fromString recognises the text. For
         * example, a status holding only an up status text that fromString does not match yields
         * DISABLED, ACTIVE and empty flags, equal to getDefaultInstance().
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
                    PbOptional<AnStandbyMainUpStatus> value = AnStandbyMainUpStatus.fromString(item.get().asItemString().getValue());
                    if(value.isPresent()) {
                        builder.setUpStatus(value.get());
                    }
                }
            }



            {
                PbOptional<CsStatusItem> item = status.get(Items.STANDBY_UP_STATUS_FLAGS.getName());
                if(item.isPresent() && item.get().isItemString()) {
                    // Unlike the two enum items, the flags are set from whatever PbFlagSet.parse
                    // returns, with no presence check on the parsed result.
                    PbFlagSet<AnStandbyStandbyUpStatusFlag> value = PbFlagSet.parse(item.get().asItemString().getValue(), AnStandbyStandbyUpStatusFlag.values(), AnStandbyStandbyUpStatusFlag.class);
                    builder.setStandbyUpStatusFlags(value);
                }
            }



            return builder;
        }





        // Status

        private AnStandbyMasterLinkStatus linkStatus = AnStandbyMasterLinkStatus.DISABLED;



        /**
         * ACTIVE stays whenever restoring finds no usable up status item; together with DISABLED
         * and the empty flag set it is also what DEFAULT_INSTANCE holds.
         */
        private AnStandbyMainUpStatus upStatus = AnStandbyMainUpStatus.ACTIVE;



        private PbFlagSet<AnStandbyStandbyUpStatusFlag> standbyUpStatusFlags = PbFlagSet.getEmptyInstance();





        private Builder() {
        }



        private Builder(AnStandbyMainStatusReporterStatus source) {
            PbArguments.checkNotNull(source, "source");

            linkStatus = source.linkStatus;
            upStatus = source.upStatus;
            standbyUpStatusFlags = source.standbyUpStatusFlags;
        }




        public AnStandbyMasterLinkStatus getLinkStatus() { return linkStatus; }
        /**
         * Every setter rejects null, which keeps all snapshot fields non-null; hashCode, equals
         * and storeToCsStatus call methods on the fields without null checks and rely on this.
         */
        public Builder setLinkStatus(AnStandbyMasterLinkStatus linkStatus) {
            PbArguments.checkNotNull(linkStatus, "linkStatus");

            this.linkStatus = linkStatus;
            return this;
        }



        public AnStandbyMainUpStatus getUpStatus() { return upStatus; }
        public Builder setUpStatus(AnStandbyMainUpStatus upStatus) {
            PbArguments.checkNotNull(upStatus, "upStatus");

            this.upStatus = upStatus;
            return this;
        }



        public PbFlagSet<AnStandbyStandbyUpStatusFlag> getStandbyUpStatusFlags() { return standbyUpStatusFlags; }
        public Builder setStandbyUpStatusFlags(PbFlagSet<AnStandbyStandbyUpStatusFlag> standbyUpStatusFlags) {
            PbArguments.checkNotNull(standbyUpStatusFlags, "standbyUpStatusFlags");
            this.standbyUpStatusFlags = standbyUpStatusFlags;
            return this;
        }
        /**
         * Needs at least one flag; an empty set has to go through the PbFlagSet overload, for
         * example with PbFlagSet.getEmptyInstance().
         */
        public Builder setStandbyUpStatusFlags(AnStandbyStandbyUpStatusFlag standbyUpStatusFlag, AnStandbyStandbyUpStatusFlag... standbyUpStatusFlags) { return setStandbyUpStatusFlags(PbFlagSet.of(standbyUpStatusFlag, standbyUpStatusFlags)); }




        public AnStandbyMainStatusReporterStatus build() {
            return new AnStandbyMainStatusReporterStatus(this);
        }



        public PbStore store() {
            return build().store();
        }



        /**
         * Builds a snapshot on every call, so the value follows the builder's current fields and
         * changes after any setter; a Builder modified while held in a hash-based collection can
         * no longer be found there.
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

            return build().equals(other.build());
        }



        @Override
        public String toString() {
            return build().toString();
        }
    }





    /**
     * Built once from an untouched builder, so it holds DISABLED, ACTIVE and an empty flag set;
     * getDefaultInstance hands out this one shared object.
     */
    private static final AnStandbyMainStatusReporterStatus DEFAULT_INSTANCE = new AnStandbyMainStatusReporterStatus(Builder.newInstance());



    public static AnStandbyMainStatusReporterStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }



    public static AnStandbyMainStatusReporterStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }



    public static AnStandbyMainStatusReporterStatus restoreFromCsStatus(CsStatus status) {
        return Builder.restoreFromCsStatus(status).build();
    }





    // Status

    private final AnStandbyMasterLinkStatus linkStatus;



    private final AnStandbyMainUpStatus upStatus;



    private final PbFlagSet<AnStandbyStandbyUpStatusFlag> standbyUpStatusFlags;





    /**
     * Caches hashCode, with 0 meaning not yet computed; a combination whose hash is actually 0 is
     * recomputed on each call, giving the same result because the fields are final.
     */
    private int hash;





    private AnStandbyMainStatusReporterStatus(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        linkStatus = builder.linkStatus;
        upStatus = builder.upStatus;
        standbyUpStatusFlags = builder.standbyUpStatusFlags;
    }



    public AnStandbyMasterLinkStatus getLinkStatus() { return linkStatus; }



    public AnStandbyMainUpStatus getUpStatus() { return upStatus; }



    public PbFlagSet<AnStandbyStandbyUpStatusFlag> getStandbyUpStatusFlags() { return standbyUpStatusFlags; }




    public PbStore store() {
        return storeToCsStatus().store();
    }



    /**
     * All three items are written unconditionally as toString text, so reading them back depends
     * on the matching fromString and PbFlagSet.parse accepting exactly those texts.
     */
    public CsStatus storeToCsStatus() {
        CsStatus.Builder statusBuilder = CsStatus.Builder.newInstance();

        statusBuilder.put(Items.LINK_STATUS.getName(), CsStatusItemString.newInstance(linkStatus.toString()));
        statusBuilder.put(Items.UP_STATUS.getName(), CsStatusItemString.newInstance(upStatus.toString()));
        statusBuilder.put(Items.STANDBY_UP_STATUS_FLAGS.getName(), CsStatusItemString.newInstance(standbyUpStatusFlags.toString()));

        return statusBuilder.build();
    }



    public Builder newBuilder() {
        return Builder.copyOf(this);
    }



    /**
     * Starts from 1 and, for each field in turn, multiplies by 31 and adds its hash, giving ((31 +
     * link) * 31 + up) * 31 + flags with silent int overflow.
     */
    @Override
    public int hashCode() {
        int hash = this.hash;
        if(hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + linkStatus.hashCode();
            hash = prime * hash + upStatus.hashCode();
            hash = prime * hash + standbyUpStatusFlags.hashCode();

            this.hash = hash;
        }

        return hash;
    }



    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof AnStandbyMainStatusReporterStatus)) {
            return false;
        }

        AnStandbyMainStatusReporterStatus other = (AnStandbyMainStatusReporterStatus) o;

        // When both sides have a cached hash and they differ, the objects cannot be equal, so the
        // field comparisons are skipped; a hash of 0 on either side disables this shortcut.
        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if(!(linkStatus.equals(other.linkStatus))) {
            return false;
        }

        if(!(upStatus.equals(other.upStatus))) {
            return false;
        }

        if(!standbyUpStatusFlags.equals(other.standbyUpStatusFlags)) {
            return false;
        }

        return true;
    }



    /**
     * Renders through store(), so each call builds a CsStatus and a PbStore.
     */
    @Override
    public String toString() {
        return store().toString();
    }
}
