/*
 * Holds the Stir records of a config status table and links each Stir to the Stir domains that
 * name it and to the digital identity and trust object it names. Reference lookups scan the owning
 * table's Stir domains for a matching stir name. Traversal marks each Stir name as visited before
 * calling the visitor, and continues into the named digital identity and trust object only when
 * the visitor accepts the Stir. The nested builder creates Stir records, creating a new digital
 * identity and trust object through its sibling builder when none is given. It also rewrites or
 * clears Stir names in conditions and Stir domains when a Stir is renamed or removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir.StirAnynodefeMetaData;
import de.galberex.anfe.config.stir.StirOptions;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.stir_domain.StirDomainOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.HashSet;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Table of Stir objects
 */
public final class StirTable extends ConfigStatusSortObjectTable<Stir> {
    /**
     * Reuses the record type's sort so the table and its builder report the same sort as Stir
     * itself.
     */
    public static final PbSort SORT = Stir.SORT;

    private StirTable(ConfigStatusObjectTable table, Builder builder) {
        super(table, builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Adds to builder every Stir domain of this table whose stir name equals the given Stir's
     * name. Example: domains D1 (stir S), D2 (stir T) and D3 (no stir) with object S add only D1.
     */
    public void addByStirNameReferencingStirDomains(Stir object, ConfigStatusObjectTable.Builder builder) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");
        for (StirDomain referencingObject : table.stirDomains()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getStirName();
            // Only a present name is compared, so a domain with an empty stir reference never
            // matches.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.stirDomains().add(referencingObject);
            }
        }
    }

    /**
     * Collects the referencing Stir domains into a fresh builder and returns them as a standalone
     * table.
     */
    public ConfigStatusObjectTable getByStirNameReferencingStirDomains(Stir object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByStirNameReferencingStirDomains(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(Stir object, ConfigStatusObjectTable.Builder builder) {
        // Keeps whatever the superclass collects and adds the Stir domains that name this Stir.
        super.addReferencingObjects(object, builder);
        addByStirNameReferencingStirDomains(object, builder);
    }

    @Override
    public void traverse(Stir object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        checkNotNull(object, "object");
        checkNotNull(parent, "parent");
        checkNotNull(visitedObjects, "visitedObjects");
        checkNotNull(visitor, "visitor");
        // A name already in visitedObjects ends the walk, so a Stir reached from several domains
        // is visited once per traversal.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        // Marked before the visitor runs, so a Stir the visitor rejects is not visited again on
        // another path.
        visitedObjects.add(object.getName());
        if (visitor.visit(parent, object)) {
            // If the configured name finds no digital identity and trust object in this table, the
            // walk stops at the Stir.
            PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust = table.digitalIdentityAndTrusts().get(object.getConfig().getDigitalIdentityAndTrustName());
            if (digitalIdentityAndTrust.isPresent()) {
                // This Stir is passed as parent so the visitor sees the digital identity and trust
                // object together with the Stir it was reached from.
                table.digitalIdentityAndTrusts().traverse(digitalIdentityAndTrust.get(), PbOptional.of(object), visitedObjects, visitor);
            }
        }
    }

    @Override
    StirTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        // Returns a builder seeded with this table's records and tied to the given table builder.
        return Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends ConfigStatusSortObjectTable.Builder<Stir> {

        static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, StirTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, StirTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SORT;
        }

        @Override
        public Stir createGraph(ObjectGraphOptions options) {
            return createGraph(ObjectInformationDb.getEmptyInstance(), options);
        }

        @Override
        public Stir createGraph(ObjectInformationDb objectInformationDb, ObjectGraphOptions options) {
            return createGraph(objectInformationDb, options, PbDefaultable.getDefault());
        }

        /**
         * Builds a Stir with a fresh UUID name, adds it and returns it. Comment, flags, object
         * information id and generated-by come from options. A default name first creates a new
         * digital identity and trust graph through its sibling builder and references it. Any
         * other value, even an empty optional, is stored as given.
         */
        public Stir createGraph(ObjectInformationDb objectInformationDb, ObjectGraphOptions options,
                                PbDefaultable<PbOptional<CsObjectRecordName>> digitalIdentityAndTrustName) {
            checkNotNull(options, "options");
            checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");

            StirOptions.Builder configBuilder = StirOptions.Builder.newInstance();

            //digitalIdentityAndTrustName
            if (digitalIdentityAndTrustName.isDefault()) {
                DigitalIdentityAndTrust digitalIdentityAndTrust = tableBuilder.digitalIdentityAndTrusts().createGraph(objectInformationDb, options);
                configBuilder.setDigitalIdentityAndTrustName(digitalIdentityAndTrust.getName());
            } else {
                configBuilder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName.get());
            }

            Stir object = Stir.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible()).setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(StirAnynodefeMetaData.Builder.newInstance()
                            .setObjectInformationId(options.getObjectInformationId())
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();

            add(object);
            return object;
        }

        @Override
        public Stir createDetached(String comment, boolean visible, boolean enabled) {
            // Creates a Stir with only comment and flags and no config or metadata, so it
            // references no digital identity and trust object, and adds it to this builder.
            checkNotNull(comment, "comment");

            Stir object = Stir.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible).setEnabled(enabled)
                    .build();

            add(object);
            return object;
        }

        /**
         * Sets newName on every Stir whose digital identity and trust name equals oldName, and
         * returns at once when both are equal. Example: oldName of(I1) with newName of(I2) points
         * each Stir that used I1 at I2.
         */
        public void replaceDigitalIdentityAndTrustName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                // nothing to do
                return;
            }
            for (Stir object : this) {
                if (object.getConfig().getDigitalIdentityAndTrustName().equals(oldName)) {
                    StirOptions options = object.getConfig().newBuilder()
                            .setDigitalIdentityAndTrustName(newName)
                            .build();
                    // Records are rebuilt with the new config rather than modified, and the
                    // rebuilt record is put back through replace.
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        public void removeDigitalIdentityAndTrustName(CsObjectRecordName name) {
            // Unlinks every Stir from the named object by replacing that name with an empty
            // reference.
            replaceDigitalIdentityAndTrustName(PbOptional.of(name), PbOptional.empty());
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            // When a Stir name goes away, it is dropped from operands A and B of both the ruleset
            // and the hysteresis ruleset rules, and the Stir domains pointing at it lose their
            // stir name.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.stirDomains().removeStirName(name);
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
            tableBuilder.stirDomains().replaceStirName(optOldName, optNewName);
        }

        @Override
        StirTable build(ConfigStatusObjectTable table) {
            // Creates the table from this builder's records, bound to the finished owning table.
            return new StirTable(table, this);
        }
    }
}
