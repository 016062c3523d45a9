/*
 * Keeps the interprocess communication client records of a config status table and links them, by
 * record name, to records of other sorts. On the read side, it finds the hot standbys and UCMA
 * telephony stacks whose config names a given client. It also walks outward from a client to its
 * network controller, QoS profile, network security profile and peer whitelist, skipping names it
 * has already visited. The nested Builder creates clients, building a controller and a security
 * profile on demand when none is given, and rewrites the four name references in every client
 * holding a given value. It also forwards the removal or renaming of a client to the condition,
 * hot standby and telephony stack builders that may point at it. Both sides reach sibling sorts
 * only through the inherited table or tableBuilder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbyOptions;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientAnynodefeMetaData;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Queries here never search by field values of their own: every lookup of another sort goes
 * through the inherited table field, so results reflect the whole config status table this one is
 * part of.
 */
public final class InterprocessCommunicationClientTable extends ConfigStatusSortObjectTable<InterprocessCommunicationClient> {

    /**
     * Reuses the record type's own sort, so the table and its Builder report the same value.
     */
    public static final PbSort SORT = InterprocessCommunicationClient.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }

    //// Inter-table referencing objects ////

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    public void addByMasterLinkIpcClientNameReferencingHotStandbys(InterprocessCommunicationClient object,
                                                                   ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Scans every hot standby on each call. A standby matches only when it has master options,
        // those options carry a link client name, and that name equals this client's name; a
        // standby missing either part is skipped rather than treated as an error.
        for (HotStandby referencingObject : table.hotStandbys()) {
            if (referencingObject.getConfig().getMaster().isPresent()) {
                PbOptional<CsObjectRecordName> name =
                        referencingObject.getConfig().getMaster().get().getLinkIpcClientName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.hotStandbys().add(referencingObject);
                }
            }
        }
    }

    /**
     * A fresh builder is used, so the returned table holds only the matching hot standbys and
     * nothing else.
     */
    public ConfigStatusObjectTable getByMasterLinkIpcClientNameReferencingHotStandbys(
            InterprocessCommunicationClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByMasterLinkIpcClientNameReferencingHotStandbys(object, builder);
        return builder.build();
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    public void addByInterprocessCommunicationClientNameReferencingTelephonyViaUcmaStacks(
            InterprocessCommunicationClient object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Same linear scan as for hot standbys, over all telephony stacks; a stack whose client
        // name is empty never matches.
        for (TelephonyViaUcmaStack referencingObject : table.telephonyViaUcmaStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInterprocessCommunicationClientName();
            if (name.isPresent()
                    && object.getName().equals(name.get())) {
                builder.telephonyViaUcmaStacks().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByInterprocessCommunicationClientNameReferencingTelephonyViaUcmaStacks(
            InterprocessCommunicationClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByInterprocessCommunicationClientNameReferencingTelephonyViaUcmaStacks(object, builder);
        return builder.build();
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    @Override
    public void addReferencingObjects(InterprocessCommunicationClient object, ConfigStatusObjectTable.Builder builder) {
        // The base class's referencers are added first, then the two sorts that name a client. All
        // three write into the same builder, so the result gathers every referencer in one table.
        super.addReferencingObjects(object, builder);
        addByMasterLinkIpcClientNameReferencingHotStandbys(object, builder);
        addByInterprocessCommunicationClientNameReferencingTelephonyViaUcmaStacks(object, builder);
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")  // False positive
    @Override
    public void traverse(InterprocessCommunicationClient object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The name is recorded before the visitor runs, so a reference chain that leads back to
        // this client stops here instead of looping. The visitor's return value alone decides
        // whether the four references below are followed.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            if (visitor.visit(parent, object)) {
                //// Traverse references ////
                //@TODO: array references
                // --- NetworkControllerName (exactly one):
                PbOptional<NetworkController> networkController = table.networkControllers().get(
                        object.getConfig().getNetworkControllerName());
                // A lookup that yields nothing skips that branch silently, so a dangling or unset
                // name does not stop the walk. Each child is handed this client as its parent, so
                // the visitor sees the edge it came through. The children are visited in the order
                // controller, QoS profile, security profile, whitelist.
                if (networkController.isPresent()) {
                    table.networkControllers().traverse(networkController.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
                // --- QosProfileName (optional):
                PbOptional<QosProfile> qosProfile = table.qosProfiles().get(object.getConfig().getQosProfileName());
                // The QoS profile is optional, so an empty lookup here is the normal case rather
                // than a broken reference.
                if (qosProfile.isPresent()) {
                    table.qosProfiles().traverse(qosProfile.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                // --- NetworkSecurityProfileName (exactly one):
                PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                        table.networkSecurityProfiles().get(object.getConfig().getNetworkSecurityProfileName());
                // Handled like the controller; a missing security profile is skipped the same way.
                if (networkSecurityProfile.isPresent()) {
                    table.networkSecurityProfiles().traverse(networkSecurityProfile.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
                // --- NetworkPeerWhitelistName (optional):
                PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = table.networkPeerWhitelists().get(
                        object.getConfig().getNetworkPeerWhitelistName());
                // The whitelist is optional like the QoS profile, and it is the last child
                // visited.
                if (networkPeerWhitelist.isPresent()) {
                    table.networkPeerWhitelists().traverse(networkPeerWhitelist.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                }
            }
        }
    }

    /**
     * Private, so instances come only from Builder.build, which passes the finished parent table.
     */
    private InterprocessCommunicationClientTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Seeds a builder with this table's records, attached to the given table builder, so later
        // edits go through the shared table builder and can reach sibling sorts.
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table. It creates records, rewrites references held by clients,
     * and, through tableBuilder, updates other sorts that name a client.
     */
    public final static class Builder extends ConfigStatusSortObjectTable.Builder<InterprocessCommunicationClient> {

        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, InterprocessCommunicationClientTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, InterprocessCommunicationClientTable source) {
            super(tableBuilder, source);
        }

        /**
         * Reports the same sort as the table it builds.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        @SuppressWarnings("OptionalGetWithoutIsPresent")  // False positive, values without default are always present
        @Override
        public InterprocessCommunicationClient createGraph(ObjectGraphOptions options) {
            // Passes the default for all four names. The controller and security profile are
            // therefore created fresh, while the QoS profile and whitelist stay unset.
            return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault(),
                    PbDefaultable.getDefault());
        }

        @SuppressWarnings("OptionalGetWithoutIsPresent")  // False positive, values without default are always present
        public InterprocessCommunicationClient createGraph(ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName) {
            // All four wrappers must be non-null. A wrapper that is non-default but holds an empty
            // optional is allowed and means "no reference".
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            PbArguments.checkNotNull(qosProfileName, "qosProfileName");
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
            InterprocessCommunicationClientOptions.Builder config = InterprocessCommunicationClientOptions.Builder.newInstance();
            // --- NetworkControllerName (exactly one):
            if (networkControllerName.isDefault()) {
                NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                config.setNetworkControllerName(networkController.getName());
            } else {
                config.setNetworkControllerName(networkControllerName.get());
            }
            // --- NetworkSecurityProfileName (exactly one):
            if (networkSecurityProfileName.isDefault()) {
                NetworkSecurityProfile networkSecurityProfile = tableBuilder.networkSecurityProfiles()
                        .createGraph(options);
                config.setNetworkSecurityProfileName(networkSecurityProfile.getName());
            } else {
                config.setNetworkSecurityProfileName(networkSecurityProfileName.get());
            }
            // --- QosProfileName (optional):
            if (!qosProfileName.isDefault()) {
                config.setQosProfileName(qosProfileName.get());
            }
            // --- NetworkPeerWhitelistName (optional):
            if (!networkPeerWhitelistName.isDefault()) {
                config.setNetworkPeerWhitelistName(networkPeerWhitelistName.get());
            }

            // Each call draws a new UUID name, so repeated calls never produce duplicate names.
            // Comment, visibility, enabled state and the generated-by metadata are all copied from
            // the options.
            InterprocessCommunicationClient object = InterprocessCommunicationClient.Builder.newInstance(
                    CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    // AnynodefeMetaData:
                    .setAnynodefeMetaData(InterprocessCommunicationClientAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(config.build())
                    .build();
            // The client is registered in this builder only after any controller and security
            // profile it names were added to their own builders, so its references point at
            // records that already exist.
            add(object);
            return object;
        }

        @Override
        public InterprocessCommunicationClient createDetached(String comment, boolean visible, boolean enabled) {
            // Only the comment is null-checked. No config or metadata is set and no sibling
            // records are created, so the client starts with no references.
            PbArguments.checkNotNull(comment, "comment");
            InterprocessCommunicationClient object = InterprocessCommunicationClient.Builder.newInstance(
                    CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        //// Reference handling ////

        //@TODO: array references

        public void replaceNetworkControllerName(PbOptional<CsObjectRecordName> oldName,
                                                 PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Equal old and new values return at once. Otherwise every client whose controller
            // name equals oldName is rebuilt with newName and replaced; the rest are untouched.
            // For example, with oldName of(A) and newName of(B), clients on A move to B. An empty
            // oldName matches clients that have no controller.
            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationClient object : this) {
                if (object.getConfig().getNetworkControllerName().equals(oldName)) {
                    InterprocessCommunicationClientOptions options = object.getConfig().newBuilder()
                            .setNetworkControllerName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeNetworkControllerName(CsObjectRecordName name) {
            // Removal is a replacement with empty, so the clients stay in the table and only lose
            // the link.
            replaceNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern as the controller name, applied to the optional QoS profile name.
         */
        public void replaceQosProfileName(PbOptional<CsObjectRecordName> oldName,
                                          PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationClient object : this) {
                if (object.getConfig().getQosProfileName().equals(oldName)) {
                    InterprocessCommunicationClientOptions options = object.getConfig().newBuilder()
                            .setQosProfileName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeQosProfileName(CsObjectRecordName name) {
            // Clients that named the profile keep existing with no QoS profile set.
            replaceQosProfileName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the network security profile name.
         */
        public void replaceNetworkSecurityProfileName(PbOptional<CsObjectRecordName> oldName,
                                                      PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationClient object : this) {
                if (object.getConfig().getNetworkSecurityProfileName().equals(oldName)) {
                    InterprocessCommunicationClientOptions options = object.getConfig().newBuilder()
                            .setNetworkSecurityProfileName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeNetworkSecurityProfileName(CsObjectRecordName name) {
            replaceNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same pattern, applied to the peer whitelist name.
         */
        public void replaceNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> oldName,
                                                    PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationClient object : this) {
                if (object.getConfig().getNetworkPeerWhitelistName().equals(oldName)) {
                    InterprocessCommunicationClientOptions options = object.getConfig().newBuilder()
                            .setNetworkPeerWhitelistName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeNetworkPeerWhitelistName(CsObjectRecordName name) {
            // Clients that named the whitelist keep existing with no whitelist set.
            replaceNetworkPeerWhitelistName(PbOptional.of(name), PbOptional.empty());
        }

        //// Inter-table reference handling ////

        @SuppressWarnings("OptionalGetWithoutIsPresent")
        @Override
        public void removeReferences(CsObjectRecordName name) {
            //ConfigStatusObjectTable handling
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            // Together with the call above, this clears the removed client's name from operands A
            // and B of both plain and hysteresis condition rules. The hot standby master link and
            // telephony stack references are then cleared as well, so no sibling record keeps
            // naming a client that is gone.
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            // HotStandby.MasterLinkIpcClientName handling
            tableBuilder.hotStandbys().removeMasterLinkIpcClientName(name);
            // TelephonyViaUcmaStack.InterprocessCommunicationClientName handling
            tableBuilder.telephonyViaUcmaStacks().removeInterprocessCommunicationClientName(name);

        }

        /**
         * Renaming touches the same places as removal: the four condition rule operands, the hot
         * standby master link and the telephony stack reference.
         */
        @SuppressWarnings("OptionalGetWithoutIsPresent")
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the sibling replace methods take
            // optionals. As a result, only records that currently name oldName change, and records
            // with an empty reference are left alone.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            //ConfigStatusObjectTable handling
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            // HotStandby.MasterLinkIpcClientName handling
            tableBuilder.hotStandbys().replaceMasterLinkIpcClientName(optOldName, optNewName);
            // TelephonyViaUcmaStack.InterprocessCommunicationClientName handling
            tableBuilder.telephonyViaUcmaStacks().replaceInterprocessCommunicationClientName(optOldName, optNewName);
        }

        @Override
        InterprocessCommunicationClientTable build(ConfigStatusObjectTable table) {
            // Hands this builder and the finished parent table to the private constructor, which
            // attaches the new table to that parent.
            return new InterprocessCommunicationClientTable(table, this);
        }
    }
}
