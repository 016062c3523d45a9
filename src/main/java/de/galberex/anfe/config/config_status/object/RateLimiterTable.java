/*
 * Keeps the rate limiter records of a config status object table and builds them through the
 * nested Builder. Reverse lookup scans the enclosing table's SIP user agent registrations and
 * matches their optional rate limiter name against a limiter's name, and addReferencingObjects
 * adds those matches to whatever the superclass contributes. The builder creates limiters under
 * fresh UUID names. When a name is removed or renamed, the builder edits the references to it held
 * by condition ruleset operands and by SIP user agent registrations in the shared table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.rate_limiter.RateLimiterAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class RateLimiterTable extends ConfigStatusSortObjectTable<RateLimiter> {

    /**
     * Reuses RateLimiter's sort, so the table and its builder report the same sort as the records
     * they hold.
     */
    public static final PbSort SORT = RateLimiter.SORT;

    /**
     * Rate limiters have no built-in references, so the table and the builder both return this
     * empty set.
     */
    public static CsObjectRecordNameSet BUILT_IN_REFERENCES = CsObjectRecordNameSet.getEmptyInstance();

    private RateLimiterTable(ConfigStatusObjectTable table, RateLimiterTable.Builder builder) {
        super(table, builder);
    }

    /**
     * Adds to builder each registration of the enclosing table whose rate limiter name is present
     * and equals object's name. Registrations without a rate limiter name are skipped. For
     * example, registrations R1 naming L, R2 naming M and R3 naming none give only R1 for limiter
     * L.
     */
    public void addByRateLimiterNameReferencingSipUserAgentRegistration(RateLimiter object, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations()) {
            PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRateLimiterName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentRegistrations().add(referencingObject);
            }
        }
    }

    /**
     * Runs the same lookup into a fresh builder and returns a separate table that holds only the
     * matching registrations.
     */
    public ConfigStatusObjectTable getByRateLimiterNameReferencingSipUserAgentRegistration(RateLimiter object) {
        ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRateLimiterNameReferencingSipUserAgentRegistration(object, builder);
        return builder.build();
    }

    @Override
    public final PbSort getSort() {
        return RateLimiterTable.SORT;
    }

    @Override
    public final CsObjectRecordNameSet getBuiltInReferences() {
        return RateLimiterTable.BUILT_IN_REFERENCES;
    }

    @Override
    public void addReferencingObjects(RateLimiter object, ConfigStatusObjectTable.Builder builder) {
        // The superclass references go in first and the registration matches follow, both into the
        // same caller-supplied builder.
        super.addReferencingObjects(object, builder);
        addByRateLimiterNameReferencingSipUserAgentRegistration(object, builder);
    }

    /**
     * The name is recorded before the visitor runs, so if the same limiter is reached again
     * through another parent, it is skipped. Nothing beneath a rate limiter is traversed, so the
     * visitor's return value changes nothing here.
     */
    @Override
    public void traverse(RateLimiter object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        if (!visitedObjects.contains(object.getName())) {
            visitedObjects.add(object.getName());
            if (visitor.visit(parent, object)) {
                // nothing to do
            }
        }
    }

    @Override
    final RateLimiterTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder) {
        return RateLimiterTable.Builder.copyOf(tableBuilder, this);
    }

    /**
     * Mutable counterpart of the table. Its tableBuilder is the enclosing table builder, and
     * reference removal and replacement reach the other record kinds through it.
     */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<RateLimiter> {

        static RateLimiterTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder) {
            return new RateLimiterTable.Builder(tableBuilder);
        }

        static RateLimiterTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, RateLimiterTable source) {
            return new RateLimiterTable.Builder(tableBuilder, source);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(ConfigStatusObjectTable.Builder tableBuilder, RateLimiterTable source) {
            super(tableBuilder, source);
        }

        @Override
        public final PbSort getSort() {
            return RateLimiterTable.SORT;
        }

        @Override
        public RateLimiter createGraph(ObjectGraphOptions options) {
            PbArguments.checkNotNull(options, "options");

            RateLimiter object = RateLimiter.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                .setComment(options.getComment())
                .setVisible(options.isVisible())
                .setEnabled(options.isEnabled())
                .setAnynodefeMetaData(
                    RateLimiterAnynodefeMetaData.Builder.newInstance()
                    .setGeneratedBy(options.getGeneratedBy())
                    .build()
                )
                .build();

            this.add(object);

            return object;
        }

        @Override
        public RateLimiter createDetached(String comment, boolean visible, boolean enabled) {
            PbArguments.checkNotNull(comment, "comment");

            RateLimiter object = RateLimiter.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                    .setComment(comment)
                    .setVisible(visible)
                    .setEnabled(enabled)
                    .build();

            this.add(object);

            return object;
        }

        @Override
        public final CsObjectRecordNameSet getBuiltInReferences() {
            return RateLimiterTable.BUILT_IN_REFERENCES;
        }

        @Override
        public void removeReferences(CsObjectRecordName name) {
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.sipUserAgentRegistrations().removeRateLimiterName(name);
        }

        @Override
        public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
            // Both names are wrapped as optionals because each replace method takes optional old
            // and new names.
            PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipUserAgentRegistrations().replaceRateLimiterName(optOldName, optNewName);
        }

        @Override
        final RateLimiterTable build(ConfigStatusObjectTable table) {
            return new RateLimiterTable(table, this);
        }
    }
}
