/*
 * Finds which configured objects refer to a TelRewriteDomain by name and keeps those references in
 * step when a domain is removed or renamed. Each add method scans one collection of the shared
 * table (TelsipregRegistrar, TelsipStack, UsrldapDirectory or TelcapicStack), reads one optional
 * domain-name field from each entry's config, and appends the entries whose value equals the
 * domain's name to a builder the caller passes in. Each get method runs the same scan into a new
 * builder and returns the built result. addReferencingObjects runs the superclass lookup and then
 * all ten scans into one builder. The nested Builder handles the opposite direction: on removal or
 * rename it asks the builders of the other tables to drop or rewrite the stored name.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.usrldap.UsrldapDirectory;

import java.util.HashSet;

/**
 * This class implements the table {@link #SORT}.
 */
public final class TelRewriteDomainTable extends CsSortObjectTable<TelRewriteDomain> {
    /**
     * This is the {@link PbSort} of this table.
     */
    public static final PbSort SORT = TelRewriteDomain.SORT;


    /**
     * Instances come only from the nested Builder's build method; the table passed here is the
     * collection that every scan below reads through the inherited table field.
     */
    private TelRewriteDomainTable(CsObjectTable table, Builder builder) {
        super(table, builder);
    }

    /**
     * Returns the same sort object as TelRewriteDomain.SORT, so the table and the record type it
     * holds report one identical sort.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipregRegistrarTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        // Both arguments are checked up front, before any registrar is read, so the check runs
        // even when the table holds no registrars.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (TelsipregRegistrar referencingObject : table.telsipregRegistrars()) {
            // The reference is optional: a registrar with no incoming rewrite domain configured
            // gives an empty value and fails the presence test below.
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getTelsipMapAddress()
                .getIncomingRewriteDomainName();
            // Matching is by record name alone: for a domain named d1, a registrar whose field
            // holds d1 is added, while one holding d2 or nothing is not. The builder is the
            // caller's, so matches are appended to whatever it already contains.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipregRegistrars().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipregRegistrarTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        // A new builder limits the result to this one field, unlike addReferencingObjects, which
        // collects every scan into a single shared builder.
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipregRegistrarTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        // The returned table holds only the registrars found by this scan.
        return builder.build();
    }

    /**
     * Adds all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipregRegistrarTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Same scan as the incoming variant but over the outgoing name, so a registrar that names
        // the domain in both fields is found by both methods.
        for (TelsipregRegistrar referencingObject : table.telsipregRegistrars()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getTelsipMapAddress()
                .getOutgoingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipregRegistrars().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipregRegistrarTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipregRegistrarTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipregRegistrarTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // The field compared here is the ELIN sipgeo incoming rewrite domain name of the
        // registrar's address map.
        for (TelsipregRegistrar referencingObject : table.telsipregRegistrars()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getTelsipMapAddress()
                .getElinSipgeoIncomingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipregRegistrars().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipregRegistrar} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipregRegistrarTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipregRegistrarTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // TelsipStack keeps the reference one level deeper than the registrars do, under the
        // address part of its map config.
        for (TelsipStack referencingObject : table.telsipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getMap()
                .getAddress()
                .getIncomingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Outgoing counterpart of the scan above; it walks the same stacks but compares the
        // outgoing rewrite domain name.
        for (TelsipStack referencingObject : table.telsipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getMap()
                .getAddress()
                .getOutgoingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Compares the stack's ELIN sipgeo incoming rewrite domain name, the third of the three
        // address-map fields checked for TelsipStack.
        for (TelsipStack referencingObject : table.telsipStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
                .getMap()
                .getAddress()
                .getElinSipgeoIncomingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telsipStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelsipStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link UsrldapDirectory} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByLdapRewriteDomainQueryNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Directories are matched on their query-side rewrite domain name, read straight from the
        // config with no map level in between.
        for (UsrldapDirectory referencingObject : table.usrldapDirectories()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                                                       .getConfig()
            .getLdapRewriteDomainQueryName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.usrldapDirectories().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link UsrldapDirectory} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByLdapRewriteDomainQueryNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByLdapRewriteDomainQueryNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link UsrldapDirectory} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByLdapRewriteDomainResultNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Same directories as the query scan, compared on the result-side rewrite domain name.
        for (UsrldapDirectory referencingObject : table.usrldapDirectories()) {
            PbOptional<CsObjectRecordName> name = referencingObject
                .getConfig()
            .getLdapRewriteDomainResultName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.usrldapDirectories().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link UsrldapDirectory} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByLdapRewriteDomainResultNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByLdapRewriteDomainResultNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelcapicStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelcapicMapAdressRewriteDomainQueryNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // The value compared is the incoming rewrite domain name of the stack's map address.
        for (TelcapicStack referencingObject : table.telcapicStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMapAddress()
                                                                   .getIncomingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telcapicStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelcapicStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelcapicMapAdressRewriteDomainQueryNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelcapicMapAdressRewriteDomainQueryNameReferencingTelRewriteDomain(object, builder);
        return builder.build();
    }

    /**
     * Adds all {@link TelcapicStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public void addByTelcapicMapAdressRewriteDomainResultNameReferencingTelRewriteDomain(TelRewriteDomain object, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // The value compared is the outgoing rewrite domain name of the stack's map address.
        for (TelcapicStack referencingObject : table.telcapicStacks()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
                                                                   .getMapAddress()
                                                                   .getOutgoingRewriteDomainName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telcapicStacks().add(referencingObject);
            }
        }
    }

    /**
     * Returns a {@link CsObjectTable}
     * consisting of all {@link TelcapicStack} instances
     * from the table which reference the given
     * {@link TelRewriteDomain}.
     */
    public CsObjectTable getByTelcapicMapAdressRewriteDomainResultNameReferencingTelRewriteDomain(TelRewriteDomain object) {
        CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByTelcapicMapAdressRewriteDomainResultNameReferencingTelRewriteDomain(
            object,
            builder
        );
        return builder.build();
    }

    /**
     * Collects every object that refers to the domain: first whatever the superclass finds, then
     * the ten field scans in a fixed order. An object matching several fields goes through one add
     * call per match; a TelsipStack naming the domain as both incoming and outgoing, for example,
     * is added twice.
     */
    @Override
    public void addReferencingObjects(TelRewriteDomain object, CsObjectTable.Builder builder) {
        super.addReferencingObjects(object, builder);
        addByTelsipregRegistrarTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelsipregRegistrarTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelsipregRegistrarTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelsipMapAddressIncomingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelsipMapAddressOutgoingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelsipMapAddressElinIncomingRewriteDomainNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByLdapRewriteDomainQueryNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByLdapRewriteDomainResultNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelcapicMapAdressRewriteDomainQueryNameReferencingTelRewriteDomain(
            object,
            builder
        );
        addByTelcapicMapAdressRewriteDomainResultNameReferencingTelRewriteDomain(
            object,
            builder
        );
    }

    /**
     * Visits a domain at most once per traversal: the name is recorded before the visitor runs, so
     * any later path reaching the same name, including a cycle back to it, returns straight away.
     */
    @Override
    public void traverse(TelRewriteDomain object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        // Visited records are tracked by name, so two record objects that carry the same name
        // count as one visit.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // The visitor's return value does not lead anywhere here, so no further records are
            // walked from a rewrite domain.
            if (visitor.visit(parent, object)) {
                // Do nothing
            }
        }
    }

    /**
     * Starts an edit of this table by copying its contents into a Builder tied to the given table
     * builder.
     */
    Builder newBuilder(CsObjectTable.Builder tableBuilder) {
        return Builder.copyOf(tableBuilder, this);
    }

    /**
     * This class is the {@link Builder} of {@link TelRewriteDomainTable}.
     */
    public static final class Builder extends CsSortObjectTable.Builder<TelRewriteDomain> {
        /**
         * Creates an empty builder that reaches the other tables' builders through tableBuilder.
         */
        static Builder newInstance(CsObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        /**
         * Creates a builder seeded from an existing table, as used by newBuilder.
         */
        static Builder copyOf(CsObjectTable.Builder tableBuilder, TelRewriteDomainTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(CsObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(CsObjectTable.Builder tableBuilder, TelRewriteDomainTable source) {
            super(tableBuilder, source);
        }

        /**
         * Matches the sort of the table this builder produces.
         */
        @Override
        public PbSort getSort() {
            return TelRewriteDomainTable.SORT;
        }

        /**
         * Called with the name of a domain being taken out and clears that name from every listed
         * table builder. Condition rules are cleared by their operand A and operand B names, in
         * both the plain and the hysteresis rulesets.
         */
        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            // Each stack and directory builder drops its own stored domain reference; the fields
            // involved are the same ones the add methods above compare.
            tableBuilder.telcapicStacks().removeTelRewriteDomainName(name);
            tableBuilder.telsipStacks().removeTelRewriteDomainName(name);
            tableBuilder.telsipregRegistrars().removeTelRewriteDomainName(name);
            // usraadDirectories store the reference as a rewrite table name, so their own remove
            // method is called rather than removeTelRewriteDomainName.
            tableBuilder.usraadDirectories().removeRewriteTableName(name);
            tableBuilder.usrdbDirectories().removeTelRewriteDomainName(name);
            tableBuilder.usrldapDirectories().removeTelRewriteDomainName(name);
        }

        /**
         * Counterpart of removeReferences for renames: the same ten targets are called in the same
         * order, and each rewrites stored occurrences of oldName to newName.
         */
        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as present optionals because the replace methods of the
            // targets take optional names.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telcapicStacks().replaceTelRewriteDomainName(optOldName, optNewName);
            tableBuilder.telsipStacks().replaceTelRewriteDomainName(optOldName, optNewName);
            tableBuilder.telsipregRegistrars().replaceTelRewriteDomainName(optOldName, optNewName);
            tableBuilder.usraadDirectories().replaceRewriteTableName(optOldName, optNewName);
            tableBuilder.usrdbDirectories().replaceTelRewriteDomainName(optOldName, optNewName);
            tableBuilder.usrldapDirectories().replaceTelRewriteDomainName(optOldName, optNewName);
        }

        /**
         * Creates the finished table bound to the given CsObjectTable, which the scans later read
         * as their source.
         */
        @Override
        TelRewriteDomainTable build(CsObjectTable table) {
            return new TelRewriteDomainTable(table, this);
        }
    }

}
