package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telsipreg.TelsipregOptions;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregPathList;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;

import java.util.HashSet;

/**
 * Tabelle für <code>{@link TelsipregStack}</code>-Objekte.
 *
 */
public final class TelsipregStackTable extends CsSortObjectTable<TelsipregStack> {

    public static final PbSort SORT = TelsipregStack.SORT;

    private TelsipregStackTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Fügt die <code>{@link TelStack}</code>-Objekte, die auf
     * <code>{@code object}</code> als Backend-Stack verweisen, zu
     * <code>{@code builder}</code> hinzu.
     *
     * @param object die Backend-Instanz
     *
     * @param builder der Tabellen-Builder
     *
     * @throws NullPointerException falls <code>{@code object}</code> oder
     * <code>{@code builder}</code> <code>{@code null}</code> ist
     */
    public void addByBackendStackNameReferencingTelStacks(
            TelsipregStack object,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelStack referencingObject : table.telStacks()) {
            PbOptional<CsObjectRecordName> name =
                    referencingObject.getConfig().getBackendStackName();
            // Unlike the registrar lookup, no break is needed: each tel stack has a single backend
            // name and is tested once.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telStacks().add(referencingObject);
            }
        }
    }

    /**
     * Liefert die <code>{@link TelStack}</code>-Objekte, die auf
     * <code>{@code object}</code> als Backend-Stack verweisen.
     *
     * @param object die Backend-Instanz
     *
     * @return die Tabelle mit den gefundenen Objekten
     *
     * @throws NullPointerException falls <code>{@code object}</code>
     * <code>{@code null}</code> ist
     */
    public CsObjectTable getByBackendStackNameReferencingTelStacks(
            TelsipregStack object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendStackNameReferencingTelStacks(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(TelsipregStack object,
            CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByBackendStackNameReferencingTelStacks(object, builder);
    }

    @Override
    public void traverse(TelsipregStack object,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        /*
         Traversierung nur der in der Tabelle enthaltenen Objekte, nicht aber
         der referenzierenden.
         */
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());

            // The fallback tel stack and the paths' registrars and tel stacks are traversed only if
            // the visitor accepts this stack.
            if (visitor.visit(parent, object)) {
                {
                    PbOptional<TelStack> telStack = table.telStacks().get(
                            object.getConfig().getFallbackTelStackName());
                    if (telStack.isPresent()) {
                        table.telStacks().traverse(telStack.get(), PbOptional
                                .of(object), visitedObjects, visitor);
                    }
                }
                // Each path's registrar and tel stack are looked up; several paths naming the same
                // one reach it once, through the visited set.
                for (TelsipregPath path : object.getConfig().getPaths()) {
                    PbOptional<TelsipregRegistrar> telsipregRegistrar =
                            table.telsipregRegistrars().get(path.getRegistrarName());
                    if (telsipregRegistrar.isPresent()) {
                        table.telsipregRegistrars().traverse(telsipregRegistrar.get(), PbOptional
                                .of(object), visitedObjects, visitor);
                    }
                    PbOptional<TelStack> pathTelStack =
                            table.telStacks().get(path.getTelStackName());
                    if (pathTelStack.isPresent()) {
                        table.telStacks().traverse(pathTelStack.get(), PbOptional
                                .of(object), visitedObjects, visitor);
                    }
                }
            }
        }
    }

    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder
            extends CsSortObjectTable.Builder<TelsipregStack> {

        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder,
                TelsipregStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                TelsipregStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> des Telefon-Stack-
         * Objekts der Pfade durch <code>{@code newName}</code> in allen Objekten
         * dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt mit einem Pfad, der
         * <code>{@code oldName}</code> als Namen des Telefon-Stack-Objekts
         * führt, so bleibt die Tabelle unverändert.
         *
         * @param oldName der bisherige Name des Telefon-Stack-Objekts
         * @param newName der neue Name des Telefon-Stack-Objekts
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replacePathTelStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregStack object
                    : this) {
                // The list builder is created lazily on the first match, so stacks with no
                // matching path are never rebuilt or replaced.
                TelsipregPathList.Builder pathsBuilder = null;
                // The index is kept so the changed path takes the place of the old one and the
                // path order stays the same.
                for (int i = 0; i < object.getConfig().getPaths().size(); i++) {
                    TelsipregPath path
                            = object.getConfig().getPaths().get(i);
                    // An empty old name matches every path without a tel stack name and sets
                    // newName on each of them.
                    if (path.getTelStackName()
                            .equals(oldName)) {
                        if (pathsBuilder == null) {
                            pathsBuilder = object.getConfig().getPaths()
                                    .newBuilder();
                        }
                        pathsBuilder.set(i, path.newBuilder()
                                .setTelStackName(newName)
                                .build());
                    }
                }
                if (pathsBuilder != null) {
                    TelsipregOptions options
                            = object.getConfig().newBuilder()
                            .setPaths(pathsBuilder.build())
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> des Telefon-Stack-
         * Objekts aus den Pfaden aller Objekte dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt mit einem Pfad, der
         * <code>{@code name}</code> als Namen des Telefon-Stack-Objekts führt,
         * so bleibt die Tabelle unverändert.
         *
         * @param name der zu entfernende Name des Telefon-Stack-Objekts
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removePathTelStackName(CsObjectRecordName name) {
            replacePathTelStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> des Registrar-
         * Objekts der Pfade durch <code>{@code newName}</code> in allen Objekten
         * dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt mit einem Pfad, der
         * <code>{@code oldName}</code> als Namen des Registrar-Objekts führt,
         * so bleibt die Tabelle unverändert.
         *
         * @param oldName der bisherige Name des Registrar-Objekts
         * @param newName der neue Name des Registrar-Objekts
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replacePathRegistrarName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregStack object
                    : this) {
                TelsipregPathList.Builder pathsBuilder = null;
                for (int i = 0; i < object.getConfig().getPaths().size(); i++) {
                    TelsipregPath path
                            = object.getConfig().getPaths().get(i);
                    // Same pattern as replacePathTelStackName, applied to the registrar name of
                    // each path; called from the registrar table when a registrar is renamed or
                    // removed.
                    if (path.getRegistrarName()
                            .equals(oldName)) {
                        if (pathsBuilder == null) {
                            pathsBuilder = object.getConfig().getPaths()
                                    .newBuilder();
                        }
                        pathsBuilder.set(i, path.newBuilder()
                                .setRegistrarName(newName)
                                .build());
                    }
                }
                if (pathsBuilder != null) {
                    TelsipregOptions options
                            = object.getConfig().newBuilder()
                            .setPaths(pathsBuilder.build())
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> des Registrar-Objekts
         * aus den Pfaden aller Objekte dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt mit einem Pfad, der
         * <code>{@code name}</code> als Namen des Registrar-Objekts führt,
         * so bleibt die Tabelle unverändert.
         *
         * @param name der zu entfernende Name des Registrar-Objekts
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removePathRegistrarName(CsObjectRecordName name) {
            // The paths stay in the list; only their registrar reference is cleared to empty.
            replacePathRegistrarName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> des Fallback-Telefon-
         * Stack-Objekts durch <code>{@code newName}</code> in allen Objekten
         * dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code oldName}</code> als
         * Namen des Fallback-Telefon-Stack-Objekts führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param oldName der bisherige Name des Fallback-Telefon-Stack-Objekts
         * @param newName der neue Name des Fallback-Telefon-Stack-Objekts
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replaceFallbackTelStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregStack object
                    : this) {
                // The fallback name is a single value per stack, so no list rebuild is needed
                // here.
                if (object.getConfig().getFallbackTelStackName()
                        .equals(oldName)) {
                    TelsipregOptions options
                            = object.getConfig().newBuilder()
                            .setFallbackTelStackName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> des Fallback-Telefon-
         * Stack-Objekts aus allen Objekten dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code name}</code> als
         * Namen des Fallback-Telefon-Stack-Objekts führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param name der zu entfernende Name des Fallback-Telefon-Stack-Objekts
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removeFallbackTelStackName(CsObjectRecordName name) {
            replaceFallbackTelStackName(PbOptional.of(name),
                    PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
                    name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
                    name);
            tableBuilder.csConditions()
                    .removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions()
                    .removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telStacks().removeBackendStackName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName,
                CsObjectRecordName newName) {
            // Wrapping both names as present keeps empty references out of the rename.
            final PbOptional<CsObjectRecordName> optOldName =
                    PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName =
                    PbOptional.of(newName);

            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(
                    optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(
                    optOldName, optNewName);
            tableBuilder.csConditions()
                    .replaceHysteresisRulesetRulesOperandAObjectName(
                            optOldName, optNewName);
            tableBuilder.csConditions()
                    .replaceHysteresisRulesetRulesOperandBObjectName(
                            optOldName, optNewName);
            // Only the backend name in tel stacks is updated; paths of other stacks do not refer
            // to stacks by this name.
            tableBuilder.telStacks().replaceBackendStackName(optOldName,
                    optNewName);
        }

        @Override
        TelsipregStackTable build(CsObjectTable table) {
            return new TelsipregStackTable(table, this);
        }
    }

}
