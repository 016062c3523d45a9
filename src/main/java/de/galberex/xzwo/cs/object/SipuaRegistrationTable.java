package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Table of {@link SipuaRegistration} objects.
 */
public final class SipuaRegistrationTable extends CsSortObjectTable<SipuaRegistration> {

    /**
     * The {@link SipuaRegistration} sort.
     */
    public static final PbSort SORT = SipuaRegistration.SORT;

    /**
     * Returns the sort of the table.
     *
     * @return the sort of the table
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds the objects that reference a particular {@link SipuaRegistration}
     * by {@link TelsipRoute#getSiprtRouteName()} in a {@link CsObjectTable.Builder}.
     * @param object
     *            the {@link SipuaRegistration}
     * @param builder
     *            the {@link CsObjectTable.Builder}
     */
    public void addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(
        final SipuaRegistration object,
        final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final TelsipStack referencingObject : table.telsipStacks()) {
            for (final TelsipRoute baseRoute : referencingObject
                .getConfig().getBaseRoutes()) {
                final PbOptional<CsObjectRecordName> name = baseRoute
                    .getSiprtRouteName();
                // Only a present name can match, so base routes that carry no route name never
                // count as a reference.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telsipStacks().add(referencingObject);
                    // One matching base route is enough to add the stack; leaving the inner loop
                    // keeps a stack with several matching base routes from being added more than
                    // once.
                    break;
                }
            }
        }
    }

    /**
     * Returns the objects that reference a particular {@link SipuaRegistration}
     * by {@link TelsipRoute#getSiprtRouteName()}.
     * @param object
     *            the {@link SipuaRegistration}
     * @return
     *        the {@link CsObjectTable}
     */
    public CsObjectTable getByBaseRoutesSiprtRouteNameReferencingTelsipStacks(
        final SipuaRegistration object) {
        // A fresh builder holds only the matches for this one registration; to collect matches
        // from several lookups in one result, call the add method with a shared builder instead.
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(
            object,
            builder);
        return builder.build();
    }

    /**
     * Adds the objects that reference a particular {@link SipuaRegistration}
     * by {@link SipuaRegistrationOptions#getSiprtRouteName()} in a {@link CsObjectTable.Builder}.
     * @param object
     *            the {@link SipuaRegistration}
     * @param builder
     *            the {@link CsObjectTable.Builder}
     */
    public void addBySiprtRouteNameReferencingSipuaRegistrations(
        final SipuaRegistration object,
        final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final SipuaRegistration referencingObject
            : table.sipuaRegistrations()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getSiprtRouteName();
            // A registration can reference another registration by this name, and the object
            // itself is also scanned, so a registration whose route name equals its own name is
            // listed among its own referencing objects.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipuaRegistrations().add(referencingObject);
            }
        }
    }

    /**
     * Returns the objects that reference a particular {@link SipuaRegistration}
     * by {@link SipuaRegistrationOptions#getSiprtRouteName()}.
     * @param object
     *            the {@link SipuaRegistration}
     * @return
     *        the {@link CsObjectTable}
     */
    public CsObjectTable getBySiprtRouteNameReferencingSipuaRegistrations(
        final SipuaRegistration object) {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addBySiprtRouteNameReferencingSipuaRegistrations(
            object,
            builder);
        return builder.build();
    }

    /**
     * Adds the objects that reference a particular {@link SipuaRegistration}
     * by {@link SiplbTarget#getRouteName()} in a {@link CsObjectTable.Builder}.
     * @param object
     *            the {@link SipuaRegistration}
     * @param builder
     *            the {@link CsObjectTable.Builder}
     */
    public void addByTargetsRouteNameReferencingSiplbStacks(
        final SipuaRegistration object,
        final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final SiplbStack referencingObject : table.siplbStacks()) {
            for (final SiplbTarget target : referencingObject
                .getConfig().getTargets()) {
                final PbOptional<CsObjectRecordName> name = target
                    .getRouteName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.siplbStacks().add(referencingObject);
                    // One matching target is enough to add the stack; leaving the inner loop keeps
                    // a stack with several matching targets from being added more than once.
                    break;
                }
            }
        }
    }

    /**
     * Returns the objects that reference a particular {@link SipuaRegistration}
     * by {@link SiplbTarget#getRouteName()}.
     * @param object
     *            the {@link SipuaRegistration}
     * @return
     *        the {@link CsObjectTable}
     */
    public CsObjectTable getByTargetsRouteNameReferencingSiplbStacks(
        final SipuaRegistration object) {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByTargetsRouteNameReferencingSiplbStacks(
            object,
            builder);
        return builder.build();
    }

    /**
     * Adds the objects that reference a particular {@link SipuaRegistration}
     * by {@link SiprtOptions#getBackendRouteName()} in a {@link CsObjectTable.Builder}.
     * @param object
     *            the {@link SipuaRegistration}
     * @param builder
     *            the {@link CsObjectTable.Builder}
     */
    public void addByBackendRouteNameReferencingSiprtRoutes(
        final SipuaRegistration object,
        final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (final SiprtRoute referencingObject : table.siprtRoutes()) {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getBackendRouteName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.siprtRoutes().add(referencingObject);
            }
        }
    }

    /**
     * Returns the objects that reference a particular {@link SipuaRegistration}
     * by {@link SiprtOptions#getBackendRouteName()}.
     * @param object
     *            the {@link SipuaRegistration}
     * @return
     *        the {@link CsObjectTable}
     */
    public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(
        final SipuaRegistration object) {
        final CsObjectTable.Builder builder =
            CsObjectTable.Builder.newInstance();
        addByBackendRouteNameReferencingSiprtRoutes(
            object,
            builder);
        return builder.build();
    }

    /**
     * Adds the objects that reference a particular {@link SipuaRegistration}
     * in a {@link CsObjectTable.Builder}.
     * @param object
     *            the {@link SipuaRegistration}
     * @param builder
     *            the {@link CsObjectTable.Builder}
     */
    @Override
    public void addReferencingObjects(
        final SipuaRegistration object,
        final CsObjectTable.Builder builder) {
        // The inherited references are added first, then the four kinds of records that can name a
        // registration.
        super.addReferencingObjects(object, builder);
        addByBaseRoutesSiprtRouteNameReferencingTelsipStacks(
            object,
            builder);
        addBySiprtRouteNameReferencingSipuaRegistrations(
            object,
            builder);
        addByTargetsRouteNameReferencingSiplbStacks(
            object,
            builder);
        addByBackendRouteNameReferencingSiprtRoutes(
            object,
            builder);
    }

    /**
     * Invokes the {@code visit()} method of the specified {@link CsObjectRecordVisitor}
     * for a {@link SipuaRegistration} record in a depth-first manner.
     * @param object
     *            the object to visit
     * @param parent
     *            the parent object (optional)
     * @param visitedObjects
     *            the set of already visited objects
     * @param visitor
     *            the {@link CsObjectRecordVisitor}
     */
    @Override
    public void traverse(
        final SipuaRegistration object,
        final PbOptional<CsObjectRecord<?>> parent,
        final HashSet<CsObjectRecordName> visitedObjects,
        final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Marking the name as visited before calling the visitor means a cycle back to this
        // registration through any of its references stops here instead of recursing forever, and
        // a record reached twice by different paths is visited only once.
        if (! visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // The visitor's return value decides whether the references of this registration are
            // followed at all; returning false visits the registration itself but skips every
            // referenced record below it.
            if (visitor.visit(parent, object)) {

                // The condition, scheduler, route and stack lookups take the optional name as it
                // is, so an absent name or an unknown record is skipped.
                PbOptional<CsCondition> csCondition =
                    table.csConditions().get(
                        object.getConfig().getCsConditionName());
                if (csCondition.isPresent()) {
                    // Each referenced record is traversed with this registration as its parent and
                    // the shared visited set, so records reached through several references are
                    // visited only once.
                    table.csConditions().traverse(
                        csCondition.get(),
                        PbOptional.of(object), visitedObjects, visitor);
                }

                PbOptional<CsScheduler> csScheduler =
                    table.csSchedulers().get(
                        object.getConfig().getCsSchedulerName());
                if (csScheduler.isPresent()) {
                    table.csSchedulers().traverse(
                        csScheduler.get(),
                        PbOptional.of(object), visitedObjects, visitor);
                }

                PbOptional<SiprtRoute> siprtRoute =
                    table.siprtRoutes().get(
                        object.getConfig().getSiprtRouteName());
                if (siprtRoute.isPresent()) {
                    table.siprtRoutes().traverse(
                        siprtRoute.get(), PbOptional.of(object),
                        visitedObjects, visitor);
                }

                PbOptional<SipuaStack> sipuaStack =
                    table.sipuaStacks().get(
                        object.getConfig().getSipuaStackName());
                if (sipuaStack.isPresent()) {
                    table.sipuaStacks().traverse(
                        sipuaStack.get(), PbOptional.of(object), visitedObjects,
                        visitor);
                }

                // Both auth policies are optional; when one is present, its stack and then its
                // user directory are followed.
                if (object.getConfig().getClientAuthPolicy().isPresent()) {
                    PbOptional<SipauthStack> sipauthStack =
                        table.sipauthStacks().get(
                            object.getConfig().getClientAuthPolicy().get().
                            getSipauthStackName());
                    if (sipauthStack.isPresent()) {
                        table.sipauthStacks().traverse(
                            sipauthStack.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                    }

                    // The directory is followed only when the policy actually carries a user
                    // reference.
                    if (object.getConfig().getClientAuthPolicy().get().
                            getUsrReference().isPresent()) {
                        PbOptional<UsrDirectory> directory =
                            table.usrDirectories().get(object.getConfig().
                                getClientAuthPolicy().get().
                                getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.usrDirectories().traverse(
                                directory.get(), PbOptional.of(object),
                                visitedObjects, visitor);
                        }
                    }
                }

                // The proxy policy is followed in the same order as the client policy: first its
                // stack, then its user directory.
                if (object.getConfig().getClientProxyAuthPolicy().isPresent()) {
                    PbOptional<SipauthStack> sipauthStack =
                        table.sipauthStacks().get(
                            object.getConfig().getClientProxyAuthPolicy().get().
                            getSipauthStackName());
                    if (sipauthStack.isPresent()) {
                        table.sipauthStacks().traverse(
                            sipauthStack.get(), PbOptional.of(object),
                            visitedObjects, visitor);
                    }

                    if (object.getConfig().getClientProxyAuthPolicy().get().
                            getUsrReference().isPresent()) {
                        PbOptional<UsrDirectory> directory =
                            table.usrDirectories().get(object.getConfig().
                                getClientProxyAuthPolicy().get().
                                getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.usrDirectories().traverse(
                                directory.get(), PbOptional.of(object),
                                visitedObjects, visitor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new Builder with the specified backing table
     * {@link CsObjectTable.Builder} and the entries of this table.
     * @param tableBuilder
     *            the backing table {@link CsObjectTable.Builder}
     * @return
     *            the new Builder instance
     */
    SipuaRegistrationTable.Builder newBuilder(
        final CsObjectTable.Builder tableBuilder) {
        // The new builder starts with this table's entries and writes cross references through the
        // given table builder.
        return SipuaRegistrationTable.Builder.copyOf(tableBuilder, this);
    }

    private SipuaRegistrationTable(
        final CsObjectTable table,
        final SipuaRegistrationTable.Builder builder) {
        super(table, builder);
    }

    /**
     * Builder of {@link SipuaRegistrationTable}.
     */
    public static final class Builder
        extends CsSortObjectTable.Builder<SipuaRegistration> {

        /**
         * Creates a new Builder instance with the specified backing table
         * {@link CsObjectTable.Builder}.
         * @param tableBuilder
         *            the backing table {@link CsObjectTable.Builder}
         * @return
         *            the new Builder instance
         */
        static SipuaRegistrationTable.Builder newInstance(
            final CsObjectTable.Builder tableBuilder) {
            return new SipuaRegistrationTable.Builder(tableBuilder);
        }

        /**
         * Creates a new Builder instance with the specified backing table
         * {@link CsObjectTable.Builder} and
         * copies the entries of a {@link SipuaRegistrationTable}.
         * @param tableBuilder
         *            the backing table {@link CsObjectTable.Builder}
         * @param source
         *            the {@link SipuaRegistrationTable}
         * @return
         *            the new Builder instance
         */
        static SipuaRegistrationTable.Builder copyOf(
                final CsObjectTable.Builder tableBuilder,
                final SipuaRegistrationTable source) {
            return new SipuaRegistrationTable.Builder(tableBuilder, source);
        }

        /**
         * Returns the sort of the table.
         *
         * @return the sort of the table
         */
        @Override
        public PbSort getSort() {
            return SipuaRegistrationTable.SORT;
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipuaRegistrationOptions#getCsConditionName()} with the
         * specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceCsConditionName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal optionals, including both empty, leave every record unchanged, so the loop and
            // its rebuilt records are skipped.
            if (newName.equals(oldName)) {
                return;
            }

            // Records are immutable: a match is rebuilt through the options builder and the record
            // builder, and replace stores the new record under the same name.
            for (SipuaRegistration object : this) {
                // An empty oldName matches every record that has no condition name, so passing
                // empty together with a present newName fills in the name for all of those
                // records.
                if (object.getConfig().getCsConditionName().equals(oldName)) {
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setCsConditionName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipuaRegistrationOptions#getCsConditionName()}.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeCsConditionName(final CsObjectRecordName name) {
            // Removal is a replacement with an empty optional, so only records that name exactly
            // this condition lose the reference.
            replaceCsConditionName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipuaRegistrationOptions#getCsSchedulerName()} with the
         * specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceCsSchedulerName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                if (object.getConfig().getCsSchedulerName().equals(oldName)) {
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setCsSchedulerName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipuaRegistrationOptions#getCsSchedulerName()}.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeCsSchedulerName(final CsObjectRecordName name) {
            replaceCsSchedulerName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipuaRegistrationOptions#getSiprtRouteName()} with the
         * specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceSiprtRouteName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                if (object.getConfig().getSiprtRouteName().equals(oldName)) {
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setSiprtRouteName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipuaRegistrationOptions#getSiprtRouteName()}.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeSiprtRouteName(final CsObjectRecordName name) {
            replaceSiprtRouteName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipuaRegistrationOptions#getSipuaStackName()} with the
         * specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceSipuaStackName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                if (object.getConfig().getSipuaStackName().equals(oldName)) {
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setSipuaStackName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipuaRegistrationOptions#getSipuaStackName()}.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeSipuaStackName(final CsObjectRecordName name) {
            replaceSipuaStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipdiClientAuthPolicy#getSipauthStackName()} of the client
         * auth policy with the specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceClientAuthPolicySipauthStackName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                // Records without a client auth policy are skipped, so this never creates a
                // policy; it only edits the stack name of one that exists.
                if (object.getConfig().getClientAuthPolicy().isPresent() &&
                        object.getConfig().getClientAuthPolicy().get().
                        getSipauthStackName().equals(oldName)) {
                    // Only the stack name changes; the rest of the client auth policy, including
                    // its user reference, is carried over by its builder.
                    final SipdiClientAuthPolicy client =
                        object.getConfig().getClientAuthPolicy().get().
                        newBuilder().setSipauthStackName(newName).build();
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setClientAuthPolicy(client).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipdiClientAuthPolicy#getSipauthStackName()} of the client
         * auth policy.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeClientAuthPolicySipauthStackName(
            final CsObjectRecordName name) {
            replaceClientAuthPolicySipauthStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link SipdiClientAuthPolicy#getSipauthStackName()} of the client
         * proxy auth policy with the specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceClientProxyAuthPolicySipauthStackName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                // Records without a client proxy auth policy are skipped, so this never creates a
                // policy; it only edits the stack name of one that exists.
                if (object.getConfig().getClientProxyAuthPolicy().
                        isPresent() &&
                        object.getConfig().getClientProxyAuthPolicy().get().
                        getSipauthStackName().equals(oldName)) {
                    final SipdiClientAuthPolicy clientProxy =
                        object.getConfig().getClientProxyAuthPolicy().get().
                        newBuilder().setSipauthStackName(newName).build();
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setClientProxyAuthPolicy(clientProxy).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link SipdiClientAuthPolicy#getSipauthStackName()} of the client
         * proxy auth policy.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeClientProxyAuthPolicySipauthStackName(
            final CsObjectRecordName name) {
            replaceClientProxyAuthPolicySipauthStackName(PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link UsrReference#getDirectoryName()} of the client auth policy
         * with the specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceClientAuthPolicyUsrReferenceDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                // Both the policy and its user reference must be present, so an empty oldName
                // never adds a reference where there was none.
                if (object.getConfig().getClientAuthPolicy().isPresent() &&
                    object.getConfig().getClientAuthPolicy().get().
                        getUsrReference().isPresent() &&
                        object.getConfig().getClientAuthPolicy().get().
                        getUsrReference().get().getDirectoryName().equals(
                            oldName)) {
                    // The change is rebuilt from the inside out: user reference, then policy, then
                    // options, then record, since each level is immutable and holds the level
                    // below it.
                    final UsrReference usrReference =
                        object.getConfig().getClientAuthPolicy().get().
                        getUsrReference().get().newBuilder()
                        .setDirectoryName(newName).build();
                    final SipdiClientAuthPolicy client =
                        object.getConfig().getClientAuthPolicy().get()
                        .newBuilder().setUsrReference(usrReference).build();
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setClientAuthPolicy(client).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link UsrReference#getDirectoryName()} of the client auth policy.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeClientAuthPolicyUsrReferenceDirectoryName(
            final CsObjectRecordName name) {
            replaceClientAuthPolicyUsrReferenceDirectoryName(
                PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replaces all references for {@link SipuaRegistration} from
         * {@link UsrReference#getDirectoryName()} of the client proxy auth
         * policy with the specified names.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName} optional
         * @param newName
         *            the new {@link CsObjectRecordName} optional
         */
        public void replaceClientProxyAuthPolicyUsrReferenceDirectoryName(
            final PbOptional<CsObjectRecordName> oldName,
            final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SipuaRegistration object : this) {
                // Both the proxy policy and its user reference must be present, so an empty
                // oldName never adds a reference where there was none.
                if (object.getConfig().getClientProxyAuthPolicy().
                        isPresent() &&
                    object.getConfig().getClientProxyAuthPolicy().get().
                        getUsrReference().isPresent() &&
                        object.getConfig().getClientProxyAuthPolicy().get().
                        getUsrReference().get().getDirectoryName().equals(
                            oldName)) {
                    // The change is rebuilt from the inside out: user reference, then proxy
                    // policy, then options, then record, since each level is immutable and holds
                    // the level below it.
                    final UsrReference usrReference =
                        object.getConfig().getClientProxyAuthPolicy().get().
                        getUsrReference().get().newBuilder()
                        .setDirectoryName(newName).build();
                    final SipdiClientAuthPolicy clientProxy =
                        object.getConfig().getClientProxyAuthPolicy().get()
                        .newBuilder().setUsrReference(usrReference).build();
                    final SipuaRegistrationOptions options =
                        object.getConfig().newBuilder()
                            .setClientProxyAuthPolicy(clientProxy).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Removes all references from
         * {@link UsrReference#getDirectoryName()} of the client proxy auth
         * policy.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        public void removeClientProxyAuthPolicyUsrReferenceDirectoryName(
                final CsObjectRecordName name) {
            replaceClientProxyAuthPolicyUsrReferenceDirectoryName(
                PbOptional.of(name),
                PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Removes all references to a particular {@link SipuaRegistration}.
         *
         * @param name
         *            the {@link CsObjectRecordName}
         */
        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // Only references that other tables hold to a registration are cleared here: condition
            // rule operands and route backend names.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                name);
            tableBuilder.csConditions().
                removeHysteresisRulesetRulesOperandAObjectName(
                name);
            tableBuilder.csConditions().
                removeHysteresisRulesetRulesOperandBObjectName(
                name);
            // Base routes of telsip stacks, targets of siplb stacks and route names of other
            // registrations are also found by addReferencingObjects, but they are not cleared by
            // this method.
            tableBuilder.siprtRoutes().removeBackendRouteName(name);
        }

        /**
         * Replaces all references to a particular {@link SipuaRegistration}.
         *
         * @param oldName
         *            the old {@link CsObjectRecordName}
         * @param newName
         *            the new {@link CsObjectRecordName}
         */
        @Override
        public void replaceReferences(
            final CsObjectRecordName oldName,
            final CsObjectRecordName newName) {
            // Both names are wrapped as present optionals, so only records that hold exactly
            // oldName are changed, and the references are never emptied.
            final PbOptional<CsObjectRecordName> optOldName =
                PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName =
                PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(
                optOldName,
                optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(
                optOldName,
                optNewName);
            tableBuilder.csConditions().
                replaceHysteresisRulesetRulesOperandAObjectName(
                optOldName,
                optNewName);
            tableBuilder.csConditions().
                replaceHysteresisRulesetRulesOperandBObjectName(
                optOldName,
                optNewName);
            // The same set of referencing fields as in removeReferences is renamed, so the two
            // methods stay in step.
            tableBuilder.siprtRoutes().
                replaceBackendRouteName(optOldName, optNewName);
        }

        /**
         * Builds a new {@link SipuaRegistrationTable} instance.
         * @param table
         *            the backing {@link CsObjectTable}
         * @return
         *            the {@link SipuaRegistrationTable}
         */
        @Override
        SipuaRegistrationTable build(final CsObjectTable table) {
            return new SipuaRegistrationTable(table, this);
        }

        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(
                final CsObjectTable.Builder tableBuilder,
                final SipuaRegistrationTable source) {
            super(tableBuilder, source);
        }
    }
}
