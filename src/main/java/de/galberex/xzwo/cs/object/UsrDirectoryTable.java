/*
 * Holds the UsrDirectory records of a larger CsObjectTable and answers which other configured
 * objects name a given directory. Each reverse lookup scans one collection of the enclosing table
 * (srvlb, telrt, usrrt route, webrtc or websocket objects), compares an optional directory name in
 * its config with the directory's own name, and adds matches to a CsObjectTable.Builder; each add
 * method has a get twin that runs it on a fresh builder. traverse walks from a directory to its
 * backend directory, which is looked up by name in six directory tables in a fixed order and
 * shares one visited-name set with the tables it descends into. The nested Builder edits the
 * directory set and, when a directory name is removed or replaced, clears or rewrites that name in
 * the other tables of the same table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrOptions;
import de.galberex.xzwo.usr.UsrReference;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketOptions;
import de.galberex.xzwo.websocket.WebsocketStack;

import java.util.HashSet;
import java.util.Iterator;

public final class UsrDirectoryTable extends CsSortObjectTable<UsrDirectory> {
    /**
     * Builder.getSort returns this same constant, so a table and the builder made from it report
     * one sort, the one UsrDirectory itself declares.
     */
    public static final PbSort SORT = UsrDirectory.SORT;

    /**
     * Private, so instances come only from Builder.build, which passes in the enclosing
     * CsObjectTable together with the builder holding the records.
     */
    private UsrDirectoryTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Returns a builder made by Builder.copyOf from this table and attached to the given outer
     * table builder, so later edits go through that builder rather than this table.
     */
    UsrDirectoryTable.Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * Adds to builder each srvlb stack of the enclosing table whose target template options carry
     * a client auth policy with a user reference whose directory name equals object's name. A
     * stack that lacks any link in that chain (policy, reference or name) is skipped. Nothing
     * already in builder is removed; matches are added on top of whatever the caller put there.
     */
    public void addByTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        // Both arguments are checked before the loop, so a null argument is caught before any
        // stack is read.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            // A stack with no target template options falls back to the shared default options,
            // which then go through the same checks; if that default names this directory, every
            // stack without its own options matches.
            SiprtPlainOptions targetTemplateOptions =
                    referencingObject.getConfig().getTargetTemplateOptions().orDefault(
                            SrvlbOptions.getTargetTemplateOptionsDefault());

            // Each optional is tested before get() is called on it, one level at a time, because a
            // missing policy or reference ends the check for this stack.
            if (targetTemplateOptions.getClientAuthPolicy().isPresent()) {
                if (targetTemplateOptions.getClientAuthPolicy().get().getUsrReference().isPresent()) {
                    PbOptional<CsObjectRecordName> name = targetTemplateOptions.
                            getClientAuthPolicy().get().getUsrReference().get().
                            getDirectoryName();

                    if (name.isPresent()) {
                        // The match is plain equality between object's name and the stored name,
                        // so a stack that names some other directory is never added.
                        if (object.getName().equals(name.get())) {
                            builder.srvlbStacks().add(referencingObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the add method on a new, empty builder, so the result holds only the srvlb stacks found
     * here and is an empty table when none refer to object.
     */
    public CsObjectTable getByTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
                object, builder);
        return builder.build();
    }

    /**
     * Same scan as the client auth variant above, but it follows the client proxy auth policy of
     * the target template options; a stack that names the directory in both policies is reached by
     * both methods.
     */
    public void addByTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SrvlbStack referencingObject : table.srvlbStacks()) {
            // The same default fallback applies, so the default template's proxy auth policy can
            // make every stack without its own options match.
            SiprtPlainOptions targetTemplateOptions =
                    referencingObject.getConfig().getTargetTemplateOptions().orDefault(
                            SrvlbOptions.getTargetTemplateOptionsDefault());

            if (targetTemplateOptions.getClientProxyAuthPolicy().isPresent()) {
                if (targetTemplateOptions.getClientProxyAuthPolicy().get().
                        getUsrReference().isPresent()) {

                    PbOptional<CsObjectRecordName> name = targetTemplateOptions.
                            getClientProxyAuthPolicy().get().
                            getUsrReference().get().
                            getDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.srvlbStacks().add(referencingObject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the proxy auth lookup; only srvlb stacks end up in the returned table.
     */
    public CsObjectTable getByTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(
                object, builder);
        return builder.build();
    }

    /**
     * Adds each telrt stack that has at least one route filter whose source user directory name
     * equals object's name. Routes are read in order and, within each route, its filters in order.
     * The first match adds the stack once and moves on to the next stack, so a stack whose routes
     * R1 and R2 both match is added at R1 and R2 is never read.
     */
    public void addByRouteFilterSourceUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The label lets the innermost loop skip all remaining routes and filters of the current
        // stack after a match.
        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getSourceUsrDirectoryName();

                    // Filters with no source directory name are passed over, and the scan goes on
                    // to the next filter.
                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            // Continuing the outer loop, rather than breaking only the filter
                            // loop, is what keeps later routes of the same stack from adding it
                            // again.
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the source lookup; a directory that no route filter names yields an
     * empty table.
     */
    public CsObjectTable getByRouteFilterSourceUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterSourceUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Same per-stack scan as the source lookup, but it compares each filter's destination user
     * directory name; a stack is added at most once by this method.
     */
    public void addByRouteFilterDestinationUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getDestinationUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            // Only telrt stacks are added here; the matching route and filter are
                            // not recorded, so a caller learns which stack refers to the directory
                            // but not where.
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the destination lookup in a new builder and builds it at once.
     */
    public CsObjectTable getByRouteFilterDestinationUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterDestinationUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Same scan again, this time on the asserted user directory name of each route filter, with
     * the same skip to the next stack after the first match.
     */
    public void addByRouteFilterAssertedUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getAssertedUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the asserted-name lookup.
     */
    public CsObjectTable getByRouteFilterAssertedUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterAssertedUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Matches route filters on their first-redirect user directory name; routes and filters are
     * read in order and the stack is added on the first hit.
     */
    public void addByRouteFilterFirstRedirectUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getFirstRedirectUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the first-redirect lookup.
     */
    public CsObjectTable getByRouteFilterFirstRedirectUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterFirstRedirectUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Matches route filters on their last-redirect user directory name, with the same
     * once-per-stack rule as the other filter lookups.
     */
    public void addByRouteFilterLastRedirectUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getLastRedirectUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the last-redirect lookup.
     */
    public CsObjectTable getByRouteFilterLastRedirectUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterLastRedirectUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Matches route filters on their transferrer user directory name; a stack with several such
     * filters still appears once from this method.
     */
    public void addByRouteFilterTransferrerUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getTransferrerUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the transferrer lookup.
     */
    public CsObjectTable getByRouteFilterTransferrerUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterTransferrerUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }


    /**
     * Matches route filters on their Elin user directory name, the last of the seven filter fields
     * this class scans.
     */
    public void addByRouteFilterElinUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        stackLoop:
        for (TelrtStack referencingObject : table.telrtStacks()) {
            for (TelrtRoute route : referencingObject.getConfig().getRoutes()) {
                for (TelrtRouteFilter filter : route.getFilters()) {
                    PbOptional<CsObjectRecordName> name = filter.getElinUsrDirectoryName();

                    if (name.isPresent()) {
                        if (object.getName().equals(name.get())) {
                            builder.telrtStacks().add(referencingObject);
                            continue stackLoop;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the Elin lookup.
     */
    public CsObjectTable getByRouteFilterElinUsrDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRouteFilterElinUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Despite the name, this scans the route services of the enclosing table, not telrt stacks,
     * and adds each one whose config directory name equals object's name to the builder's route
     * service collection. Each service has one optional name, so there is no inner loop and no
     * label.
     */
    public void addByUsrrtRouteSvDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (UsrrtRouteSv referencingObject : table.usrrtRouteSvs()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getDirectoryName();

            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.usrrtRouteSvs().add(referencingObject);
                }
            }
        }
    }

    /**
     * Runs the route service lookup on a new builder; the returned table holds route services
     * only.
     */
    public CsObjectTable getByUsrrtRouteSvDirectoryNameReferencingTelrtStackTables(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByUsrrtRouteSvDirectoryNameReferencingTelrtStackTables(object, builder);
        return builder.build();
    }

    /**
     * Adds each webrtc stack whose config user directory name is present and equals object's name;
     * stacks with no name set never match.
     */
    public void addByUsrDirectoryNameReferencingWebrtcStacks(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (WebrtcStack referencingObject : table.webrtcStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getUsrDirectoryName();

            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.webrtcStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the webrtc lookup.
     */
    public CsObjectTable getByUsrDirectoryNameReferencingWebrtcStacks(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByUsrDirectoryNameReferencingWebrtcStacks(object, builder);
        return builder.build();
    }

    /**
     * Adds each websocket stack whose authentication directory name is present and equals object's
     * name.
     */
    public void addByAuthenticationDirectoryNameReferencingWebsocketStacks(
            UsrDirectory object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (WebsocketStack referencingObject : table.websocketStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getAuthenticationDirectoryName();

            if (name.isPresent()) {
                if (object.getName().equals(name.get())) {
                    builder.websocketStacks().add(referencingObject);
                }
            }
        }
    }

    /**
     * Fresh-builder twin of the websocket lookup.
     */
    public CsObjectTable getByAuthenticationDirectoryNameReferencingWebsocketStacks(
            UsrDirectory object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);
        return builder.build();
    }

    /**
     * Collects every referrer into one builder: first whatever the superclass adds, then each
     * lookup of this class in turn. Because all calls share the builder, one object that names the
     * directory through several fields is passed to add once per such field; any deduplication is
     * up to the builder's collections.
     */
    @Override
    public void addReferencingObjects(UsrDirectory object, CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);

        addByRouteFilterSourceUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterDestinationUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterAssertedUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterFirstRedirectUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterLastRedirectUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterTransferrerUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByRouteFilterElinUsrDirectoryNameReferencingTelrtStackTables(object, builder);
        addByUsrrtRouteSvDirectoryNameReferencingTelrtStackTables(object, builder);
        addByUsrDirectoryNameReferencingWebrtcStacks(object, builder);
        addByAuthenticationDirectoryNameReferencingWebsocketStacks(object, builder);

        // The two srvlb lookups run last; their order relative to the others affects only the
        // order of add calls, not which objects match.
        addByTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(object, builder);
        addByTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryNameReferencingSrvlbStacks(object, builder);
    }

    /**
     * Visits object, then descends into its backend directory, passing object as that backend's
     * parent. A name already in visitedObjects ends the call at once, so a chain of backends that
     * loops back to this directory stops here instead of recursing without end.
     */
    @Override
    public void traverse(
            UsrDirectory object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (!visitedObjects.contains(object.getName())) {
            // The name is recorded before the visitor runs, so it counts as visited even when the
            // visitor declines to descend.
            visitedObjects.add(object.getName());

            // The visitor's result decides descent: false means the backend is not looked up or
            // visited from this directory.
            if (visitor.visit(parent, object)) {
                // The backend name is passed to each table's lookup as the optional stored in the
                // config, and the same name is tried against the directory tables one after
                // another.
                PbOptional<UsraadDirectory> backendAsUsraadDirectory = table.usraadDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backendAsUsraadDirectory.isPresent()) {
                    table.usraadDirectories().traverse(
                            backendAsUsraadDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                    // Returning after the first table that holds the name means a name present in
                    // several tables resolves to the earliest one in this order: usraad, usragg,
                    // usrldap, usrt, usrtel, usrdb.
                    return;
                }

                // Reached only when no usraad directory has the backend name.
                PbOptional<UsraggDirectory> backendAsUsraggDirectory = table.usraggDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backendAsUsraggDirectory.isPresent()) {
                    table.usraggDirectories().traverse(
                            backendAsUsraggDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                    return;
                }

                // Reached only when neither the usraad nor the usragg table has the backend name.
                PbOptional<UsrldapDirectory> backendAsUsrldapDirectory = table.usrldapDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backendAsUsrldapDirectory.isPresent()) {
                    table.usrldapDirectories().traverse(
                            backendAsUsrldapDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                    return;
                }

                // Tried after the usraad, usragg and usrldap tables have all missed.
                PbOptional<UsrtDirectory> backendAsUsrtDirectory = table.usrtDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backendAsUsrtDirectory.isPresent()) {
                    table.usrtDirectories().traverse(
                            backendAsUsrtDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                    return;
                }

                // Tried after four tables have missed; a match here still ends the method through
                // the return below.
                PbOptional<UsrtelDirectory> backendAsUsrtelDirectory = table.usrtelDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backendAsUsrtelDirectory.isPresent()) {
                    table.usrtelDirectories().traverse(
                            backendAsUsrtelDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                    return;
                }

                // Last candidate; it needs no return because nothing follows, and if it misses
                // too, the directory is visited with no backend descent.
                PbOptional<UsrdbDirectory> backednAsUsrdbDirectory = table.usrdbDirectories().get(
                        object.getConfig().getBackendDirectoryName());

                if (backednAsUsrdbDirectory.isPresent()) {
                    table.usrdbDirectories().traverse(
                            backednAsUsrdbDirectory.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                }
            }
        }
    }

    /**
     * Mutable counterpart of the table. Besides holding directory records, it keeps the rest of
     * the table builder in step when a directory name goes away or changes, through the inherited
     * tableBuilder.
     */
    public static final class Builder extends CsSortObjectTable.Builder<UsrDirectory> {
        /**
         * Starts a builder with no directory records, attached to the given table builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Starts a builder from an existing table's records; newBuilder uses this.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, UsrDirectoryTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, UsrDirectoryTable source) {
            super(tableBuilder, source);
        }

        /**
         * Must agree with the table's getSort, so both return the shared SORT constant.
         */
        @Override
        public PbSort getSort() {
            return UsrDirectoryTable.SORT;
        }

        /**
         * Rewrites the backend directory name of every directory whose backend equals oldName.
         * Both are optionals, so an empty oldName matches directories with no backend set. For
         * example, oldName of(A) and newName empty clears the backend of each directory that
         * pointed at A and leaves the others alone.
         */
        public void replaceBackendDirectoryName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names would rebuild matching records with an unchanged config, so the method
            // returns without touching anything.
            if (newName.equals(oldName)) {
                return;
            }

            Iterator<UsrDirectory> iterator = iterator();
            while (iterator.hasNext()) {
                UsrDirectory object = iterator.next();
                // The whole optional is compared, so a present name and an empty one never match
                // each other.
                if (object.getConfig().getBackendDirectoryName().equals(oldName)) {
                    // Records are not edited in place: a new options object is built from the old
                    // config with only the backend name changed, then a new record carries those
                    // options.
                    UsrOptions options = object.getConfig().newBuilder().
                            setBackendDirectoryName(newName).
                            build();

                    object = object.newBuilder().setConfig(options).build();
                    // The rebuilt record takes the place of the stored one through the superclass
                    // replace, while iteration continues over the builder's records.
                    replace(object);
                }
            }
        }

        /**
         * Removal is a replace with an empty new name, so each directory whose backend was name
         * ends up with no backend; directories with other backends are unchanged.
         */
        public void removeBackendDirectoryName(CsObjectRecordName name) {
            replaceBackendDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Clears name from each directory-name field of the other tables in the same table
         * builder, one table at a time. The list covers condition rulesets, SIP auth and UA
         * stacks, registrations, SIP routes, srvlb and telrt stacks, route services, aggregate
         * directory backends, and webrtc and websocket stacks. A field left off this list keeps
         * the old name after removal.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            // Condition ruleset operands A and B, in both plain and hysteresis rulesets, can hold
            // object names, so all four are cleared.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            tableBuilder.sipauthStacks().removeClientUsrReferenceDirectoryName(name);
            tableBuilder.sipauthStacks().removeServerUsrDirectoryName(name);

            tableBuilder.sipuaStacks().removeRfc3261ClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipuaStacks().removeRfc3261ClientProxyAuthPolicyUsrReferenceDirectoryName(name);

            tableBuilder.sipuaRegistrations().removeClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.sipuaRegistrations().removeClientProxyAuthPolicyUsrReferenceDirectoryName(name);

            tableBuilder.siprtPlainRoutes().removeClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.siprtPlainRoutes().removeClientProxyAuthPolicyUsrReferenceDirectoryName(name);

            tableBuilder.anSiprtRoutes().removeAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.anSiprtRoutes().removeProxyTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.anSiprtRoutes().removeProxyTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.anSiprtRoutes().removeRegistrationTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.anSiprtRoutes().removeRegistrationTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(name);

            tableBuilder.srvlbStacks().removeTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(name);
            tableBuilder.srvlbStacks().removeTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(name);

            // Beyond the seven route filter fields, the route establish fork directory name is
            // also cleared for telrt stacks.
            tableBuilder.telrtStacks().removeRouteFiltersSourceUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersDestinationUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersAssertedUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersFirstRedirectUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersLastRedirectUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersTransferrerUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteFiltersElinUsrDirectoryName(name);
            tableBuilder.telrtStacks().removeRouteEstablishForkUsrDirectoryName(name);

            tableBuilder.usrrtRouteSvs().removeDirectoryName(name);

            // Aggregate directories hold a list of backend names; name is removed from that list.
            tableBuilder.usraggDirectories().removeBackendsDirectoryName(name);

            tableBuilder.webrtcStacks().removeDirectoryName(name);

            tableBuilder.websocketStacks().removeDirectoryName(name);
        }

        /**
         * Must stay in step with removeReferences: it covers the same fields and rewrites oldName
         * to newName instead of clearing it.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the per-table replace methods
            // take optionals, the same shape as replaceBackendDirectoryName.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            tableBuilder.sipauthStacks().replaceClientUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipauthStacks().replaceServerUsrDirectoryName(optOldName, optNewName);

            tableBuilder.sipuaStacks().replaceRfc3261ClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipuaStacks().replaceRfc3261ClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);

            tableBuilder.sipuaRegistrations().replaceClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.sipuaRegistrations().replaceClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);

            tableBuilder.siprtPlainRoutes().replaceClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.siprtPlainRoutes().replaceClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);

            tableBuilder.anSiprtRoutes().replaceAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceProxyTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceProxyTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceRegistrationTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceRegistrationTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);

            tableBuilder.srvlbStacks().replaceTargetTemplateOptionsClientAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);
            tableBuilder.srvlbStacks().replaceTargetTemplateOptionsClientProxyAuthPolicyUsrReferenceDirectoryName(optOldName, optNewName);

            tableBuilder.telrtStacks().replaceRouteFiltersSourceUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersDestinationUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersAssertedUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersFirstRedirectUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersLastRedirectUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersTransferrerUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersElinUsrDirectoryName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteEstablishForkUsrDirectoryName(optOldName, optNewName);

            // Route services hold a single directory name, which is rewritten wherever it equals
            // oldName.
            tableBuilder.usrrtRouteSvs().replaceDirectoryName(optOldName, optNewName);

            // For aggregate directories, the old name is replaced inside each backend list.
            tableBuilder.usraggDirectories().replaceBackendsDirectoryName(optOldName, optNewName);

            tableBuilder.webrtcStacks().replaceDirectoryName(optOldName, optNewName);

            tableBuilder.websocketStacks().replaceDirectoryName(optOldName, optNewName);
        }

        /**
         * Makes a UsrDirectoryTable from this builder's records, bound to the given enclosing
         * table; the reverse lookups and traverse later read that table.
         */
        @Override
        UsrDirectoryTable build(CsObjectTable table) {
            return new UsrDirectoryTable(table, this);
        }
    }
}
