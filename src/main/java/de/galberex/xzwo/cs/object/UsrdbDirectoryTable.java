/*
 * Holds the UsrdbDirectory records of a CsObjectTable, each of which may name a query and a result
 * rewrite domain. For reading, it finds the UsrDirectory records whose backend directory name
 * equals a record's name. It also walks from a record into its two rewrite domains, depth-first,
 * with a shared visited-name set. The nested Builder rewrites or clears those domain names across
 * all records. When the directory itself is renamed or removed, it pushes the change into the
 * condition and UsrDirectory builders.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrdb.UsrdbOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is a collection of {@link UsrdbDirectory} objects.
 *
 * It provides specialized lookup methods and handles references
 * for UsrdbDirectory objects.
 *
 */
public final class UsrdbDirectoryTable extends CsSortObjectTable<UsrdbDirectory>
{
    /**
     * Same sort as UsrdbDirectory, returned by both the table and its Builder.
     */
    public static final PbSort SORT = UsrdbDirectory.SORT;

    /**
     * Only Builder.build creates instances; the given table is what the inherited table field
     * resolves lookups against.
     */
    private UsrdbDirectoryTable(CsObjectTable table, Builder builder)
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
    public void addByBackendDirectoryNameReferencingUsrDirectories(UsrdbDirectory object, CsObjectTable.Builder builder)
    {
        // Compares each UsrDirectory's backend directory name with this record's name; an empty
        // name is skipped, and every match is added, including several UsrDirectory records that
        // share one backend.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // we can not use CsObjectRefs as we search for UsrDirectory backend name to UsrdbDirectory name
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
    public CsObjectTable getByBackendDirectoryNameReferencingUsrDirectories(UsrdbDirectory object)
    {
        // Result table built from a fresh builder, holding only the matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(UsrdbDirectory object, CsObjectTable.Builder builder)
    {
        // Combines the base class's referrers with the name-matched UsrDirectory records in one
        // builder.
        super.addReferencingObjects(object, builder);

        // collect all objects with non-empty BackendDirectoryName pointing to this
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
    }

    Builder newBuilder(CsObjectTable.Builder tableBuilder)
    {
        // Copies this table into a Builder attached to tableBuilder.
        return UsrdbDirectoryTable.Builder.copyOf(tableBuilder, this);
    }

    @Override
    public void traverse(UsrdbDirectory object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Guards against revisiting a name within one walk, including along reference cycles.
        if (visitedObjects.contains(object.getName()))
        {
            return;
        }

        // named object itself
        visitedObjects.add(object.getName());

        // if the visitor prohibits further traversing
        if (!visitor.visit(parent, object))
        {
            // Declining stops only the descent; the name remains marked visited.
            return;
        }

        // referenced rewrite query domain
        {
            // The braces keep each lookup's variable local to its block; query and result are
            // resolved on their own, and a lookup that yields nothing skips just that step.
            PbOptional<TelRewriteDomain> rewriteDomainQuery = table.telRewriteDomains().get(object.getConfig().getRewriteDomainQueryName());
            if (rewriteDomainQuery.isPresent())
            {
                table.telRewriteDomains().traverse(rewriteDomainQuery.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }

        // referenced rewrite result domain
        {
            PbOptional<TelRewriteDomain> rewriteDomainResult = table.telRewriteDomains().get(object.getConfig().getRewriteDomainResultName());
            if (rewriteDomainResult.isPresent())
            {
                table.telRewriteDomains().traverse(rewriteDomainResult.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /**
     * Builder for {@link UsrdbDirectoryTable}.
     */
    public static final class Builder extends CsSortObjectTable.Builder<UsrdbDirectory>
    {
        /**
         * Empty builder for this sort.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        /**
         * Builder pre-filled from an existing table.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, UsrdbDirectoryTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, UsrdbDirectoryTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Replaces any TelRewriteDomain reference.
         * @param oldName the old name.
         * @param newName the new name.
         */
        public void replaceTelRewriteDomainName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // identical mapping, nothing to do
            if (newName.equals(oldName))
            {
                return;
            }

            // One method covers both domain references, so renaming a domain updates query and
            // result in a single pass; a record is rebuilt only when a reference equals oldName.
            for (Iterator<UsrdbDirectory> iterator = iterator(); iterator.hasNext(); )
            {
                UsrdbDirectory object = iterator.next();
                if (object.getConfig().getRewriteDomainQueryName().equals(oldName))
                {
                    UsrdbOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setRewriteDomainQueryName(newName)
                            .build();
                    // Reassigning object lets the result check below build on the updated record:
                    // with query and result both D, renaming D to E first stores query E, then
                    // stores a record with both set to E instead of reverting the query to D.
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
                if (object.getConfig().getRewriteDomainResultName().equals(oldName))
                {
                    UsrdbOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setRewriteDomainResultName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Removes any TelRewriteDomain reference.
         * @param name the name to remove.
         */
        public void removeTelRewriteDomainName(CsObjectRecordName name)
        {
            // Clearing rather than deleting: matching query and result names become empty, and the
            // directory stays in the table.
            replaceTelRewriteDomainName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Handles a removed UsrdbDirectory name: it is cleared from ruleset and hysteresis
            // rule operands A and B, and from every UsrDirectory backend directory name.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.usrDirectories().removeBackendDirectoryName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // The sibling builders take optional names, so both names are wrapped before
            // forwarding.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.usrDirectories().replaceBackendDirectoryName(optOldName, optNewName);
        }

        @Override
        UsrdbDirectoryTable build(CsObjectTable table)
        {
            // Creates the finished table bound to the enclosing CsObjectTable.
            return new UsrdbDirectoryTable(table, this);
        }
    }
}
