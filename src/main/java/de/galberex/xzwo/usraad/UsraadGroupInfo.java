/*
 * Immutable value pairing a group display name with a team flag. Instances come from the Builder,
 * either set by hand or filled by restore from a PbStore. store writes the two fields under the
 * addresses in Values, and restore reads them back from there. The hash is computed on first use
 * and cached, and equals uses the cached hashes to reject unequal pairs early. The Builder's
 * hashCode, equals and toString each build a temporary instance and delegate to it.
 */
package de.galberex.xzwo.usraad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * URaad group info.
 *
 */
public class UsraadGroupInfo {

    /**
     * The default instance.
     */
    private static final UsraadGroupInfo DEFAULT_INSTANCE = new UsraadGroupInfo(Builder.newInstance());


    /**
     * Gets the default instance.
     *
     * @return
     *          The default instance.
     */
    public static UsraadGroupInfo getDefaultInstance() {
        // Shared instance with an empty display name and isTeam false, the same defaults as a
        // fresh Builder.
        return DEFAULT_INSTANCE;
    }


    /**
     * Restores a group info.
     *
     * @param store
     *          The store.
     * @return
     *          The group info.
     * @throws PbRestorationException
     *          If restoration fails.
     */
    public static UsraadGroupInfo restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }


    private final String displayName;
    private final boolean isTeam;

    /**
     * Lazy hash cache where 0 means not yet computed; a value whose real hash is 0 is recomputed
     * on every call.
     */
    private int hash;


    private UsraadGroupInfo(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // displayName cannot be null here, because the Builder starts with "" and its setter
        // rejects null.
        displayName = builder.displayName;
        isTeam = builder.isTeam;
    }


    public boolean isTeam() {
        return isTeam;
    }

    public String getDisplayName() {
        return displayName;
    }


    public PbStore store()
    {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        // These two addresses must match the ones restore reads, or a stored group can no longer
        // be restored.
        builder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        builder.setValueBool(Values.IS_TEAM.getAddress(), isTeam);
        return builder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            // Example: for an empty display name, whose hashCode is 0, h becomes 31*1+0 = 31, and
            // the next step gives 961 plus the hash of the flag.
            h = 1;
            h = prime * h + displayName.hashCode();
            h = prime * h + Booleans.hashCode(isTeam);
            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof UsraadGroupInfo)) {
            return false;
        }

        UsraadGroupInfo other = (UsraadGroupInfo)obj;
        // The shortcut fires only when both hashes are already cached and differ, which proves the
        // fields differ; otherwise the fields are compared directly.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        } else if (!displayName.equals(other.displayName) || isTeam != other.isTeam) {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        // Serializes through store(), so every call builds a new PbStore.
        return store().toString();
    }


    /**
     * URaad group info builder.
     *
     */
    public static final class Builder {


        /**
         * Creates a new instance.
         *
         * @return
         *          The builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized from an existing object.
         *
         * @param source
         *          The source.
         * @return
         *          The builder.
         */
        public static Builder copyOf(UsraadGroupInfo source) {
            return new Builder(source);
        }

        /**
         * Restores a new builder from store element.
         *
         * @param store
         *          The store.
         * @return
         *          The builder.
         * @throws PbRestorationException
         *          If restoration fails.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The display name is checked first, so a store missing both fields reports the
            // displayName address.
            PbOptional<String> displayNameOpt = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayNameOpt.isPresent()) {
                builder.setDisplayName(displayNameOpt.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.getAddress());
            }

            PbOptional<Boolean> isTeamOpt = store.getValueBool(Values.IS_TEAM.getAddress());
            if (isTeamOpt.isPresent()) {
                builder.setTeam(isTeamOpt.get());
            } else {
                // Both fields are required; a missing flag fails the whole restore rather than
                // defaulting to false.
                throw PbRestorationException.newMissingAddressInstance(Values.IS_TEAM.getAddress());
            }


            // Returned unbuilt so the caller can still adjust fields before build().
            return builder;
        }


        private String displayName;
        private boolean isTeam;

        /**
         * Private constructor.
         */
        private Builder() {
            // These defaults produce DEFAULT_INSTANCE.
            displayName = "";
            isTeam = false;
        }

        /**
         * Private constructor.
         *
         * @param source
         *          The source.
         */
        private Builder(UsraadGroupInfo source) {
            PbArguments.checkNotNull(source, "source");
            displayName = source.displayName;
            isTeam = source.isTeam;
        }


        public UsraadGroupInfo build() {
            return new UsraadGroupInfo(this);
        }

        public String getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(String displayName) {
            // Rejecting null keeps hashCode and equals of built instances free of null checks.
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public boolean isTeam() {
            return isTeam;
        }

        public Builder setTeam(boolean isTeam) {
            this.isTeam = isTeam;
            return this;
        }


        public PbStore store()
        {
            return build().store();
        }

        @Override
        public int hashCode()
        {
            // Nothing is cached on the builder, so each call builds a new instance and recomputes
            // its hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;
            // Builders are equal when their current field values are equal, not only when they are
            // the same builder.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return build().toString();
        }

    } // Builder


    /**
     * Store addresses for the two fields; each constructor converts its string into a
     * PbStoreAddress once.
     */
    private enum Values implements PbStoreField {

        DISPLAY_NAME("displayName"),
        IS_TEAM("isTeam"),
        ;

        /**
         * The address.
         */
        private final PbStoreAddress address;


        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
