package de.galberex.xzwo.usrdb;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * POJO holding the Marker values for user database.
 */
public class UsrdbMarker {

    private final PbDefaultable<Character> markerColumnName;
    private final PbDefaultable<Character> markerJsonName;

    /**
     * Get {@link PbDefaultable} {@link UsrdbMarker} from {@link UsrdbOptions} instance.
     *
     * @param usrdbOptions Source {@link UsrdbOptions} instance.
     * @return {@link PbDefaultable} {@link UsrdbMarker}.
     */
    public static PbDefaultable<UsrdbMarker> fromUsrdbOptions(UsrdbOptions usrdbOptions) {
        // Both markers unset means the marker as a whole is left at default.
        if (usrdbOptions.getMarkerJsonName().isDefault() && usrdbOptions.getMarkerColumnName().isDefault()) {
            return PbDefaultable.getDefault();
        } else if ((!usrdbOptions.getMarkerJsonName().isDefault()
                && usrdbOptions.getMarkerJsonName().get().equals(UsrdbOptions.getMarkerJsonNameDefault()))
                && (!usrdbOptions.getMarkerColumnName().isDefault()
                && usrdbOptions.getMarkerColumnName().get().equals(UsrdbOptions.getMarkerColumnNameDefault()))) {
            // Markers set explicitly to their default characters are treated the same as unset
            // ones, so both forms give the same result.
            return PbDefaultable.getDefault();
        } else {
            // Otherwise the private constructor resets any single marker equal to its default
            // character back to unset.
            return PbDefaultable.of(new UsrdbMarker(usrdbOptions.getMarkerColumnName(), usrdbOptions.getMarkerJsonName()));
        }
    }

    /**
     * Creates a new {@link UsrdbMarker} out of to {@link String}s.
     * If a {@link String} is empty, applies the corresponding Default {@link Character}.
     *
     * @param markerColumnName Source {@link String} for {@code markerColumnName},
     * @param markerJsonName   Source {@link String} for {@code markerJsonName},
     */
    public static UsrdbMarker newInstance(PbOptional<String> markerColumnName, PbOptional<String> markerJsonName) {
        // Only the first character of each string is used; a missing or empty string gives the
        // default character, which the constructor then stores as unset.
        return new UsrdbMarker(
                PbDefaultable.of(
                        (markerColumnName.isPresent() && markerColumnName.get().length() != 0)
                                ? markerColumnName.get().charAt(0)
                                : UsrdbOptions.getMarkerColumnNameDefault()),
                PbDefaultable.of(
                        (markerJsonName.isPresent() && markerJsonName.get().length() != 0)
                                ? markerJsonName.get().charAt(0)
                                : UsrdbOptions.getMarkerJsonNameDefault()));
    }

    /**
     * Creates a new {@link UsrdbMarker} out of to {@link Character}s.
     *
     * @param markerColumnName Source {@link Character} for {@code markerColumnName},
     * @param markerJsonName   Source {@link Character} for {@code markerJsonName},
     */
    public static UsrdbMarker newInstance(char markerColumnName, char markerJsonName) {
        return new UsrdbMarker(PbDefaultable.of(markerColumnName), PbDefaultable.of(markerJsonName));
    }

    private UsrdbMarker(PbDefaultable<Character> markerColumnName, PbDefaultable<Character> markerJsonName) {
        // An explicit default character is stored as unset, so equal markers look the same whether
        // they were set or not.
        if (!markerColumnName.isDefault()
                && markerColumnName.get().equals(UsrdbOptions.getMarkerColumnNameDefault())) {
            this.markerColumnName = PbDefaultable.getDefault();
        } else {
            this.markerColumnName = markerColumnName;
        }
        if (!markerJsonName.isDefault()
                && markerJsonName.get().equals(UsrdbOptions.getMarkerJsonNameDefault())) {
            this.markerJsonName = PbDefaultable.getDefault();
        } else {
            this.markerJsonName = markerJsonName;
        }
    }

    /**
     * Returns the marker column name, or the default marker name, if no name is set.
     *
     * @return The marker column name or the default marker name.
     */
    public char getMarkerColumnNameDefaultable() {
        // Unset markers come back as the default character, so callers always get a usable char.
        return markerColumnName.orDefault(UsrdbOptions.getMarkerColumnNameDefault());
    }

    /**
     * Returns whether the marker column name configuration is set to default.
     *
     * @return {@code true} if using default marker column name, {@code false} else.
     */
    public boolean isMarkerColumnNameDefault() {
        return markerColumnName.isDefault();
    }

    /**
     * Returns the marker column name configuration.
     *
     * @return The marker column name if configured, {@link PbDefaultable#getDefault()} else.
     */
    public PbDefaultable<Character> getMarkerColumnName() {
        return markerColumnName;
    }

    /**
     * Returns the marker JSON name, or the default marker name, if no name is set.
     *
     * @return The marker name or the default marker name.
     */
    public char getMarkerJsonNameDefaultable() {
        return markerJsonName.orDefault(UsrdbOptions.getMarkerJsonNameDefault());
    }

    /**
     * Returns the marker JSON name configuration.
     *
     * @return The marker JSON name if configured, {@link PbDefaultable#getDefault()} else.
     */
    public PbDefaultable<Character> getMarkerJsonName() {
        return markerJsonName;
    }

    /**
     * Returns whether the marker JSON name configuration is set to default.
     *
     * @return {@code true} if using default marker JSON name, {@code false} else.
     */
    public boolean isMarkerJsonNameDefault() {
        return markerJsonName.isDefault();
    }

    /**
     * Enumeration with all values which can be stored in {@link UsrdbMarker}s.
     */
    public enum Values implements PbStoreField {

        /**
         * Store field of the marker column name.
         */
        MARKER_COLUMN_NAME("markerColumnName"),

        /**
         * Store field of the marker JSON name.
         */
        MARKER_JSON_NAME("markerJsonName"),
        /**
         * The trailing semicolon keeps adding further constants a one-line change.
         */
        ;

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
