/*
 * Holds the Stir domain records of a config status table and links each domain to the telephony
 * stacks that name it and to the Stir it names. Reference lookups scan the owning table's
 * telephony stacks and match the domain name stored in their optional telephony STIR settings.
 * Traversal marks each domain name as visited before calling the visitor, and continues into the
 * named Stir only when the visitor accepts the domain. The nested builder creates domains,
 * creating a new Stir through the sibling stirs builder when none is given. It also rewrites or
 * clears domain names in conditions and telephony stacks when a domain is renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.stir_domain.StirDomainAnynodefeMetaData;
import de.galberex.anfe.config.stir_domain.StirDomainOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.TelephonyStirOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.HashSet;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Table of Stir-Domains.
 */
public final class StirDomainTable extends ConfigStatusSortObjectTable<StirDomain> {
    /**
     * Reuses the record type's sort so the table and its builder report the same sort as
     * StirDomain itself.
     */
    public static final PbSort SORT = StirDomain.SORT;

    private StirDomainTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds to builder each telephony stack of this table whose STIR settings name the given
     * domain. Example: stacks A (domain X), B (no STIR settings) and C (empty domain name) with
     * object X add only A.
     */
    public void addByDomainNameReferencingTelephonyStacks(StirDomain object, ConfigStatusObjectTable.Builder builder) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");
        for (TelephonyStack referencingObject : table.telephonyStacks()) {
            // Stacks without telephony STIR settings cannot reference a domain, and this check is
            // what keeps the get() below valid.
            if (!referencingObject.getConfig().getTelephonyStir().isPresent()) {
                continue;
            }
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTelephonyStir().get()
                    .getDomainName();
            // Only a present name is compared, so a stack with an empty domain reference never
            // matches.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.telephonyStacks().add(referencingObject);
            }
        }
    }

    /**
     * Collects the referencing telephony stacks into a fresh builder and returns them as a
     * standalone table.
     */
    public ConfigStatusObjectTable getByDomainNameReferencingTelephonyStacks(StirDomain object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByDomainNameReferencingTelephonyStacks(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(StirDomain object, ConfigStatusObjectTable.Builder builder) {
        // Keeps whatever the superclass collects and adds the telephony stacks that reference this
        // domain through their STIR settings.
        super.addReferencingObjects(object, builder);
        addByDomainNameReferencingTelephonyStacks(object, builder);
    }

    @Override
    public void traverse(StirDomain object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        checkNotNull(object, "object");
        checkNotNull(parent, "parent");
        checkNotNull(visitedObjects, "visitedObjects");
        checkNotNull(visitor, "visitor");
        // A name already in visitedObjects ends the walk, so a domain reached by several paths or
        // through a cycle is visited once per traversal.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // Marked before the visitor runs, so even a domain the visitor rejects is not visited
        // again on another path.
        visitedObjects.add(object.getName());
        // A false result from the visitor prunes the walk here and the named Stir is not visited
        // from this domain.
        if (visitor.visit(parent, object)) {
            // If the configured stir name finds no Stir in this table, the walk stops at the
            // domain.
            PbOptional<Stir> stir = table.stirs().get(object.getConfig().getStirName());
            if (stir.isPresent()) {
                // This domain is passed as parent so the visitor sees the Stir together with the
                // domain it was reached from.
                table.stirs().traverse(stir.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    @Override
    StirDomainTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Returns a builder seeded with this table's records and tied to the given table builder.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<StirDomain> {

        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, StirDomainTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, StirDomainTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public StirDomain createGraph(ObjectGraphOptions options) {
            return createGraph(ObjectInformationDb.getEmptyInstance(), options);
        }

        @Override
        public StirDomain createGraph(ObjectInformationDb objectInformationDb, ObjectGraphOptions options) {
            return createGraph(objectInformationDb, options, PbDefaultable.getDefault());
        }

        /**
         * Builds a domain with a fresh UUID name and the comment, flags and generated-by value
         * from options, adds it and returns it. A default stirName first creates a new Stir graph
         * through the stirs builder and references its name. Any other value, even an empty
         * optional, is stored as given.
         */
        public StirDomain createGraph(ObjectInformationDb objectInformationDb, ObjectGraphOptions options,
                                      PbDefaultable<PbOptional<CsObjectRecordName>> stirName) {
            checkNotNull(options, "options");
            checkNotNull(stirName, "stirName");

            StirDomainOptions.Builder configBuilder = StirDomainOptions.Builder.newInstance();

            //stirName
            if (stirName.isDefault()) {
                Stir stir = tableBuilder.stirs().createGraph(objectInformationDb, options);
                configBuilder.setStirName(stir.getName());
            } else {
                configBuilder.setStirName(stirName.get());
            }

            StirDomain object = StirDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible()).setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(StirDomainAnynodefeMetaData.Builder.newInstance()
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();

            add(object);
            return object;
        }

        @Override
        public StirDomain createDetached(String comment, boolean visible, boolean enabled) {
            // Creates a domain with only comment and flags and no config or metadata, so it
            // references no Stir, and adds it to this builder.
            checkNotNull(comment, "comment");

            StirDomain object = StirDomain.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible).setEnabled(enabled)
                    .build();

            add(object);
            return object;
        }

        /**
         * Sets newName on every domain whose stir name equals oldName, and returns at once when
         * both are equal. Example: oldName of(S1) with newName empty leaves domains that pointed
         * to S1 without a stir name.
         */
        public void replaceStirName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                // nothing to do
                return;
            }
            for (StirDomain object : this) {
                if (object.getConfig().getStirName().equals(oldName)) {
                    StirDomainOptions options = object.getConfig().newBuilder()
                            .setStirName(newName)
                            .build();
                    // Records are rebuilt with the new config rather than modified, and the
                    // rebuilt record is put back through replace.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeStirName(CsObjectRecordName name) {
            // Unlinks every domain from the named Stir by replacing that name with an empty
            // reference.
            replaceStirName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // When a domain name goes away, it is dropped from operands A and B of both the
            // ruleset and the hysteresis ruleset rules, and from the telephony stacks' STIR domain
            // name.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telephonyStacks().removeTelephonyStirDomainName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // The sibling builders take optional names, so both names are wrapped as present
            // before being redirected in the same five places that removeReferences clears.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telephonyStacks().replaceTelephonyStirDomainName(optOldName, optNewName);
        }

        @Override
        StirDomainTable build(ConfigStatusObjectTable table) {
            // Creates the table from this builder's records, bound to the finished owning table.
            return new StirDomainTable(table, this);
        }
    }
}
