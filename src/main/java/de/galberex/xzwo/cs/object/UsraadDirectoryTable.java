/*
 * Holds the UsraadDirectory records of a CsObjectTable and keeps the references between them and
 * other records consistent. For reading, it finds the UsrDirectory records whose backend directory
 * name equals a record's name and adds them to the referencing set. It also walks a record's
 * outgoing references to its msgraph client and its query and result rewrite domains, depth-first,
 * sharing one set of visited names across the walk. The nested Builder rewrites those outgoing
 * names when a client or rewrite table is renamed or removed. When a directory itself is renamed
 * or removed, the Builder forwards the change to the condition and UsrDirectory builders reached
 * through tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is a collection of {@link UsraadDirectory} objects.
 *
 * It provides specialized lookup methods and handles references
 * for UsraadDirectory objects.
 *
 */
public final class UsraadDirectoryTable extends CsSortObjectTable<UsraadDirectory>
{
    /**
     * Taken from UsraadDirectory.SORT, so the table and its Builder both report, through getSort,
     * the same sort as the records they hold.
     */
    public static final PbSort SORT = UsraadDirectory.SORT;

    /**
     * Private, so instances come only from Builder.build, which hands over the enclosing
     * CsObjectTable; the inherited table field used below for usrDirectories, msgraphClients and
     * telRewriteDomains lookups refers to it.
     */
    private UsraadDirectoryTable(CsObjectTable table, Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Adds all {@link UsrDirectory}s by backend directory name to the builder.
     * @param object the object to look for
     * @param builder the builder to add found objects to.
     */
    public void addByBackendDirectoryNameReferencingUsrDirectories(UsraadDirectory object, CsObjectTable.Builder builder)
    {
        // Scans every UsrDirectory in the enclosing table, so cost grows with that table; records
        // with no backend directory name are skipped. Example: u1 has backend name X and u2 has
        // none; for a directory named X, only u1 is added to the builder's usrDirectories section.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // we can not use CsObjectRefs as we search for UsrDirectory backend name to UsraadDirectory name
        for (UsrDirectory referencingObject : table.usrDirectories())
        {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendDirectoryName();
            if (name.isPresent() && object.getName().equals(name.get()))
            {
                builder.usrDirectories().add(referencingObject);
            }
        }
    }

    /**
     * Gets all {@link UsrDirectory}s by backend directory name.
     * @param object the object to look for
     * @return an object table with found objects
     */
    public CsObjectTable getByBackendDirectoryNameReferencingUsrDirectories(UsraadDirectory object)
    {
        // A fresh standalone table builder, so the returned table holds only the matching
        // UsrDirectory records.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(UsraadDirectory object, CsObjectTable.Builder builder)
    {
        // The base class adds the referrers it finds by its own means; the name scan below adds
        // UsrDirectory referrers that are matched only by name, so one builder ends up holding
        // both sets.
        super.addReferencingObjects(object, builder);

        // collect all objects with non-empty BackendDirectoryName pointing to this
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
    }

    Builder newBuilder(CsObjectTable.Builder tableBuilder)
    {
        // Package-private; copies this table's records into a Builder attached to the given table
        // builder, whose sibling builders removeReferences and replaceReferences later reach.
        return UsraadDirectoryTable.Builder.copyOf(tableBuilder, this);
    }

    @Override
    public void traverse(UsraadDirectory object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // An already-visited name ends the walk, so a record reached along several paths, or
        // through a reference cycle, is handled once per visitedObjects set.
        if (visitedObjects.contains(object.getName()))
        {
            return;
        }

        // named object itself
        visitedObjects.add(object.getName());

        // if the visitor prohibits further traversing
        if (!visitor.visit(parent, object))
        {
            // The name was recorded before the visitor was asked, so a declined object still
            // counts as visited; only its outgoing references are left unwalked.
            return;
        }

        // referenced msgraph client
        PbOptional<MsgraphClient> msgraphClient = table.msgraphClients().get(object.getConfig().getMsgraphClientName());
        if (msgraphClient.isPresent())
        {
            table.msgraphClients().traverse(msgraphClient.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        // referenced rewrite query table
        PbOptional<TelRewriteDomain> rewriteTableQuery = table.telRewriteDomains().get(object.getConfig().getRewriteTableQueryName());
        if (rewriteTableQuery.isPresent())
        {
            table.telRewriteDomains().traverse(rewriteTableQuery.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        // referenced rewrite result table
        PbOptional<TelRewriteDomain> rewriteTableResult = table.telRewriteDomains().get(object.getConfig().getRewriteTableResultName());
        if (rewriteTableResult.isPresent())
        {
            table.telRewriteDomains().traverse(rewriteTableResult.get(), PbOptional.of(object), visitedObjects, visitor);
        }
    }

    /**
     * Builder for {@link UsraadDirectoryTable}.
     */
    public static final class Builder extends CsSortObjectTable.Builder<UsraadDirectory>
    {
        /**
         * Creates an empty builder of this sort, bound to the given table builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        /**
         * Starts from the records of an existing table; newBuilder uses this path.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, UsraadDirectoryTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, UsraadDirectoryTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Replaces any rewrite table reference.
         * @param oldName the old name.
         * @param newName the new name.
         */
        public void replaceRewriteTableName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // identical mapping, nothing to do
            if (newName.equals(oldName))
            {
                return;
            }

            // Each record's query and result references are both checked, and a record is rebuilt
            // only when one of them equals oldName; changes go through the options builder into a
            // new record handed to replace, never by editing the record in place.
            for (Iterator<UsraadDirectory> iterator = iterator(); iterator.hasNext(); )
            {
                UsraadDirectory object = iterator.next();
                if (object.getConfig().getRewriteTableQueryName().equals(oldName))
                {
                    UsraadOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setRewriteTableQueryName(newName)
                            .build();
                    // Reassigning object matters because the result check below then reads the
                    // updated record. If query and result both name X and X becomes Y, the first
                    // step stores query Y, and the second stores a record with query Y and result
                    // Y; rebuilding from the old record would lose the query change.
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
                if (object.getConfig().getRewriteTableResultName().equals(oldName))
                {
                    UsraadOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setRewriteTableResultName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Removes any rewrite table reference.
         * @param name the name to remove.
         */
        public void removeRewriteTableName(CsObjectRecordName name)
        {
            // Removal is a rename to empty, so every matching query or result reference is cleared
            // while the directory records themselves stay in the table.
            replaceRewriteTableName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Replaces any msgraph client reference.
         * @param oldName the old name.
         * @param newName the new name.
         */
        public void replaceMsgraphClientName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // identical mapping, nothing to do
            if (newName.equals(oldName))
            {
                return;
            }

            // Only the msgraph client reference is compared, so each matching record gets exactly
            // one replace.
            for (Iterator<UsraadDirectory> iterator = iterator(); iterator.hasNext(); )
            {
                UsraadDirectory object = iterator.next();
                if (object.getConfig().getMsgraphClientName().equals(oldName))
                {
                    UsraadOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setMsgraphClientName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Removes any msgraph client reference.
         * @param name the name to remove.
         */
        public void removeMsgraphClientName(CsObjectRecordName name)
        {
            // Clears matching client references; directories that used the removed client are
            // kept.
            replaceMsgraphClientName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Handles a removed UsraadDirectory name: it is stripped from operand A and B of
            // ruleset and hysteresis ruleset rules, and cleared from every UsrDirectory backend
            // directory name, which is the reference found by
            // addByBackendDirectoryNameReferencingUsrDirectories.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.usrDirectories().removeBackendDirectoryName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // Wrapped because the sibling replace methods take optional names, the same form their
            // remove counterparts use with an empty new name.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.usrDirectories().replaceBackendDirectoryName(optOldName, optNewName);
        }

        @Override
        UsraadDirectoryTable build(CsObjectTable table)
        {
            // Package-private, so the builder is finished only together with the enclosing table
            // in which the new instance will look up references.
            return new UsraadDirectoryTable(table, this);
        }
    }
}
