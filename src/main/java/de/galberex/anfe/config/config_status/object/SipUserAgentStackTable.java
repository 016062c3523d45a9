/*
 * Holds the SIP user agent stack records of a larger config-status object table, and answers both
 * which records point at a given stack and which records the stack points at. The referencing
 * lookups scan telephony-via-SIP stacks and SIP user agent registrations for a matching stored
 * name and collect the hits into a ConfigStatusObjectTable.Builder. traverse walks outward from a
 * stack to its base SIP stack, SDP media negotiation stack, authentication stacks and directories,
 * sharing one visited-name set so that a record reached by several paths is handled once. The
 * nested Builder creates stacks, either with freshly generated dependencies or with given names.
 * It also rewrites or clears the names held in stack configs when a referenced record changes, and
 * passes renames and removals of a stack on to the tables that name it.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStackAnynodefeMetaData;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Read-only table of SipUserAgentStack records. Instances come only from Builder.build through the
 * private constructor, and lookups go through the enclosing table held in the inherited table
 * field.
 */
public final class SipUserAgentStackTable extends ConfigStatusSortObjectTable<SipUserAgentStack> {

    /**
     * Delegates to the record type's constants so that the table, its builder and the records all
     * report the same sort and status items.
     */
    public static final PbSort SORT = SipUserAgentStack.SORT;

    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = SipUserAgentStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * Private so that only Builder.build can create a table, which keeps each table tied to the
     * enclosing object table it is built for.
     */
    private SipUserAgentStackTable(ConfigStatusObjectTable table, SipUserAgentStackTable.Builder builder) {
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
     * Adds to builder each telephony-via-SIP stack whose optional base SIP user agent stack name
     * equals object's name. A stack with no such name never matches. If several stacks match, all
     * are added, and nothing already in builder is removed, so repeated calls accumulate.
     */
    public void addByBaseSipUserAgentStackNameReferencingTelephonyViaSipStacks(
            SipUserAgentStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBaseSipUserAgentStackName();
            // The presence test comes before get(), so an absent optional name is skipped instead
            // of being compared.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyViaSipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Uses a fresh builder, so the returned table holds only the matching telephony stacks, or
     * nothing if none match.
     */
    public ConfigStatusObjectTable getByBaseSipUserAgentStackNameReferencingTelephonyViaSipStacks(
            SipUserAgentStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBaseSipUserAgentStackNameReferencingTelephonyViaSipStacks(object, builder);
        return builder.build();
    }

    /**
     * Same scan as above, applied to SIP user agent registrations and their optional stack name;
     * matches are appended to builder.
     */
    public void addBySipUserAgentStackNameReferencingSipUserAgentRegistrations(
            SipUserAgentStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipUserAgentStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentRegistrations().add(referencingObject);
            }
        }
    }

    /**
     * Builds a table containing only the registrations that name object; it is empty when none do.
     */
    public ConfigStatusObjectTable getBySipUserAgentStackNameReferencingSipUserAgentRegistrations(
            SipUserAgentStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipUserAgentStackNameReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Runs the inherited collection first and then the two lookups specific to this sort, so
     * builder ends up with the generic referencers plus the matching telephony stacks and
     * registrations.
     */
    @Override
    public void addReferencingObjects(SipUserAgentStack object, ConfigStatusObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByBaseSipUserAgentStackNameReferencingTelephonyViaSipStacks(object, builder);
        addBySipUserAgentStackNameReferencingSipUserAgentRegistrations(object, builder);
    }

    /**
     * Depth-first walk from object through every record it names. Each call hands the shared
     * visitedObjects set down and passes object as the parent, so the visitor sees each record
     * with the record that led to it.
     */
    @Override
    public void traverse(SipUserAgentStack object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // All four arguments are required; an empty parent optional marks the root of a walk.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        /* check if object has been already visited */
        if (visitedObjects.contains(object.getName())) {
            // The name is checked before it is marked, so a record reached a second time, through
            // a cycle or a shared dependency, is neither visited again nor descended into. For
            // example, if the client and server policies name the same authentication stack A, the
            // first descent marks A and the second returns here.
            return;
        }

        /* mark object as visited */
        visitedObjects.add(object.getName());

        /* visit object */
        if (visitor.visit(parent, object)) {
            {
                // Dependencies are followed only when the visitor returns true. The object stays
                // marked as visited even when it returns false, so a later path cannot descend
                // from it. The order is: base SIP stack, SDP stack, the client, client-proxy and
                // server authentication stacks, then the client and client-proxy directories.
                PbOptional<SipStack> baseSipstStack = table.sipStacks().get(object.getConfig().getBaseSipStackName());
                // A name that does not resolve in the enclosing table yields an empty optional and
                // is skipped, so dangling references do not stop the walk.
                if (baseSipstStack.isPresent()) {
                    table.sipStacks().traverse(baseSipstStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            {
                // The SDP media negotiation stack is looked up by the name stored in the config
                // and descended into only if it exists.
                PbOptional<MediaNegotiationViaSdpStack> mediaMediaNegotiationViaSdpStack = table.mediaNegotiationViaSdpStacks().get(object.getConfig().getMediaMediaNegotiationViaSdpStackName());
                if (mediaMediaNegotiationViaSdpStack.isPresent()) {
                    table.mediaNegotiationViaSdpStacks().traverse(mediaMediaNegotiationViaSdpStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }

            {
                // The client authentication policy is optional; its authentication stack is
                // followed only when the policy is present and its name resolves.
                if (object.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()) {
                    PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getSipAuthenticationStackName());
                    if (sipAuthenticationStack.isPresent()) {
                        table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            {
                // The client-proxy policy is handled the same way as the client policy and
                // resolves against the same authentication stack table.
                if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()) {
                    /* optional */
                    if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()) {
                        PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName());
                        if (sipAuthenticationStack.isPresent()) {
                            table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
            }

            {
                // The server policy has its own type, but its authentication stack name is
                // resolved and traversed like the client names.
                if (object.getConfig().getRfc3261ServerAuthenticationPolicy().isPresent()) {
                    PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getRfc3261ServerAuthenticationPolicy().get().getSipAuthenticationStackName());
                    if (sipAuthenticationStack.isPresent()) {
                        table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }

            {
                // Directories are reached through the optional user reference inside the client
                // policy, so both the policy and the reference must be present before the
                // directory name is looked up.
                if (object.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()) {
                    /* optional */
                    if (object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()) {
                        PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
            }

            {
                // The same directory lookup as above, made through the client-proxy policy's user
                // reference.
                if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()) {
                    /* optional */
                    if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()) {
                        PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a builder that starts as a copy of this table's records and is attached to the given
     * enclosing table builder, so edits can reach the sibling tables.
     */
    @Override
    Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Collects stack records while building an enclosing table. Through the inherited tableBuilder
     * it can create dependencies in sibling builders and fix names held by other tables when a
     * stack is renamed or removed.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipUserAgentStack> {

        /**
         * Starts an empty builder bound to the enclosing table builder.
         */
        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Starts a builder holding the records of source, bound to the enclosing table builder.
         */
        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SipUserAgentStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, SipUserAgentStackTable source) {
            super(tableBuilder, source);
        }

        /**
         * Must match the table's sort so that a built table and its builder agree.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Always creates a complete new graph. First a base SIP stack comes from the SIP stack
         * builder, then a new SDP stack whose network options are taken from that SIP stack, and
         * finally the user agent stack that names both. The order matters: the SDP options read
         * the SIP stack's transport settings, and the user agent config needs the SDP stack's
         * generated name.
         */
        @Override
        public SipUserAgentStack createGraph(ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            // The base SIP stack is created first because the network settings of the SDP stack
            // below come from its transport options.
            SipStack baseSipStack = tableBuilder.sipStacks().createGraph(options);

            // The network controller, mapping and peer whitelist names are copied from the base
            // SIP stack's transport options, so the new SDP stack uses the same network setup.
            MediaNegotiationNetworkOptions networkOptions = MediaNegotiationNetworkOptions.Builder.newInstance()
                .setNetworkControllerName(baseSipStack.getConfig().getTransportOptions().getNetworkControllerName())
                .setNetworkMappingName(baseSipStack.getConfig().getTransportOptions().getNetworkMappingName())
                .setNetworkPeerWhitelistName(baseSipStack.getConfig().getTransportOptions().getNetworkPeerWhitelistName())
                .build();

            MediaNegotiationViaSdpOptions mediaMediaNegotiationViaSdpStackconfig = MediaNegotiationViaSdpOptions.Builder.newInstance()
                .setNetworkOptions(networkOptions)
                .build();
            // Gets a UUID-based name and carries over comment, visibility, enabled state and the
            // generated-by marker from options, the same as the user agent stack below.
            MediaNegotiationViaSdpStack mediaMediaNegotiationViaSdpStack = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(MediaNegotiationViaSdpStackAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .setConfig(mediaMediaNegotiationViaSdpStackconfig)
                .build();
            // Added to the sibling SDP builder so the name stored in the user agent config
            // resolves in the built table.
            tableBuilder.mediaNegotiationViaSdpStacks().add(mediaMediaNegotiationViaSdpStack);

            // The config names only the base SIP stack and the SDP stack; the authentication
            // policies are left unset.
            SipUserAgentOptions config = SipUserAgentOptions.Builder.newInstance()
                .setBaseSipStackName(baseSipStack.getName())
                .setMediaMediaNegotiationViaSdpStackName(mediaMediaNegotiationViaSdpStack.getName())
                .build();

            SipUserAgentStack object = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(SipUserAgentStackAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build())
                .setConfig(config)
                .build();
            // The finished stack is registered in this builder before it is returned.
            add(object);
            return object;
        }

        /**
         * Wraps both names as present, non-default values, so the overload below creates neither
         * dependency and stores the names exactly as given.
         */
        public SipUserAgentStack createGraph(
            String comment,
            boolean visible,
            boolean enabled,
            CsObjectRecordName baseSipStackName,
            CsObjectRecordName mediaMediaNegotiationViaSdpStackName) {
            return createGraph(comment, visible, enabled,
                PbDefaultable.of(PbOptional.of(baseSipStackName)),
                PbDefaultable.of(PbOptional.of(mediaMediaNegotiationViaSdpStackName)));
        }

        /**
         * Each dependency is either generated, when its defaultable is default, or taken from the
         * given optional name, which may be empty. For example, with a default base name and an
         * explicit SDP name X, a new SIP stack is created and its name stored, and X is stored
         * without creating an SDP stack. Unlike the options-based overload, this one sets no
         * generated-by metadata.
         */
        public SipUserAgentStack createGraph(
            String comment,
            boolean visible,
            boolean enabled,
            PbDefaultable<PbOptional<CsObjectRecordName>> baseSipStackName,
            PbDefaultable<PbOptional<CsObjectRecordName>> mediaMediaNegotiationViaSdpStackName) {
            // visible and enabled are primitives, so only the three references are checked.
            PbArguments.checkNotNull(comment, "comment");
            PbArguments.checkNotNull(baseSipStackName, "baseSipStackName");
            PbArguments.checkNotNull(mediaMediaNegotiationViaSdpStackName, "mediaMediaNegotiationViaSdpStackName");

            MediaNegotiationViaSdpOptions.Builder mediaMediaNegotiationViaSdpStackconfig = MediaNegotiationViaSdpOptions.Builder.newInstance();
            SipUserAgentOptions.Builder config = SipUserAgentOptions.Builder.newInstance();

            PbOptional<SipStack> baseSipStack;
            // On the default path, the new SIP stack takes the same comment, visibility and
            // enabled state as the user agent stack.
            if (baseSipStackName.isDefault()) {
                baseSipStack = PbOptional.of(tableBuilder.sipStacks().createGraph(comment, visible, enabled));
                config.setBaseSipStackName(baseSipStack.get().getName());
            }
            else {
                // The looked-up stack is used only when an SDP stack has to be created. The stored
                // base name is the given optional, whether or not it resolves.
                baseSipStack = tableBuilder.sipStacks().get(baseSipStackName.get());

                config.setBaseSipStackName(baseSipStackName.get());
            }

            // Creating an SDP stack reads the base stack's transport options through
            // baseSipStack.get(). On this path the base stack must therefore either be newly
            // created or resolve in the SIP stack builder.
            if (mediaMediaNegotiationViaSdpStackName.isDefault()) {
                MediaNegotiationNetworkOptions networkOptions = MediaNegotiationNetworkOptions.Builder.newInstance()
                    .setNetworkControllerName(baseSipStack.get().getConfig().getTransportOptions().getNetworkControllerName())
                    .setNetworkMappingName(baseSipStack.get().getConfig().getTransportOptions().getNetworkMappingName())
                    .setNetworkPeerWhitelistName(baseSipStack.get().getConfig().getTransportOptions().getNetworkPeerWhitelistName())
                    .build();

                mediaMediaNegotiationViaSdpStackconfig.setNetworkOptions(networkOptions);
                MediaNegotiationViaSdpStack mediaMediaNegotiationViaSdpStack = MediaNegotiationViaSdpStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .setConfig(mediaMediaNegotiationViaSdpStackconfig.build())
                    .build();
                // Added to the sibling builder before its name is stored, so the reference points
                // at a record in the same build.
                tableBuilder.mediaNegotiationViaSdpStacks().add(mediaMediaNegotiationViaSdpStack);

                config.setMediaMediaNegotiationViaSdpStackName(mediaMediaNegotiationViaSdpStack.getName());
            }
            else {
                // The given optional name is stored unchanged; an empty optional leaves the stack
                // without an SDP stack name.
                config.setMediaMediaNegotiationViaSdpStackName(mediaMediaNegotiationViaSdpStackName.get());
            }

            SipUserAgentStack object = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .setConfig(config.build())
                .build();
            add(object);
            return object;
        }

        /**
         * Creates a stack with a UUID name and no config set, so nothing is created or referenced
         * in sibling builders.
         */
        @Override
        public SipUserAgentStack createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            SipUserAgentStack object = SipUserAgentStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(comment)
                .setVisible(visible)
                .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }

        /**
         * Rewrites every stack in this builder whose base SIP stack name equals oldName, and an
         * empty newName clears the name. Each record is rebuilt through its builders and stored
         * back with replace. For example, if stacks A and B name S and C names T, replacing S with
         * U rebuilds A and B and leaves C alone.
         */
        public void replaceBaseSipStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // When the names are equal the loop is skipped and no record is rebuilt.
            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getBaseSipStackName().equals(oldName)) {
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setBaseSipStackName(newName)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the base SIP stack name in every stack that names the given record, by replacing
         * it with an empty optional.
         */
        public void removeBaseSipStackName(CsObjectRecordName name) {
            replaceBaseSipStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same rewrite as the base name, applied to the SDP media negotiation stack name.
         */
        public void replaceMediaMediaNegotiationViaSdpStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getMediaMediaNegotiationViaSdpStackName().equals(oldName)) {
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setMediaMediaNegotiationViaSdpStackName(newName)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the SDP stack name in every stack that refers to the given record.
         */
        public void removeMediaMediaNegotiationViaSdpStackName(CsObjectRecordName name) {
            replaceMediaMediaNegotiationViaSdpStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Only stacks whose client authentication policy is present and names oldName are touched.
         * The change is rebuilt from the inside out: first the policy, then the options, then the
         * stack record.
         */
        public void replaceRfc3261ClientAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()
                    && object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)) {
                    SipDialogsClientAuthenticationPolicy client =
                        object.getConfig().getRfc3261ClientAuthenticationPolicy().get().newBuilder()
                        .setSipAuthenticationStackName(newName)
                        .build();
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setRfc3261ClientAuthenticationPolicy(client)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the authentication stack name inside the client policy; the policy itself is
         * kept.
         */
        public void removeRfc3261ClientAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name) {
            replaceRfc3261ClientAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * The client-proxy policy has the same type as the client policy, so the same three-level
         * rebuild applies to the proxy slot.
         */
        public void replaceRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()
                    && object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)) {
                    SipDialogsClientAuthenticationPolicy clientProxy =
                        object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().newBuilder()
                        .setSipAuthenticationStackName(newName)
                        .build();
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setRfc3261ClientProxyAuthenticationPolicy(clientProxy)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the proxy policy's authentication stack name and keeps the policy.
         */
        public void removeRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name) {
            replaceRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same three-level rebuild, applied to the server policy type.
         */
        public void replaceRfc3261ServerAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getRfc3261ServerAuthenticationPolicy().isPresent()
                    && object.getConfig().getRfc3261ServerAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)) {
                    SipDialogsServerAuthenticationPolicy server =
                        object.getConfig().getRfc3261ServerAuthenticationPolicy().get().newBuilder()
                        .setSipAuthenticationStackName(newName)
                        .build();
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setRfc3261ServerAuthenticationPolicy(server)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the server policy's authentication stack name and keeps the policy.
         */
        public void removeRfc3261ServerAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name) {
            replaceRfc3261ServerAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Needs both the client policy and its user reference to be present before comparing the
         * directory name. The rebuild then has four levels: user reference, policy, options and
         * stack.
         */
        public void replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()
                    && object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().isPresent()
                    && object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = object.getConfig().getRfc3261ClientAuthenticationPolicy().get().getUsrReference().get().newBuilder()
                        .setDirectoryName(newName)
                        .build();
                    SipDialogsClientAuthenticationPolicy client =
                        object.getConfig().getRfc3261ClientAuthenticationPolicy().get().newBuilder()
                        .setUsrReference(usrReference)
                        .build();
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setRfc3261ClientAuthenticationPolicy(client)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the directory name inside the client policy's user reference; the reference and
         * the policy remain.
         */
        public void removeRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            replaceRfc3261ClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * The same four-level rebuild as above, applied to the user reference inside the
         * client-proxy policy.
         */
        public void replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipUserAgentStack object : this) {
                if (object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()
                    && object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().isPresent()
                    && object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getUsrReference().get().newBuilder()
                        .setDirectoryName(newName)
                        .build();
                    SipDialogsClientAuthenticationPolicy clientProxy =
                        object.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().newBuilder()
                        .setUsrReference(usrReference)
                        .build();
                    SipUserAgentOptions options = object.getConfig().newBuilder()
                        .setRfc3261ClientProxyAuthenticationPolicy(clientProxy)
                        .build();
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();
                    replace(object);
                }
            }
        }

        /**
         * Clears the directory name in the proxy policy's user reference.
         */
        public void removeRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            replaceRfc3261ClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Clears every stored use of a removed stack's name in the other tables: condition
         * operands A and B in both ruleset kinds, the telephony stacks' base name and the
         * registrations' stack name.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyViaSipStacks().removeBaseSipUserAgentStackName(name);
            tableBuilder.sipUserAgentRegistrations().removeSipUserAgentStackName(name);
        }

        /**
         * Updates the same six reference sites as removeReferences. Both names are wrapped as
         * present optionals because the replace methods compare against the stored optional names.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyViaSipStacks().replaceBaseSipUserAgentStackName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceSipUserAgentStackName(optOldName, optNewName);
        }

        /**
         * Hands the finished enclosing table and this builder to the private constructor, which is
         * the only way a SipUserAgentStackTable is made.
         */
        @Override
        SipUserAgentStackTable build(ConfigStatusObjectTable table) {
            return new SipUserAgentStackTable(table, this);
        }
    }
}
