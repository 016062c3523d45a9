/*
 * Keeps the authentication stacks of a config status table and answers two questions about them:
 * which objects of other sorts point at a stack, and which directories a stack leads to. Each
 * reference lookup scans one sort's objects in the enclosing table and compares the stack's name
 * with the optional stack name inside one policy field. The add form fills a caller's table
 * builder, and the get form runs the same scan into a new builder and builds it.
 * addReferencingObjects runs all nine lookups into one builder, and traverse walks from a stack
 * into its client and server-user directories under a shared set of visited names. The nested
 * builder creates stacks with UUID-based names, rewrites directory names held by its stacks, and
 * asks the other sorts' builders to clear or rewrite names that point at a stack.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Table of authentication stacks inside the config status object table; it finds which other
 * objects refer to a stack by name, and walks from a stack into the directories it uses.
 */
public final class SipAuthenticationStackTable extends ConfigStatusSortObjectTable<SipAuthenticationStack> {
    /**
     * Taken from the stack type itself, so this table and its builder report the same sort as the
     * objects they hold.
     */
    public static final PbSort SORT = SipAuthenticationStack.SORT;

    /**
     * Private: instances come only from Builder.build, which passes in the enclosing table that
     * the lookup and traverse methods later read through table.
     */
    private SipAuthenticationStackTable(ConfigStatusObjectTable table, SipAuthenticationStackTable.Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Scans all user agent stacks and adds those whose RFC 3261 client authentication policy names
     * this stack; a missing policy or a policy without a stack name never matches.
     */
    public void addByRfc3261ClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        // Both arguments are checked before the scan, so a null fails even when the table holds no
        // user agent stacks.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            // An absent policy is skipped here because the next line calls get on the policy
            // optional.
            if (!referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientAuthenticationPolicy().get().getSipAuthenticationStackName();
            // The match is by name equality only; e.g. for a stack named N, a user agent stack
            // whose client policy names N is added, while one whose policy names M, or names no
            // stack, is not.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentStacks().add(referencingObject);
            }
        }
    }

    /**
     * Same search as the add variant but into a fresh table builder, so the result holds only
     * these referencing user agent stacks.
     */
    public ConfigStatusObjectTable getByRfc3261ClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Same scan as the client variant, but it reads the RFC 3261 client proxy authentication
     * policy; a user agent stack that names this stack in both policies is found once by each
     * method.
     */
    public void addByRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            if (!referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentStacks().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Server-side counterpart for user agent stacks; with the two methods above it covers the
     * three policy fields this table reads from a user agent stack.
     */
    public void addByRfc3261ServerAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            if (!referencingObject.getConfig().getRfc3261ServerAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRfc3261ServerAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentStacks().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByRfc3261ServerAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRfc3261ServerAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * Registrations come from the table's registration list and are matched through their client
     * policy; matches go into the builder's registration part, not its user agent stack part.
     */
    public void addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            if (!referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentRegistrations().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Proxy-policy counterpart for registrations; no server policy is read for this sort.
     */
    public void addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            if (!referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentRegistrations().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Plain routes are matched the same way through their client policy, and the results are added
     * to the builder's plain route part.
     */
    public void addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
            if (!referencingObject.getConfig().getClientAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipRoutesPlainRoutes().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Proxy-policy counterpart for plain routes; like registrations, plain routes are read through
     * two policy fields here.
     */
    public void addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
            if (!referencingObject.getConfig().getClientProxyAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipRoutesPlainRoutes().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * Registrars are matched through their server authentication policy only; the result goes into
     * the registrar part of the builder.
     */
    public void addByServerAuthenticationPolicySipAuthenticationStackNameReferencingSipRegistrarStacks(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (SipRegistrar referencingObject : table.sipRegistrars()) {
            if (!referencingObject.getConfig().getServerAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getServerAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipRegistrars().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByServerAuthenticationPolicySipAuthenticationStackNameReferencingSipRegistrarStacks(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByServerAuthenticationPolicySipAuthenticationStackNameReferencingSipRegistrarStacks(object, builder);
        return builder.build();
    }

    /**
     * Transport connections carry a single authentication policy; the stack name inside it is
     * optional and an empty one never matches.
     */
    public void addByAuthenticationPolicySipAuthenticationStackNameReferencingStandardTransportConnections(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (StandardTransportConnection referencingObject : table.standardTransportConnections()) {
            if (!referencingObject.getConfig().getAuthenticationPolicy().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationPolicy().get().getSipAuthenticationStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.standardTransportConnections().add(referencingObject);
            }
        }
    }

    public ConfigStatusObjectTable getByAuthenticationPolicySipAuthenticationStackNameReferencingStandardTransportConnections(SipAuthenticationStack object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByAuthenticationPolicySipAuthenticationStackNameReferencingStandardTransportConnections(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(SipAuthenticationStack object, ConfigStatusObjectTable.Builder builder) {
        // All nine lookups write into the one builder. An object that names this stack in more
        // than one field, such as a user agent stack using it for both its client and server
        // policy, is passed to add once for each field, so the result depends on how that builder
        // treats repeats.
        addByRfc3261ClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        addByRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        addByRfc3261ServerAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentStacks(object, builder);
        addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(object, builder);
        addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipUserAgentRegistrations(object, builder);
        addByClientAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(object, builder);
        addByClientProxyAuthenticationPolicySipAuthenticationStackNameReferencingSipRoutesPlainRoutes(object, builder);
        addByServerAuthenticationPolicySipAuthenticationStackNameReferencingSipRegistrarStacks(object, builder);
        addByAuthenticationPolicySipAuthenticationStackNameReferencingStandardTransportConnections(object, builder);
    }

    @Override
    public void traverse(SipAuthenticationStack object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        // All four arguments are checked before the visited test, so a null fails even for a stack
        // that was already visited.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // Objects are keyed by name in the shared visited set, so a stack reached through several
        // referencing objects or a reference cycle is visited only once per traversal; the name is
        // added before any child is descended into, which stops recursion back into this stack.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());
        // Children are traversed only when the visitor returns true for this object; false prunes
        // both the client directory and the server-user directory below.
        if (visitor.visit(parent, object)) {
            // The client user reference is optional; without it, or when the directory it names is
            // not in the table, the client branch is silently skipped.
            if (object.getConfig().getClientUsrReference().isPresent()) {
                // getDirectoryName yields an optional name, and the directories table is queried
                // with that optional as it stands, so a client reference without a directory name
                // is handled by the same empty-result check below.
                PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getClientUsrReference().get().getDirectoryName());
                if (directory.isPresent()) {
                    // This stack becomes the parent of the directory record, and the same visited
                    // set is passed on, so names recorded during the client branch are already in
                    // the set when the server-user branch runs.
                    table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
            // The server-user directory name is looked up directly, without a presence check on
            // the stack's own config; a name that no directory in the table carries yields an
            // empty result and the branch is skipped.
            PbOptional<? extends Directory<?, ?>> serverUserDirectory = table.directories().get(object.getConfig().getServerUserDirectoryName());
            if (serverUserDirectory.isPresent()) {
                // This runs after the client branch and receives the same set, which lets a
                // directory that is reached by both names see what the first branch recorded.
                table.directories().traverse(serverUserDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    @Override
    SipAuthenticationStackTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Starts a builder from this table as its source and binds it to the given table builder,
        // which the builder's removeReferences and replaceReferences reach through tableBuilder.
        return SipAuthenticationStackTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table: it holds stacks, creates new ones, and keeps names in
     * other sorts consistent through the shared table builder.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipAuthenticationStack> {
        /**
         * Package-private factories: newInstance starts without a source table and copyOf starts
         * from an existing one; both bind the builder to the given table builder.
         */
        static SipAuthenticationStackTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new SipAuthenticationStackTable.Builder(tableBuilder);
        }

        static SipAuthenticationStackTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SipAuthenticationStackTable source) {
            return new SipAuthenticationStackTable.Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, SipAuthenticationStackTable source) {
            super(tableBuilder, source);
        }

        /**
         * Matches the table's sort, so a builder and the table it builds report the same sort.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public SipAuthenticationStack createGraph(ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");
            // The name comes from CsObjectRecordName.newUuidInstance rather than from the options,
            // and the comment, visibility and enabled flag are copied from the options. The
            // generating source is recorded in the stack's metadata, and no configuration is set
            // here.
            SipAuthenticationStack object = SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(SipAuthenticationStackAnynodefeMetaData.Builder.newInstance()
                        .setGeneratedBy(options.getGeneratedBy())
                        .build())
                .build();
            // The stack is added to this builder before it is returned, so the caller receives an
            // object that is already part of the table being built.
            add(object);
            return object;
        }

        @Override
        public SipAuthenticationStack createDetached(String comment, boolean visible, boolean enabled) {
            // Only the comment is null-checked, because the two flags are primitives; unlike
            // createGraph, no metadata is attached to the stack.
            PbArguments.checkNotNull(comment, "comment");
            SipAuthenticationStack object = SipAuthenticationStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                .build();
            add(object);
            return object;
        }

        public void replaceClientUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // Replacing a name with itself is a no-op, which also covers two empty names; without
            // this the loop would rebuild and replace every matching stack for no change.
            if (newName.equals(oldName)) {
                return;
            }
            // Each matching stack is rebuilt immutably, from the inner reference outward: the
            // reference with the new directory name, then the options holding it, then the stack
            // holding those options, and only that last object is handed to replace.
            for (SipAuthenticationStack object : this) {
                // Only stacks whose client reference exists and points at oldName are touched;
                // stacks without a client reference never match, even when oldName is empty.
                if (object.getConfig().getClientUsrReference().isPresent() && object.getConfig().getClientUsrReference().get().getDirectoryName().equals(oldName)) {
                    // A stack whose client reference exists but holds no directory name matches an
                    // empty oldName; e.g. a call with an empty oldName and of(D) as newName fills
                    // in D for each such stack.
                    UsrReference clientUsrReference = object.getConfig().getClientUsrReference().get().newBuilder()
                        .setDirectoryName(newName)
                    .build();
                    SipAuthenticationOptions options = object.getConfig().newBuilder()
                        .setClientUsrReference(clientUsrReference)
                    .build();
                    // Only the config changes here, so the rebuilt stack keeps its name, and the
                    // loop variable now holds the version passed to replace.
                    object = object.newBuilder()
                        .setConfig(options)
                    .build();
                    replace(object);
                }
            }
        }

        /**
         * E.g. removing directory D turns a client reference that names D into one that names no
         * directory, while stacks that name other directories are left alone.
         */
        public void removeClientUsrReferenceDirectoryName(CsObjectRecordName name) {
            // Removal is a replacement with an empty name: the client reference itself stays, only
            // its directory name is cleared.
            replaceClientUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Same pattern as the client reference, but one level shallower: the server-user directory
         * name sits directly in the options, so only the options and the stack are rebuilt.
         */
        public void replaceServerUserDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            for (SipAuthenticationStack object : this) {
                // Comparison is on the optional name, so an empty oldName matches every stack
                // whose server-user directory name is empty.
                if (object.getConfig().getServerUserDirectoryName().equals(oldName)) {
                    // E.g. a call with of(D) as oldName and of(E) as newName rewrites each stack
                    // that names D so that it names E, and stacks that name other directories or
                    // none are untouched.
                    SipAuthenticationOptions options = object.getConfig().newBuilder()
                        .setServerUserDirectoryName(newName)
                    .build();
                    object = object.newBuilder()
                        .setConfig(options)
                    .build();
                    replace(object);
                }
            }
        }

        public void removeServerUserDirectoryName(CsObjectRecordName name) {
            // As with the client reference, removal clears the server-user directory name to empty
            // rather than deleting the stack.
            replaceServerUserDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Called when a stack with this name is removed, so that no condition operand and no
         * authentication policy in other sorts keeps pointing at a name that no longer exists;
         * every sort listed in addReferencingObjects must also appear here.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Conditions are cleared first: ruleset rules and hysteresis ruleset rules can hold
            // this name as either operand, so all four operand fields are covered.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // The remaining calls follow addReferencingObjects field for field: nine calls across
            // five sorts, from user agent stacks to transport connections.
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipUserAgentStacks().removeRfc3261ServerAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipUserAgentRegistrations().removeClientProxyAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipRoutesPlainRoutes().removeClientProxyAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.sipRegistrars().removeServerAuthenticationPolicySipAuthenticationStackName(name);
            tableBuilder.standardTransportConnections().removeAuthenticationPolicySipAuthenticationStackName(name);
        }

        /**
         * Mirrors removeReferences for a rename: the same condition operands and policy fields are
         * rewritten from oldName to newName, and both lists have to change together when a new
         * referencing field is added.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The per-sort replace methods take optional names, so both names are wrapped once
            // here and the same pair is passed to all thirteen calls below.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ClientProxyAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceRfc3261ServerAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceClientProxyAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceClientProxyAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.sipRegistrars().replaceServerAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
            tableBuilder.standardTransportConnections().replaceAuthenticationPolicySipAuthenticationStackName(optOldName, optNewName);
        }

        @Override
        SipAuthenticationStackTable build(ConfigStatusObjectTable table) {
            // Hands this builder to the private constructor together with the enclosing table,
            // which the lookup and traverse methods of the new table read later.
            return new SipAuthenticationStackTable(table, this);
        }
    }
}
