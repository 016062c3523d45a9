package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistAnynodefeMetaData;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class NetworkPeerWhitelistTable extends ConfigStatusSortObjectTable<NetworkPeerWhitelist> {

    /** object sort */
    public static final PbSort SORT = NetworkPeerWhitelist.SORT;

    /**
     * Initialize all private attributes.
     * <p>
     * Constructor is private, intended to be called by builder only.
     */
    private NetworkPeerWhitelistTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - References to Media Negotiation via SDP Stack
    // ----------------------------------------

    /**
     * Finds all Media Negotiation via SDP Stacks referencing a {@link NetworkPeerWhitelist}
     * by MediaNegotiationViaSdpStack by ConfigStatusObjectOptions by
     * {@link MediaNegotiationNetworkOptions} by {@link NetworkPeerWhitelist}.
     * <p>
     * The corresponding Media Negotiation via SDP Stack objects are added to the given builder.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link MediaNegotiationNetworkOptions} by the Media Negotiation via SDP Stacks
     * @param builder the builder to add the corresponding Media Negotiation via SDP Stacks
     */
    public void addByNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationViaSdpStacks(
        NetworkPeerWhitelist object,
        ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Every media negotiation via SDP stack in the table is scanned, so the cost grows with
        // the table size; the same linear scan is used for each referencing sort below.
        for (MediaNegotiationViaSdpStack referencingObject : table.mediaNegotiationViaSdpStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getNetworkPeerWhitelistName();
            // Stacks with no whitelist name configured cannot reference any whitelist and are
            // skipped.
            if (!name.isPresent()) {
                continue;
            }
            if (object.getName().equals(name.get())) {
                builder.mediaNegotiationViaSdpStacks().add(referencingObject);
            }
        }
    }

    /**
     * Finds all Media Negotiation via SDP Stacks referencing a {@link NetworkPeerWhitelist}
     * by MediaNegotiationViaSdpStack by ConfigStatusObjectOptions by
     * {@link MediaNegotiationNetworkOptions} by {@link NetworkPeerWhitelist}.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link MediaNegotiationNetworkOptions} by the Media Negotiation via SDP Stacks
     * @return the corresponding Media Negotiation via SDP Stacks, or an empty table if none exist
     */
    public ConfigStatusObjectTable getByNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationViaSdpStacks(
            NetworkPeerWhitelist object) {
        // A fresh builder is used for every call, so the returned table holds only the references
        // found for this whitelist.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationViaSdpStacks(object, builder);
        return builder.build();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - References to Media Negotiation MS Teams Ext
    // ----------------------------------------

    /**
     * Finds all Media Negotiation MS Teams Ext referencing a {@link NetworkPeerWhitelist}
     * by MediaNegotiationMsTeamsExt by ConfigStatusObjectOptions by
     * {@link MediaNegotiationMsTeamsExtOptions} by {@link MediaNegotiationNetworkOptions}
     * by {@link NetworkPeerWhitelist}.
     * <p>
     * The corresponding Media Negotiation MS Teams Ext objects are added to the given builder.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link MediaNegotiationNetworkOptions} by the Media Negotiation MS Teams Ext
     * @param builder the builder to add the corresponding Media Negotiation MS Teams Ext
     */
    public void addByInternalNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationMsTeamsExts(
            NetworkPeerWhitelist object,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (MediaNegotiationMsTeamsExt referencingObject : table.mediaNegotiationMsTeamsExts()) {
            PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions =
                referencingObject.getConfig().getInternalNetworkOptions();
            // MS Teams Ext objects without internal network options cannot reference a whitelist;
            // only the internal network options are checked here.
            if (!internalNetworkOptions.isPresent()) {
                continue;
            }

            PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getNetworkPeerWhitelistName();
            if (!name.isPresent()) {
                continue;
            }
            if (object.getName().equals(name.get())) {
                builder.mediaNegotiationMsTeamsExts().add(referencingObject);
            }
        }
    }

    /**
     * Finds all Media Negotiation MS Teams Ext referencing a {@link NetworkPeerWhitelist}
     * by MediaNegotiationMsTeamsExt by ConfigStatusObjectOptions by
     * {@link MediaNegotiationMsTeamsExtOptions} by {@link MediaNegotiationNetworkOptions}
     * by {@link NetworkPeerWhitelist}.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link MediaNegotiationNetworkOptions} by the Media Negotiation MS Teams Ext
     * @return the corresponding Media Negotiation MS Teams Ext, or an empty table if none exist
     */
    public ConfigStatusObjectTable getByInternalNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationMsTeamsExts(
            NetworkPeerWhitelist object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByInternalNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationMsTeamsExts(object, builder);
        return builder.build();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - References to SIP Stack
    // ----------------------------------------

    /**
     * Finds all SIP Stack referencing a {@link NetworkPeerWhitelist}
     * by SipStack by ConfigStatusObjectOptions by {@link SipTransportOptions} by
     * {@link NetworkPeerWhitelist}.
     * <p>
     * The corresponding SIP Stack objects are added to the given builder.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link SipTransportOptions} by the SIP Stack
     * @param builder the builder to add the corresponding SIP Stack
     */
    public void addByNetworkPeerWhitelistNameReferencingSipStacks(
        NetworkPeerWhitelist object,
        ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipStack referencingObject : table.sipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTransportOptions().getNetworkPeerWhitelistName();
            if (!name.isPresent()) {
                continue;
            }
            if (object.getName().equals(name.get())) {
                builder.sipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Finds all SIP Stack referencing a {@link NetworkPeerWhitelist}
     * by SipStack by ConfigStatusObjectOptions by {@link SipTransportOptions} by
     * {@link NetworkPeerWhitelist}.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link SipTransportOptions} by the SIP Stack
     * @return the corresponding SIP Stack, or an empty table if none exist
     */
    public ConfigStatusObjectTable getByNetworkPeerWhitelistNameReferencingSipStacks(
            NetworkPeerWhitelist object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByNetworkPeerWhitelistNameReferencingSipStacks(object, builder);
        return builder.build();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - References to IPC Client
    // ----------------------------------------

    /**
     * Finds all IPC Client referencing a {@link NetworkPeerWhitelist}
     * by InterprocessCommunicationClient by ConfigStatusObjectOptions by
     * {@link InterprocessCommunicationClientOptions} by {@link NetworkPeerWhitelist}.
     * <p>
     * The corresponding IPC Client objects are added to the given builder.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link InterprocessCommunicationClientOptions} by the IPC Client
     * @param builder the builder to add the corresponding IPC Client
     */
    public void addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationClients(
        NetworkPeerWhitelist object,
        ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (InterprocessCommunicationClient referencingObject : table.interprocessCommunicationClients()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkPeerWhitelistName();
            if (!name.isPresent()) {
                continue;
            }
            if (object.getName().equals(name.get())) {
                builder.interprocessCommunicationClients().add(referencingObject);
            }
        }
    }

    /**
     * Finds all IPC Client referencing a {@link NetworkPeerWhitelist}
     * by InterprocessCommunicationClient by ConfigStatusObjectOptions by
     * {@link InterprocessCommunicationClientOptions} by {@link NetworkPeerWhitelist}.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link InterprocessCommunicationClientOptions} by the IPC Client
     * @return the corresponding IPC Client, or an empty table if none exist
     */
    public ConfigStatusObjectTable getByNetworkPeerWhitelistNameReferencingInterprocessCommunicationClients(
            NetworkPeerWhitelist object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationClients(object, builder);
        return builder.build();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - References to IPC Server
    // ----------------------------------------

    /**
     * Finds all IPC Server referencing a {@link NetworkPeerWhitelist}
     * by InterprocessCommunicationServer by ConfigStatusObjectOptions by
     * {@link InterprocessCommunicationServerOptions} by {@link NetworkPeerWhitelist}.
     * <p>
     * The corresponding IPC Server objects are added to the given builder.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link InterprocessCommunicationServerOptions} by the IPC Server
     * @param builder the builder to add the corresponding IPC Server
     */
    public void addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationServers(
        NetworkPeerWhitelist object,
        ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (InterprocessCommunicationServer referencingObject : table.interprocessCommunicationServers()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkPeerWhitelistName();
            if (!name.isPresent()) {
                continue;
            }
            if (object.getName().equals(name.get())) {
                builder.interprocessCommunicationServers().add(referencingObject);
            }
        }
    }

    /**
     * Finds all IPC Server referencing a {@link NetworkPeerWhitelist}
     * by InterprocessCommunicationServer by ConfigStatusObjectOptions by
     * {@link InterprocessCommunicationServerOptions} by {@link NetworkPeerWhitelist}.
     *
     * @param object the given {@link NetworkPeerWhitelist} referenced from the corresponding
     *               {@link InterprocessCommunicationServerOptions} by the IPC Server
     * @return the corresponding IPC Server, or an empty table if none exist
     */
    public ConfigStatusObjectTable getByNetworkPeerWhitelistNameReferencingInterprocessCommunicationServers(
            NetworkPeerWhitelist object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationServers(object, builder);
        return builder.build();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - Commons
    // ----------------------------------------

    @Override
    public void addReferencingObjects(NetworkPeerWhitelist object, ConfigStatusObjectTable.Builder builder) {
        // The superclass references are collected first, then every sort that can name a
        // whitelist; the builder gathers results from all of them.
        super.addReferencingObjects(object, builder);

        // Each add method appends to the shared builder, so a new sort that can reference a
        // whitelist also needs its own line here.
        addByNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationViaSdpStacks(object, builder);
        addByInternalNetworkOptionsNetworkPeerWhitelistNameReferencingMediaNegotiationMsTeamsExts(object, builder);
        addByNetworkPeerWhitelistNameReferencingSipStacks(object, builder);
        addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationClients(object, builder);
        addByNetworkPeerWhitelistNameReferencingInterprocessCommunicationServers(object, builder);
    }

    /**
     * Returns whether:<br>
     * - Given {@link NetworkPeerWhitelist} is used by a {@link InterprocessCommunicationServer} <i>(Access Whitelist)</i>.
     *
     * @param object the {@link NetworkPeerWhitelist} to check for
     * @return <code>true</code>/<code>false</code> how the {@link NetworkPeerWhitelist}
     *         is relevant for <i>IPC Access</i>
     */
    public boolean isIpcAccessRelatedObject(NetworkPeerWhitelist object) {
        ConfigStatusObjectTable neighbors =
                    getByNetworkPeerWhitelistNameReferencingInterprocessCommunicationServers(object);
        // A whitelist counts as IPC access related as soon as at least one IPC server names it;
        // clients do not count.
        return !neighbors.isEmpty();
    }

    // ----------------------------------------
    // NETWORK PEER WHITELIST - Graph
    // ----------------------------------------

    /**
     * {@inheritDoc}
     *
     * <table>
     *   <thead>
     *     <tr><th>Parent</th><th>Child</th></tr>
     *   </thead>
     *   <tbody>
     *     <tr>
     *       <td><i>Directly provided object</i></td>
     *       <td>{@link NetworkController}</td>
     *     </tr>
     *   </tbody>
     * </table>
     *
     * @see ConfigStatusSortObjectTable#traverse(Object, Optional, HashSet, ConfigStatusObjectRecordTraverseVisitor)
     */
    @Override
    public void traverse(
            NetworkPeerWhitelist object,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs, so a cycle leading back to this whitelist
        // stops here instead of recursing forever, and a whitelist reached twice is visited only
        // once.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // Visit this object

            if (visitor.visit(parent, object)) {

                // Traverse to children

                PbOptional<NetworkController> stack =
                        table.networkControllers().get(object.getConfig().getStackName());
                // A stack name that is empty or names a controller missing from the table yields
                // no child, and traversal simply ends at this whitelist.
                if (stack.isPresent()) {
                    table.networkControllers().traverse(stack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Copies this table into a new builder bound to the given table builder, so edits go to
        // the builder and this table stays as it is.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<NetworkPeerWhitelist> {

        /**
         * Creates a {@link NetworkPeerWhitelistTable} builder instance.
         *
         * @param tableBuilder a {@link ConfigStatusObjectTable.Builder} with all references
         * @return the {@link NetworkPeerWhitelistTable} builder instance
         */
        static NetworkPeerWhitelistTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a {@link NetworkPeerWhitelistTable} builder instance from existing table.
         *
         * @param tableBuilder a {@link ConfigStatusObjectTable.Builder} with all references
         * @param source the source object table to copy
         * @return the {@link NetworkPeerWhitelistTable} builder instance
         */
        static NetworkPeerWhitelistTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, NetworkPeerWhitelistTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Initialize builder attributes.
         *
         * @param tableBuilder a {@link ConfigStatusObjectTable.Builder} with all references
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Initialize builder attributes from existing table.
         *
         * @param tableBuilder a {@link ConfigStatusObjectTable.Builder} with all references
         * @param source the source object table to copy
         */
        private Builder(ConfigStatusObjectTable.Builder tableBuilder, NetworkPeerWhitelistTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public NetworkPeerWhitelist createGraph(ObjectGraphOptions options) {
            // Delegates with a default controller name, which makes the overload below create a
            // new network controller as well.
            return createGraph(options, PbDefaultable.getDefault());
        }

        /**
         * {@inheritDoc}
         * <p>
         * Object graph from the perspective of this {@link NetworkPeerWhitelist}
         *
         * @param networkControllerName the {@link Defaultable} name
         *        of the referenced {@link NetworkController}
         */
        public NetworkPeerWhitelist createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            NetworkPeerWhitelistOptions.Builder configBuilder = NetworkPeerWhitelistOptions.Builder.newInstance();

            // Create default, if nothing provided

            if (networkControllerName.isDefault()) {
                NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                configBuilder.setStackName(networkController.getName());
            } else {
                configBuilder.setStackName(networkControllerName.get());
            }

            // Create Object

            NetworkPeerWhitelist object =
                NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                        .setComment(options.getComment())
                        .setVisible(options.isVisible())
                        .setEnabled(options.isEnabled())
                        .setAnynodefeMetaData(
                            NetworkPeerWhitelistAnynodefeMetaData.Builder.newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                        .setConfig(configBuilder.build())
                        .build();
            // The new whitelist is added to this builder before it is returned, so callers must
            // not add it a second time.
            add(object);
            return object;
        }

        @Override
        public NetworkPeerWhitelist createDetached(String comment, boolean visible, boolean enabled) {
            // Only the comment is null-checked, because visible and enabled are primitives.
            PbArguments.checkNotNull(comment, "comment");
            NetworkPeerWhitelist object =
                NetworkPeerWhitelist.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            // Unlike createGraph, the detached whitelist gets no config, no metadata and no
            // network controller; it is still added to this builder.
            add(object);
            return object;
        }

        // ----------------------------------------
        // NETWORK PEER WHITELIST NAMES
        // ----------------------------------------

        /**
         * Replaces all references from {@link NetworkPeerWhitelist}s <code>stackName</code> (referencing a {@link NetworkController})
         * from <i>oldName</i> to <i>newName</i>.
         *
         * @param oldName <i>oldName</i> to be replaced
         * @param newName <i>newName</i> to replace with
         */
        public void replaceStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Returning early when both names are equal avoids rebuilding and replacing every
            // matching whitelist with an identical copy; two empty Optionals also count as equal
            // here.
            if (newName.equals(oldName)) {
                return;
            }

            // Replace all matching stackName attributes by newName

            for (NetworkPeerWhitelist object : this) {
                // The match compares the whole Optional, so passing Optional.empty() as oldName
                // selects whitelists that currently have no stack name and assigns newName to
                // them.
                if (object.getConfig().getStackName().equals(oldName)) {
                    NetworkPeerWhitelistOptions options = object.getConfig().newBuilder().setStackName(newName).build();
                    // The loop variable is reassigned to the rebuilt record so replace receives
                    // the version carrying the new stack name; the original record is never
                    // modified in place.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references to the corresponding {@link NetworkController}.
         *
         * @param name the name to be removed
         */
        public void removeStackName(CsObjectRecordName name) {
            // Clearing a stack name is expressed as a replacement with Optional.empty(), so every
            // whitelist that pointed at the removed network controller ends up with no stack name
            // rather than being deleted.
            replaceStackName(PbOptional.of(name), PbOptional.empty());
        }

        // ----------------------------------------
        // NETWORK PEER WHITELIST - Commons
        // ----------------------------------------

        /**
         * {@inheritDoc}
         * <p>
         * Removes all references to {@link NetworkPeerWhitelist}.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {

            // Removes all on reference by this object

            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);

            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.mediaNegotiationViaSdpStacks().removeNetworkOptionsNetworkPeerWhitelistName(name);
            tableBuilder.mediaNegotiationMsTeamsExts().removeInternalNetworkOptionsNetworkPeerWhitelistName(name);
            tableBuilder.sipStacks().removeTransportOptionsNetworkPeerWhitelistName(name);
            tableBuilder.interprocessCommunicationClients().removeNetworkPeerWhitelistName(name);
            tableBuilder.interprocessCommunicationServers().removeNetworkPeerWhitelistName(name);
        }

        /**
         * {@inheritDoc}
         * <p>
         * Replaces references to {@link NetworkPeerWhitelist} with different name.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {

            // Replaces all on reference by this object

            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // Every reference removed in removeReferences is renamed here as well, so renaming a
            // whitelist leaves no dangling name behind.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.mediaNegotiationViaSdpStacks().replaceNetworkOptionsNetworkPeerWhitelistName(optOldName, optNewName);
            tableBuilder.mediaNegotiationMsTeamsExts().replaceInternalNetworkOptionsNetworkPeerWhitelistName(optOldName, optNewName);
            tableBuilder.sipStacks().replaceTransportOptionsNetworkPeerWhitelistName(optOldName, optNewName);
            tableBuilder.interprocessCommunicationClients().replaceNetworkPeerWhitelistName(optOldName, optNewName);
            tableBuilder.interprocessCommunicationServers().replaceNetworkPeerWhitelistName(optOldName, optNewName);
        }

        @Override
        NetworkPeerWhitelistTable build(ConfigStatusObjectTable table) {
            // The finished table is tied to the given overall table, which the lookup methods use
            // through the table field.
            return new NetworkPeerWhitelistTable(table, this);
        }
    }
}
