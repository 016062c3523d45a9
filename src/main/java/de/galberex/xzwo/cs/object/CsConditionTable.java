/*
 * Holds the condition objects of an object table, finds which other configured objects point at a
 * given condition, walks the objects a condition's rules lead to, and rewrites those references
 * when a condition is renamed or removed. The outer class reads the shared object table it was
 * built with. Most addBy methods read one condition-name field from one sort of object and append
 * matches to a caller-supplied whole-table builder. The TelrtStack lookup instead searches every
 * route filter. Each getBy method wraps its addBy in a fresh builder and returns the built table.
 * The nested Builder rewrites operand object names in every condition's ruleset and hysteresis
 * ruleset, and reaches the other sorts' builders through the shared tableBuilder so that a rename
 * or removal touches every field that can name a condition.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.in.nw.InNwStack;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.route.TelrtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A sorted table for CsCondition records. Every lookup reads the object table held by the
 * superclass in the table field, so it can see objects of every sort, not just conditions.
 */
public final class CsConditionTable
    extends CsSortObjectTable<CsCondition>
{
    /**
     * Reuses the sort constant of CsCondition, so this table, its Builder and the records they
     * hold all report the same sort.
     */
    public static final PbSort SORT = CsCondition.SORT;


    /**
     * Private, so instances come only from Builder.build, which passes in the finished object
     * table that the lookups and traverse later search.
     */
    private CsConditionTable(final CsObjectTable table,
                             final CsConditionTable.Builder builder)
    {
        // Both the owning object table and the builder's contents go to the superclass, which
        // keeps the table reference used as table throughout this class.
        super(table, builder);
    }


    /**
     * Returns the class-wide SORT, the same value the nested Builder reports.
     */
    @Override
    public PbSort getSort()
    {
        return SORT;
    }


    /**
     * Adds to the builder every AnSiprtRoute whose condition name equals this condition's name;
     * routes with no condition name set never match.
     */
    public void addByCsConditionNameReferencingAnSiprtRoutes(final CsCondition object,
                                                             final CsObjectTable.Builder builder)
    {
        // Null arguments are rejected up front, before any route is scanned or anything is added
        // to the builder.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Every route in the whole object table is scanned with no index, so the cost grows with
        // the number of routes.
        for(AnSiprtRoute referencingObject: table.anSiprtRoutes())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getCsConditionName();
            // equals is called on the condition's own name, and get runs only after isPresent, so
            // an unset name is skipped. Example: for a condition named C1, a route naming C1 is
            // added, while routes naming C2 or nothing are not.
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anSiprtRoutes().add(referencingObject);
        }
    }


    /**
     * Builds a new table holding only the matches, leaving this table as it was.
     */
    public CsObjectTable getByCsConditionNameReferencingAnSiprtRoutes(final CsCondition object)
    {
        // A fresh, empty whole-table builder keeps the result apart from any builder the caller
        // may be filling.
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCsConditionNameReferencingAnSiprtRoutes(object, builder);

        // The returned table holds only the AnSiprtRoutes that were found. No other sort is added
        // to this builder.
        return builder.build();
    }


    /**
     * The standby master has three separate condition name fields; each gets its own lookup, so
     * one master that names this condition in more than one field is found by each matching
     * lookup.
     */
    public void addByCsConditionNameReferencingAnStandbyMasters(final CsCondition object,
                                                                final CsObjectTable.Builder builder)
    {
        // These are the same argument checks as in the route lookup, so a null condition fails
        // before the master scan.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(AnStandbyMaster referencingObject: table.anStandbyMasters())
        {
            // Only the plain condition name is read here. The handover and recovery fields are
            // read by the two methods that follow.
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anStandbyMasters().add(referencingObject);
        }
    }


    /**
     * The result holds only the masters whose plain condition name matches.
     */
    public CsObjectTable getByCsConditionNameReferencingAnStandbyMasters(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCsConditionNameReferencingAnStandbyMasters(object, builder);

        return builder.build();
    }


    public void addByHandoverCsConditionNameReferencingAnStandbyMasters(final CsCondition object,
                                                                        final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Scans the same masters again and does not reuse the results of the plain-name scan.
        for(AnStandbyMaster referencingObject: table.anStandbyMasters())
        {
            // Reads the handover field. It is unset or set independently of the plain condition
            // name.
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getHandoverCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anStandbyMasters().add(referencingObject);
        }
    }


    /**
     * Wraps the handover lookup in a new table. A master found here may also appear in the plain
     * or recovery results.
     */
    public CsObjectTable getByHandoverCsConditionNameReferencingAnStandbyMasters(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByHandoverCsConditionNameReferencingAnStandbyMasters(object, builder);

        return builder.build();
    }


    /**
     * Reads the recovery condition name of each master. An unset value never matches.
     */
    public void addByRecoveryCsConditionNameReferencingAnStandbyMasters(final CsCondition object,
                                                                        final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(AnStandbyMaster referencingObject: table.anStandbyMasters())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getRecoveryCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anStandbyMasters().add(referencingObject);
        }
    }


    /**
     * Returns only the masters whose recovery condition name equals this condition's name.
     */
    public CsObjectTable getByRecoveryCsConditionNameReferencingAnStandbyMasters(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecoveryCsConditionNameReferencingAnStandbyMasters(object, builder);

        return builder.build();
    }


    /**
     * Slaves carry a plain and a recovery condition name, and this class looks each one up
     * separately.
     */
    public void addByCsConditionNameReferencingAnStandbySlaves(final CsCondition object,
                                                               final CsObjectTable.Builder builder)
    {
        // Arguments are checked before the slave scan, as in every lookup.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(AnStandbySlave referencingObject: table.anStandbySlaves())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anStandbySlaves().add(referencingObject);
        }
    }


    /**
     * Builds a table holding only the slaves found by the plain-name lookup.
     */
    public CsObjectTable getByCsConditionNameReferencingAnStandbySlaves(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCsConditionNameReferencingAnStandbySlaves(object, builder);

        return builder.build();
    }


    /**
     * Recovery counterpart of the slave lookup above, with the same presence-then-equality match.
     */
    public void addByRecoveryCsConditionNameReferencingAnStandbySlaves(final CsCondition object,
                                                                       final CsObjectTable.Builder builder)
    {
        // A null condition or builder is rejected before any slave is examined.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(AnStandbySlave referencingObject: table.anStandbySlaves())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getRecoveryCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.anStandbySlaves().add(referencingObject);
        }
    }


    /**
     * Builds a table holding only the slaves found by the recovery-name lookup.
     */
    public CsObjectTable getByRecoveryCsConditionNameReferencingAnStandbySlaves(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRecoveryCsConditionNameReferencingAnStandbySlaves(object, builder);

        return builder.build();
    }


    /**
     * Only the redirect condition name of a SiplbStack is checked here.
     */
    public void addByRedirectCsConditionNameReferencingSiplbStacks(final CsCondition object,
                                                                   final CsObjectTable.Builder builder)
    {
        // Arguments are checked as in every other lookup, before the SiplbStack scan begins.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(SiplbStack referencingObject: table.siplbStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getRedirectCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.siplbStacks().add(referencingObject);
        }
    }


    /**
     * Returns a table with just the matching SiplbStacks.
     */
    public CsObjectTable getByRedirectCsConditionNameReferencingSiplbStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRedirectCsConditionNameReferencingSiplbStacks(object, builder);

        return builder.build();
    }


    /**
     * The up, load-medium and load-high condition names of a SipstStack are searched by three
     * separate methods below.
     */
    public void addByUpConditionNameReferencingSipstStacks(final CsCondition object,
                                                           final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // A stack that uses this condition as both its up and its load-medium name is found by
        // each of those two lookups.
        for(SipstStack referencingObject: table.sipstStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getUpConditionName();
            // Example: stacks S1 (up C1) and S2 (up C2) are searched for C1, and only S1 is added.
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.sipstStacks().add(referencingObject);
        }
    }


    public CsObjectTable getByUpConditionNameReferencingSipstStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByUpConditionNameReferencingSipstStacks(object, builder);

        return builder.build();
    }


    /**
     * Load-medium counterpart of the up lookup, with the same match.
     */
    public void addByLoadMediumConditionNameReferencingSipstStacks(final CsCondition object,
                                                                   final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(SipstStack referencingObject: table.sipstStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getLoadMediumConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.sipstStacks().add(referencingObject);
        }
    }


    public CsObjectTable getByLoadMediumConditionNameReferencingSipstStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByLoadMediumConditionNameReferencingSipstStacks(object, builder);

        return builder.build();
    }


    /**
     * Load-high counterpart. With the two lookups above, it covers the three condition fields of a
     * SipstStack.
     */
    public void addByLoadHighConditionNameReferencingSipstStacks(final CsCondition object,
                                                                 final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(SipstStack referencingObject: table.sipstStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getLoadHighConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.sipstStacks().add(referencingObject);
        }
    }


    public CsObjectTable getByLoadHighConditionNameReferencingSipstStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByLoadHighConditionNameReferencingSipstStacks(object, builder);

        return builder.build();
    }


    /**
     * SipuaRegistrations are matched on their single condition name field.
     */
    public void addByCsConditionNameReferencingSipuaRegistrations(final CsCondition object,
                                                                  final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(SipuaRegistration referencingObject: table.sipuaRegistrations())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.sipuaRegistrations().add(referencingObject);
        }
    }


    /**
     * Builds a table holding only the matching SipuaRegistrations.
     */
    public CsObjectTable getByCsConditionNameReferencingSipuaRegistrations(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCsConditionNameReferencingSipuaRegistrations(object, builder);

        return builder.build();
    }


    /**
     * Adds each TelrtStack with at least one route filter that names this condition.
     */
    public void addByRoutesFilterCsConditionNameReferencingTelrtStacks(final CsCondition object,
                                                                       final CsObjectTable.Builder builder)
    {
        // Null checks come before the nested scan, so a null argument fails before any stack is
        // examined.
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Each TelrtStack starts the labelled search anew, so a match in one stack has no effect
        // on the search of the next.
        for(TelrtStack referencingObject: table.telrtStacks())
        {
            // Unlike the other lookups, the condition name here sits on each filter of each route,
            // so the whole route and filter tree is searched and the stack counts as referencing
            // if any single filter matches.
            loop:
            for(final TelrtRoute route: referencingObject.getConfig().getRoutes())
                for(final TelrtRouteFilter filter: route.getFilters())
                {
                    // Each filter carries its own optional condition name, read from the filter
                    // itself rather than from the stack's config.
                    final PbOptional<CsObjectRecordName> name = filter.getCsConditionName();
                    // Example: a stack with routes R1 (filters f1 unset and f2 naming C1) and R2
                    // (filter f3 naming C1) is added when f2 is reached. R2 is never examined for
                    // this condition.
                    if(name.isPresent() && object.getName().equals(name.get()))
                    {
                        builder.telrtStacks().add(referencingObject);
                        // Breaking out of both loops adds each TelrtStack at most once, even when
                        // several filters in several of its routes name this condition; a plain
                        // break would leave only the filter loop and could add the same stack
                        // again for a later route.
                        break loop;
                    }
                }
        }
    }


    /**
     * The result lists each matching TelrtStack once, whatever the number of its matching filters.
     */
    public CsObjectTable getByRoutesFilterCsConditionNameReferencingTelrtStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByRoutesFilterCsConditionNameReferencingTelrtStacks(object, builder);

        return builder.build();
    }


    /**
     * TelsipStacks are matched only on their base-up condition name.
     */
    public void addByBaseUpCsConditionNameReferencingTelsipStacks(final CsCondition object,
                                                                  final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(TelsipStack referencingObject: table.telsipStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getBaseUpCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.telsipStacks().add(referencingObject);
        }
    }


    public CsObjectTable getByBaseUpCsConditionNameReferencingTelsipStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByBaseUpCsConditionNameReferencingTelsipStacks(object, builder);

        return builder.build();
    }


    /**
     * TelsipregRegistrars are matched only on their up condition name.
     */
    public void addByUpCsConditionNameReferencingTelsipregRegistrars(final CsCondition object,
                                                                     final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(TelsipregRegistrar referencingObject: table.telsipregRegistrars())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getUpCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.telsipregRegistrars().add(referencingObject);
        }
    }


    public CsObjectTable getByUpCsConditionNameReferencingTelsipregRegistrars(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByUpCsConditionNameReferencingTelsipregRegistrars(object, builder);

        return builder.build();
    }


    /**
     * InNwStacks are matched on their plain condition name.
     */
    public void addByCsConditionNameReferencingInNwStacks(final CsCondition object,
                                                          final CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        for(InNwStack referencingObject: table.inNwStacks())
        {
            final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getCsConditionName();
            if(name.isPresent() && object.getName().equals(name.get()))
                builder.inNwStacks().add(referencingObject);
        }
    }


    /**
     * Builds a table holding only the matching InNwStacks.
     */
    public CsObjectTable getByCsConditionNameReferencingInNwStacks(final CsCondition object)
    {
        final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
        addByCsConditionNameReferencingInNwStacks(object, builder);

        return builder.build();
    }


    /**
     * Gathers every object whose configuration names this condition, on top of what the superclass
     * adds; all lookups share one builder, so an object found by several of them is added once per
     * match unless the builder's collections drop duplicates.
     */
    @Override
    public void addReferencingObjects(final CsCondition object,
                                      final CsObjectTable.Builder builder)
    {
        // The superclass adds its own references first. The lookups below then append the objects
        // that name this condition in a configuration field.
        super.addReferencingObjects(object, builder);

        // All fifteen condition-name lookups of this class run in turn on the same builder. The
        // call order decides only the order in which entries are appended.
        addByCsConditionNameReferencingAnSiprtRoutes(object, builder);
        addByCsConditionNameReferencingAnStandbyMasters(object, builder);
        addByHandoverCsConditionNameReferencingAnStandbyMasters(object, builder);
        addByRecoveryCsConditionNameReferencingAnStandbyMasters(object, builder);
        addByCsConditionNameReferencingAnStandbySlaves(object, builder);
        addByRecoveryCsConditionNameReferencingAnStandbySlaves(object, builder);
        addByRedirectCsConditionNameReferencingSiplbStacks(object, builder);
        addByUpConditionNameReferencingSipstStacks(object, builder);
        addByLoadMediumConditionNameReferencingSipstStacks(object, builder);
        addByLoadHighConditionNameReferencingSipstStacks(object, builder);
        addByCsConditionNameReferencingSipuaRegistrations(object, builder);
        // The TelrtStack lookup adds each stack at most once, whereas the SipstStack and master
        // lookups above call add once per matching field.
        addByRoutesFilterCsConditionNameReferencingTelrtStacks(object, builder);
        addByUpCsConditionNameReferencingTelsipregRegistrars(object, builder);
        addByBaseUpCsConditionNameReferencingTelsipStacks(object, builder);
        // InNwStacks come last. After this call the builder holds the superclass references
        // together with the results of every lookup above.
        addByCsConditionNameReferencingInNwStacks(object, builder);
    }


    /**
     * Depth-first walk from this condition to every object named by an operand of its ruleset and
     * optional hysteresis ruleset, passing this condition as the parent of each.
     */
    @Override
    public void traverse(final CsCondition object,
                         final PbOptional<CsObjectRecord<?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(object, "object");
        // parent is itself an optional and is passed to the visitor as given. Visited marks are
        // keyed by name, so a record is recognised as visited by its name alone.
        PbArguments.checkNotNull(parent, "parent");
        PbArguments.checkNotNull(visitedObjects, "visitedObjects");
        PbArguments.checkNotNull(visitor, "visitor");

        // The visited set, keyed by object name, stops cycles: a condition whose rules name
        // another object that names this condition back is visited only once, and the recursion
        // ends.
        if(!visitedObjects.contains(object.getName()))
        {
            // The name is marked before the visitor runs and before any operand is followed, so a
            // cycle that leads back to this condition during the recursion stops at the check
            // above.
            visitedObjects.add(object.getName());

            // Operands are only followed when the visitor returns true; returning false prunes
            // everything reachable through this condition, though it stays marked as visited.
            if(visitor.visit(parent, object))
            {
                // Reused for each operand lookup. It holds the result of the latest
                // table.getObject call.
                PbOptional<CsObjectRecord<?>> objectRecord;

                // Rules are walked in list order. For each rule, operand A is followed fully,
                // including everything reachable from it, before operand B.
                for(final CsConditionRule rule: object.getConfig().getRuleset().getRules())
                {
                    // The operand's object name is resolved through table.getObject. The recursion
                    // then calls traverse on the record found, which may be of another sort with
                    // its own traverse.
                    if(rule.getOperandA().isPresent())
                    {
                        // An operand whose object name does not resolve in the table is skipped
                        // without error, so dangling operand references do not stop the traversal.
                        objectRecord = table.getObject(rule.getOperandA().get().getObjectName());
                        // Example: C1 has a rule with A naming C2, and C2 has one with A naming
                        // C1. C1 is marked and followed to C2 with C1 as parent. C2 is marked,
                        // visited and followed back to C1, which is already in the set, so that
                        // call returns at once.
                        if(objectRecord.isPresent())
                            objectRecord.get().traverse(table, PbOptional.of((CsObjectRecord<?>) object),
                                visitedObjects, visitor);
                    }
                    // Operand B is optional too, so a rule with neither operand adds nothing to
                    // the walk.
                    if(rule.getOperandB().isPresent())
                    {
                        objectRecord = table.getObject(rule.getOperandB().get().getObjectName());
                        // Each recursive call gets the same visitedObjects set, so marks made deep
                        // in the walk also stop later operands of this condition.
                        if(objectRecord.isPresent())
                            objectRecord.get().traverse(table, PbOptional.of((CsObjectRecord<?>) object),
                                visitedObjects, visitor);
                    }
                }

                // The hysteresis ruleset is optional; when present its operands are followed in
                // the same A-then-B order as the main ruleset, with this condition as the parent.
                if(object.getConfig().getHysteresisRuleset().isPresent())
                    for(final CsConditionRule rule: object.getConfig().getHysteresisRuleset().get().getRules())
                    {
                        // The same per-operand steps as in the main ruleset: resolve by name, skip
                        // if absent, and recurse with this condition as parent.
                        if(rule.getOperandA().isPresent())
                        {
                            objectRecord = table.getObject(rule.getOperandA().get().getObjectName());
                            // A name with no record in the table is skipped here as well.
                            if(objectRecord.isPresent())
                                objectRecord.get().traverse(table, PbOptional.of((CsObjectRecord<?>) object),
                                    visitedObjects, visitor);
                        }
                        if(rule.getOperandB().isPresent())
                        {
                            objectRecord = table.getObject(rule.getOperandB().get().getObjectName());
                            // An object already reached through the main ruleset is not visited
                            // again here, because its name is in visitedObjects.
                            if(objectRecord.isPresent())
                                objectRecord.get().traverse(table, PbOptional.of((CsObjectRecord<?>) object),
                                    visitedObjects, visitor);
                        }
                    }
            }
        }
    }


    /* SORT OBJECT TABLE BUILDER */

    CsConditionTable.Builder newBuilder(final CsObjectTable.Builder tableBuilder)
    {
        // Starts a builder holding a copy of this table's contents, attached to the given
        // whole-table builder so that reference updates can reach the other tables.
        return CsConditionTable.Builder.copyOf(tableBuilder, this);
    }


    /* SORT OBJECT TABLE BUILDER
     */

    public static final class Builder
        extends CsSortObjectTable.Builder<CsCondition>
    {
        /* [BEGIN] SORT OBJECT TABLE BUILDER ---------------------------- */

        /* CONSTRUCTION */

        static CsConditionTable.Builder newInstance(final CsObjectTable.Builder tableBuilder)
        {
            // Creates a builder with no starting table. It is tied to the given whole-table
            // builder, whose other sort builders removeReferences and replaceReferences reach
            // through tableBuilder.
            return new CsConditionTable.Builder(tableBuilder);
        }


        /**
         * Seeds the builder from an existing condition table. newBuilder uses it so that editing
         * starts from the table's current contents.
         */
        static CsConditionTable.Builder copyOf(final CsObjectTable.Builder tableBuilder,
                                               final CsConditionTable source)
        {
            return new CsConditionTable.Builder(tableBuilder, source);
        }


        /**
         * Both constructors are private, so builders come only from newInstance and copyOf.
         */
        private Builder(final CsObjectTable.Builder tableBuilder)
        {
            super(tableBuilder);
        }


        private Builder(final CsObjectTable.Builder tableBuilder,
                        final CsConditionTable source)
        {
            // The superclass takes the source table's contents as the starting set of conditions.
            super(tableBuilder, source);
        }


        /* OTHER METHODS */

        @Override
        public PbSort getSort()
        {
            // Matches the outer table's sort, so a builder and the table it builds report the same
            // value.
            return SORT;
        }

        /* [END] SORT OBJECT TABLE BUILDER ------------------------------ */


        /* [BEGIN] OBJECT TABLE BUILDER REFERENCES RULESET ---------------- */

        public void replaceRulesetRulesOperandAObjectName(final PbOptional<CsObjectRecordName> oldName,
                                                          final PbOptional<CsObjectRecordName> newName)
        {
            // Both arguments are optionals and must themselves be non-null. An empty oldName
            // matches operands whose object name is unset, and an empty newName clears the name.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Equal old and new names mean nothing would change, so the scan over all conditions
            // is skipped.
            if(newName.equals(oldName))
                return;

            // Declared once and reassigned in each pass of the loops below before it is used.
            CsConditionRuleOperand operand;
            CsCondition object;
            CsConditionOptions options;
            CsConditionRuleList.Builder ruleListBuilder;
            CsConditionRuleset ruleset;
            // rule holds the original rule at index i. It is used both for the name test and as
            // the base of its rebuilt copy.
            CsConditionRule rule;

            // Every condition in the builder is checked; a rename can touch many conditions at
            // once.
            for(final Iterator<CsCondition> objectIterator = iterator(); objectIterator.hasNext();)
            {
                // Conditions come from this builder's own contents through its iterator.
                object = objectIterator.next();
                // The rule list builder is created lazily on the first matching rule, so
                // conditions with no match are neither rebuilt nor replaced.
                ruleListBuilder = null;

                // An index loop is used because the copy of the rule list is updated by position
                // with set(i, ...).
                for(int i = 0; i < object.getConfig().getRuleset().getRules().size(); ++i)
                {
                    // Always reads the original, unchanged list, so a set on the copy never shifts
                    // what later indexes point to.
                    rule = object.getConfig().getRuleset().getRules().get(i);
                    // Rules without operand A are skipped. The test compares the operand's
                    // optional object name with oldName as optionals.
                    if(rule.getOperandA().isPresent())
                        if(rule.getOperandA().get().getObjectName().equals(oldName))
                        {
                            // Only the object name is set on the operand's builder before it is
                            // rebuilt.
                            operand = rule.getOperandA().get().newBuilder()
                                .setObjectName(newName)
                                .build();

                            // Example: rules [A=X, A=Y, A=X] with X renamed to Z create the list
                            // builder at i=0, overwrite positions 0 and 2, and leave position 1 as
                            // A=Y.
                            if(ruleListBuilder == null)
                                ruleListBuilder = object.getConfig().getRuleset().getRules().newBuilder();

                            // Only the matching rule at index i is swapped; the others keep their
                            // positions, so rule order is preserved.
                            ruleListBuilder.set(i, rule.newBuilder().setOperandA(operand).build());
                        }
                }

                // Records are immutable: a change is built from the rules list up through ruleset,
                // options and condition, and the new condition is put in place of the old one.
                if(ruleListBuilder != null)
                {
                    // Only setRules is called on the ruleset's builder, so the new rules list is
                    // the one explicit change.
                    ruleset = object.getConfig().getRuleset().newBuilder()
                        .setRules(ruleListBuilder.build())
                        .build();

                    // Only the ruleset is set on the options, so the hysteresis ruleset is carried
                    // over as it was.
                    options = object.getConfig().newBuilder()
                        .setRuleset(ruleset)
                        .build();

                    // Only the config is set on the condition's builder, so the condition keeps
                    // the name it had.
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();

                    // The replacement is made while the builder's own iterator is still in use;
                    // this relies on replace swapping an entry in place rather than adding or
                    // removing one.
                    replace(object);
                }
            }
        }


        /**
         * Passing an empty new name clears the operand's object name; the rule itself and its
         * other fields stay.
         */
        public void removeRulesetRulesOperandAObjectName(final CsObjectRecordName name)
        {
            // Removal is a replace with an empty new name. Because of(name) and empty differ, the
            // early return is never taken.
            replaceRulesetRulesOperandAObjectName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }


        /**
         * Operand B twin of the operand A rewrite. It uses the same scan, the same lazily created
         * rule list builder and the same rebuild chain, but reads and sets operand B.
         */
        public void replaceRulesetRulesOperandBObjectName(final PbOptional<CsObjectRecordName> oldName,
                                                          final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            // Same shortcut as for operand A: there is nothing to do when the names are equal.
            if(newName.equals(oldName))
                return;

            CsConditionRuleOperand operand;
            CsCondition object;
            CsConditionOptions options;
            CsConditionRuleList.Builder ruleListBuilder;
            CsConditionRuleset ruleset;
            CsConditionRule rule;

            // Every condition is checked again. A rule that names oldName in both operands is
            // changed once by the A pass and once by this B pass.
            for(final Iterator<CsCondition> objectIterator = iterator(); objectIterator.hasNext();)
            {
                object = objectIterator.next();
                // Reset for each condition, as in the operand A method, so nothing carries over
                // from one condition to the next.
                ruleListBuilder = null;

                for(int i = 0; i < object.getConfig().getRuleset().getRules().size(); ++i)
                {
                    // Read from the original list, so earlier overwrites in the copy do not affect
                    // this test.
                    rule = object.getConfig().getRuleset().getRules().get(i);
                    if(rule.getOperandB().isPresent())
                        if(rule.getOperandB().get().getObjectName().equals(oldName))
                        {
                            // Only the object name is set on operand B's builder.
                            operand = rule.getOperandB().get().newBuilder()
                                .setObjectName(newName)
                                .build();

                            // The copy is made on the first match only, and later matches in the
                            // same condition reuse it.
                            if(ruleListBuilder == null)
                                ruleListBuilder = object.getConfig().getRuleset().getRules().newBuilder();

                            // Position i is overwritten in the copy, so the rule count and order
                            // stay the same.
                            ruleListBuilder.set(i, rule.newBuilder().setOperandB(operand).build());
                        }
                }

                // A condition with no matching operand B keeps its existing record in the builder.
                if(ruleListBuilder != null)
                {
                    ruleset = object.getConfig().getRuleset().newBuilder()
                        .setRules(ruleListBuilder.build())
                        .build();

                    options = object.getConfig().newBuilder()
                        .setRuleset(ruleset)
                        .build();

                    object = object.newBuilder()
                        .setConfig(options)
                        .build();

                    // Swaps the rebuilt condition in while iterating, as in the operand A method.
                    replace(object);
                }
            }
        }


        public void removeRulesetRulesOperandBObjectName(final CsObjectRecordName name)
        {
            // Clears every operand B name equal to name and keeps each rule.
            replaceRulesetRulesOperandBObjectName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /* [END] OBJECT TABLE BUILDER REFERENCES RULESET ------------------ */


        /* [BEGIN] OBJECT TABLE BUILDER REFERENCES HYSTERESIS RULESET ----- */

        public void replaceHysteresisRulesetRulesOperandAObjectName(final PbOptional<CsObjectRecordName> oldName,
                                                                    final PbOptional<CsObjectRecordName> newName)
        {
            // Arguments are checked before the equal-names shortcut, so a null fails even when
            // nothing would change.
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if(newName.equals(oldName))
                return;

            CsConditionRuleOperand operand;
            CsCondition object;
            CsConditionOptions options;
            CsConditionRuleList.Builder ruleListBuilder;
            CsConditionRuleset ruleset;
            CsConditionRule rule;

            for(final Iterator<CsCondition> objectIterator = iterator(); objectIterator.hasNext();)
            {
                object = objectIterator.next();
                // Conditions without a hysteresis ruleset have nothing to rewrite and are left
                // unchanged.
                if(!object.getConfig().getHysteresisRuleset().isPresent())
                    continue;

                // Reset per condition, so a match in one condition does not carry a list builder
                // into the next.
                ruleListBuilder = null;

                // Indexes run over the hysteresis rules, not the main ruleset. get() cannot fail
                // here because the check above skipped conditions without a hysteresis ruleset.
                for(int i = 0; i < object.getConfig().getHysteresisRuleset().get().getRules().size(); ++i)
                {
                    rule = object.getConfig().getHysteresisRuleset().get().getRules().get(i);
                    if(rule.getOperandA().isPresent())
                        if(rule.getOperandA().get().getObjectName().equals(oldName))
                        {
                            operand = rule.getOperandA().get().newBuilder()
                                .setObjectName(newName)
                                .build();

                            // The list builder starts from the hysteresis rules, so its positions
                            // line up with the loop index i.
                            if(ruleListBuilder == null)
                                ruleListBuilder = object.getConfig().getHysteresisRuleset().get()
                                    .getRules().newBuilder();

                            ruleListBuilder.set(i, rule.newBuilder().setOperandA(operand).build());
                        }
                }

                if(ruleListBuilder != null)
                {
                    // Built from the existing hysteresis ruleset's builder, with only the rules
                    // list swapped.
                    ruleset = object.getConfig().getHysteresisRuleset().get().newBuilder()
                        .setRules(ruleListBuilder.build())
                        .build();

                    // Only the hysteresis ruleset is replaced; the main ruleset in the same
                    // options is carried over as it was.
                    options = object.getConfig().newBuilder()
                        .setHysteresisRuleset(ruleset)
                        .build();

                    // The rebuilt condition keeps its name because only its config changes.
                    object = object.newBuilder()
                        .setConfig(options)
                        .build();

                    // Replaced in place during iteration, as in the main-ruleset methods.
                    replace(object);
                }
            }
        }


        /**
         * Clears hysteresis operand A names equal to name. Conditions without a hysteresis ruleset
         * are skipped.
         */
        public void removeHysteresisRulesetRulesOperandAObjectName(final CsObjectRecordName name)
        {
            replaceHysteresisRulesetRulesOperandAObjectName(
                PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }


        /**
         * Hysteresis twin of the operand B rewrite. It skips conditions without a hysteresis
         * ruleset and otherwise edits operand B by position.
         */
        public void replaceHysteresisRulesetRulesOperandBObjectName(final PbOptional<CsObjectRecordName> oldName,
                                                                    final PbOptional<CsObjectRecordName> newName)
        {
            PbArguments.checkNotNull(oldName, "oldName");
            PbArguments.checkNotNull(newName, "newName");

            if(newName.equals(oldName))
                return;

            CsConditionRuleOperand operand;
            CsCondition object;
            CsConditionOptions options;
            CsConditionRuleList.Builder ruleListBuilder;
            CsConditionRuleset ruleset;
            CsConditionRule rule;

            for(final Iterator<CsCondition> objectIterator = iterator(); objectIterator.hasNext();)
            {
                object = objectIterator.next();
                if(!object.getConfig().getHysteresisRuleset().isPresent())
                    continue;

                ruleListBuilder = null;

                // Bounded by the hysteresis rule count, so an empty hysteresis rule list yields no
                // change.
                for(int i = 0; i < object.getConfig().getHysteresisRuleset().get().getRules().size(); ++i)
                {
                    rule = object.getConfig().getHysteresisRuleset().get().getRules().get(i);
                    if(rule.getOperandB().isPresent())
                        if(rule.getOperandB().get().getObjectName().equals(oldName))
                        {
                            operand = rule.getOperandB().get().newBuilder()
                                .setObjectName(newName)
                                .build();

                            if(ruleListBuilder == null)
                                ruleListBuilder = object.getConfig().getHysteresisRuleset().get()
                                    .getRules().newBuilder();

                            ruleListBuilder.set(i, rule.newBuilder().setOperandB(operand).build());
                        }
                }

                if(ruleListBuilder != null)
                {
                    ruleset = object.getConfig().getHysteresisRuleset().get().newBuilder()
                        .setRules(ruleListBuilder.build())
                        .build();

                    options = object.getConfig().newBuilder()
                        .setHysteresisRuleset(ruleset)
                        .build();

                    object = object.newBuilder()
                        .setConfig(options)
                        .build();

                    // The condition is replaced in the builder only when at least one hysteresis
                    // operand B name was rewritten.
                    replace(object);
                }
            }
        }


        /**
         * Removes hysteresis operand B names equal to name, done as a replace with an empty new
         * name.
         */
        public void removeHysteresisRulesetRulesOperandBObjectName(final CsObjectRecordName name)
        {
            replaceHysteresisRulesetRulesOperandBObjectName(
                PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
        }

        /* [END] OBJECT TABLE BUILDER REFERENCES HYSTERESIS RULESET ------- */


        /* [BEGIN]  OBJECT TABLE BUILDER REFERENCE TABLE METHODS -- */

        @Override
        public void removeReferences(final CsObjectRecordName name)
        {
            // Operands may name objects of any sort, so all four operand slots are cleared here,
            // not just the references held by other tables.
            tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
            // Each call goes through tableBuilder.csConditions(), the condition builder of the
            // shared whole-table builder.
            tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

            // Every field in other sorts that can hold a condition name is then cleared.
            // AnSiprtRoutes have two such fields: the plain one and the registration template
            // option.
            tableBuilder.anSiprtRoutes().removeCsConditionName(name);
            tableBuilder.anSiprtRoutes().removeRegistrationTemplateOptionsCsConditionName(name);
            tableBuilder.anStandbyMasters().removeCsConditionName(name);
            tableBuilder.anStandbyMasters().removeHandoverCsConditionName(name);
            tableBuilder.anStandbyMasters().removeRecoveryCsConditionName(name);
            tableBuilder.anStandbySlaves().removeCsConditionName(name);
            tableBuilder.anStandbySlaves().removeRecoveryCsConditionName(name);
            tableBuilder.inNwStacks().removeCsConditionName(name);
            tableBuilder.siplbStacks().removeRedirectCsConditionName(name);
            tableBuilder.sipstStacks().removeUpConditionName(name);
            tableBuilder.sipstStacks().removeLoadMediumConditionName(name);
            tableBuilder.sipstStacks().removeLoadHighConditionName(name);
            tableBuilder.sipuaRegistrations().removeCsConditionName(name);
            tableBuilder.telsipregRegistrars().removeUpCsConditionName(name);
            tableBuilder.telsipStacks().removeBaseUpCsConditionName(name);
            // For TelrtStacks the name is cleared on their route filters, the same place the
            // filter lookup of the outer class searches.
            tableBuilder.telrtStacks().removeRouteFiltersCsConditionName(name);
        }


        /**
         * Renaming runs the same steps as removeReferences, but writes the new name in place of
         * the old one.
         */
        @Override
        public void replaceReferences(final CsObjectRecordName oldName,
                                      final CsObjectRecordName newName)
        {
            // Both names are wrapped as present, so the empty-name match in the replace methods is
            // never reached from here.
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            // Both names are wrapped once and reused, because every rename call below takes
            // optionals.
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // Condition operands are renamed first. Then the same fields of other sorts as in
            // removeReferences are renamed, in the same order.
            tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

            // Fields that are unset stay unset, and only fields equal to oldName take newName.
            tableBuilder.anSiprtRoutes().replaceCsConditionName(optOldName, optNewName);
            tableBuilder.anSiprtRoutes().replaceRegistrationTemplateOptionsCsConditionName(optOldName, optNewName);
            tableBuilder.anStandbyMasters().replaceCsConditionName(optOldName, optNewName);
            tableBuilder.anStandbyMasters().replaceHandoverCsConditionName(optOldName, optNewName);
            tableBuilder.anStandbyMasters().replaceRecoveryCsConditionName(optOldName, optNewName);
            tableBuilder.anStandbySlaves().replaceCsConditionName(optOldName, optNewName);
            tableBuilder.anStandbySlaves().replaceRecoveryCsConditionName(optOldName, optNewName);
            tableBuilder.inNwStacks().replaceCsConditionName(optOldName, optNewName);
            tableBuilder.siplbStacks().replaceRedirectCsConditionName(optOldName, optNewName);
            tableBuilder.sipstStacks().replaceUpConditionName(optOldName, optNewName);
            tableBuilder.sipstStacks().replaceLoadMediumConditionName(optOldName, optNewName);
            tableBuilder.sipstStacks().replaceLoadHighConditionName(optOldName, optNewName);
            tableBuilder.sipuaRegistrations().replaceCsConditionName(optOldName, optNewName);
            tableBuilder.telsipregRegistrars().replaceUpCsConditionName(optOldName, optNewName);
            tableBuilder.telsipStacks().replaceBaseUpCsConditionName(optOldName, optNewName);
            tableBuilder.telrtStacks().replaceRouteFiltersCsConditionName(optOldName, optNewName);
        }

        /* [END]  OBJECT TABLE BUILDER REFERENCE TABLE METHODS -- */


        /* [BEGIN] CS CONDITION OBJECT TABLE (BUILDER) ------------------ */

        @Override
        CsConditionTable build(final CsObjectTable table)
        {
            // Hands the finished object table to the new condition table, so its lookups and
            // traverse search that table.
            return new CsConditionTable(table, this);
        }

        /* [END] CS CONDITION OBJECT TABLE (BUILDER) -------------------- */
    }
}
