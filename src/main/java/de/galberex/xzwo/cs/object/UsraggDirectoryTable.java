/*
 * Holds the UsraggDirectory records of a CsObjectTable, where each record lists backends that
 * point at UsrDirectory records by name. For reading, it collects the UsrDirectory records whose
 * backend directory name is this record's name. It also walks from a record into every backend
 * directory it names, depth-first, with a shared visited-name set. The nested Builder renames or
 * clears backend directory names inside those lists when a directory changes. When an aggregate
 * directory itself is renamed or removed, it forwards the change to the condition and UsrDirectory
 * builders.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usragg.UsraggBackend;
import de.galberex.xzwo.usragg.UsraggBackendList;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usragg.UsraggOptions;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This is a collection of {@link UsraggDirectory} objects.
 *
 * It provides specialized lookup methods and handles references
 * for UsraggDirectory objects.
 *
 */
public final class UsraggDirectoryTable extends CsSortObjectTable<UsraggDirectory>
{
    /**
     * Shared with UsraggDirectory so that table, builder and records report one sort.
     */
    public static final PbSort SORT = UsraggDirectory.SORT;

    /**
     * Reached only from Builder.build; the table argument becomes the inherited table used for
     * usrDirectories lookups.
     */
    private UsraggDirectoryTable(CsObjectTable table, Builder builder)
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
    public void addByBackendDirectoryNameReferencingUsrDirectories(UsraggDirectory object, CsObjectTable.Builder builder)
    {
        // Linear scan over all UsrDirectory records; those without a backend directory name never
        // match. Example: for a directory named A, a UsrDirectory with backend name A is added and
        // one with backend name B is not.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // we can not use CsObjectRefs as we search for UsrDirectory backend name to UsraggDirectory name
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
    public CsObjectTable getByBackendDirectoryNameReferencingUsrDirectories(UsraggDirectory object)
    {
        // A standalone builder, so the result contains just the name matches.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(UsraggDirectory object, CsObjectTable.Builder builder)
    {
        // The base class's referrers are collected first, then the UsrDirectory records that name
        // this one as backend are added to the same builder.
        super.addReferencingObjects(object, builder);

        // collect all objects with non-empty BackendDirectoryName pointing to this
        addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
    }

    Builder newBuilder(CsObjectTable.Builder tableBuilder)
    {
        // Copies this table into a Builder tied to tableBuilder, which later gives access to the
        // sibling builders.
        return UsraggDirectoryTable.Builder.copyOf(tableBuilder, this);
    }

    @Override
    public void traverse(UsraggDirectory object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // Names seen before end the walk, which also stops cycles such as a backend directory that
        // leads back here.
        if (visitedObjects.contains(object.getName()))
        {
            return;
        }

        // named object itself
        visitedObjects.add(object.getName());

        // if the visitor prohibits further traversing
        if (!visitor.visit(parent, object))
        {
            // A declined object stays in visitedObjects, so it is not offered again, and none of
            // its backends are walked.
            return;
        }

        // referenced backend directories
        for (UsraggBackend backend : object.getConfig().getBackends())
        {
            // Backends are visited in list order with this directory as parent; a name that
            // matches no UsrDirectory is skipped, and the remaining backends are still walked.
            PbOptional<UsrDirectory> backendDirectory = table.usrDirectories().get(backend.getDirectoryName());
            if (backendDirectory.isPresent())
            {
                table.usrDirectories().traverse(backendDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    /**
     * Builder for {@link UsraggDirectoryTable}.
     */
    public static final class Builder extends CsSortObjectTable.Builder<UsraggDirectory>
    {
        /**
         * Empty builder bound to the given table builder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder)
        {
            return new Builder(tableBuilder);
        }

        /**
         * Builder seeded with an existing table's records.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, UsraggDirectoryTable source)
        {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, UsraggDirectoryTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Replaces any backend directory reference.
         * @param oldName the old name.
         * @param newName the new name.
         */
        public void replaceBackendsDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
        {
            // Example: backends [A, B, A] with oldName A and newName C become [C, B, C], with one
            // replace for the record; records with no A backend are left untouched.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // identical mapping, nothing to do
            if (newName.equals(oldName))
            {
                return;
            }

            // create new object with mapped BackendsDirectoryName
            for (Iterator<UsraggDirectory> iterator = iterator(); iterator.hasNext(); )
            {
                UsraggDirectory object = iterator.next();

                UsraggBackendList backends = object.getConfig().getBackends();
                // Stays null until a backend matches, so records with no match allocate no list
                // builder and are never replaced.
                UsraggBackendList.Builder backendsBuilder = null;
                for (int i = 0; i < backends.size(); ++i)
                {
                    UsraggBackend backend = backends.get(i);
                    if (backend.getDirectoryName().equals(oldName))
                    {
                        // copy on mutate
                        if (backendsBuilder == null)
                        {
                            backendsBuilder = object.getConfig().getBackends().newBuilder();
                        }

                        // Setting by index keeps each backend's position, so list order is kept.
                        backendsBuilder.set(i,
                            backend.newBuilder()
                                .setDirectoryName(newName)
                                .build());
                    }
                }

                // A non-null builder means at least one backend matched, so the record is rebuilt
                // with the new list and replaced once.
                if (backendsBuilder != null)
                {
                    UsraggOptions options =
                        object.getConfig()
                            .newBuilder()
                            .setBackends(backendsBuilder.build())
                            .build();
                    object = object.newBuilder().setConfig(options).build();

                    replace(object);
                }
            }
        }

        /**
         * Removes any backend directory reference.
         * @param name the name to remove.
         */
        public void removeBackendsDirectoryName(CsObjectRecordName name)
        {
            // Entries are kept with an empty directory name rather than removed, so the list
            // length and positions stay the same.
            replaceBackendsDirectoryName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name)
        {
            // Handles removal of an aggregate directory: the name is cleared from ruleset and
            // hysteresis rule operands, and from any UsrDirectory backend directory name.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.usrDirectories().removeBackendDirectoryName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
        {
            // Optional form matches the sibling replace methods.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.usrDirectories().replaceBackendDirectoryName(optOldName, optNewName);
        }

        @Override
        UsraggDirectoryTable build(CsObjectTable table)
        {
            // Binds the new table to the enclosing CsObjectTable used for later lookups.
            return new UsraggDirectoryTable(table, this);
        }
    }
}
