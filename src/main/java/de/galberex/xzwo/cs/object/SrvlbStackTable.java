/*
 * Holds the SrvlbStack records of a CsObjectTable and follows their links to other sorts of
 * records in both directions. On the read side it finds the SiprtRoutes whose backend route name
 * points at a stack, and walks a stack's outgoing references depth-first: its SipstStack, the
 * SipstStack of its target template options, and the SipauthStack and UsrDirectory named by each
 * of the two client auth policies. On the write side the Builder rewrites every stack whose nested
 * name field matches an old name, rebuilding each enclosing options layer through its own builder,
 * and forwards a stack's rename or removal to the SiprtRoutes builder. A table is turned into a
 * Builder bound to a CsObjectTable.Builder, edited, then built back against the finished
 * CsObjectTable.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Lookup and iteration come from CsSortObjectTable; the inherited field table gives access to the
 * sibling sorts that these methods search and traverse.
 */
public final class SrvlbStackTable extends CsSortObjectTable<SrvlbStack> {

    /**
     * Shares the record sort, so the table and each SrvlbStack report the same sort.
     */
    public static final PbSort SORT = SrvlbStack.SORT;

    /**
     * Private, so tables are only created by Builder.build.
     */
    private SrvlbStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    // foreign keys - backendRouteName - SiprtRoutes
    public void addByBackendRouteNameReferencingSiprtRoutes(SrvlbStack object, CsObjectTable.Builder builder) {
        // Scans every SiprtRoute in the table, so the cost grows with the route count. A route
        // matches only when its optional backend route name is present and equals this stack's
        // name; routes without a backend name are skipped.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SiprtRoute referencingObject : table.siprtRoutes()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendRouteName();
            if ((name.isPresent()) && (object.getName().equals(name.get()))) {
                builder.siprtRoutes().add(referencingObject);
            }
        }
    }

    /**
     * Collects the matches into a fresh table builder, so the result holds only the referencing
     * SiprtRoutes.
     */
    public CsObjectTable getByBackendRouteNameReferencingSiprtRoutes(SrvlbStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(SrvlbStack object, CsObjectTable.Builder builder) {
        // The base class adds the references it knows first; this sort then appends the routes
        // that use the stack as their backend.
        super.addReferencingObjects(object, builder);
        addByBackendRouteNameReferencingSiprtRoutes(object, builder);
    }

    @Override
    public void traverse(SrvlbStack object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        // All four arguments are required; visitedObjects is shared and mutated across the whole
        // walk.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The name is marked before the visitor runs, so a reference chain that leads back to this
        // stack returns here instead of looping, and a record reached by two paths is visited
        // once.
        if (visitedObjects.contains(object.getName())) {
            return;
        } else {
            visitedObjects.add(object.getName());
        }

        // Children are walked only when the visitor returns true; the stack stays marked as
        // visited either way. Each child is passed this stack as its parent.
        if (visitor.visit(parent, object)) {
            // SipstStack
            PbOptional<SipstStack> sipstStack =
                    table.sipstStacks().get(object.getConfig().getSipstStackName());
            // Only a present lookup result is traversed, so an absent or unresolved name simply
            // ends that branch.
            if (sipstStack.isPresent()) {
                table.sipstStacks().traverse(sipstStack.get(), PbOptional.of(object), visitedObjects, visitor);
            }
            // TargetTemplateOptions
            SiprtPlainOptions targetTemplateOptions =
                    object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
            // SipstStack
            PbOptional<SipstStack> targetTemplateOptionsSipstStack =
                    table.sipstStacks().get(targetTemplateOptions.getSipstStackName());
            // Because missing target template options fall back to the defaults above, the default
            // options' SipstStack name is also followed. When it names the same stack as the
            // direct reference, the visited set stops the second visit.
            if (targetTemplateOptionsSipstStack.isPresent()) {
                table.sipstStacks().traverse(targetTemplateOptionsSipstStack.get(),
                        PbOptional.of(object), visitedObjects, visitor);
            }
            // ClientAuthPolicy
            if (targetTemplateOptions.getClientAuthPolicy().isPresent()) {
                // The client auth policy contributes two references: its SipauthStack, and the
                // directory of its optional UsrReference.
                SipdiClientAuthPolicy authPolicy = targetTemplateOptions.getClientAuthPolicy().get();
                // SipauthStack
                PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(authPolicy.getSipauthStackName());
                if (sipauthStack.isPresent()) {
                    table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                // UsrReference
                if (authPolicy.getUsrReference().isPresent()) {
                    UsrReference usrReference = authPolicy.getUsrReference().get();
                    // UsrDirectory
                    PbOptional<UsrDirectory> directory = table.usrDirectories().get(usrReference.getDirectoryName());
                    if (directory.isPresent()) {
                        table.usrDirectories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
            // ClientProxyAuthPolicy
            if (targetTemplateOptions.getClientProxyAuthPolicy().isPresent()) {
                // Same walk as for the client auth policy; a SipauthStack or directory shared by
                // both policies is visited only under the first.
                SipdiClientAuthPolicy authPolicy = targetTemplateOptions.getClientProxyAuthPolicy().get();
                // SipauthStack
                PbOptional<SipauthStack> sipauthStack = table.sipauthStacks().get(authPolicy.getSipauthStackName());
                if (sipauthStack.isPresent()) {
                    table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object), visitedObjects, visitor);
                }
                // UsrReference
                if (authPolicy.getUsrReference().isPresent()) {
                    UsrReference usrReference = authPolicy.getUsrReference().get();
                    // UsrDirectory
                    PbOptional<UsrDirectory> directory = table.usrDirectories().get(usrReference.getDirectoryName());
                    if (directory.isPresent()) {
                        table.usrDirectories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    /* package */ Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        // Copies this table into a Builder tied to the given table builder, so edits happen on the
        // copy.
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table. Its replace methods rewrite the records it holds, and its
     * reference methods update other sorts through tableBuilder.
     */
    public static final class Builder extends CsSortObjectTable.Builder<SrvlbStack> {

        /* package */ static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            // Starts an empty builder for this sort.
            return new Builder(tableBuilder);
        }

        /* package */ static Builder copyOf(CsObjectTable.Builder tableBuilder, SrvlbStackTable source) {
            // Starts a builder holding the records of an existing table.
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, SrvlbStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            // Must match the table's sort.
            return SORT;
        }

        public void replaceSipstStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            // Both names are optionals: an empty oldName matches stacks with no SipstStack name,
            // and an empty newName clears the name.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would rebuild every matching record unchanged, so the call returns
            // early.
            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // Example: oldName of(X) and newName of(Y) rewrite each stack naming X to name Y;
                // oldName empty and newName of(Y) give Y to every stack that names none.
                if (object.getConfig().getSipstStackName().equals(oldName)) {
                    // SrvlbOptions
                    SrvlbOptions options =
                            object.getConfig().newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    // SrvlbStack
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // The rebuilt record, which has the same name and new options, goes to the
                    // inherited replace.
                    replace(object);
                }
            }
        }

        public void removeSipstStackName(CsObjectRecordName name) {
            // Removal is a replace with an empty new name, so affected stacks end up with no
            // SipstStack name rather than being deleted.
            replaceSipstStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTargetTemplateOptionsSipstStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // TargetTemplateOptions
                SiprtPlainOptions targetTemplateOptions =
                        object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
                // The comparison runs on the defaults when a stack has no target template options.
                // If the default SipstStack name equals oldName, the stack is given explicit
                // options built from the defaults with the new name.
                if (targetTemplateOptions.getSipstStackName().equals(oldName)) {
                    // SiprtPlainOptions
                    targetTemplateOptions = targetTemplateOptions.newBuilder()
                            .setSipstStackName(newName)
                            .build();
                    // SrvlbOptions
                    SrvlbOptions options =
                            object.getConfig().newBuilder()
                            .setTargetTemplateOptions(targetTemplateOptions)
                            .build();
                    // SrvlbStack
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // The nested value is rebuilt outward: SiprtPlainOptions, then SrvlbOptions,
                    // then the stack, and only the outermost record is replaced.
                    replace(object);
                }
            }
        }

        public void removeTargetTemplateOptionsSipstStackName(CsObjectRecordName name) {
            // Clears the template's SipstStack name wherever it equals name.
            replaceTargetTemplateOptionsSipstStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTargetTemplateOptionsClientAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // TargetTemplateOptions
                SiprtPlainOptions targetTemplateOptions =
                        object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
                // Stacks without a client auth policy are left alone. Only a present policy whose
                // SipauthStack name equals oldName is rewritten, and the proxy auth policy is not
                // touched.
                if ((targetTemplateOptions.getClientAuthPolicy().isPresent()) &&
                        (targetTemplateOptions.getClientAuthPolicy().get().getSipauthStackName().equals(oldName))) {
                    // SipdiClientAuthPolicy
                    SipdiClientAuthPolicy authPolicy =
                            targetTemplateOptions.getClientAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    // SiprtPlainOptions
                    targetTemplateOptions = targetTemplateOptions.newBuilder()
                            .setClientAuthPolicy(authPolicy)
                            .build();
                    // SrvlbOptions
                    SrvlbOptions options =
                            object.getConfig().newBuilder()
                            .setTargetTemplateOptions(targetTemplateOptions)
                            .build();
                    // SrvlbStack
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    // Three layers are rebuilt here: the auth policy, the template options, and
                    // then the stack.
                    replace(object);
                }
            }
        }

        public void removeTargetTemplateOptionsClientAuthPolicySipauthStackName(CsObjectRecordName name) {
            // Clears the client auth policy's SipauthStack name wherever it equals name, and keeps
            // the policy itself.
            replaceTargetTemplateOptionsClientAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // TargetTemplateOptions
                SiprtPlainOptions targetTemplateOptions =
                        object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
                // Two optional layers must be present, the auth policy and its UsrReference,
                // before the directory name is compared.
                if (targetTemplateOptions.getClientAuthPolicy().isPresent()) {
                    // SipdiClientAuthPolicy
                    SipdiClientAuthPolicy authPolicy =
                            targetTemplateOptions.getClientAuthPolicy().get();
                    if ((authPolicy.getUsrReference().isPresent()) &&
                            (authPolicy.getUsrReference().get().getDirectoryName().equals(oldName))) {
                        // UsrReference
                        UsrReference usrReference =
                                authPolicy.getUsrReference().get().newBuilder()
                                .setDirectoryName(newName)
                                .build();
                        // SipdiClientAuthPolicy
                        authPolicy = authPolicy.newBuilder()
                                .setUsrReference(usrReference)
                                .build();
                        // SiprtPlainOptions
                        targetTemplateOptions = targetTemplateOptions.newBuilder()
                                .setClientAuthPolicy(authPolicy)
                                .build();
                        // SrvlbOptions
                        SrvlbOptions options =
                                object.getConfig().newBuilder()
                                .setTargetTemplateOptions(targetTemplateOptions)
                                .build();
                        // SrvlbStack
                        object = object.newBuilder()
                                .setConfig(options)
                                .build();
                        // Four layers are rebuilt from the inside out: UsrReference, auth policy,
                        // template options, and the stack.
                        replace(object);
                    }
                }
            }
        }

        public void removeTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            // Clears the directory name inside the client auth policy's UsrReference; the
            // reference itself stays.
            replaceTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTargetTemplateOptionsClientProxyAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // TargetTemplateOptions
                SiprtPlainOptions targetTemplateOptions =
                        object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
                // Same rewrite as for the client auth policy, applied to the proxy auth policy
                // only.
                if ((targetTemplateOptions.getClientProxyAuthPolicy().isPresent()) &&
                        (targetTemplateOptions.getClientProxyAuthPolicy().get().getSipauthStackName().equals(oldName))) {
                    // SipdiClientAuthPolicy
                    SipdiClientAuthPolicy authPolicy =
                            targetTemplateOptions.getClientProxyAuthPolicy().get().newBuilder()
                            .setSipauthStackName(newName)
                            .build();
                    // SiprtPlainOptions
                    targetTemplateOptions = targetTemplateOptions.newBuilder()
                            .setClientProxyAuthPolicy(authPolicy)
                            .build();
                    // SrvlbOptions
                    SrvlbOptions options =
                            object.getConfig().newBuilder()
                            .setTargetTemplateOptions(targetTemplateOptions)
                            .build();
                    // SrvlbStack
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTargetTemplateOptionsClientProxyAuthPolicySipauthStackName(CsObjectRecordName name) {
            // Clears the proxy auth policy's SipauthStack name wherever it equals name.
            replaceTargetTemplateOptionsClientProxyAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        public void replaceTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            for (SrvlbStack object : this) {
                // TargetTemplateOptions
                SiprtPlainOptions targetTemplateOptions =
                        object.getConfig().getTargetTemplateOptions().orDefault(SrvlbOptions.getTargetTemplateOptionsDefault());
                // Stacks whose template has no proxy auth policy, or whose policy has no
                // UsrReference, are skipped.
                if (targetTemplateOptions.getClientProxyAuthPolicy().isPresent()) {
                    // SipdiClientAuthPolicy
                    SipdiClientAuthPolicy authPolicy =
                            targetTemplateOptions.getClientProxyAuthPolicy().get();
                    if ((authPolicy.getUsrReference().isPresent()) &&
                            (authPolicy.getUsrReference().get().getDirectoryName().equals(oldName))) {
                        // UsrReference
                        UsrReference usrReference =
                                authPolicy.getUsrReference().get().newBuilder()
                                .setDirectoryName(newName)
                                .build();
                        // SipdiClientAuthPolicy
                        authPolicy = authPolicy.newBuilder()
                                .setUsrReference(usrReference)
                                .build();
                        // SiprtPlainOptions
                        targetTemplateOptions = targetTemplateOptions.newBuilder()
                                .setClientProxyAuthPolicy(authPolicy)
                                .build();
                        // SrvlbOptions
                        SrvlbOptions options =
                                object.getConfig().newBuilder()
                                .setTargetTemplateOptions(targetTemplateOptions)
                                .build();
                        // SrvlbStack
                        object = object.newBuilder()
                                .setConfig(options)
                                .build();
                        replace(object);
                    }
                }
            }
        }

        public void removeTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(CsObjectRecordName name) {
            // Clears the directory name in the proxy auth policy's UsrReference wherever it equals
            // name.
            replaceTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        // foreign keys
        // backendRouteName - SiprtRoutes
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // SiprtRoutes
            tableBuilder.siprtRoutes().removeBackendRouteName(name);
        }

        /**
         * Runs when a stack is renamed, so that SiprtRoutes naming the old stack as their backend
         * follow the rename.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals. Routes with no backend route name
            // therefore never equal optOldName and stay unchanged.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            // SiprtRoutes
            tableBuilder.siprtRoutes().replaceBackendRouteName(optOldName, optNewName);
        }

        @Override
        /* package */ SrvlbStackTable build(CsObjectTable table) {
            // Hands the finished builder and its owning table to the private constructor.
            return new SrvlbStackTable(table, this);
        }
    }
}
