/*
 * Holds the tag definition set for one TelephonyTagDefinitionType inside a TelephonyTagDefinitions
 * value. setTelephonyTagDefinitions loads the configured set for that type, or the built-in set
 * when none is configured, and keeps the built-ins as defaults. Callers read or replace the
 * working set, and getTelephonyTagDefinitions writes it back into the stored value. A set equal to
 * the built-ins is written back as the default value rather than as an explicit copy.
 */
package de.galberex.anfe.telephony_tag_definition;

import de.galberex.anfe.config.telephony.TelephonyTagDefinitions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.tag.PbTagDefinitionSet;

/**
 * Helper to handle different {@link TagDefinitionSet} inside {@link TelephonyTagDefinitions}.
 */
public class TelephonyTagDefinitionHelper {

    /**
     * Creates a new instance of {@link TelephonyTagDefinitionHelper}.
     *
     * @param type The {@link TelephonyTagDefinitionType} type to manage.
     *
     * @return The new instance.
     */
    public static TelephonyTagDefinitionHelper newInstance(TelephonyTagDefinitionType type) {
        return new TelephonyTagDefinitionHelper(type);
    }

    /**
     * The type is fixed at construction and picks which of the three tag slots each switch reads
     * and writes.
     */
    private final TelephonyTagDefinitionType type;

    /**
     * Until setTelephonyTagDefinitions is called, both sets are empty and
     * getTelephonyTagDefinitions works on the default TelephonyTagDefinitions instance.
     */
    private PbTagDefinitionSet tagDefinitions = PbTagDefinitionSet.getEmptyInstance();

    private PbTagDefinitionSet defaultTagDefinitions = PbTagDefinitionSet.getEmptyInstance();

    private TelephonyTagDefinitions telephonyTagDefinitions = TelephonyTagDefinitions.getDefaultInstance();

    /**
     * Constructor.
     *
     * @param type The {@link TelephonyTagDefinitionType} type to manage.
     */
    private TelephonyTagDefinitionHelper(TelephonyTagDefinitionType type) {
        PbArguments.checkNotNull(type, "type");
        this.type = type;
    }

    /**
     * Get the {@link TagDefinitionSet} managed by this instance.
     *
     * @return The {@link TagDefinitionSet}.
     */
    public PbTagDefinitionSet getTagDefinitions() {
        return this.tagDefinitions;
    }

    /**
     * Set the current {@link TagDefinitionSet} for the managed type.
     *
     * @param tagDefinitions The {@link TagDefinitionSet} to set.
     */
    public void setTagDefinitions(PbTagDefinitionSet tagDefinitions) {
        // Only null is rejected, and the set is not compared with the built-ins until write-back.
        PbArguments.checkNotNull(tagDefinitions, "tagDefinitions");
        this.tagDefinitions = tagDefinitions;
    }

    /**
     * Get the default {@link TagDefinitionSet} for the managed type.
     *
     * @return The default {@link TagDefinitionSet}.
     */
    public PbTagDefinitionSet getDefaultTagDefinitions() {
        return this.defaultTagDefinitions;
    }

    /**
     * Load the {@link TagDefinitionSet}s from the provided {@link TelephonyTagDefinitions}.
     *
     * @param telephonyTagDefinitions The {@link TelephonyTagDefinitions} with the definitions.
     */
    public void setTelephonyTagDefinitions(TelephonyTagDefinitions telephonyTagDefinitions) {
        PbArguments.checkNotNull(telephonyTagDefinitions, "telephonyTagDefinitions");

        // The whole value is kept so that write-back changes only this type's slot and keeps the
        // other two.
        this.telephonyTagDefinitions = telephonyTagDefinitions;

        PbTagDefinitionSet.Builder tagDefinitionsBuilder = PbTagDefinitionSet.Builder.newInstance();

        switch (this.type) {
            case ADDRESS:
                // orDefault falls back to the built-ins. Example: with no address tags configured,
                // tagDefinitions and defaultTagDefinitions both equal the built-in address tags.
                tagDefinitionsBuilder.addAll(telephonyTagDefinitions.getAddressTags().orDefault(
                        telephonyTagDefinitions.getBuiltinAddressTags()));
                this.defaultTagDefinitions = telephonyTagDefinitions.getBuiltinAddressTags();
                break;
            case REASON:
                tagDefinitionsBuilder.addAll(telephonyTagDefinitions.getReasonTags().orDefault(
                        telephonyTagDefinitions.getBuiltinReasonTags()));
                this.defaultTagDefinitions = telephonyTagDefinitions.getBuiltinReasonTags();
                break;
            case SESSION:
                tagDefinitionsBuilder.addAll(telephonyTagDefinitions.getSessionTags().orDefault(
                        telephonyTagDefinitions.getBuiltinSessionTags()));
                this.defaultTagDefinitions = telephonyTagDefinitions.getBuiltinSessionTags();
                break;
            default:
                // An enum constant without a case here fails loudly instead of leaving the sets
                // unchanged.
                throw new UnimplementedEnumError(this.type);
        }

        // The working set is replaced by a newly built set, so edits made through the previous set
        // are discarded.
        this.tagDefinitions = tagDefinitionsBuilder.build();
    }

    /**
     * Get the {@link TelephonyTagDefinitions} using the managed {@link TagDefinitionSet}.
     *
     * @return The {@link TelephonyTagDefinitions}.
     */
    public TelephonyTagDefinitions getTelephonyTagDefinitions() {

        switch (this.type) {
            case ADDRESS:
                // A set equal to the built-ins is stored as the default, so loading an
                // unconfigured value and writing it back leaves the slot unconfigured.
                if (this.tagDefinitions.equals(this.telephonyTagDefinitions.getBuiltinAddressTags())) {
                    this.telephonyTagDefinitions = this.telephonyTagDefinitions.newBuilder().setAddressTags(
                            PbDefaultable.<PbTagDefinitionSet>getDefault()).build();
                }
                else {
                    this.telephonyTagDefinitions =
                            this.telephonyTagDefinitions.newBuilder().setAddressTags(
                                    this.tagDefinitions).build();
                }
                break;
            case REASON:
                if (this.tagDefinitions.equals(this.telephonyTagDefinitions.getBuiltinReasonTags())) {
                    this.telephonyTagDefinitions = this.telephonyTagDefinitions.newBuilder().setReasonTags(
                            PbDefaultable.<PbTagDefinitionSet>getDefault()).build();
                }
                else {
                    this.telephonyTagDefinitions =
                            this.telephonyTagDefinitions.newBuilder().setReasonTags(
                                    this.tagDefinitions).build();
                }
                break;
            case SESSION:
                if (this.tagDefinitions.equals(this.telephonyTagDefinitions.getBuiltinSessionTags())) {
                    this.telephonyTagDefinitions = this.telephonyTagDefinitions.newBuilder().setSessionTags(
                            PbDefaultable.<PbTagDefinitionSet>getDefault()).build();
                }
                else {
                    this.telephonyTagDefinitions =
                            this.telephonyTagDefinitions.newBuilder().setSessionTags(
                                    this.tagDefinitions).build();
                }
                break;
            default:
                throw new UnimplementedEnumError(this.type);
        }

        // The rebuilt value is also kept in the field, so later calls build on it.
        return this.telephonyTagDefinitions;
    }
}
