/*
 * Keeps the network-controller objects of a configuration status table and finds which other
 * configured objects point at a given controller by name. Each add method scans one collection of
 * the enclosing table, compares an optional name field with the controller's name, and puts every
 * match into a caller-supplied table builder. The matching get method runs the same scan into a
 * fresh builder and returns the built table. addReferencingObjects runs all nine scans after the
 * superclass's own, and the nested Builder creates controllers under new UUID names and rewrites
 * or clears name references in the conditions and the nine referencing sorts when a controller is
 * removed or renamed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerAnynodefeMetaData;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Instances are made only through the nested Builder's build method, because the constructor is
 * private. The inherited table field is the enclosing status table that every scan below reads.
 */
public final class NetworkControllerTable
        extends ConfigStatusSortObjectTable<NetworkController> {

    /**
     * Reuses the sort declared by NetworkController, so this table and its Builder report the same
     * sort the object type declares.
     */
    public static final PbSort SORT = NetworkController.SORT;

    /**
     * Reuses NetworkController's status item table, so status queries on this table describe
     * exactly the items the object type defines.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = NetworkController
            .STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * Both arguments go straight to the superclass, which keeps the enclosing table and takes its
     * contents from the builder.
     */
    private NetworkControllerTable(ConfigStatusObjectTable table,
            NetworkControllerTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'HttpClient::OptionalString_Name network_controller_name'.
     */
    public void addByNetworkControllerNameReferencingHttpClients(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        // Both arguments are required; the checks run before the loop, so a null argument fails
        // even when the table has no HTTP clients.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans every HTTP client in the enclosing table; no index is used, so the cost grows with
        // the number of clients.
        for (HttpClient referencingObject : table.httpClients()) {

            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkControllerName();

            // A client with no controller name is skipped. For example, a client whose name field
            // holds the same record name as the controller is added, while one naming another
            // controller or none is not.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.httpClients().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'HttpClient::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingHttpClients(
            final NetworkController object) {

        // A new empty builder means the returned table holds only the HTTP clients found here and
        // no other objects.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkControllerNameReferencingHttpClients(object, builder);

        // If no client refers to the controller, the built table is empty rather than absent.
        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'HttpServer::OptionalString_Name network_controller_name'.
     */
    public void addByNetworkControllerNameReferencingHttpServers(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (HttpServer referencingObject : table.httpServers()) {

            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkControllerName();

            // Same rule as for HTTP clients: an absent name never matches, and a present name must
            // equal the controller's name.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.httpServers().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'HttpServer::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingHttpServers(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkControllerNameReferencingHttpServers(object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects
     * referencing 'object'
     * in 'MediaNegotiationViaSdpStack::MediaNegotiationNetworkOptions network_options::OptionalString_Name network_controller_name'.
     */
    public void addByNetworkOptionsNetworkControllerNameReferencingMediaNegotiationViaSdpStacks(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MediaNegotiationViaSdpStack referencingObject : table
                .mediaNegotiationViaSdpStacks()) {

            // The network options are read without a presence check, so only the controller name
            // inside them is optional here. The Teams extension scan below treats the options
            // themselves as optional.
            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkOptions()
                    .getNetworkControllerName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                // Matches go into the SDP stack collection of the builder, so objects of other
                // sorts already in the builder are left untouched.
                builder.mediaNegotiationViaSdpStacks().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects
     * referencing 'object'
     * in 'MediaNegotiationViaSdpStack::MediaNegotiationNetworkOptions network_options::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkOptionsNetworkControllerNameReferencingMediaNegotiationViaSdpStacks(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkOptionsNetworkControllerNameReferencingMediaNegotiationViaSdpStacks(
                object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects
     * referencing 'object'
     * in 'MediaNegotiationMsTeamsExt::Optional_MediaNegotiationNetworkOptions internal_network_options::OptionalString_Name network_controller_name'.
     */
    public void addByInternalNetworkOptionsNetworkControllerNameReferencingMediaNegotiationMsTeamsExts(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MediaNegotiationMsTeamsExt referencingObject : table
                .mediaNegotiationMsTeamsExts()) {

            // Here the options block is itself optional, so there are two levels of absence to get
            // through before a name can be compared.
            final PbOptional<MediaNegotiationNetworkOptions> networkOptions = referencingObject
                    .getConfig()
                    .getInternalNetworkOptions();

            // A Teams extension without internal network options cannot refer to any controller
            // and is skipped before the name is read.
            if (!networkOptions.isPresent()) {
                continue;
            }

            final PbOptional<CsObjectRecordName> name = networkOptions
                    .get()
                    .getNetworkControllerName();

            // Only a name that is present and equal to the controller's name counts, as in the
            // other scans.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.mediaNegotiationMsTeamsExts().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object'
     * in 'MediaNegotiationMsTeamsExt::Optional_MediaNegotiationNetworkOptions internal_network_options::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByInternalNetworkOptionsNetworkControllerNameReferencingMediaNegotiationMsTeamsExts(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByInternalNetworkOptionsNetworkControllerNameReferencingMediaNegotiationMsTeamsExts(
                object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'SipStack::TransportOptions transport_options::OptionalString_Name network_controller_name'.
     */
    public void addByTransportOptionsNetworkControllerNameReferencingSipStacks(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipStack referencingObject : table.sipStacks()) {

            // The controller name sits inside the SIP stack's transport options, which are read
            // without a presence check.
            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getTransportOptions()
                    .getNetworkControllerName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'SipStack::TransportOptions transport_options::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingSipStacks(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        // This getter runs the transport-options scan, so its result holds exactly the SIP stacks
        // whose transport options name the controller.
        addByTransportOptionsNetworkControllerNameReferencingSipStacks(object,
                builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'InterprocessCommunicationClient::OptionalString_Name network_controller_name'.
     */
    public void addByNetworkControllerNameReferencingInterprocessCommunicationClients(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans the interprocess communication clients; a client with no controller name never
        // matches.
        for (InterprocessCommunicationClient referencingObject : table
                .interprocessCommunicationClients()) {

            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkControllerName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                builder
                        .interprocessCommunicationClients()
                        .add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'InterprocessCommunicationClient::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingInterprocessCommunicationClients(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkControllerNameReferencingInterprocessCommunicationClients(
                object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'InterprocessCommunicationServer::OptionalString_Name network_controller_name'.
     */
    public void addByNetworkControllerNameReferencingInterprocessCommunicationServers(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans the interprocess communication servers; isIpcAccessRelatedObject below depends on
        // this scan.
        for (InterprocessCommunicationServer referencingObject : table
                .interprocessCommunicationServers()) {

            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkControllerName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                builder
                        .interprocessCommunicationServers()
                        .add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'InterprocessCommunicationServer::OptionalString_Name network_controller_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingInterprocessCommunicationServers(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkControllerNameReferencingInterprocessCommunicationServers(
                object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'NetworkPeerWhitelist::NetworkPeerWhitelistOptions stack_name'.
     */
    public void addByStackNameReferencingNetworkPeerWhitelists(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (NetworkPeerWhitelist referencingObject : table
                .networkPeerWhitelists()) {

            // Whitelists refer to the controller through their stack name field, which is compared
            // with the controller's name in the same way as the other name fields.
            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getStackName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.networkPeerWhitelists().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'NetworkPeerWhitelist::NetworkPeerWhitelistOptions stack_name'.
     */
    public ConfigStatusObjectTable getByStackNameReferencingNetworkPeerWhitelists(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByStackNameReferencingNetworkPeerWhitelists(object, builder);

        return builder.build();
    }

    /**
     * Add to 'builder' all objects referencing 'object' in 'WebsocketStack::WebsocketOptions::OptionString networkController_name'.
     */
    public void addByNetworkControllerNameReferencingWebsocketStack(
            final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans the websocket stacks for a controller name equal to the one given.
        for (WebsocketStack referencingObject : table.websocketStacks()) {

            final PbOptional<CsObjectRecordName> name = referencingObject
                    .getConfig()
                    .getNetworkControllerName();

            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.websocketStacks().add(referencingObject);
            }
        }
    }

    /**
     * Return all objects referencing 'object' in 'WebsocketStack::WebsocketOptions::OptionString networkController_name'.
     */
    public ConfigStatusObjectTable getByNetworkControllerNameReferencingWebsocketStack(
            final NetworkController object) {

        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder
                .newInstance();

        addByNetworkControllerNameReferencingWebsocketStack(object, builder);

        return builder.build();
    }

    /**
     * Collects every object that refers to the controller into one builder, for example to see
     * what a removal or rename would affect.
     */
    @Override
    public void addReferencingObjects(final NetworkController object,
            ConfigStatusObjectTable.Builder builder) {

        // The superclass's references are added first. Each following call writes only to its own
        // sort's collection in the builder, so their order does not change which objects end up in
        // it.
        super.addReferencingObjects(object, builder);
        addByNetworkControllerNameReferencingHttpClients(object, builder);
        addByNetworkControllerNameReferencingHttpServers(object, builder);
        addByNetworkOptionsNetworkControllerNameReferencingMediaNegotiationViaSdpStacks(
                object, builder);
        addByInternalNetworkOptionsNetworkControllerNameReferencingMediaNegotiationMsTeamsExts(
                object, builder);
        addByTransportOptionsNetworkControllerNameReferencingSipStacks(object,
                builder);
        addByNetworkControllerNameReferencingInterprocessCommunicationClients(
                object, builder);
        addByNetworkControllerNameReferencingInterprocessCommunicationServers(
                object, builder);
        addByStackNameReferencingNetworkPeerWhitelists(object, builder);
        addByNetworkControllerNameReferencingWebsocketStack(object, builder);
    }

    /**
     * Returns true when at least one interprocess communication server names this controller.
     * Other referencing sorts, including interprocess communication clients, do not affect the
     * answer.
     */
    public boolean isIpcAccessRelatedObject(final NetworkController object) {

        // A whole result table is built only to test whether it is empty; with no referencing
        // server the method returns false.
        return !getByNetworkControllerNameReferencingInterprocessCommunicationServers(
                object).isEmpty();
    }

    /**
     * Visits the controller at most once per traversal. The shown body has no step into other
     * objects, so the controller is a leaf of the walk.
     */
    @Override
    public void traverse(final NetworkController object,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor) {

        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set is keyed by record name and shared across the whole walk, so a
        // controller reached along two paths is reported only on the first.
        if (!visitedObjects.contains(object.getName())) {

            // The name is recorded before the visitor runs, so if the visitor reaches this
            // controller again within the same walk, it is not visited a second time.
            visitedObjects.add(object.getName());
            visitor.visit(parent, object);
        }
    }

    /**
     * The builder starts from this table's contents through copyOf and is bound to the given table
     * builder, which its reference rewrites edit.
     */
    @Override
    NetworkControllerTable.Builder newBuilder(
            ConfigStatusObjectTable.Builder tableBuilder) {

        return NetworkControllerTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Builds the controller sort inside a ConfigStatusObjectTable.Builder. The inherited
     * tableBuilder field gives it access to the other sorts whose references to controllers it
     * must keep consistent.
     */
    public static final class Builder
            extends ConfigStatusSortObjectTable.Builder<NetworkController> {

        /**
         * Gives a builder with no source table, bound to the given table builder.
         */
        static NetworkControllerTable.Builder newInstance(
                ConfigStatusObjectTable.Builder tableBuilder) {

            return new NetworkControllerTable.Builder(tableBuilder);
        }

        /**
         * Gives a builder that starts from the contents of source; the superclass constructor
         * takes them over.
         */
        static NetworkControllerTable.Builder copyOf(
                ConfigStatusObjectTable.Builder tableBuilder,
                NetworkControllerTable source) {

            return new NetworkControllerTable.Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {

            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder,
                NetworkControllerTable source) {

            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Creates a controller named by a new UUID, so it cannot clash with an existing name. It
         * takes comment, visibility and enabled state from the options and records generatedBy in
         * the controller's metadata.
         */
        @Override
        public NetworkController createGraph(ObjectGraphOptions options) {

            PbArguments.checkNotNull(options, "options");

            // Nothing beyond the name, flags, comment and metadata is set, so every other setting
            // is left to the NetworkController builder.
            final NetworkController object = NetworkController.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                            NetworkControllerAnynodefeMetaData.Builder
                                    .newInstance()
                                    .setGeneratedBy(options.getGeneratedBy())
                                    .build())
                    .build();

            // The new controller is added to this builder before it is returned, so a caller does
            // not add it again.
            add(object);

            return object;
        }

        /**
         * Like createGraph but with explicit flags and no generated-by metadata; "detached" refers
         * to no other object being created or linked here.
         */
        @Override
        public NetworkController createDetached(String comment, boolean visible,
                boolean enabled) {

            // Only the comment is checked; the two boolean flags cannot be null.
            PbArguments.checkNotNull(comment, "comment");

            // Each call yields a fresh UUID name, so two detached controllers with the same
            // comment remain separate objects.
            final NetworkController object = NetworkController.Builder
                    .newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            // The controller is stored in this builder at once, like in createGraph.
            add(object);

            return object;
        }

        /**
         * All object references to object with 'name' will be removed.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {

            // Condition rules can name a controller as operand A or B, in plain and in hysteresis
            // rulesets, so all four places are cleared.
            tableBuilder
                    .conditions()
                    .removeRulesetRulesOperandAObjectName(name);

            tableBuilder
                    .conditions()
                    .removeRulesetRulesOperandBObjectName(name);

            tableBuilder
                    .conditions()
                    .removeHysteresisRulesetRulesOperandAObjectName(name);

            tableBuilder
                    .conditions()
                    .removeHysteresisRulesetRulesOperandBObjectName(name);

            // From here on, each referencing sort clears the same field that the scans above match
            // on, so after removal none of the nine scans can find the removed name.
            tableBuilder.httpClients().removeNetworkControllerName(name);

            tableBuilder.httpServers().removeNetworkControllerName(name);

            tableBuilder
                    .mediaNegotiationViaSdpStacks()
                    .removeNetworkOptionsNetworkControllerName(name);

            // For Teams extensions the name sits inside the optional internal network options, so
            // the sort's own builder handles both levels.
            tableBuilder
                    .mediaNegotiationMsTeamsExts()
                    .removeInternalNetworkOptionsNetworkControllerName(name);

            tableBuilder
                    .sipStacks()
                    .removeTransportOptionsNetworkControllerName(name);

            tableBuilder
                    .interprocessCommunicationClients()
                    .removeNetworkControllerName(name);

            tableBuilder
                    .interprocessCommunicationServers()
                    .removeNetworkControllerName(name);

            // Whitelists hold the controller under their stack name, so that is the field cleared.
            tableBuilder.networkPeerWhitelists().removeStackName(name);

            tableBuilder
                    .websocketStacks()
                    .removeNetworkControllerName(name);
        }

        /**
         * All references to 'oldName' will be replaced by 'newName'.
         */
        @Override
        public void replaceReferences(
                final CsObjectRecordName oldName,
                final CsObjectRecordName newName) {

            // The sort builders' replace methods take optional names, so both names are wrapped
            // once here and passed to every call.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // The condition operands are renamed in the same four places that removeReferences
            // clears, so rename and removal cover the same fields.
            tableBuilder
                    .conditions()
                    .replaceRulesetRulesOperandAObjectName(optOldName, optNewName);

            tableBuilder
                    .conditions()
                    .replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder
                    .conditions()
                    .replaceHysteresisRulesetRulesOperandAObjectName(
                            optOldName, optNewName);

            tableBuilder
                    .conditions()
                    .replaceHysteresisRulesetRulesOperandBObjectName(
                            optOldName, optNewName);

            // Each referencing sort gets the same old and new pair, so after a rename the scans
            // find the objects under the new controller name.
            tableBuilder
                    .httpClients()
                    .replaceNetworkControllerName(optOldName, optNewName);

            tableBuilder
                    .httpServers()
                    .replaceNetworkControllerName(optOldName, optNewName);

            tableBuilder
                    .mediaNegotiationViaSdpStacks()
                    .replaceNetworkOptionsNetworkControllerName(
                            optOldName, optNewName);

            tableBuilder
                    .mediaNegotiationMsTeamsExts()
                    .replaceInternalNetworkOptionsNetworkControllerName(
                            optOldName, optNewName);

            tableBuilder
                    .sipStacks()
                    .replaceTransportOptionsNetworkControllerName(
                            optOldName, optNewName);

            tableBuilder
                    .interprocessCommunicationClients()
                    .replaceNetworkControllerName(optOldName, optNewName);

            tableBuilder
                    .interprocessCommunicationServers()
                    .replaceNetworkControllerName(optOldName, optNewName);

            tableBuilder
                    .networkPeerWhitelists()
                    .replaceStackName(optOldName, optNewName);

            tableBuilder
                    .websocketStacks()
                    .replaceNetworkControllerName(optOldName, optNewName);
        }

        /**
         * Called with the enclosing table, so the new table's scans can read the other sorts of
         * that table.
         */
        @Override
        NetworkControllerTable build(ConfigStatusObjectTable table) {
            return new NetworkControllerTable(table, this);
        }
    }
}
