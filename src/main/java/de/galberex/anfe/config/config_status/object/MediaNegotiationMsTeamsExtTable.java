/*
 * Holds the MediaNegotiationMsTeamsExt objects of a config-status object graph and links them to
 * the other object kinds by record name. The table side reads sibling tables through the inherited
 * `table` field. It finds MsTeamsTenants that name a given object, and it walks depth-first into
 * the network objects named in an object's internal network options. The Builder side writes
 * through the shared `tableBuilder`. It creates objects, creating a network controller in the
 * sibling builder when none is named, and rewrites or clears one name field across all its
 * objects. When one of its objects is renamed or removed, it pushes the change to conditions and
 * tenants.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtAnynodefeMetaData;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Per-sort table for MediaNegotiationMsTeamsExt. Instances are produced by Builder.build, and the
 * constructor hands the builder's contents to the base class.
 */
public final class MediaNegotiationMsTeamsExtTable extends ConfigStatusSortObjectTable<MediaNegotiationMsTeamsExt> {
    /**
     * Taken from the object type itself, so the table, its builder and the objects all report one
     * sort value.
     */
    public static final PbSort SORT = MediaNegotiationMsTeamsExt.SORT;

    /**
     * Private, so within this class only Builder.build creates tables. The finished
     * ConfigStatusObjectTable is passed in so that lookups can reach sibling tables.
     */
    private MediaNegotiationMsTeamsExtTable(ConfigStatusObjectTable table, MediaNegotiationMsTeamsExtTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds objects of type {@link MsTeamsTenant} that are pointing with a property
     * <ul>
     *   <li>
     *     {@link MsTeamsTenantOptions#getMpoMediaNegoatiationMsTeamsExtName()}
     *   </li>
     * </ul>
     * to the specified {@link MediaNegotiationMsTeamsExt} {@code object} to the specified {@link ConfigStatusObjectTable.Builder}.
     * @param object the object to which all references should be added.
     * @param builder the builder to which objects are added.
     * @throws NullPointerException if {@code object} or {@code builder} are {@code null}.
     */
    public void addByMpoMediaNegoatiationMsTeamsExtNameReferencingMsTeamsTenants(MediaNegotiationMsTeamsExt object, ConfigStatusObjectTable.Builder builder) {
        // The arguments are checked before the loop, so a null fails even when there are no
        // tenants to scan.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Linear scan over every tenant in the sibling table. Tenants whose reference is unset are
        // skipped, and matching compares record names with equals. Example: tenants T1 -> X, T2 ->
        // unset and T3 -> X, asked for X, add T1 and T3.
        for(MsTeamsTenant referencingObject : table.msTeamsTenants()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getMpoMediaNegoatiationMsTeamsExtName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.msTeamsTenants().add(referencingObject);
            }
        }
    }

    /**
     * Gets all objects of type {@link MsTeamsTenant} that are pointing with a property:
     * <ul>
     *   <li>
     *     {@link MsTeamsTenantOptions#getMpoMediaNegoatiationMsTeamsExtName()}
     *   </li>
     * </ul>
     * to the specified {@link MediaNegotiationMsTeamsExt} {@code object}.
     * @param object the object for which all references should be returned.
     * @return all referencing objects.
     * @throws NullPointerException if {@code object} is {@code null}.
     */
    public ConfigStatusObjectTable getByMpoMediaNegoatiationMsTeamsExtNameReferencingMsTeamsTenants(MediaNegotiationMsTeamsExt object) {
        // Uses a fresh builder, so the result holds only the referencing tenants and nothing else.
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByMpoMediaNegoatiationMsTeamsExtNameReferencingMsTeamsTenants(object, builder);
        return builder.build();
    }
    @Override @SuppressWarnings("unchecked")
    public void addReferencingObjects(MediaNegotiationMsTeamsExt object, ConfigStatusObjectTable.Builder builder) {
        // The base class contributes its referencing objects first. Tenants that point here
        // through their media negotiation name are then added to the same builder.
        super.addReferencingObjects(object, builder);

        addByMpoMediaNegoatiationMsTeamsExtNameReferencingMsTeamsTenants(object, builder);
    }

    @Override
    public void traverse(MediaNegotiationMsTeamsExt object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is recorded before the visitor runs. An object reached again, through a cycle
        // or a second parent, is then skipped, so each name is visited at most once per traversal.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // The visitor's answer controls descent. False visits this object but prunes all of
            // its referenced network objects.
            if (visitor.visit(parent, object)) {
                PbOptional<MediaNegotiationNetworkOptions> internalNetworkOptions = object.getConfig().getInternalNetworkOptions();
                // Objects without internal network options, such as those from createDetached,
                // have no children to walk.
                if (internalNetworkOptions.isPresent()) {

                    {
                        // Children are walked in a fixed order: network controller, QoS profile,
                        // network mapping, peer whitelist, DTLS security profile, then ICE static
                        // mapping. A name that does not resolve in the sibling table is skipped
                        // without error. Each child gets this object as its parent.
                        PbOptional<NetworkController> networkController = table.networkControllers().get(internalNetworkOptions.get().getNetworkControllerName());
                        if (networkController.isPresent()) {
                            table.networkControllers().traverse(networkController.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }

                    {
                        // Resolves the QoS profile named in the options. An unresolved name is
                        // skipped, just as for the network controller.
                        PbOptional<QosProfile> qosProfile = table.qosProfiles().get(internalNetworkOptions.get().getQosProfileName());
                        if (qosProfile.isPresent()) {
                            table.qosProfiles().traverse(qosProfile.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }

                    {
                        // Same pattern for the network mapping, so a dangling or unset name adds
                        // no child.
                        PbOptional<NetworkMapping> networkMapping = table.networkMappings().get(internalNetworkOptions.get().getNetworkMappingName());
                        if (networkMapping.isPresent()) {
                            table.networkMappings().traverse(networkMapping.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }

                    {
                        // Same pattern for the peer whitelist. Recursion shares visitedObjects, so
                        // a whitelist already reached through another path is not visited twice.
                        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist = table.networkPeerWhitelists().get(internalNetworkOptions.get().getNetworkPeerWhitelistName());
                        if (networkPeerWhitelist.isPresent()) {
                            table.networkPeerWhitelists().traverse(networkPeerWhitelist.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }

                    {
                        // The DTLS field of the options is resolved against the general network
                        // security profile table.
                        PbOptional<NetworkSecurityProfile> dtlsNetworkSecurityProfile = table.networkSecurityProfiles().get(internalNetworkOptions.get().getDtlsNetworkSecurityProfileName());
                        if (dtlsNetworkSecurityProfile.isPresent()) {
                            table.networkSecurityProfiles().traverse(dtlsNetworkSecurityProfile.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }

                    {
                        // The static mapping sits two levels down. Both the ICE options and the
                        // mapping lookup must be present before anything is traversed.
                        PbOptional<IceOptions> iceOptions = internalNetworkOptions.get().getIceOptions();
                        if (iceOptions.isPresent()) {
                            PbOptional<NetworkStaticMapping> networkStaticMapping = table.networkStaticMappings().get(iceOptions.get().getNetworkStaticMappingName());
                            if (networkStaticMapping.isPresent()) {
                                table.networkStaticMappings().traverse(networkStaticMapping.get(), PbOptional.of(object), visitedObjects, visitor);
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    MediaNegotiationMsTeamsExtTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Creates a builder prefilled from this table and bound to tableBuilder, so later edits
        // can also touch sibling builders.
        return MediaNegotiationMsTeamsExtTable.Builder.copyOf(tableBuilder, this);
    }


    /**
     * Mutable collection of MediaNegotiationMsTeamsExt objects. Through tableBuilder it can create
     * dependent objects and rewrite references held by other sorts.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<MediaNegotiationMsTeamsExt> {

        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationMsTeamsExtTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, MediaNegotiationMsTeamsExtTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public MediaNegotiationMsTeamsExt createGraph(ObjectGraphOptions options) {
            return createGraph(options,
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault(),
                PbDefaultable.getDefault());
        }

        /**
         * Each PbDefaultable means "not specified" when default. Only the network controller is
         * created on demand. The other names stay unset unless given, and a given empty optional
         * is stored as is. Example: controller default with QoS of(Q) yields a new controller, QoS
         * Q, and no mapping, whitelist, DTLS profile or ICE options.
         */
        public MediaNegotiationMsTeamsExt createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName, PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName, PbDefaultable<PbOptional<CsObjectRecordName>> networkMappingName, PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName, PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName, PbDefaultable<PbOptional<CsObjectRecordName>> iceNetworkStaticMappingName) {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            PbArguments.checkNotNull(qosProfileName, "qosProfileName");
            PbArguments.checkNotNull(networkMappingName, "networkMappingName");
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");

            MediaNegotiationMsTeamsExtOptions.Builder configBuilder = MediaNegotiationMsTeamsExtOptions.Builder.newInstance();

            MediaNegotiationNetworkOptions.Builder internalNetworkOptionsBuilder = MediaNegotiationNetworkOptions.Builder.newInstance();
            if (networkControllerName.isDefault()) {
                // The controller is created in the sibling builder first, so the name stored below
                // resolves once the whole table is built.
                NetworkController networkController = tableBuilder.networkControllers().createGraph(options);
                internalNetworkOptionsBuilder.setNetworkControllerName(networkController.getName());
            } else {
                // An explicit name, including an empty optional, is stored without checking that
                // such a controller exists.
                internalNetworkOptionsBuilder.setNetworkControllerName(networkControllerName.get());
            }

            if (!qosProfileName.isDefault()) {
                internalNetworkOptionsBuilder.setQosProfileName(qosProfileName.get());
            }

            if (!networkMappingName.isDefault()) {
                internalNetworkOptionsBuilder.setNetworkMappingName(networkMappingName.get());
            }

            if (!networkPeerWhitelistName.isDefault()) {
                internalNetworkOptionsBuilder.setNetworkPeerWhitelistName(networkPeerWhitelistName.get());
            }

            if (!networkSecurityProfileName.isDefault()) {
                internalNetworkOptionsBuilder.setDtlsNetworkSecurityProfileName(networkSecurityProfileName.get());
            }

            // ICE options are only built when a static mapping name is supplied. Otherwise the
            // network options carry no ICE options at all.
            if (!iceNetworkStaticMappingName.isDefault()) {
                IceOptions iceOptions = IceOptions.Builder.newInstance()
                    .setNetworkStaticMappingName(iceNetworkStaticMappingName.get()).build();
                internalNetworkOptionsBuilder.setIceOptions(iceOptions);
            }
            // Internal network options are set on every object made here, even when only the
            // controller name is filled.
            configBuilder.setInternalNetworkOptions(internalNetworkOptionsBuilder.build());

            // Each call draws a new UUID-based name, so repeated calls give distinct objects. The
            // options supply comment, flags and the generatedBy metadata.
            MediaNegotiationMsTeamsExt object = MediaNegotiationMsTeamsExt.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(MediaNegotiationMsTeamsExtAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .setConfig(configBuilder.build())
                .build();
            // Registers the object in this builder. It is returned so callers can reference its
            // name elsewhere.
            add(object);
            return object;
        }

        @Override
        public MediaNegotiationMsTeamsExt createDetached(String comment, boolean visible, boolean enabled) {
            // Detached objects get no config and no metadata. Traverse therefore finds no network
            // options and walks no children from them.
            PbArguments.checkNotNull(comment, "comment");

            MediaNegotiationMsTeamsExt object = MediaNegotiationMsTeamsExt.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }

        /**
         * Rewrites the controller name in every object whose current value equals oldName. Objects
         * are rebuilt from the inside out: network options, then config, then object, which is
         * then swapped in via replace. Example: of(A) -> empty clears A from all objects.
         */
        public void replaceInternalNetworkOptionsNetworkControllerName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would change nothing, so the loop and the rebuilds are skipped.
            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                // Objects without internal network options hold no controller name and are left
                // untouched.
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }
                if (internalNetworkOptions.getNetworkControllerName().equals(oldName)) {
                    internalNetworkOptions = internalNetworkOptions.newBuilder().setNetworkControllerName(newName).build();
                } else {
                    continue;
                }
                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Removal means replacing with an empty optional, so referring objects keep their network
         * options with the controller name cleared.
         */
        public void removeInternalNetworkOptionsNetworkControllerName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }

	    /**
	     * Same rewrite as for the controller name, applied to the QoS profile name in the internal
	     * network options.
	     */
	    public void replaceInternalNetworkOptionsQosProfileName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }
                // Only objects whose QoS name equals oldName are rebuilt. All others continue
                // unchanged.
                if (internalNetworkOptions.getQosProfileName().equals(oldName)) {
                    internalNetworkOptions = internalNetworkOptions.newBuilder().setQosProfileName(newName).build();
                } else {
                    continue;
                }
                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Clears the QoS reference to name wherever it appears.
         */
        public void removeInternalNetworkOptionsQosProfileName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsQosProfileName(PbOptional.of(name), PbOptional.empty());
        }

	    /**
	     * Rewrites the network mapping name in the internal network options of each matching
	     * object.
	     */
	    public void replaceInternalNetworkOptionsNetworkMappingName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }
                // A non-matching mapping name skips the rebuild and the replace call for that
                // object.
                if (internalNetworkOptions.getNetworkMappingName().equals(oldName)) {
                    internalNetworkOptions = internalNetworkOptions.newBuilder().setNetworkMappingName(newName).build();
                } else {
                    continue;
                }
                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Clears the network mapping reference to name by replacing it with an empty optional.
         */
        public void removeInternalNetworkOptionsNetworkMappingName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsNetworkMappingName(PbOptional.of(name), PbOptional.empty());
        }

	    /**
	     * Rewrites the peer whitelist name in the internal network options of each matching
	     * object.
	     */
	    public void replaceInternalNetworkOptionsNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }
                // Matching uses equals on the optional names, the same comparison as the early
                // return above.
                if (internalNetworkOptions.getNetworkPeerWhitelistName().equals(oldName)) {
                    internalNetworkOptions = internalNetworkOptions.newBuilder().setNetworkPeerWhitelistName(newName).build();
                } else {
                    continue;
                }
                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Clears the peer whitelist reference to name by replacing it with an empty optional.
         */
        public void removeInternalNetworkOptionsNetworkPeerWhitelistName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsNetworkPeerWhitelistName(PbOptional.of(name), PbOptional.empty());
        }

	    /**
	     * Rewrites the DTLS network security profile name, the field traverse resolves against the
	     * security profile table.
	     */
	    public void replaceInternalNetworkOptionsDtlsNetworkSecurityProfileName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }
                // Only objects whose DTLS profile name equals oldName are rebuilt.
                if (internalNetworkOptions.getDtlsNetworkSecurityProfileName().equals(oldName)) {
                    internalNetworkOptions = internalNetworkOptions.newBuilder().setDtlsNetworkSecurityProfileName(newName).build();
                } else {
                    continue;
                }
                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Clears the DTLS profile reference to name by replacing it with an empty optional.
         */
        public void removeInternalNetworkOptionsDtlsNetworkSecurityProfileName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsDtlsNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }

	    /**
	     * The static mapping name sits inside ICE options. The rebuild therefore has one more
	     * level: ICE options, network options, config, then object.
	     */
	    public void replaceInternalNetworkOptionsIceOptionsNetworkStaticMappingName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for(MediaNegotiationMsTeamsExt object : this) {
                MediaNegotiationNetworkOptions internalNetworkOptions = object.getConfig().getInternalNetworkOptions().orElse(null);
                if (internalNetworkOptions == null) {
                    continue;
                }

                // Objects with network options but no ICE options hold no static mapping name and
                // are skipped.
                IceOptions iceOptions = internalNetworkOptions.getIceOptions().orElse(null);
                if (iceOptions == null) {
                    continue;
                }

                if (iceOptions.getNetworkStaticMappingName().equals(oldName)) {
                    iceOptions = iceOptions.newBuilder().setNetworkStaticMappingName(newName).build();
                } else {
                    continue;
                }

                // The rebuilt ICE options replace the old ones, while every other network option
                // field is carried over by newBuilder.
                internalNetworkOptions = internalNetworkOptions.newBuilder().setIceOptions(iceOptions).build();

                MediaNegotiationMsTeamsExtOptions options = object.getConfig().newBuilder().setInternalNetworkOptions(internalNetworkOptions).build();
                object = object.newBuilder().setConfig(options).build();

                replace(object);
            }
        }

        /**
         * Clears the ICE static mapping reference to name by replacing it with an empty optional.
         */
        public void removeInternalNetworkOptionsIceOptionsNetworkStaticMappingName(CsObjectRecordName name) {
            replaceInternalNetworkOptionsIceOptionsNetworkStaticMappingName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Called for a removed object's name. It clears that name from all four condition
            // operand fields (plain and hysteresis rulesets, operands A and B) and from tenants'
            // media negotiation references.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.msTeamsTenants().removeMpoMediaNegoatiationMsTeamsExtName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The per-field replace methods take optionals, so both names are wrapped once and
            // reused across the five calls.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // Tenants that pointed at oldName now point at newName, which keeps
            // addReferencingObjects consistent after a rename.
            tableBuilder.msTeamsTenants().replaceMpoMediaNegoatiationMsTeamsExtName(optOldName, optNewName);
        }

        @Override
        MediaNegotiationMsTeamsExtTable build(ConfigStatusObjectTable table) {
            // Creates the table over this builder's contents. The finished ConfigStatusObjectTable
            // is passed in so that lookups and traversal can reach sibling tables.
            return new MediaNegotiationMsTeamsExtTable(table, this);
        }
    }
}
