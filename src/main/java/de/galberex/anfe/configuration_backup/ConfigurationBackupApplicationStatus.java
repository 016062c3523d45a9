/*
 * Holds one immutable snapshot of a backup application: a state, a display text and an optional
 * connector identifier, none of them null. Instances come from the factories or from restore,
 * which reads the three keys of Values from a Store. store writes them back under the same keys,
 * and toString shows that stored form. equals compares all three fields, and hashCode caches its
 * result in the only mutable field.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable status of applying a configuration backup: the state, its display text and, while the
 * connector the import was started over is being replaced, the identifier of that webserver
 * connector. The status round-trips through a Store via store and restore.
 */
public final class ConfigurationBackupApplicationStatus
{
    /**
     * IDLE with empty text and no connector. This is the same value that restore builds from a
     * Store holding none of the keys.
     */
    private static final ConfigurationBackupApplicationStatus DEFAULT_INSTANCE = new ConfigurationBackupApplicationStatus(ConfigurationBackupApplicationState.IDLE, "", PbOptional.<PbIdentifier>empty());

    /**
     * These are the store keys shared by store and restore. A Store written under a different key
     * name restores that field to its fallback.
     */
    private static enum Values
            implements
            PbStoreField
    {
        STATE("state"),
        DISPLAY_TEXT("displayText"),
        CONNECTOR_IDENTIFIER("connectorIdentifier");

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

    public static ConfigurationBackupApplicationStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as the three-argument form with an empty connector identifier. The constructor still
     * rejects a null state or text.
     */
    public static ConfigurationBackupApplicationStatus newInstance(
            final ConfigurationBackupApplicationState state,
            final String displayText)
    {
        return new ConfigurationBackupApplicationStatus(state, displayText, PbOptional.<PbIdentifier>empty());
    }

    public static ConfigurationBackupApplicationStatus newInstance(
            final ConfigurationBackupApplicationState state,
            final String displayText,
            final PbOptional<PbIdentifier> connectorIdentifier)
    {
        return new ConfigurationBackupApplicationStatus(state, displayText, connectorIdentifier);
    }

    public static ConfigurationBackupApplicationStatus restore(final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");

        // Missing or unrecognised values fall back to the default instance's values.
        final ConfigurationBackupApplicationState state = ConfigurationBackupApplicationState.fromString(store.getValue(Values.STATE.getAddress())).orElse(ConfigurationBackupApplicationState.IDLE);
        // A missing display text becomes the empty string, matching DEFAULT_INSTANCE.
        final String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");
        // store writes this key only when a connector is present. Whatever optional
        // PbIdentifier.fromString gives for the stored value is used as is.
        final PbOptional<PbIdentifier> connectorIdentifier = PbIdentifier.fromString(store.getValue(Values.CONNECTOR_IDENTIFIER.getAddress()));

        // Goes through the public factory, so the constructor's null checks apply to the restored
        // values too.
        return newInstance(
                state,
                displayText,
                connectorIdentifier);
    }

    private final ConfigurationBackupApplicationState state;
    private final String displayText;
    private final PbOptional<PbIdentifier> connectorIdentifier;
    /**
     * Lazily cached hash, where 0 means not computed yet.
     */
    private int hash;

    private ConfigurationBackupApplicationStatus(
            final ConfigurationBackupApplicationState state,
            final String displayText,
            final PbOptional<PbIdentifier> connectorIdentifier)
    {
        PbArguments.checkNotNull(state, "state");
        PbArguments.checkNotNull(displayText, "displayText");
        PbArguments.checkNotNull(connectorIdentifier, "connectorIdentifier");
        this.state = state;
        this.displayText = displayText;
        this.connectorIdentifier = connectorIdentifier;
    }

    public ConfigurationBackupApplicationState getState()
    {
        return state;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public PbOptional<PbIdentifier> getConnectorIdentifier()
    {
        return connectorIdentifier;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The state enum is handed over as is. restore parses it back with
        // ConfigurationBackupApplicationState.fromString and falls back to IDLE when that yields
        // no value.
        storeBuilder.setValue(Values.STATE.getAddress(), state);
        storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
        // Without a connector the key is left out, so the stored form then has only state and
        // displayText.
        if (connectorIdentifier.isPresent())
            storeBuilder.setValue(Values.CONNECTOR_IDENTIFIER.getAddress(), connectorIdentifier.get());
        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        // A cached 0 means not yet computed, so a real result of 0 is simply recomputed on each
        // call. Racing threads at worst compute and write the same int twice.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + state.hashCode();
            result = prime * result + displayText.hashCode();
            result = prime * result + connectorIdentifier.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ConfigurationBackupApplicationStatus))
            return false;
        final ConfigurationBackupApplicationStatus other = (ConfigurationBackupApplicationStatus) obj;
        // Differing cached hashes prove inequality. The shortcut is taken only when both sides
        // have computed theirs, and equal hashes still fall through to the field checks.
        if (hash != 0 && other.hash != 0)
        {
            if (hash != other.hash)
                return false;
        }
        if (!state.equals(other.state))
            return false;
        if (!displayText.equals(other.displayText))
            return false;
        if (!connectorIdentifier.equals(other.connectorIdentifier))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
