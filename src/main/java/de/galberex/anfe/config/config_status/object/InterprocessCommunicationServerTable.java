/*
 * Holds the table of interprocess communication server records and its builder, and links each
 * server to the network controller, network security profile and network peer whitelist that its
 * config names. The read-only table walks those three links through the sibling tables reached via
 * the shared table field. The Builder creates servers, together with any of the three referenced
 * objects that the caller does not name, and rewrites or clears those name references in place.
 * When a server itself is renamed or removed, the Builder also updates the condition rules and
 * controller domains that point at it. A Builder turns into the table through build, and the table
 * turns back into a Builder through newBuilder, which copies its contents.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServerAnynodefeMetaData;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.commons.java.ipc.server.InterprocessCommunicationServerOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class InterprocessCommunicationServerTable
        extends ConfigStatusSortObjectTable<InterprocessCommunicationServer> {

    /**
     * Both the table and its Builder report this sort, so they stay paired with the record type
     * they hold.
     */
    public static final PbSort SORT = InterprocessCommunicationServer.SORT;

    private InterprocessCommunicationServerTable(ConfigStatusObjectTable table,
            InterprocessCommunicationServerTable.Builder builder) {

        super(table, builder);
    }

    @Override
    public PbSort getSort() {

        return SORT;
    }

    @Override
    public void traverse(InterprocessCommunicationServer object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked as visited before the visitor runs, so a reference cycle that leads
        // back to this server stops here instead of recursing forever.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // If the visitor returns false, none of the referenced objects are walked; when it
            // returns true, this server becomes the parent of each child visit.
            if (visitor.visit(parent, object)) {

                // A name that the network controller table cannot resolve gives an empty optional,
                // and that branch is skipped quietly rather than failing.
                PbOptional<NetworkController> networkController = table.networkControllers()
                        .get(object.getConfig().getNetworkControllerName());
                if (networkController.isPresent()) {
                    table.networkControllers().traverse(networkController.get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }

                // The security profile is looked up by the config's InternetworkingTlsStackName
                // field, which holds the network security profile's name.
                PbOptional<NetworkSecurityProfile> networkSecurityProfile = table.networkSecurityProfiles()
                        .get(object.getConfig().getInternetworkingTlsStackName());
                if (networkSecurityProfile.isPresent()) {
                    table.networkSecurityProfiles().traverse(networkSecurityProfile.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                }

                PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = table.networkPeerWhitelists()
                        .get(object.getConfig().getNetworkPeerWhitelistName());
                if (networkPeerWhitelist.isPresent()) {
                    table.networkPeerWhitelists().traverse(networkPeerWhitelist.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                }
            }
        }
    }

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {

        // Hands this table's contents to a new Builder bound to the given table builder, so edits
        // can begin from the current state.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<InterprocessCommunicationServer> {

        static InterprocessCommunicationServerTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {

            return new Builder(tableBuilder);
        }

        static InterprocessCommunicationServerTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder,
                InterprocessCommunicationServerTable source) {

            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, InterprocessCommunicationServerTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {

            return SORT;
        }

        @Override
        public InterprocessCommunicationServer createGraph(ObjectGraphOptions options) {

            // Delegates to the four-argument overload with PbDefaultable.getDefault() for all
            // three names, which goes to each isDefault branch there and so creates a fresh
            // controller, profile and whitelist.
            return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault());
        }

        public InterprocessCommunicationServer createGraph(ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName) {

            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");

            // Each of the three references is settled in the same order as traverse walks them: a
            // default argument builds a new graph object in the sibling table and uses its name,
            // and any other argument is used as given. A given value may be an empty optional,
            // which leaves that reference unset.
            InterprocessCommunicationServerOptions.Builder configBuilder = InterprocessCommunicationServerOptions.Builder
                    .newInstance();
            if (networkControllerName.isDefault()) {
                NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                configBuilder.setNetworkControllerName(networkController.getName());
            } else {
                configBuilder.setNetworkControllerName(networkControllerName.get());
            }
            if (networkSecurityProfileName.isDefault()) {
                NetworkSecurityProfile networkSecurityProfile = tableBuilder.networkSecurityProfiles()
                        .createGraph(options);
                configBuilder.setInternetworkingTlsStackName(networkSecurityProfile.getName());
            } else {
                configBuilder.setInternetworkingTlsStackName(networkSecurityProfileName.get());
            }
            if (networkPeerWhitelistName.isDefault()) {
                NetworkPeerWhitelist networkPeerWhitelist = tableBuilder.networkPeerWhitelists().createGraph(options);
                configBuilder.setNetworkPeerWhitelistName(networkPeerWhitelist.getName());
            } else {
                configBuilder.setNetworkPeerWhitelistName(networkPeerWhitelistName.get());
            }

            // Every created server gets a new UUID-based name, and the comment, visibility,
            // enabled flag and generatedBy metadata all come from options; the config carries the
            // three names chosen above.
            InterprocessCommunicationServer object = InterprocessCommunicationServer.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance()).setComment(options.getComment())
                    .setVisible(options.isVisible()).setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(InterprocessCommunicationServerAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy()).build())
                    .setConfig(configBuilder.build()).build();
            // The server is added to this builder only after its referenced objects exist in their
            // tables.
            add(object);
            return object;
        }

        @Override
        public InterprocessCommunicationServer createDetached(String comment, boolean visible, boolean enabled) {

            // A detached server has no config and no metadata set, so no referenced objects are
            // created for it.
            PbArguments.checkNotNull(comment, "comment");

            InterprocessCommunicationServer object = InterprocessCommunicationServer.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment).setVisible(visible)
                    .setEnabled(enabled).build();
            add(object);
            return object;
        }

        public void replaceNetworkControllerName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Replacing a name with itself is a no-op, and returning early avoids rebuilding every
            // matching server.
            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationServer object : this) {
                // Matching compares whole optionals. With oldName = Optional(A) and newName =
                // Optional(B), each server whose controller name is Optional(A) is rebuilt with
                // Optional(B) and swapped in through replace, while every other field stays as it
                // was.
                if (object.getConfig().getNetworkControllerName().equals(oldName)) {
                    InterprocessCommunicationServerOptions options = object.getConfig().newBuilder()
                            .setNetworkControllerName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeNetworkControllerName(CsObjectRecordName name) {

            // Removal reuses the replace path with an empty new name, which clears the reference
            // and keeps the server.
            replaceNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceNetworkSecurityProfileName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationServer object : this) {
                // This uses the same matching and rebuilding as the controller case, applied to
                // the InternetworkingTlsStackName field.
                if (object.getConfig().getInternetworkingTlsStackName().equals(oldName)) {
                    InterprocessCommunicationServerOptions options = object.getConfig().newBuilder()
                            .setInternetworkingTlsStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeNetworkSecurityProfileName(CsObjectRecordName name) {

            replaceNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {

            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (InterprocessCommunicationServer object : this) {
                // This uses the same matching and rebuilding as the controller case, applied to
                // the peer whitelist name.
                if (object.getConfig().getNetworkPeerWhitelistName().equals(oldName)) {
                    InterprocessCommunicationServerOptions options = object.getConfig().newBuilder()
                            .setNetworkPeerWhitelistName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeNetworkPeerWhitelistName(CsObjectRecordName name) {

            replaceNetworkPeerWhitelistName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {

            // When a server named name is deleted, the operand A and B object names of both the
            // plain and the hysteresis condition rulesets are cleared, as are the references held
            // by the controller domains.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.xcapiControllerDomains().removeInterprocessCommunicationServerName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {

            // Both names are wrapped as present optionals because the sibling builders take
            // optionals. Since each update is a replace, the referencing objects keep pointing at
            // the renamed server.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.xcapiControllerDomains().replaceInterprocessCommunicationServerName(optOldName, optNewName);
        }

        @Override
        InterprocessCommunicationServerTable build(ConfigStatusObjectTable table) {

            return new InterprocessCommunicationServerTable(table, this);
        }
    }

}
