/*
 * Holds the HTTP client records of a config status object table and answers which other records
 * point at a given client by name. The lookup methods scan sibling tables reached through the
 * enclosing `table` and collect matches into a shared `ConfigStatusObjectTable.Builder`, so
 * several scans can feed one result. `traverse` walks outward from a client to its network
 * controller and network security profile. The nested Builder creates client records, generating
 * the two dependencies on demand. It rewrites those dependency names across all clients, and it
 * pushes a client's removal or rename into the tables that refer to it.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.client.HttpClientAnynodefeMetaData;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.oauth.client.OauthClientOptions;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * A table whose records are all `HttpClient`s, and whose sort is the client's own sort.
 */
public final class HttpClientTable extends ConfigStatusSortObjectTable<HttpClient> {

    // -- DEFINITION --------------------------------------------------------------------------------------------------

    public static final PbSort SORT = HttpClient.SORT;

    // -- CONSTRUCTION ------------------------------------------------------------------------------------------------

    private HttpClientTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    // -- OPERATIONS --------------------------------------------------------------------------------------------------

    @Override
    public PbSort getSort() {
        // Returns the same value as `HttpClient.SORT`, so the table and the records it holds
        // report one sort.
        return SORT;
    }

    // -- OPERATIONS : REFERENCES / REFERENCING -----------------------------------------------------------------------

    public void addByHttpClientNameReferencingMsGraphClients(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        // Scans every MS Graph client in the enclosing table and adds to `builder` those whose
        // config names this client as its HTTP client. Nothing is returned; matches accumulate in
        // the caller's builder, which lets `addReferencingObjects` merge several kinds of
        // referrers into one table.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (MsGraphClient referencingObject : table.msGraphClients()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
            // An MS Graph client without an HTTP client name is skipped. Otherwise its name must
            // equal this client's name; for example, a stored name X matches only the client named
            // X.
            if (name.isPresent() && object.getName().equals(name.get()))
                builder.msGraphClients().add(referencingObject);
        }
    }

    /**
     * Wraps the add variant with a fresh builder, so the result holds only MS Graph clients that
     * reference `object`. It is an empty table when none do.
     */
    public ConfigStatusObjectTable getByHttpClientNameReferencingMsGraphClients(HttpClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByHttpClientNameReferencingMsGraphClients(object, builder);
        return builder.build();
    }

    /**
     * Same name match as for MS Graph clients, applied to OAuth clients.
     */
    public void addByHttpClientNameReferencingOauthClients(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (OauthClient referencingObject : table.oauthClients()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
            if (name.isPresent() && object.getName().equals(name.get()))
                builder.oauthClients().add(referencingObject);
        }
    }

    /**
     * Returns a table holding only the OAuth clients that reference `object`.
     */
    public ConfigStatusObjectTable getByHttpClientNameReferencingOauthClients(HttpClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByHttpClientNameReferencingOauthClients(object, builder);
        return builder.build();
    }

    /**
     * Same name match, applied to REST client route supervisions.
     */
    public void addByHttpClientNameReferencingRestClientRouteSupervisions(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (RestClientRouteSupervision referencingObject : table.restClientRouteSupervisions()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
            if (name.isPresent() && object.getName().equals(name.get()))
                builder.restClientRouteSupervisions().add(referencingObject);
        }
    }

    /**
     * Returns a table holding only the REST client route supervisions that reference `object`.
     */
    public ConfigStatusObjectTable getByHttpClientNameReferencingRestClientRouteSupervisions(HttpClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByHttpClientNameReferencingRestClientRouteSupervisions(object, builder);
        return builder.build();
    }

    /**
     * Same name match, applied to number validation route supervisions.
     */
    public void addByHttpClientNameReferencingNumberValidationRouteSupervisions(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (NumberValidationRouteSupervision referencingObject : table.numberValidationRouteSupervisions()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
            if (name.isPresent() && object.getName().equals(name.get()))
                builder.numberValidationRouteSupervisions().add(referencingObject);
        }
    }

    /**
     * Returns a table holding only the number validation route supervisions that reference
     * `object`.
     */
    public ConfigStatusObjectTable getByHttpClientNameReferencingNumberValidationRouteSupervisions(HttpClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByHttpClientNameReferencingNumberValidationRouteSupervisions(object, builder);
        return builder.build();
    }

    /**
     * Same name match, applied to WebRTC server stacks.
     */
    public void addByHttpClientNameReferencingWebrtcServerStacks(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (WebrtcServerStack referencingObject : table.webrtcServerStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getHttpClientName();
            if (name.isPresent() && object.getName().equals(name.get()))
                builder.webrtcServerStacks().add(referencingObject);
        }
    }

    /**
     * Returns a table holding only the WebRTC server stacks that reference `object`.
     */
    public ConfigStatusObjectTable getByHttpClientNameReferencingWebrtcServerStacks(HttpClient object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByHttpClientNameReferencingWebrtcServerStacks(object, builder);
        return builder.build();
    }

    /**
     * Adds the superclass's referrers first, then the five kinds of records that name this client
     * through their HTTP client name. Everything goes into the one builder passed in.
     */
    @Override
    public void addReferencingObjects(HttpClient object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByHttpClientNameReferencingMsGraphClients(object, builder);
        addByHttpClientNameReferencingOauthClients(object, builder);
        addByHttpClientNameReferencingRestClientRouteSupervisions(object, builder);
        addByHttpClientNameReferencingNumberValidationRouteSupervisions(object, builder);
        addByHttpClientNameReferencingWebrtcServerStacks(object, builder);
    }


    /**
     * Depth-first walk from a client to the records it depends on. The shared `visitedObjects` set
     * is what stops cycles and repeated visits when several paths lead to the same record.
     */
    @Override
    public void traverse(HttpClient object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // A client already reached through another path is neither visited nor expanded again.
        if (visitedObjects.contains(object.getName()))
            return;
        // The name is marked before the visitor runs, so even a client whose visit returns false
        // counts as seen and is not offered again.
        visitedObjects.add(object.getName());
        // A false answer from the visitor prunes this branch: the client's controller and security
        // profile are then not walked from here.
        if (!visitor.visit(parent, object))
            return;

        // The controller named in the config is looked up in the sibling table and walked with
        // this client as its parent. It is only walked when the lookup finds a record.
        PbOptional<NetworkController> networkController = table.networkControllers().get(object.getConfig().getNetworkControllerName());
        if (networkController.isPresent())
            table.networkControllers().traverse(networkController.get(), PbOptional.of((ConfigStatusObjectRecord) object), visitedObjects, visitor);

        // Same step for the network security profile, done after the controller, so visitors see
        // the controller branch first.
        PbOptional<NetworkSecurityProfile> networkSecurityProfile = table.networkSecurityProfiles().get(object.getConfig().getNetworkSecurityProfileName());
        if (networkSecurityProfile.isPresent())
            table.networkSecurityProfiles().traverse(networkSecurityProfile.get(), PbOptional.of((ConfigStatusObjectRecord) object), visitedObjects, visitor);
    }

    // -- OPERATIONS : BUILDER ----------------------------------------------------------------------------------------

    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Produces a builder prefilled with this table's records and bound to `tableBuilder`, so
        // edits can reach the sibling tables.
        return Builder.copyOf(tableBuilder, this);
    }

    // -- DECLARATION : BUILDER ---------------------------------------------------------------------------------------

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<HttpClient> {

        // -- CONSTRUCTION --------------------------------------------------------------------------------------------

        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            // Starts an empty client table builder that works against the given table builder.
            return new Builder(tableBuilder);
        }

        /**
         * Starts a builder holding the records of `source`.
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, HttpClientTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, HttpClientTable source) {
            super(tableBuilder, source);
        }

        // -- OPERATIONS ----------------------------------------------------------------------------------------------

        @Override
        public PbSort getSort() {
            // Matches the sort reported by the built table.
            return SORT;
        }

        // -- OPERATIONS : CREATE -------------------------------------------------------------------------------------

        @Override
        public HttpClient createGraph(ObjectGraphOptions options) {
            // With both dependencies left at default, a new network controller and a new network
            // security profile are generated for the client.
            return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault());
        }

        public HttpClient createGraph(
                ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName
        ) {
            // For each dependency, a default value means a new record is generated in the sibling
            // builder and its name is stored. A non-default value is stored exactly as given, so
            // an empty optional leaves the client without that reference. The client is added to
            // this builder before being returned.
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");

            HttpClientOptions.Builder config = HttpClientOptions.Builder.newInstance();
            if (networkControllerName.isDefault()) {
                // The dependency is created first, because its generated name has to be known
                // before the client's config is built.
                NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                config.setNetworkControllerName(networkController.getName());
            } else {
                config.setNetworkControllerName(networkControllerName.get());
            }
            if (networkSecurityProfileName.isDefault()) {
                NetworkSecurityProfile networkSecurityProfile = tableBuilder.networkSecurityProfiles().createGraph(options);
                config.setNetworkSecurityProfileName(networkSecurityProfile.getName());
            } else {
                config.setNetworkSecurityProfileName(networkSecurityProfileName.get());
            }

            // Each generated client gets a fresh UUID-based name. Comment, visibility, enabled
            // flag and the generator tag are copied from `options`.
            HttpClient object = HttpClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(HttpClientAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(config.build())
                    .build();
            add(object);
            return object;
        }

        @Override
        public HttpClient createDetached(String comment, boolean visible, boolean enabled) {
            // Unlike `createGraph`, this sets no config and no metadata and creates no dependency
            // records. The new record is still added to this builder.
            PbArguments.checkNotNull(comment, "comment");

            HttpClient object = HttpClient.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }

        // -- OPERATIONS : EXTERN REFERENCES --------------------------------------------------------------------------

        public void replaceNetworkControllerName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // Repoints every client whose controller name equals `oldName` to `newName`. When the
            // two are equal, nothing can change, so it returns at once. An empty `oldName` matches
            // the clients that have no controller, and gives them `newName`.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName))
                return;

            for (HttpClient object : this) {
                if (object.getConfig().getNetworkControllerName().equals(oldName)) {
                    HttpClientOptions options = object.getConfig().newBuilder()
                            .setNetworkControllerName(newName)
                            .build();
                    // Records are changed by copying through their builders, and the copy replaces
                    // the old entry under the same name.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the controller reference on every client that names `name`, by replacing it with
         * an empty optional.
         */
        public void removeNetworkControllerName(CsObjectRecordName name) {
            replaceNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same rewrite as for controllers, applied to the network security profile name.
         */
        public void replaceNetworkSecurityProfileName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName))
                return;

            for (HttpClient object : this) {
                if (object.getConfig().getNetworkSecurityProfileName().equals(oldName)) {
                    HttpClientOptions options = object.getConfig().newBuilder()
                            .setNetworkSecurityProfileName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the security profile reference on every client that names `name`.
         */
        public void removeNetworkSecurityProfileName(CsObjectRecordName name) {
            replaceNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }

        // -- OPERATIONS : REFERENCES ---------------------------------------------------------------------------------

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Called for a client named `name`. It clears that name from condition ruleset
            // operands, including hysteresis rulesets, and from the HTTP client name of the six
            // kinds of records that may hold it, so none of them keeps pointing at the removed
            // client.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.msGraphClients().removeHttpClientName(name);
            tableBuilder.oauthClients().removeHttpClientName(name);
            tableBuilder.restClientRouteSupervisions().removeHttpClientName(name);
            tableBuilder.numberValidationRouteSupervisions().removeHttpClientName(name);
            tableBuilder.webrtcServerStacks().removeHttpClientName(name);
            tableBuilder.shakens().removeHttpClientName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The sibling replace methods compare optional names, so both names are wrapped before
            // the rename is passed to each table that can refer to a client.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.msGraphClients().replaceHttpClientName(optOldName, optNewName);
            tableBuilder.oauthClients().replaceHttpClientName(optOldName, optNewName);
            tableBuilder.restClientRouteSupervisions().replaceHttpClientName(optOldName, optNewName);
            tableBuilder.numberValidationRouteSupervisions().replaceHttpClientName(optOldName, optNewName);
            tableBuilder.webrtcServerStacks().replaceHttpClientName(optOldName, optNewName);
            tableBuilder.shakens().replaceHttpClientName(optOldName, optNewName);
        }

        // -- OPERATIONS : BUILD --------------------------------------------------------------------------------------

        @Override
        HttpClientTable build(ConfigStatusObjectTable table) {
            // Freezes this builder's records into a table attached to the enclosing `table`, which
            // the lookup and traversal methods later read.
            return new HttpClientTable(table, this);
        }
    }
}
