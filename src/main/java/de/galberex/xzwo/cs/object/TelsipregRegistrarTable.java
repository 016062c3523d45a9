package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;

import java.util.HashSet;

/**
 * Tabelle für <code>{@link TelsipregRegistrar}</code>-Objekte.
 *
 */
public final class TelsipregRegistrarTable extends CsSortObjectTable<TelsipregRegistrar> {

    public static final PbSort SORT = TelsipregRegistrar.SORT;

    private TelsipregRegistrarTable(
            CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Fügt die <code>{@link TelsipregStack}</code>-Objekte, deren Pfade auf
     * <code>{@code object}</code> verweisen, zu <code>{@code builder}</code>
     * hinzu.
     *
     * @param object das Objekt
     *
     * @param builder der Tabellen-Builder
     *
     * @throws NullPointerException falls <code>{@code object}</code> oder
     * <code>{@code builder}</code> <code>{@code null}</code> ist
     */
    public void addByRegistrarNameReferencingTelsipregPaths(TelsipregRegistrar object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelsipregStack referencingObject : table.telsipregStacks()) {
            for (TelsipregPath path : referencingObject.getConfig().getPaths()) {
                PbOptional<CsObjectRecordName> name = path.getRegistrarName();
                // A stack is added at most once even if several of its paths name the registrar;
                // the break leaves the path loop after the first match.
                if (name.isPresent() && object.getName().equals(name.get())) {
                    builder.telsipregStacks().add(referencingObject);
                    break;
                }
            }
        }
    }

    /**
     * Liefert die <code>{@link TelsipregStack}</code>-Objekte, deren Pfade auf
     * <code>{@code object}</code> verweisen.
     *
     * @param object das Objekt
     *
     * @return die Tabelle mit den gefundenen Objekten
     *
     * @throws NullPointerException falls <code>{@code object}</code>
     * <code>{@code null}</code> ist
     */
    public CsObjectTable getByRegistrarNameReferencingTelsipregPaths(TelsipregRegistrar object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRegistrarNameReferencingTelsipregPaths(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(TelsipregRegistrar object, CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByRegistrarNameReferencingTelsipregPaths(object, builder);
    }

    @Override
    public void traverse(TelsipregRegistrar object,
            PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        /*
         Traversierung nur der in der Tabelle enthaltenen Objekte, nicht aber
         der referenzierenden.
         */
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set holds names, so an object reached again through another reference, or
        // through a cycle such as stack to registrar and back, is visited only once.
        if (!visitedObjects.contains(object.getName())) {
            // The name is marked before the visitor runs, so a reference back to this registrar
            // during the descent stops at the check above.
            visitedObjects.add(object.getName());

            // The SIP stack, the condition and the rewrite domains below are traversed only if
            // the visitor accepts this registrar.
            if (visitor.visit(parent, object)) {
                // An empty name or a name with no matching object yields an empty result and the
                // reference is skipped, so dangling references do not stop the traversal.
                PbOptional<SipregStack> sipregStack = table.sipregStacks().get(
                        object.getConfig().getSipregStackName());
                if (sipregStack.isPresent()) {
                    table.sipregStacks().traverse(sipregStack.get(), PbOptional
                            .of(object), visitedObjects,
                            visitor);
                }

                // Children are visited in a fixed order: SIP stack, up condition, incoming, outgoing,
                // then geo incoming rewrite domain.
                PbOptional<CsCondition> upCsCondition = table
                        .csConditions().get(object.getConfig()
                                .getUpCsConditionName());
                if (upCsCondition.isPresent()) {
                    table.csConditions().traverse(upCsCondition.get(), PbOptional
                            .of(object), visitedObjects, visitor);
                }

                PbOptional<TelRewriteDomain> incomingRewriteDomain = table
                        .telRewriteDomains().get(object.getConfig()
                                .getTelsipMapAddress()
                                .getIncomingRewriteDomainName());
                if (incomingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(incomingRewriteDomain
                            .get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }

                // When incoming and outgoing name the same domain, the second traverse finds it in the
                // visited set and does nothing.
                PbOptional<TelRewriteDomain> outgoingRewriteDomain = table
                        .telRewriteDomains().get(object.getConfig()
                                .getTelsipMapAddress()
                                .getOutgoingRewriteDomainName());
                if (outgoingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(outgoingRewriteDomain
                            .get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }

                PbOptional<TelRewriteDomain> elinIncomingRewriteDomain = table
                        .telRewriteDomains().get(object.getConfig()
                                .getTelsipMapAddress()
                                .getElinSipgeoIncomingRewriteDomainName());
                if (elinIncomingRewriteDomain.isPresent()) {
                    table.telRewriteDomains().traverse(elinIncomingRewriteDomain
                            .get(), PbOptional.of(object), visitedObjects,
                            visitor);
                }
            }
        }
    }

    /**
     * The builder starts from this table's objects and is bound to the given table builder,
     * through which removeReferences and replaceReferences reach other tables.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<TelsipregRegistrar> {

        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(CsObjectTable.Builder tableBuilder, TelsipregRegistrarTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder,
                TelsipregRegistrarTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> des {@code SIP}
         * -Stack-Objekts durch <code>{@code newName}</code> in allen Objekten
         * dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code oldName}</code> als
         * Namen des {@code SIP}-Stack-Objekts führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param oldName der bisherige Name des {@code SIP}-Stack-Objekts
         * @param newName der neue Name des {@code SIP}-Stack-Objekts
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replaceSipregStackName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names leave nothing to change; an empty old name with an empty new name also
            // ends here.
            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregRegistrar object
                    : this) {
                // An empty old name matches every registrar with no SIP stack set, so passing
                // empty assigns newName to all of them.
                if (object.getConfig().getSipregStackName()
                        .equals(oldName)) {
                    TelsipregRegistrarOptions options
                            = object.getConfig().newBuilder()
                            .setSipregStackName(newName)
                            .build();
                    // Objects and options are rebuilt rather than changed in place; replace stores
                    // the new object in this builder under its name.
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> des {@code SIP}-Stack-
         * Objekts aus allen Objekten dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code name}</code> als
         * Namen des {@code SIP}-Stack-Objekts führt, so bleibt
         * die Tabelle unverändert.
         *
         * @param name der zu entfernende Name des {@code SIP}-Stack-Objekts
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removeSipregStackName(CsObjectRecordName name) {
            // Removing means setting the reference to empty; registrars that name another SIP
            // stack are left alone.
            replaceSipregStackName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> des Up-Bedingungs-
         * Objekts durch <code>{@code newName}</code> in allen Objekten
         * dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code oldName}</code> als
         * Namen des Up-Bedingungs-Objekts führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param oldName der bisherige Name des Up-Bedingungs-Objekts
         * @param newName der neue Name des Up-Bedingungs-Objekts
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replaceUpCsConditionName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregRegistrar object
                    : this) {
                if (object.getConfig().getUpCsConditionName()
                        .equals(oldName)) {
                    TelsipregRegistrarOptions options
                            = object.getConfig().newBuilder()
                            .setUpCsConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> des Up-Bedingungs-
         * Objekts aus allen Objekten dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code name}</code> als
         * Namen des Up-Bedingungs-Objekts führt, so bleibt
         * die Tabelle unverändert.
         *
         * @param name der zu entfernende Name des Up-Bedingungs-Objekts
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removeUpCsConditionName(CsObjectRecordName name) {
            // Same pattern as removeSipregStackName, for the up condition reference.
            replaceUpCsConditionName(PbOptional.of(name), PbOptional.empty());
        }

        /**
         * Ersetzt den Namen <code>{@code oldName}</code> der Telefon-
         * Umsetzungsregel-Domäne durch <code>{@code newName}</code> in allen
         * Objekten dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code oldName}</code> als
         * Namen der Telefon-Umsetzungsregel-Domäne führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param oldName der bisherige Name der Telefon-
         * Umsetzungsregel-Domäne
         * @param newName der neue Name der Telefon-
         * Umsetzungsregel-Domäne
         * @throws NullPointerException falls <code>{@code oldName}</code> oder
         * <code>{@code newName}</code> <code>{@code null}</code> ist
         */
        public void replaceTelRewriteDomainName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName) {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }
            for (TelsipregRegistrar object
                    : this) {
                // mapAddress builds up every change for this object, so a domain named in two or
                // three slots is changed in all of them with one replace.
                TelsipMapAddress mapAddress
                        = object.getConfig().getTelsipMapAddress();
                boolean mapAddressChanged = false;
                // The tests read the unchanged original address, so an earlier rewrite in this
                // loop cannot affect the later matches.
                if (object.getConfig().getTelsipMapAddress()
                        .getIncomingRewriteDomainName().equals(oldName)) {
                    mapAddress = mapAddress.newBuilder()
                            .setIncomingRewriteDomainName(newName)
                            .build();
                    mapAddressChanged = true;
                }
                if (object.getConfig().getTelsipMapAddress()
                        .getOutgoingRewriteDomainName().equals(oldName)) {
                    mapAddress = mapAddress.newBuilder()
                            .setOutgoingRewriteDomainName(newName)
                            .build();
                    mapAddressChanged = true;
                }
                if (object.getConfig().getTelsipMapAddress()
                        .getElinSipgeoIncomingRewriteDomainName()
                        .equals(oldName)) {
                    mapAddress = mapAddress.newBuilder()
                            .setElinSipgeoIncomingRewriteDomainName(newName)
                            .build();
                    mapAddressChanged = true;
                }
                // Only objects that had a match are rebuilt and replaced; the others keep their
                // identity.
                if (mapAddressChanged) {
                    TelsipregRegistrarOptions options
                            = object.getConfig().newBuilder()
                            .setTelsipMapAddress(mapAddress)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        /**
         * Entfernt den Namen <code>{@code name}</code> der Telefon-
         * Umsetzungsregel-Domäne aus allen Objekten dieser Tabelle.
         * <p>
         * Enthält die Tabelle kein Objekt, das <code>{@code name}</code> als
         * Namen der Telefon-Umsetzungsregel-Domäne führt, so bleibt die Tabelle
         * unverändert.
         *
         * @param name der zu entfernende Name der Telefon-
         * Umsetzungsregel-Domäne
         *
         * @throws NullPointerException falls <code>{@code name}</code>
         * <code>{@code null}</code> ist
         *
         * @see PbOptional#isEmpty()
         */
        public void removeTelRewriteDomainName(CsObjectRecordName name) {
            replaceTelRewriteDomainName(PbOptional.of(name),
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
            tableBuilder.telsipregStacks().removePathRegistrarName(name);
            tableBuilder.usrDirectories().removeBackendDirectoryName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName,
                CsObjectRecordName newName) {
            // Both names are wrapped as present, so only references that actually hold oldName are
            // changed, never empty ones.
            final PbOptional<CsObjectRecordName> optOldName
                    = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName
                    = PbOptional.of(newName);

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
            tableBuilder.telsipregStacks().replacePathRegistrarName(optOldName,
                    optNewName);
            tableBuilder.usrDirectories().replaceBackendDirectoryName(optOldName,
                    optNewName);
        }

        @Override
        TelsipregRegistrarTable build(CsObjectTable table) {
            return new TelsipregRegistrarTable(table, this);
        }
    }

}
