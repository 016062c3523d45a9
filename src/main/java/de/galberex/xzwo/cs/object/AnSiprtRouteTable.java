/*
 * Holds the AnSiprtRoute records of one larger CsObjectTable and keeps the name references between
 * them and other record kinds consistent. The read-only table answers two graph questions: which
 * SiprtRoute records point at a given route through their backend route name, and, through
 * traverse, which condition, telsip stack, sipauth stack and user directory a route depends on,
 * visiting each name at most once per walk. The nested Builder is the write side. Its replace and
 * remove methods walk the held routes and rebuild every immutable record whose nested reference
 * field equals an old name. removeReferences and replaceReferences push a route's own deletion or
 * rename out to the SiprtRoute builder of the same table builder, and build turns the builder into
 * a new table bound to the finished CsObjectTable.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;
import java.util.Iterator;

/** A read-only set of indexed AN SIP-RT records. */
public final class AnSiprtRouteTable extends CsSortObjectTable<AnSiprtRoute> {

    /**
     * Reuses the sort of the record type itself, so the table and its builder report the same sort
     * as the AnSiprtRoute records they hold.
     */
    public static final PbSort SORT = AnSiprtRoute.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes the finished outer table;
     * the superclass keeps both the records and that table, which the lookups below read through
     * the inherited table field.
     */
    private AnSiprtRouteTable(CsObjectTable table,
            Builder builder) {
        super(table, builder);
    }

    /**
     * Returns the shared SORT constant; the builder's getSort returns the same value, so a table
     * and the builder copied from it agree on their sort.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Collects the inbound edges to one route: it scans every SiprtRoute in the outer table and
     * adds to the given builder those whose config names this route as backend route. This is a
     * linear scan over all SiprtRoutes per call, not an index lookup, and a SiprtRoute with no
     * backend route name is never added. Null arguments are rejected before any work is done.
     */
    public void addByBackendRouteNameReferencingSiprtRoutes(AnSiprtRoute object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // The table field is the whole CsObjectTable this sort table belongs to, so the
        // referencing records come from a sibling sort table and not from this one.
        for (SiprtRoute referencingObject: table.siprtRoutes()) {
            SiprtOptions config = referencingObject.getConfig();
            // The backend route name is optional; routes without one cannot reference any
            // AnSiprtRoute and are skipped by the presence test below.
            PbOptional<CsObjectRecordName> name = config.getBackendRouteName();
            if (name.isPresent()) {
                // Matching compares this route's record name with the referenced name by equals,
                // so for a route named "r1" only SiprtRoutes whose backend route name is "r1" are
                // added.
                if (object.getName().equals(name.get())) {
                    builder.siprtRoutes().add(referencingObject);
                }

            }
        }
    }

    /**
     * Convenience form of the method above: it fills a fresh CsObjectTable builder with only the
     * referencing SiprtRoutes and returns the built table, which is empty when nothing points at
     * the route.
     */
    public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(AnSiprtRoute object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
        return builder.build();
    }

    /**
     * Extends the inherited referencing-object collection with the one reference kind this sort
     * adds, so callers asking for everything that depends on a route also get the SiprtRoutes that
     * use it as backend route.
     */
    @Override
    public void addReferencingObjects(AnSiprtRoute object, CsObjectTable.Builder builder) {
        // Keeps whatever referencing records the superclass contributes; calling it first leaves
        // the builder's content identical to before plus the SiprtRoute matches.
        super.addReferencingObjects(object, builder);
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
    }

    /**
     * Depth-first walk from a route to the records it depends on, reporting each to the visitor
     * together with the record it was reached from. The followed edges are, in order: the route's
     * condition, its telsip stack, and, when an auth policy is set, the policy's sipauth stack and
     * the directory of its user reference. Names that do not resolve in the outer table are
     * silently passed over.
     */
    @Override
    public void traverse(AnSiprtRoute object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // The visited set is keyed by record name and shared across the whole walk, so a record
        // reached along two paths, or a reference cycle, is reported only once and the recursion
        // ends.
        if (!visitedObjects.contains(object.getName())) {
            // Marking the name before calling the visitor matters: if a dependency leads back to
            // this route, the nested traverse sees it as visited and stops instead of recursing
            // without end.
            visitedObjects.add(object.getName());
            // The visitor's return value decides whether to descend; returning false still counts
            // this route as visited but skips all of its dependencies.
            if (visitor.visit(parent, object)) {
                {
                    // The condition name is looked up in the outer table's condition table; an
                    // absent name or one with no matching record yields an empty optional and the
                    // branch does nothing.
                    PbOptional<CsCondition> csCondition = table.csConditions().get(object.getConfig().getCsConditionName());
                    if (csCondition.isPresent()) {
                        // Passes this route as parent so the visitor sees the condition as reached
                        // from it, and reuses the same visited set so names already seen stay
                        // excluded.
                        table.csConditions().traverse(csCondition.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
                {
                    // Same lookup-then-descend pattern as the condition, this time against the
                    // telsip stack table of the outer table.
                    PbOptional<TelsipStack> telsipStack = table.telsipStacks().get(object.getConfig().getTelsipStackName());
                    if (telsipStack.isPresent()) {
                        table.telsipStacks().traverse(telsipStack.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
                // The auth policy is optional; without one, neither the sipauth stack nor the user
                // directory edge exists for this route.
                if (object.getConfig().getAuthPolicy().isPresent()) {
                    SipdiClientAuthPolicy authPolicy = object.getConfig().getAuthPolicy().get();
                    {
                        // The policy's sipauth stack name is resolved in the outer table's sipauth
                        // stack table and walked with this route as parent.
                        PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(authPolicy.getSipauthStackName());
                        if (sipauthStack.isPresent()) {
                            table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                    // The user reference inside the policy is itself optional, so the directory
                    // edge is followed only when both the policy and its user reference are set.
                    if (authPolicy.getUsrReference().isPresent()) {
                        UsrReference usrReference = authPolicy.getUsrReference().get();
                        // Only the directory named by the user reference is walked; the route is
                        // given as parent even though the reference sits inside its auth policy.
                        PbOptional<UsrDirectory> directory = table.usrDirectories().get(usrReference.getDirectoryName());
                        if (directory.isPresent()) {
                            table.usrDirectories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a builder that holds this table's records, attached to the given outer table builder
     * so reference updates can reach sibling sort builders.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * A builder for a set of indexed AN SIP-RT records.
     */
    public static final class Builder extends CsSortObjectTable.Builder<AnSiprtRoute> {

        /**
         * Creates an empty builder tied to the outer table builder; package-private so only code
         * in this package creates one.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a builder preloaded from an existing table; newBuilder on the table uses this to
         * support edit-then-rebuild.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, AnSiprtRouteTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Both constructors are private so the static factories above are the only way in.
         */
        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, AnSiprtRouteTable source) {
            super(tableBuilder, source);
        }

        /**
         * Must report the same sort as the built table, so it returns the shared SORT constant.
         */
        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Rewrites the condition name of every held route whose current value equals oldName.
         * Example: with oldName "c1" and newName "c2", a route naming "c1" is rebuilt naming "c2",
         * while routes naming "c3" or none are left as they are. Both arguments are whole
         * optionals, and matching compares the optional with equals.
         */
        public void replaceCsConditionName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            // When old and new are equal the rewrite would change nothing, so the walk is skipped;
            // this also covers passing the same empty optional twice.
            if (newName.equals(oldName)) {
                return;
            }
            // Iterates the builder's own records; matching ones are swapped through the inherited
            // replace while the walk is still running.
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // Records and their configs are immutable, so a changed value has to be written by
                // copying each layer through its builder.
                if (object.getConfig().getCsConditionName().equals(oldName)) {
                    // The config is copied with only the condition name changed; every other
                    // option of the route keeps its value.
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setCsConditionName(newName)
                            .build();
                    // The route is rebuilt with the new config, keeping its other fields,
                    // including the name the builder keeps it under.
                    object = object.newBuilder().setConfig(config).build();
                    // The inherited replace stores the rebuilt record in place of the one that was
                    // read.
                    this.replace(object);

                }
            }
        }

        /**
         * Deleting a condition clears the reference: each route that names it gets an empty
         * condition name, through the replace method with an empty new value.
         */
        public void removeCsConditionName(CsObjectRecordName name) {
            this.replaceCsConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same rewrite as for the condition name, applied to the telsip stack name at the top
         * level of the route config.
         */
        public void replaceTelsipStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // Only routes whose telsip stack name equals oldName as a whole optional are
                // rebuilt.
                if (object.getConfig().getTelsipStackName().equals(oldName)) {
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setTelsipStackName(newName)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the telsip stack name on every route that names the given stack.
         */
        public void removeTelsipStackName(CsObjectRecordName name) {
            this.replaceTelsipStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the sipauth stack name inside a route's auth policy. Routes without an auth
         * policy are never matched, since there is no name to compare.
         */
        public void replaceAuthPolicySipauthStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // The presence test comes first so the get on the auth policy runs only when it is
                // set.
                if (object.getConfig().getAuthPolicy().isPresent() && object.getConfig().getAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    // Two layers change here: the policy is copied with the new stack name, and
                    // the config is then copied with that policy.
                    SipdiClientAuthPolicy authPolicy = object.getConfig().getAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setAuthPolicy(authPolicy)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the sipauth stack name inside the auth policy of every route that names the given
         * stack; the policy itself is kept.
         */
        public void removeAuthPolicySipauthStackName(CsObjectRecordName name) {
            this.replaceAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the directory name of the user reference inside a route's auth policy. A route
         * matches only when the policy is set, it carries a user reference, and that reference's
         * directory name equals oldName.
         */
        public void replaceAuthPolicyUsrReferenceDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // Each presence test guards the get that follows it, so a route missing any layer
                // is skipped rather than failing.
                if (object.getConfig().getAuthPolicy().isPresent() && object.getConfig().getAuthPolicy().get().getUsrReference().isPresent() && object.getConfig().getAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    // Three layers are rebuilt from the inside out: user reference, then auth
                    // policy, then route config; each copy keeps its other fields.
                    UsrReference usrReference = object.getConfig().getAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    SipdiClientAuthPolicy authPolicy = object.getConfig().getAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setAuthPolicy(authPolicy)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the directory name in the auth policy's user reference on every route that names
         * the given directory.
         */
        public void removeAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            this.replaceAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the sipst stack name held in the route's optional proxy template options;
         * routes without proxy template options are skipped.
         */
        public void replaceProxyTemplateOptionsSipstStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // Unwrapping to null lets a single condition test both that the options are
                // present and that their stack name matches.
                SiprtPlainOptions proxyTemplateOptions = object.getConfig().getProxyTemplateOptions().orElse(null);
                // The stack name is compared as an optional, so oldName must be a name wrapped in
                // an optional to match a set value.
                if (proxyTemplateOptions != null && proxyTemplateOptions.getSipstStackName().equals(oldName)) {
                    proxyTemplateOptions = proxyTemplateOptions.newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setProxyTemplateOptions(proxyTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the sipst stack name in the proxy template options of every route that names the
         * given stack.
         */
        public void removeProxyTemplateOptionsSipstStackName(CsObjectRecordName name) {
            this.replaceProxyTemplateOptionsSipstStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the sipauth stack name of the client auth policy nested in the proxy template
         * options. Routes without proxy template options or without that policy are skipped.
         */
        public void replaceProxyTemplateOptionsClientAuthPolicySipauthStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SiprtPlainOptions proxyTemplateOptions = object.getConfig().getProxyTemplateOptions().orElse(null);
                // Matching needs three things: proxy template options present, their client auth
                // policy present, and that policy's stack name equal to oldName.
                if (proxyTemplateOptions != null && proxyTemplateOptions.getClientAuthPolicy().isPresent() && proxyTemplateOptions.getClientAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    SipdiClientAuthPolicy clientAuthPolicy = proxyTemplateOptions.getClientAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    proxyTemplateOptions = proxyTemplateOptions.newBuilder()
                            .setClientAuthPolicy(clientAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setProxyTemplateOptions(proxyTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears that nested sipauth stack name for the given stack; the surrounding client auth
         * policy stays in place.
         */
        public void removeProxyTemplateOptionsClientAuthPolicySipauthStackName(CsObjectRecordName name) {
            this.replaceProxyTemplateOptionsClientAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Same as the client auth policy variant, but for the separate client proxy auth policy
         * inside the proxy template options; the two policies are matched and rewritten
         * independently.
         */
        public void replaceProxyTemplateOptionsClientProxyAuthPolicySipauthStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SiprtPlainOptions proxyTemplateOptions = object.getConfig().getProxyTemplateOptions().orElse(null);
                // Only the client proxy auth policy is examined; a route that names the stack only
                // in its client auth policy is left unchanged by this method.
                if (proxyTemplateOptions != null && proxyTemplateOptions.getClientProxyAuthPolicy().isPresent() && proxyTemplateOptions.getClientProxyAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    SipdiClientAuthPolicy clientProxyAuthPolicy = proxyTemplateOptions.getClientProxyAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    proxyTemplateOptions = proxyTemplateOptions.newBuilder()
                            .setClientProxyAuthPolicy(clientProxyAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setProxyTemplateOptions(proxyTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the sipauth stack name of the proxy template's client proxy auth policy on every
         * route that names the given stack.
         */
        public void removeProxyTemplateOptionsClientProxyAuthPolicySipauthStackName(CsObjectRecordName name) {
            this.replaceProxyTemplateOptionsClientProxyAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the directory name in the user reference of the proxy template's client auth
         * policy; this is the deepest path in the config, four levels below the route.
         */
        public void replaceProxyTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SiprtPlainOptions proxyTemplateOptions = object.getConfig().getProxyTemplateOptions().orElse(null);
                // Each layer is checked for presence before it is read: proxy template options,
                // client auth policy, user reference, and finally the directory name compared with
                // oldName.
                if (proxyTemplateOptions != null && proxyTemplateOptions.getClientAuthPolicy().isPresent() && proxyTemplateOptions.getClientAuthPolicy().get().getUsrReference().isPresent() && proxyTemplateOptions.getClientAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = proxyTemplateOptions.getClientAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    SipdiClientAuthPolicy clientAuthPolicy = proxyTemplateOptions.getClientAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    proxyTemplateOptions = proxyTemplateOptions.newBuilder()
                            .setClientAuthPolicy(clientAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setProxyTemplateOptions(proxyTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the directory name in the proxy template's client auth policy user reference for
         * the given directory.
         */
        public void removeProxyTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            this.replaceProxyTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Mirrors the method above for the client proxy auth policy path inside the proxy template
         * options.
         */
        public void replaceProxyTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SiprtPlainOptions proxyTemplateOptions = object.getConfig().getProxyTemplateOptions().orElse(null);
                // Matches only routes whose proxy template options, client proxy auth policy and
                // its user reference are all present and whose directory name equals oldName.
                if (proxyTemplateOptions != null && proxyTemplateOptions.getClientProxyAuthPolicy().isPresent() && proxyTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().isPresent() && proxyTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = proxyTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    SipdiClientAuthPolicy clientProxyAuthPolicy = proxyTemplateOptions.getClientProxyAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    proxyTemplateOptions = proxyTemplateOptions.newBuilder()
                            .setClientProxyAuthPolicy(clientProxyAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setProxyTemplateOptions(proxyTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears that directory name on every route that names the given directory in this path.
         */
        public void removeProxyTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            this.replaceProxyTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the condition name held in the route's optional registration template options,
         * leaving the route's own top-level condition name untouched.
         */
        public void replaceRegistrationTemplateOptionsCsConditionName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                // As with the proxy template, unwrapping to null folds the presence check into the
                // match condition.
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getCsConditionName().equals(oldName)) {
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setCsConditionName(newName)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's condition name on every route that names the given
         * condition.
         */
        public void removeRegistrationTemplateOptionsCsConditionName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsCsConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the SiprtRoute name held in the registration template options; it updates only
         * references from AnSiprtRoutes and not the SiprtRoute records themselves.
         */
        public void replaceRegistrationTemplateOptionsSiprtRouteName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                // Routes without registration template options, or with a different route name,
                // are left as they are.
                if (registrationTemplateOptions != null && registrationTemplateOptions.getSiprtRouteName().equals(oldName)) {
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setSiprtRouteName(newName)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's route name on every route that names the given
         * SiprtRoute.
         */
        public void removeRegistrationTemplateOptionsSiprtRouteName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsSiprtRouteName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the SIP UA stack name held in the registration template options of each
         * matching route.
         */
        public void replaceRegistrationTemplateOptionsSipuaStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getSipuaStackName().equals(oldName)) {
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setSipuaStackName(newName)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's SIP UA stack name on every route that names the given
         * stack.
         */
        public void removeRegistrationTemplateOptionsSipuaStackName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsSipuaStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the sipauth stack name of the client auth policy nested in the registration
         * template options; same shape as the proxy template variant.
         */
        public void replaceRegistrationTemplateOptionsClientAuthPolicySipauthStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getClientAuthPolicy().isPresent() && registrationTemplateOptions.getClientAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    SipdiClientAuthPolicy clientAuthPolicy = registrationTemplateOptions.getClientAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setClientAuthPolicy(clientAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's client auth policy sipauth stack name for the given
         * stack.
         */
        public void removeRegistrationTemplateOptionsClientAuthPolicySipauthStackName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsClientAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the sipauth stack name of the client proxy auth policy in the registration
         * template options, independently of the client auth policy.
         */
        public void replaceRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getClientProxyAuthPolicy().isPresent() && registrationTemplateOptions.getClientProxyAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    SipdiClientAuthPolicy clientProxyAuthPolicy = registrationTemplateOptions.getClientProxyAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setClientProxyAuthPolicy(clientProxyAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's client proxy auth policy sipauth stack name for the
         * given stack.
         */
        public void removeRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsClientProxyAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the directory name of the user reference under the registration template's
         * client auth policy, rebuilding user reference, policy, template options and config in
         * that order.
         */
        public void replaceRegistrationTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getClientAuthPolicy().isPresent() && registrationTemplateOptions.getClientAuthPolicy().get().getUsrReference().isPresent() && registrationTemplateOptions.getClientAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = registrationTemplateOptions.getClientAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    SipdiClientAuthPolicy clientAuthPolicy = registrationTemplateOptions.getClientAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setClientAuthPolicy(clientAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's client auth policy directory name for the given
         * directory.
         */
        public void removeRegistrationTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Rewrites the directory name of the user reference under the registration template's
         * client proxy auth policy, with the same four-layer rebuild.
         */
        public void replaceRegistrationTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }
            Iterator<AnSiprtRoute> iterator = this.iterator();
            while (iterator.hasNext()) {
                AnSiprtRoute object = iterator.next();
                SipuaRegistrationOptions registrationTemplateOptions = object.getConfig().getRegistrationTemplateOptions().orElse(null);
                if (registrationTemplateOptions != null && registrationTemplateOptions.getClientProxyAuthPolicy().isPresent() && registrationTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().isPresent() && registrationTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    UsrReference usrReference = registrationTemplateOptions.getClientProxyAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    SipdiClientAuthPolicy clientProxyAuthPolicy = registrationTemplateOptions.getClientProxyAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    registrationTemplateOptions = registrationTemplateOptions.newBuilder()
                            .setClientProxyAuthPolicy(clientProxyAuthPolicy)
                            .build();
                    AnSiprtOptions config = object.getConfig().newBuilder()
                            .setRegistrationTemplateOptions(registrationTemplateOptions)
                            .build();
                    object = object.newBuilder().setConfig(config).build();
                    this.replace(object);

                }
            }
        }

        /**
         * Clears the registration template's client proxy auth policy directory name for the given
         * directory.
         */
        public void removeRegistrationTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            this.replaceRegistrationTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Called with the name of an AnSiprtRoute being removed; the only inbound reference
         * handled here is a SiprtRoute's backend route name, which is cleared on every SiprtRoute
         * that names it.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // The work happens in the sibling SiprtRoute builder reached through the shared outer
            // table builder, not in this builder's own records.
            this.tableBuilder.siprtRoutes().removeBackendRouteName(name);
        }

        /**
         * Called when an AnSiprtRoute is renamed; SiprtRoutes naming oldName as backend route are
         * pointed at newName.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The sibling builder's replace method matches on optionals, so both plain names are
            // wrapped; for "r1" to "r2" only backend route names equal to "r1" change.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            this.tableBuilder.siprtRoutes().replaceBackendRouteName(optOldName, optNewName);
        }

        /**
         * Freezes the current records into a new table bound to the given outer table, which
         * traverse and the referencing lookups later read from.
         */
        @Override
        AnSiprtRouteTable build(CsObjectTable table) {
            return new AnSiprtRouteTable(table, this);
        }
    }

}
