/*
 * Keeps the RestrtRouteSv records of a CsObjectTable and connects them to the table's graph.
 * TelrtRouteSv records point at a RestrtRouteSv through their backend name, and each RestrtRouteSv
 * points at an HttpClient through its config. The query methods collect those TelrtRouteSvs, and
 * traverse descends into the HttpClient under a shared visited-name set. The Builder edits records
 * during table assembly: it rewrites or blanks HTTP client names and propagates a RestrtRouteSv
 * rename or removal into conditions and TelrtRouteSvs through tableBuilder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.http.client.HttpClient;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;

import java.util.HashSet;

public final class RestrtRouteSvTable extends CsSortObjectTable<RestrtRouteSv>
{
    public static final PbSort SORT = RestrtRouteSv.SORT;

    private RestrtRouteSvTable(final CsObjectTable table, final RestrtRouteSvTable.Builder builder)
    {
        super(table, builder);
    }

    @Override
    public PbSort getSort()
    {
        return SORT;
    }

    /**
     * Scans every TelrtRouteSv in the enclosing table and adds to builder those whose backend name
     * is present and equals this object's name. Ones with an empty backend name never match.
     */
    public void addByBackendNameReferencingTelrtRouteSv(final RestrtRouteSv object, final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        for (final TelrtRouteSv object_ : table.telrtRouteSvs())
        {
            final PbOptional<CsObjectRecordName> name = object_.getConfig().getBackendName();
            if (name.isPresent())
            {
                if (object.getName().equals(name.get()))
                {
                    builder.telrtRouteSvs().add(object_);
                }
            }
        }
    }

    /**
     * Gathers the matches into a fresh standalone CsObjectTable.
     */
    public CsObjectTable getByBackendNameReferencingTelrtRouteSv(final RestrtRouteSv object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBackendNameReferencingTelrtRouteSv(object, builder);
        return builder.build();
    }

    /**
     * The base table's referencers come first, then the TelrtRouteSvs that use this route as their
     * backend.
     */
    @Override
    public void addReferencingObjects(final RestrtRouteSv object, final CsObjectTable.Builder builder)
    {
        super.addReferencingObjects(object, builder);
        addByBackendNameReferencingTelrtRouteSv(object, builder);
    }

    /**
     * The name is recorded as visited before the visitor runs, so each record is handled once per
     * walk even across cycles. The HttpClient is walked only when visit returns true.
     */
    @Override
    public void traverse(final RestrtRouteSv object, final PbOptional<CsObjectRecord<?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");
        if (!visitedObjects.contains(object.getName()))
        {
            visitedObjects.add(object.getName());
            if (visitor.visit(parent, object))
            {
                // An empty HTTP client name, or one with no matching HttpClient, leaves the record
                // without children.
                final PbOptional<HttpClient> httpClient = table.httpClients().get(object.getConfig().getHttpClientName());
                if (httpClient.isPresent())
                {
                    table.httpClients().traverse(httpClient.get(), PbOptional.of(object), visitedObjects, visitor);
                }
            }
        }
    }

    RestrtRouteSvTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        return RestrtRouteSvTable.Builder.copyOf(tableBuilder, this);
    }

    public static final class Builder extends CsSortObjectTable.Builder<RestrtRouteSv>
    {
        static RestrtRouteSvTable.Builder newInstance(final CsObjectTable.Builder tableBuilder)
        {
            return new RestrtRouteSvTable.Builder(tableBuilder);
        }

        static RestrtRouteSvTable.Builder copyOf(final CsObjectTable.Builder tableBuilder, final RestrtRouteSvTable source)
        {
            return new RestrtRouteSvTable.Builder(tableBuilder, source);
        }

        private Builder(final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }

        private Builder(final CsObjectTable.Builder tableBuilder, final RestrtRouteSvTable source)
        {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort()
        {
            return SORT;
        }

        /**
         * Points every record whose HTTP client name equals oldName at newName, rebuilding the
         * options and the record because both are immutable. Unlike the recsiprec builder, there
         * is no isPresent check: with oldName empty and newName naming c, every record without a
         * client gets c. Equal names return at once.
         */
        public void replaceHttpClientName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");
            if (newName.equals(oldName))
            {
                return;
            }
            for (RestrtRouteSv object : this)
            {
                if (object.getConfig().getHttpClientName().equals(oldName))
                {
                    final RestrtOptions options = object.getConfig().newBuilder().setHttpClientName(newName).build();
                    object = object.newBuilder().setConfig(options).build();
                    replace(object);
                }
            }
        }

        /**
         * Empties the HTTP client name on records that named name; the records themselves are
         * kept.
         */
        public void removeHttpClientName(final CsObjectRecordName name)
        {
            replaceHttpClientName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /**
         * Runs when a RestrtRouteSv named name goes away. It removes that name from operands A and
         * B of condition rulesets and hysteresis rulesets, and from TelrtRouteSv backend names.
         */
        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.telrtRouteSvs().removeBackendName(name);
        }

        /**
         * Rewrites the same five kinds of reference from oldName to newName, with both names
         * wrapped as present optionals to fit the builders' replace methods.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName)
        {
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.telrtRouteSvs().replaceBackendName(optOldName, optNewName);
        }

        /**
         * Binds the new table to table, which the query and traverse methods read through the
         * inherited table field.
         */
        @Override
        RestrtRouteSvTable build(final CsObjectTable table)
        {
            return new RestrtRouteSvTable(table, this);
        }
    }
}
