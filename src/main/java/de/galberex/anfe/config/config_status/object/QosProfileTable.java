/*
 * Keeps QoS profile records in a sorted object table and answers which other records use a given
 * profile. The back-reference queries scan four sibling tables reached through the shared table:
 * SIP stacks, SDP media stacks, media negotiation extensions and interprocess clients. They return
 * the records whose config names the profile. Traversal visits a profile alone, since it links to
 * nothing. The nested Builder creates profiles. When a profile is renamed or removed, the Builder
 * pushes the change into the condition rules and into the same four sibling builders, so stored
 * names keep matching what the queries look for.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.qos_profile.QosProfileAnynodefeMetaData;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A table of QosProfile records, which have no outgoing links but are referenced by name from four
 * other record types and from conditions.
 */
public final class QosProfileTable
    extends ConfigStatusSortObjectTable<QosProfile> {

    /**
     * Shares the record type's sort, so the table and its builder report the same PbSort.
     */
    public static final PbSort SORT = QosProfile.SORT;

    /** =========================================================================================
     * Creator.
     * ======================================================================================= */
    private QosProfileTable(ConfigStatusObjectTable table, Builder builder) {
        // Private; instances come only from Builder.build(table).
        super(table, builder);
    }

    /** =========================================================================================
     * SORT.
     * ======================================================================================= */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /** =========================================================================================
     * Back-References.
     * ======================================================================================= */
    public void addByTransportOptionsQosProfileNameReferencingSipStacks(QosProfile object, ConfigStatusObjectTable.Builder builder) {
        // Scans every SipStack in the owning table and adds to the given builder those whose
        // transport options name this profile.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipStack referencingObject : table.sipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTransportOptions().getQosProfileName();
            // Stacks with no QoS profile name are skipped. Otherwise the names must be equal: a
            // stack naming profile P is added only when object is P.
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.sipStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Wraps the add-method with a fresh table builder, so the result is a standalone table holding
     * only the matching SIP stacks.
     */
    public ConfigStatusObjectTable getByTransportOptionsQosProfileNameReferencingSipStacks(QosProfile object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByTransportOptionsQosProfileNameReferencingSipStacks(object, builder);
        return builder.build();
    }

    public void addByNetworkOptionsQosProfileNameReferencingMediaNegotiationViaSdpStacks(QosProfile object, ConfigStatusObjectTable.Builder builder) {
        // Same matching rule as the SIP stack query, over each SDP media stack's network options.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MediaNegotiationViaSdpStack referencingObject : table.mediaNegotiationViaSdpStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getQosProfileName();
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.mediaNegotiationViaSdpStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Returns just the matching SDP media stacks as their own table.
     */
    public ConfigStatusObjectTable getByNetworkOptionsQosProfileNameReferencingMediaNegotiationViaSdpStacks(QosProfile object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByNetworkOptionsQosProfileNameReferencingMediaNegotiationViaSdpStacks(object, builder);
        return builder.build();
    }

    public void addByInternalNetworkOptionsQosProfileNameReferencingMediaNegotiationMsTeamsExts(QosProfile object, ConfigStatusObjectTable.Builder builder) {
        // Here the network options are themselves optional, so a match needs two present values:
        // the internal options, then the profile name inside them.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MediaNegotiationMsTeamsExt referencingObject : table.mediaNegotiationMsTeamsExts()) {
            PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();
            // An extension without internal network options cannot reference a profile and is
            // skipped.
            if (internalNetworkOptions.isPresent()) {
                PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getQosProfileName();
                if (name.isPresent()) {
                    if (object.getName().equals(name.get())) {
                        builder.mediaNegotiationMsTeamsExts().add(referencingObject);
                    }
                }
            }
        }
    }

    /**
     * Returns just the matching extensions as their own table.
     */
    public ConfigStatusObjectTable getByInternalNetworkOptionsQosProfileNameReferencingMediaNegotiationMsTeamsExts(QosProfile object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByInternalNetworkOptionsQosProfileNameReferencingMediaNegotiationMsTeamsExts(object, builder);
        return builder.build();
    }

    public void addByQosProfileNameReferencingInterprocessCommunicationClients(QosProfile object, ConfigStatusObjectTable.Builder builder) {
        // Matches interprocess clients by the profile name held directly in their config.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (InterprocessCommunicationClient referencingObject : table.interprocessCommunicationClients()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getQosProfileName();
            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.interprocessCommunicationClients().add(referencingObject);
                }
            }
        }
    }

    /**
     * Returns just the matching interprocess clients as their own table.
     */
    public ConfigStatusObjectTable getByQosProfileNameReferencingInterprocessCommunicationClients(QosProfile object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByQosProfileNameReferencingInterprocessCommunicationClients(object, builder);
        return builder.build();
    }

    /** =========================================================================================
     * Back-References.
     * ======================================================================================= */
    @Override
    public void addReferencingObjects(QosProfile object, ConfigStatusObjectTable.Builder builder) {
        // Runs the superclass's collection first, then appends the matches of all four queries to
        // the same builder. A record matching several queries is passed to add each time.
        super.addReferencingObjects(object, builder);

        addByTransportOptionsQosProfileNameReferencingSipStacks(object, builder);
        addByInternalNetworkOptionsQosProfileNameReferencingMediaNegotiationMsTeamsExts(object, builder);
        addByNetworkOptionsQosProfileNameReferencingMediaNegotiationViaSdpStacks(object, builder);
        addByQosProfileNameReferencingInterprocessCommunicationClients(object, builder);
    }

    /** =========================================================================================
     * Traversation.
     * ======================================================================================= */
    @Override
    public void traverse(
        QosProfile object,
        PbOptional<ConfigStatusObjectRecord<?,?>> parent,
        HashSet<CsObjectRecordName> visitedObjects,
        ConfigStatusObjectRecordTraverseVisitor visitor) {

        // All four arguments must be non-null; a missing parent is expressed as an empty
        // PbOptional.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visit, so a profile reached twice in one traversal is
        // visited only once. The visitor's return value is unused because there are no links to
        // follow.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // has no references
            visitor.visit(parent,object);
        }
    }

    /** =========================================================================================
     * Builder creation.
     * ======================================================================================= */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /** ---------------------------------------------------------------------------------------
     * Builder.
     * ------------------------------------------------------------------------------------- */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<QosProfile> {

        /** =========================================================================================
         * Public Creator.
         * ======================================================================================= */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, QosProfileTable source) {
            return new Builder(tableBuilder, source);
        }

        /** =========================================================================================
         * Private Creator.
         * ======================================================================================= */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, QosProfileTable source) {
            super(tableBuilder,source);
        }

        /** =========================================================================================
         * SORT.
         * ======================================================================================= */
        @Override
        public PbSort getSort() {
            return SORT;
        }


        /** =========================================================================================
         * Creation.
         * ======================================================================================= */
        @Override
        public QosProfile createGraph(ObjectGraphOptions options) {
            // A profile needs no linked objects, so this builds one directly. It gets a fresh UUID
            // name, the options' comment and flags, and metadata recording generatedBy, but no
            // config.
            PbArguments.checkNotNull(options, "options");

            // Handling of module 'QosProfile'
            QosProfile object = QosProfile.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(QosProfileAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .build();

            // Add module 'QosProfile' to table
            add(object);

            // Returned only after add, so the profile is already in this builder under its new
            // name.
            return object;
        }

        @Override
        public QosProfile createDetached(String comment, boolean visible, boolean enabled) {
            // Like createGraph but without metadata; only the name, comment and flags are set.
            PbArguments.checkNotNull(comment, "comment");

            QosProfile object = QosProfile.Builder
                .newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();


            add(object);
            return object;
        }

        /** =========================================================================================
         * Removing of references
         * ======================================================================================= */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Called for a profile that is going away. The name is cleared from the condition rule
            // operands and from every field the four back-reference queries read, so no stored
            // record still names the profile.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.sipStacks().removeTransportOptionsQosProfileName(name);
            tableBuilder.mediaNegotiationViaSdpStacks().removeNetworkOptionsQosProfileName(name);
            tableBuilder.mediaNegotiationMsTeamsExts().removeInternalNetworkOptionsQosProfileName(name);
            tableBuilder.interprocessCommunicationClients().removeQosProfileName(name);
        }

        /** =========================================================================================
         * Replace of references
         * ======================================================================================= */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped because the sibling replace methods take optionals. The
            // fields rewritten are the same eight that removeReferences clears.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,optNewName);
            tableBuilder.sipStacks().replaceTransportOptionsQosProfileName(optOldName,optNewName);
            tableBuilder.mediaNegotiationViaSdpStacks().replaceNetworkOptionsQosProfileName(optOldName,optNewName);
            tableBuilder.mediaNegotiationMsTeamsExts().replaceInternalNetworkOptionsQosProfileName(optOldName,optNewName);
            tableBuilder.interprocessCommunicationClients().replaceQosProfileName(optOldName,optNewName);
        }

        /** =========================================================================================
         * Build.
         * ======================================================================================= */
        @Override
        QosProfileTable build(ConfigStatusObjectTable table) {
            // Hands this builder to the private table constructor, tied to the owning table.
            return new QosProfileTable(table, this);
        }

    }
}
