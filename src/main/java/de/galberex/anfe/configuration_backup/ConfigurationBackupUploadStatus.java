/*
 * Holds an immutable upload state with its display text and converts it to and from a Store under
 * two keys, state and displayText. restore falls back per key, so a Store holding neither key
 * gives the same values as DEFAULT_INSTANCE. toString prints the stored form.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable pair of a configuration backup upload state and its display text. Both are non-null, and the pair
 * round-trips through a Store via store and restore.
 */
public final class ConfigurationBackupUploadStatus
{
    /**
     * Holds IDLE with empty text, the same fallbacks that restore uses for absent keys.
     */
    private static final ConfigurationBackupUploadStatus DEFAULT_INSTANCE = new ConfigurationBackupUploadStatus(ConfigurationBackupUploadState.IDLE, "");

    /**
     * These are the keys that store writes and restore reads; both sides must use the same
     * constants.
     */
    private static enum Values
            implements
            PbStoreField
    {
        STATE("state"),
        DISPLAY_TEXT("displayText");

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

    public static ConfigurationBackupUploadStatus getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static ConfigurationBackupUploadStatus newInstance(
            final ConfigurationBackupUploadState state,
            final String displayText)
    {
        return new ConfigurationBackupUploadStatus(state, displayText);
    }

    public static ConfigurationBackupUploadStatus restore(final PbStore store)
    {
        PbArguments.checkNotNull(store, "store");

        // An absent state key, or a text that fromString cannot map, gives IDLE instead of
        // failing.
        final ConfigurationBackupUploadState state = ConfigurationBackupUploadState.fromString(store.getValue(Values.STATE.getAddress())).orElse(ConfigurationBackupUploadState.IDLE);
        final String displayText = store.getValue(Values.DISPLAY_TEXT.getAddress()).orElse("");

        return newInstance(
                state,
                displayText);
    }

    private final ConfigurationBackupUploadState state;
    private final String displayText;
    /**
     * Lazily cached hash, where 0 means not computed yet.
     */
    private int hash;

    private ConfigurationBackupUploadStatus(
            final ConfigurationBackupUploadState state,
            final String displayText)
    {
        PbArguments.checkNotNull(state, "state");
        PbArguments.checkNotNull(displayText, "displayText");
        this.state = state;
        this.displayText = displayText;
    }

    public ConfigurationBackupUploadState getState()
    {
        return state;
    }

    public String getDisplayText()
    {
        return displayText;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // restore reads this back through ConfigurationBackupUploadState.fromString.
        storeBuilder.setValue(Values.STATE.getAddress(), state);
        storeBuilder.setValue(Values.DISPLAY_TEXT.getAddress(), displayText);
        return storeBuilder.build();
    }

    @Override
    public int hashCode()
    {
        // Computed once from both fields. A result of 0 cannot be told apart from "not computed"
        // and is recomputed on each call.
        int result = hash;
        if (result == 0)
        {
            final int prime = 31;
            result = 1;
            result = prime * result + state.hashCode();
            result = prime * result + displayText.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ConfigurationBackupUploadStatus))
            return false;
        final ConfigurationBackupUploadStatus other = (ConfigurationBackupUploadStatus) obj;
        // A mismatch can end the comparison early only when both hashes are cached; otherwise the
        // fields decide.
        if (hash != 0 && other.hash != 0)
        {
            if (hash != other.hash)
                return false;
        }
        if (!state.equals(other.state))
            return false;
        if (!displayText.equals(other.displayText))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Shows the same keys and values that store would write.
        return store().toString();
    }
}
