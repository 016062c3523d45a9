package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A {@link CsObjectTable} sorted sequence of {@link SiprtPlainRoute} elements.
 */
public final class SiprtPlainRouteTable extends CsSortObjectTable<SiprtPlainRoute> {

    /**
     * The object's {@link PbSort}.
     */
    public static final PbSort SORT = SiprtPlainRoute.SORT;

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Find {@link TelsipStack} objects referencing any of the given {@link SiprtPlainRoute} object
     * in base routes.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @param builder an {@link de.galberex.xzwo.cs.object.CsObjectTable.Builder} to add referencing objects
     */
    public void addByBaseRoutesSipRoutesRouteNameReferencingTelsipStacks(final SiprtPlainRoute object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        // A stack is added at most once, even if several base routes name this route. The break
        // stops the scan at the first match.
        for (final TelsipStack referencingObject : table.telsipStacks()) {
            for (final TelsipRoute baseRoute : referencingObject.getConfig().getBaseRoutes()) {
                final PbOptional<CsObjectRecordName> name = baseRoute.getSiprtRouteName();
                // A base route with no route name never matches, so an empty optional cannot be
                // treated as a reference.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telsipStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Find {@link TelsipStack} objects referencing any of the given {@link SiprtPlainRoute} object
     * in base routes.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @return a table of referencing objects
     */
    public CsObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelsipStacks(final SiprtPlainRoute object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBaseRoutesSipRoutesRouteNameReferencingTelsipStacks(object, builder);
        return builder.build();
    }

    /**
     * Find {@link SipuaRegistration} objects referencing any of the given {@link SiprtPlainRoute}
     * object as routing.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @param builder an {@link de.galberex.xzwo.cs.object.CsObjectTable.Builder} to add referencing objects
     */
    public void addBySipRoutesRouteNameReferencingSipuaRegistrations(final SiprtPlainRoute object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (final SipuaRegistration referencingObject : table.sipuaRegistrations()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSiprtRouteName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipuaRegistrations().add(referencingObject);
            }
        }
    }

    /**
     * Find {@link SipuaRegistration} objects referencing any of the given {@link SiprtPlainRoute} object
     * as routing.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @return a table of referencing objects
     */
    public CsObjectTable getBySipRoutesRouteNameReferencingSipuaRegistrations(final SiprtPlainRoute object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addBySipRoutesRouteNameReferencingSipuaRegistrations(object, builder);
        return builder.build();
    }

    /**
     * Find {@link SiplbStack} objects referencing any of the given {@link SiprtPlainRoute} object
     * as target route.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @param builder an {@link de.galberex.xzwo.cs.object.CsObjectTable.Builder} to add referencing objects
     */
    public void addByTargetsRouteNameReferencingSiplbStacks(final SiprtPlainRoute object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (final SiplbStack referencingObject : table.siplbStacks()) {
            // The break after the first matching target keeps each load-balancer stack from being
            // added once per target.
            for (final SiplbTarget target : referencingObject.getConfig().getTargets()) {
                final PbOptional<CsObjectRecordName> name = target.getRouteName();
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.siplbStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Find {@link SiplbStack} objects referencing any of the given {@link SiprtPlainRoute} object
     * as target route.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @return a table of referencing objects
     */
    public CsObjectTable getByTargetsRouteNameReferencingSiplbStacks(final SiprtPlainRoute object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetsRouteNameReferencingSiplbStacks(object, builder);
        return builder.build();
    }

    /**
     * Find {@link SiprtRoute} objects referencing any of the given {@link SiprtPlainRoute} object
     * as backend route.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @param builder an {@link de.galberex.xzwo.cs.object.CsObjectTable.Builder} to add referencing objects
     */
    public void addByBackendRouteNameReferencingSiprtRoutes(final SiprtPlainRoute object, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        
        for (final SiprtRoute referencingObject : table.siprtRoutes()) {
            // Only routes whose backend route name is present and equal to this route's name are
            // collected.
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendRouteName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.siprtRoutes().add(referencingObject);
            }
        }
    }

    /**
     * Find {@link SiprtRoute} objects referencing any of the given {@link SiprtPlainRoute} object
     * as backend route.
     * 
     * @param object the {@link SiprtPlainRoute} referenced
     * @return a table of referencing objects
     */
    public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(final SiprtPlainRoute object) {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(final SiprtPlainRoute object, final CsObjectTable.Builder builder) {
        // The referencing objects found by the superclass come first. The four lookups below add
        // the objects that reference this route by name in their configs.
        super.addReferencingObjects(object, builder);
        addByBaseRoutesSipRoutesRouteNameReferencingTelsipStacks(object, builder);
        addBySipRoutesRouteNameReferencingSipuaRegistrations(object, builder);
        addByTargetsRouteNameReferencingSiplbStacks(object, builder);
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
    }

    @Override
    public void traverse(final SiprtPlainRoute object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        
        // Each name is marked as visited before the visitor runs. A reference cycle between
        // objects therefore stops here instead of recursing without end, and an object reached
        // along two paths is visited only once.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            
            // When the visitor returns false, the children of this route are not traversed. The
            // route itself is still recorded as visited.
            if (visitor.visit(parent, object)) {
                {
                    // A stack name that has no entry in the table is skipped quietly. A dangling
                    // reference does not stop the traversal.
                    final PbOptional<SipstStack> sipstStack = table.sipstStacks().get(object.getConfig().getSipstStackName());
                    if (sipstStack.isPresent()) {
                        // This route is passed as the parent, so the visitor sees the route that
                        // referenced the stack.
                        table.sipstStacks().traverse(sipstStack.get(), PbOptional.<CsObjectRecord<?>>of(object), visitedObjects, visitor);
                    }
                }
                
                // The client and proxy policies are traversed independently. A stack or directory
                // named by both is visited only once, because of the shared visitedObjects set.
                if (object.getConfig().getClientAuthPolicy().isPresent()) {
                    {
                        final PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(object.getConfig().getClientAuthPolicy().get().getSipauthStackName());
                        if (sipauthStack.isPresent()) {
                            table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.<CsObjectRecord<?>>of(object), visitedObjects, visitor);
                        }
                    }
                    
                    // The directory is looked up only when the policy carries a user reference.
                    // This runs after the policy's sipauth stack, so the visit order is stack
                    // first, then directory.
                    if (object.getConfig().getClientAuthPolicy().get().getUsrReference().isPresent()) {
                        final PbOptional<UsrDirectory> directory = table.usrDirectories().get(object.getConfig().getClientAuthPolicy().get().getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.usrDirectories().traverse(directory.get(), PbOptional.<CsObjectRecord<?>>of(object), visitedObjects, visitor);
                        }
                    }
                }
                
                // The proxy policy follows the same two steps as the client policy: first its
                // sipauth stack, then its user directory.
                if (object.getConfig().getClientProxyAuthPolicy().isPresent()) {
                    {
                        final PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(object.getConfig().getClientProxyAuthPolicy().get().getSipauthStackName());
                        if (sipauthStack.isPresent()) {
                            table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.<CsObjectRecord<?>>of(object), visitedObjects, visitor);
                        }
                    }
                    
                    if (object.getConfig().getClientProxyAuthPolicy().get().getUsrReference().isPresent()) {
                        final PbOptional<UsrDirectory> directory = table.usrDirectories().get(object.getConfig().getClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName());
                        if (directory.isPresent()) {
                            table.usrDirectories().traverse(directory.get(), PbOptional.<CsObjectRecord<?>>of(object), visitedObjects, visitor);
                        }
                    }
                }
            }
        }
    }

    /**
     * A {@link SiprtPlainRouteTable.Builder} creates new {@link SiprtPlainRouteTable}
     * instances.
     */
    public static final class Builder extends CsSortObjectTable.Builder<SiprtPlainRoute> {

        /**
         * Creates a blank new {@link SiprtPlainRouteTable.Builder} instance
         * using the given {@link CsObjectTable.Builder}.
         * <p>
         * The {@link CsObjectTable.Builder} is required to modify dependent
         * tables.
         * <p>
         * Use {@link #copyOf} to initialize the {@link SiprtPlainRouteTable.Builder} from an
         * existing object.
         * 
         * @param tableBuilder an ancestor {@link CsObjectTable.Builder}
         * @return a {@link SiprtPlainRouteTable.Builder} instance
         */
        static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a new {@link SiprtPlainRouteTable.Builder} instance
         * using the given {@link CsObjectTable.Builder} and initializes the new
         * builder with the elements of the {@link SiprtPlainRouteTable} given.
         * <p>
         * The {@link CsObjectTable.Builder} is required to modify dependent
         * tables.
         * 
         * @param tableBuilder an ancestor {@link CsObjectTable.Builder}
         * @param source       a {@link SiprtPlainRouteTable} as source data
         * @return a {@link SiprtPlainRouteTable.Builder} instance
         */
        static Builder copyOf(final CsObjectTable.Builder tableBuilder, final SiprtPlainRouteTable source) {
            return new Builder(tableBuilder, source);
        }

        /**
         * Creates a new {@link SiprtPlainRouteTable.Builder} instance
         * using the given {@link CsObjectTable.Builder}.
         * 
         * @param tableBuilder an ancestor {@link CsObjectTable.Builder}
         */
        private Builder(final CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        /**
         * Creates a new {@link SiprtPlainRouteTable.Builder} instance
         * using the given {@link CsObjectTable.Builder} and initializes the new
         * builder with the elements of the {@link SiprtPlainRouteTable} given.
         * 
         * @param tableBuilder an ancestor {@link CsObjectTable.Builder}
         * @param source       a {@link SiprtPlainRouteTable} as source data
         */
        private Builder(final CsObjectTable.Builder tableBuilder, final SiprtPlainRouteTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Replace references in value {@code sipstStackName}.
         *
         * @param oldName the name of the {@link CsObject} to be replaced
         * @param newName the name of the {@link CsObject} to replace with
         */
        public void replaceSipstStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            // Equal names return early. That makes the loop below update each matching row once,
            // because after the update no row still equals oldName under a different value.
            if (newName.equals(oldName)) {
                return;
            }
            
            // update all referencing rows at once. ok because oldName != newName
            for (SiprtPlainRoute object : this) {
                // Optional equality is compared here, so an empty oldName matches only rows that
                // have no sipstStack name, and setting an empty newName clears the reference. For
                // example, replacing empty with "a" fills in "a" on every route that has no stack
                // name.
                if (object.getConfig().getSipstStackName().equals(oldName)) {
                    final SiprtPlainOptions options = object.getConfig().newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    // Rows are immutable, so the updated options are wrapped in a new route, and
                    // replace() swaps it in under the same name. The loop variable is reassigned
                    // only to carry the rebuilt row to replace().
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // Replacing while iterating over this builder relies on replace() keeping the
                    // key set unchanged. Only the row for an existing name is exchanged, and no
                    // row is added or removed.
                    replace(object);
                }
            }
        }

        /**
         * Replace references to an object by another object in value {@code sipstStackName}.
         *
         * @param name the name of value {@code sipstStackName} to remove
         */
        public void removeSipstStackName(final CsObjectRecordName name) {
            // Removal is a replace with an empty optional. The matching routes keep their row and
            // lose only the stack name.
            replaceSipstStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replace references in value {@code clientAuthPolicySipauthStackName}.
         *
         * @param oldName the name of the {@link CsObject} to be replaced
         * @param newName the name of the {@link CsObject} to replace with
         */
        public void replaceClientAuthPolicySipauthStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            // update all referencing rows at once. ok because oldName != newName
            for (SiprtPlainRoute object : this) {
                // A route without a client auth policy is skipped, because there is no
                // sipauthStack name to compare. An empty oldName therefore matches only policies
                // that are present and have no stack name, never routes that lack the policy.
                if (object.getConfig().getClientAuthPolicy().isPresent()
                        && object.getConfig().getClientAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    // Each immutable level is rebuilt from the inside out: first the policy, then
                    // the options, then the route. Only the stack name changes, and the other
                    // policy fields are copied through.
                    final SipdiClientAuthPolicy client
                            = object.getConfig().getClientAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    final SiprtPlainOptions options = object.getConfig().newBuilder()
                            .setClientAuthPolicy(client)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replace references to an object by another object in value {@code clientAuthPolicySipauthStackName}.
         *
         * @param name the name of value {@code clientAuthPolicySipauthStackName} to remove
         */
        public void removeClientAuthPolicySipauthStackName(final CsObjectRecordName name) {
            replaceClientAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replace references in value {@code clientProxyAuthPolicySipauthStackName}.
         *
         * @param oldName the name of the {@link CsObject} to be replaced
         * @param newName the name of the {@link CsObject} to replace with
         */
        public void replaceClientProxyAuthPolicySipauthStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            // update all referencing rows at once. ok because oldName != newName
            for (SiprtPlainRoute object : this) {
                // Same rule as for the client policy, but applied to the separate proxy auth
                // policy. The two policies are updated independently, even when both name the same
                // stack.
                if (object.getConfig().getClientProxyAuthPolicy().isPresent()
                        && object.getConfig().getClientProxyAuthPolicy().get().getSipauthStackName().equals(oldName)) {
                    final SipdiClientAuthPolicy clientProxy
                            = object.getConfig().getClientProxyAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    final SiprtPlainOptions options = object.getConfig().newBuilder()
                            .setClientProxyAuthPolicy(clientProxy)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replace references to an object by another object in value {@code clientProxyAuthPolicySipauthStackName}.
         *
         * @param name the name of value {@code clientProxyAuthPolicySipauthStackName} to remove
         */
        public void removeClientProxyAuthPolicySipauthStackName(final CsObjectRecordName name) {
            replaceClientProxyAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replace references in value {@code clientAuthPolicyUsrReferenceDirectoryName}.
         *
         * @param oldName the name of the {@link CsObject} to be replaced
         * @param newName the name of the {@link CsObject} to replace with
         */
        public void replaceClientAuthPolicyUsrReferenceDirectoryName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            // update all referencing rows at once. ok because oldName != newName
            for (SiprtPlainRoute object : this) {
                // All three conditions must hold, in this order. The optional checks guard the
                // get() calls that follow, so a route with a policy but no user reference is left
                // untouched.
                if (object.getConfig().getClientAuthPolicy().isPresent()
                        && object.getConfig().getClientAuthPolicy().get().getUsrReference().isPresent()
                        && object.getConfig().getClientAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    // The user reference is rebuilt first, then set into a rebuilt policy, then
                    // into new options. That keeps every other field at each level unchanged.
                    final UsrReference usrReference
                            = object.getConfig().getClientAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    final SipdiClientAuthPolicy client
                            = object.getConfig().getClientAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    final SiprtPlainOptions options = object.getConfig().newBuilder()
                            .setClientAuthPolicy(client)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replace references to an object by another object in value {@code clientAuthPolicyUsrReferenceDirectoryName}.
         *
         * @param name the name of value {@code clientAuthPolicyUsrReferenceDirectoryName} to remove
         */
        public void removeClientAuthPolicyUsrReferenceDirectoryName(final CsObjectRecordName name) {
            replaceClientAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Replace references in value {@code clientProxyAuthPolicyUsrReferenceDirectoryName}.
         *
         * @param oldName the name of the {@link CsObject} to be replaced
         * @param newName the name of the {@link CsObject} to replace with
         */
        public void replaceClientProxyAuthPolicyUsrReferenceDirectoryName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            
            if (newName.equals(oldName)) {
                return;
            }
            
            // update all referencing rows at once. ok because oldName != newName
            for (SiprtPlainRoute object : this) {
                // Same nesting as for the client policy's user reference, applied to the proxy
                // policy. A route whose proxy policy has no user reference is not changed.
                if (object.getConfig().getClientProxyAuthPolicy().isPresent()
                        && object.getConfig().getClientProxyAuthPolicy().get().getUsrReference().isPresent()
                        && object.getConfig().getClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                    final UsrReference usrReference
                            = object.getConfig().getClientProxyAuthPolicy().get().getUsrReference().get().newBuilder()
                            .setDirectoryName(newName)
                            .build();
                    final SipdiClientAuthPolicy clientProxy
                            = object.getConfig().getClientProxyAuthPolicy().get().newBuilder()
                            .setUsrReference(usrReference)
                            .build();
                    final SiprtPlainOptions options = object.getConfig().newBuilder()
                            .setClientProxyAuthPolicy(clientProxy)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Replace references to an object by another object in value {@code clientProxyAuthPolicyUsrReferenceDirectoryName}.
         *
         * @param name the name of value {@code clientProxyAuthPolicyUsrReferenceDirectoryName} to remove
         */
        public void removeClientProxyAuthPolicyUsrReferenceDirectoryName(final CsObjectRecordName name) {
            replaceClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        @Override
        public void removeReferences(final CsObjectRecordName name) {
            // When a route is removed, conditions that name it as an operand lose that reference,
            // and so do routes that use it as a backend. The references are emptied, not the
            // referencing rows deleted.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.siprtRoutes().removeBackendRouteName(name);
        }

        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            // Both names are wrapped as present optionals, so a rename never clears a reference.
            // It only swaps one name for the other in the dependent tables.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            // The backend route references in siprtRoutes are renamed together with the condition
            // operands. That keeps the lookups in addByBackendRouteNameReferencingSiprtRoutes
            // consistent after a rename.
            tableBuilder.siprtRoutes().replaceBackendRouteName(optOldName, optNewName);
        }

        @Override
        SiprtPlainRouteTable build(final CsObjectTable table) {
            return new SiprtPlainRouteTable(table, this);
        }
    }

    /**
     * Create a new {@link SiprtPlainRouteTable}.
     *
     * @param table containing tables
     * @param builder {@link SiprtPlainRouteTable.Builder}
     */
    private SiprtPlainRouteTable(final CsObjectTable table, final Builder builder) {
        super(table, builder);
    }

    /**
     * Create a new {@link SiprtPlainRouteTable.Builder} instance
     * using the given {@link CsObjectTable.Builder} and initializes the new
     * builder with the contents of this {@link SiprtPlainRouteTable}.
     * 
     * @param tableBuilder an ancestor {@link CsObjectTable.Builder}
     * @return a {@link SiprtPlainRouteTable.Builder} instance
     */
    Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
        // The returned builder starts with this table's rows and is tied to the given parent
        // builder. It can therefore update dependent tables when names are replaced or removed.
        return Builder.copyOf(tableBuilder, this);
    }
}
