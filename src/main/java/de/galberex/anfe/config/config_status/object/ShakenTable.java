/*
 * Holds the Shaken config objects of one sort inside a larger config-status object table, and
 * through its Builder creates, rewires and removes them. Traversal visits a Shaken object, then
 * looks up the digital identity and trust and the HTTP client it names in sibling tables of the
 * shared table and walks those too. The Builder works against a shared table builder. Its
 * createGraph builds the referenced objects first so their generated names can be stored in the
 * new object's options, and its rename and remove helpers rewrite those name references across
 * every object in the builder. build turns the Builder into a table bound to a finished
 * ConfigStatusObjectTable.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.anfe.config.shaken.ShakenAnynodefeMetaData;
import de.galberex.anfe.config.shaken.ShakenOptions;
import de.galberex.anfe.object_information.ObjectInformationDb;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class ShakenTable
    extends ConfigStatusSortObjectTable<Shaken>
{

    /**
     * The sort.
     */
    public static final PbSort SORT = Shaken.SORT;


    /**
     * Private, so instances are made only by Builder.build, which passes the finished shared table
     * and the builder holding the objects.
     */
    private ShakenTable(
            ConfigStatusObjectTable table,
            ShakenTable.Builder builder)
    {
        super(table, builder);
    }


    @Override
    public PbSort getSort() {
        return SORT;
    }


    @Override
    public void addReferencingObjects(
            Shaken object,
            ConfigStatusObjectTable.Builder builder)
    {
        // Delegates unchanged, so a Shaken object adds no referencing objects beyond those the
        // superclass adds.
        super.addReferencingObjects(object, builder);
    }


    /**
     * Visits this object and then its digital identity and trust and its HTTP client.
     */
    @Override
    public void traverse(
            Shaken object,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            ConfigStatusObjectRecordTraverseVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set stops cycles and repeated visits. The name is recorded before the
        // visitor runs, so a child that refers back stops here. If two Shaken objects name the
        // same HTTP client, that client is visited only under the first one reached.
        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            // Children are walked only when the visitor returns true, which lets a visitor prune
            // this object's subtree.
            if (visitor.visit(parent, object)) {
                // The configured name is optional. When the lookup finds nothing, the child is
                // skipped rather than treated as an error.
                PbOptional<DigitalIdentityAndTrust> digitalIdentityAndTrust =
                        table.digitalIdentityAndTrusts().get(
                                object.getConfig().getDigitalIdentityAndTrustName());
                // This object is passed as the parent, so the child is reported under the Shaken
                // object that references it.
                if (digitalIdentityAndTrust.isPresent()) {
                    table.digitalIdentityAndTrusts().traverse(
                            digitalIdentityAndTrust.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                }
                PbOptional<HttpClient> httpClient =
                        table.httpClients().get(
                                object.getConfig().getHttpClientName());
                if (httpClient.isPresent()) {
                    table.httpClients().traverse(
                            httpClient.get(),
                            PbOptional.of(object),
                            visitedObjects,
                            visitor);
                }
            }
        }
    }


    @Override
    ShakenTable.Builder newBuilder(
            ConfigStatusObjectTable.Builder tableBuilder)
    {
        // Copies this table's objects into a new builder attached to the given table builder, so
        // later edits can reach the sibling builders.
        return ShakenTable.Builder.copyOf(tableBuilder, this);
    }


    /**
     * The mutable builder.
     */
    public static final class Builder
        extends ConfigStatusSortObjectTable.Builder<Shaken>
    {

        static ShakenTable.Builder newInstance(
                ConfigStatusObjectTable.Builder tableBuilder)
        {
            return new ShakenTable.Builder(tableBuilder);
        }


        static ShakenTable.Builder copyOf(
                ConfigStatusObjectTable.Builder tableBuilder,
                ShakenTable source)
        {
            return new ShakenTable.Builder(tableBuilder, source);
        }


        private Builder(
                ConfigStatusObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }


        private Builder(
                ConfigStatusObjectTable.Builder tableBuilder,
                ShakenTable source)
        {
            super(tableBuilder, source);
        }


        @Override
        public PbSort getSort() {
            return ShakenTable.SORT;
        }


        @Override
        public Shaken createGraph(ObjectGraphOptions options) {
            // Without an object information database, an empty instance is used.
            return createGraph(ObjectInformationDb.getEmptyInstance(), options);
        }

        @Override
        public Shaken createGraph(
                ObjectInformationDb objectInformationDb,
                ObjectGraphOptions options)
        {
            // Passing the default for both names makes the full overload create a fresh digital
            // identity and trust and a fresh HTTP client.
            return createGraph(
                    objectInformationDb,
                    options,
                    PbDefaultable.getDefault(),
                    PbDefaultable.getDefault());
        }


        public Shaken createGraph(
                ObjectInformationDb objectInformationDb,
                ObjectGraphOptions options,
                PbDefaultable<PbOptional<CsObjectRecordName>> digitalIdentityAndTrustName,
                PbDefaultable<PbOptional<CsObjectRecordName>> httpClientName)
        {
            PbArguments.checkNotNull(options, "options");
            PbArguments.checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");

            ShakenOptions.Builder configBuilder = ShakenOptions.Builder.newInstance();

            // The default means "create one": a new digital identity and trust graph is built in
            // the sibling builder and its name is stored. Otherwise the given optional name is
            // stored as is, and an empty value leaves the object with no reference.
            if (digitalIdentityAndTrustName.isDefault()) {
                DigitalIdentityAndTrust digitalIdentityAndTrust =
                        tableBuilder.digitalIdentityAndTrusts().createGraph(
                                objectInformationDb,
                                options);
                configBuilder.setDigitalIdentityAndTrustName(digitalIdentityAndTrust.getName());
            }
            else {
                configBuilder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName.get());
            }

            // Same choice for the HTTP client: the default builds a new one in the sibling
            // builder, and an explicit optional name is used unchanged.
            if (httpClientName.isDefault()) {
                HttpClient httpClient =
                        tableBuilder.httpClients().createGraph(
                                objectInformationDb,
                                options);
                configBuilder.setHttpClientName(httpClient.getName());
            }
            else {
                configBuilder.setHttpClientName(httpClientName.get());
            }

            // Each call gets a fresh UUID-based name. Comment, visibility, enabled flag, object
            // information id and generator all come from options, and the config carries the two
            // reference names chosen above.
            Shaken object = Shaken.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(options.getComment())
                    .setVisible(options.isVisible())
                    .setEnabled(options.isEnabled())
                    .setAnynodefeMetaData(
                            ShakenAnynodefeMetaData.Builder.newInstance()
                            .setObjectInformationId(options.getObjectInformationId())
                            .setGeneratedBy(options.getGeneratedBy())
                            .build())
                    .setConfig(configBuilder.build())
                    .build();
            // The object is added to this builder before it is returned, so the caller receives an
            // object that is already part of the table.
            add(object);
            return object;
        }


        @Override
        public Shaken createDetached(
                String comment,
                boolean visible,
                boolean enabled)
        {
            PbArguments.checkNotNull(comment, "comment");

            // A detached object gets no config or Anynodefe metadata, and no referenced objects
            // are created for it.
            Shaken object = Shaken.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();
            add(object);
            return object;
        }


        public void replaceDigitalIdentityAndTrustName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal names mean there is nothing to change, so the loop is skipped.
            if (newName.equals(oldName)) {
                return;
            }

            // Objects are immutable, so each match is rebuilt with the new name in its config and
            // swapped in through replace. For example, with oldName of(A) and newName empty,
            // objects referencing A end up with no reference, while objects referencing B or
            // nothing stay untouched.
            for (Shaken object : this) {
                if (object.getConfig().getDigitalIdentityAndTrustName().equals(oldName)) {
                    ShakenOptions options =
                            object.getConfig().newBuilder()
                            .setDigitalIdentityAndTrustName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }


        public void removeDigitalIdentityAndTrustName(
                CsObjectRecordName name)
        {
            // Removal is a replacement with the empty name, so affected objects keep existing but
            // lose the reference.
            replaceDigitalIdentityAndTrustName(PbOptional.of(name), PbOptional.empty());
        }


        public void replaceHttpClientName(
                PbOptional<CsObjectRecordName> oldName,
                PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if (newName.equals(oldName)) {
                return;
            }

            // Same rebuild-and-replace pass as for the digital identity and trust name, applied to
            // the HTTP client reference.
            for (Shaken object : this) {
                if (object.getConfig().getHttpClientName().equals(oldName)) {
                    ShakenOptions options =
                            object.getConfig().newBuilder()
                            .setHttpClientName(newName)
                            .build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }


        public void removeHttpClientName(
                CsObjectRecordName name)
        {
            // Objects that pointed at the removed HTTP client are left with an empty reference.
            replaceHttpClientName(PbOptional.of(name), PbOptional.empty());
        }


        @Override
        public void removeReferences(
                CsObjectRecordName name)
        {
            // References to a Shaken object live in the conditions' ruleset rules, in operand A
            // and operand B of both the plain and hysteresis rulesets. All four places are cleared
            // of this name.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
        }


        @Override
        public void replaceReferences(
                CsObjectRecordName oldName,
                CsObjectRecordName newName)
        {
            // Both names are wrapped because the conditions' replace helpers compare optional
            // names.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(
                    optOldName,
                    optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(
                    optOldName,
                    optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(
                    optOldName,
                    optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(
                    optOldName,
                    optNewName);
        }


        @Override
        ShakenTable build(
                ConfigStatusObjectTable table)
        {
            // Binds the collected objects to the finished shared table, which traverse later uses
            // to reach the sibling tables.
            return new ShakenTable(table, this);
        }

    }

}
