package de.galberex.anynodemon.callhistory.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * This enumeration determines the sort order.
 */
public enum AnynodemonCallHistoryExportFilterSortOrder {

    /**
     * Descending order.
     */
    DESCENDING("descending"),

    /**
     * Ascending order.
     */
    ASCENDING("ascending");

    /**
     * Name.
     */
    private final String name;

    /**
     * The constructor.
     *
     * @param name Name
     */
    private AnynodemonCallHistoryExportFilterSortOrder(final String name) {
        // The stored name is the text form used for parsing and printing.
        this.name = name;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns convenient name.
     *
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str String to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<AnynodemonCallHistoryExportFilterSortOrder> fromString(final String str) {
        // A string with no matching name yields an empty optional.
        return Enums.fromString(str, AnynodemonCallHistoryExportFilterSortOrder.values());
    }

    /**
     * Converts string to enumeration value.
     *
     * @param str Optional string to be converted
     * @return Enumeration value optional
     */
    public static PbOptional<AnynodemonCallHistoryExportFilterSortOrder> fromString(
            final PbOptional<String> str) {
        // An absent input is handed on to Enums.fromString unchanged.
        return Enums.fromString(str, AnynodemonCallHistoryExportFilterSortOrder.values());
    }
}
