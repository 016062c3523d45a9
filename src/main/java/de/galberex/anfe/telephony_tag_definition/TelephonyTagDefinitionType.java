package de.galberex.anfe.telephony_tag_definition;

/**
 * The different types of {@link TelephonyTagDefinitions}.
 */
public enum TelephonyTagDefinitionType {
    /**
     * {@link TelephonyTagDefinitions#getAddressTags()}, {@link TelephonyTagDefinitions#getBuiltinAddressTags()}.
     */
    ADDRESS,

    /**
     * {@link TelephonyTagDefinitions#getReasonTags()}, {@link TelephonyTagDefinitions#getBuiltinReasonTags()}.
     */
    REASON,

    /**
     * {@link TelephonyTagDefinitions#getSessionTags()}, {@link TelephonyTagDefinitions#getBuiltinSessionTags()}.
     */
    SESSION
}
