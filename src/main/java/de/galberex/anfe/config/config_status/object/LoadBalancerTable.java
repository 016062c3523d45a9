/*
 * Holds the load balancer records of one configuration-status object table, together with a
 * builder that creates, rewrites and unlinks them. Traversal goes from a load balancer to the SIP
 * load-balancing stack named in its config, through the sibling stack table. The builder creates
 * records, changes stack-name references inside its own records, and passes renames and removals
 * of a load balancer's name on to the rulesets in the conditions table. A builder is turned into
 * an immutable table by build(table), and newBuilder turns a table back into a builder seeded with
 * its records.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.load_balancer.LoadBalancerAnynodefeMetaData;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class LoadBalancerTable extends ConfigStatusSortObjectTable<LoadBalancer> {

  /**
   * Reuses LoadBalancer.SORT, so the table, its builder and the records all report the same sort
   * key.
   */
  public static final PbSort SORT = LoadBalancer.SORT;

  /**
   * Private, so instances come only from Builder.build, which supplies the containing table.
   */
  private LoadBalancerTable(final ConfigStatusObjectTable table, final LoadBalancerTable.Builder builder) {
    super(table, builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Only delegates to the superclass and adds no table-specific search for referencing records.
   */
  @Override
  public void addReferencingObjects(final LoadBalancer object, final ConfigStatusObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);
  }

  /**
   * The visitedObjects set is shared across the whole walk, so a stack referenced by several load
   * balancers is visited once.
   */
  @Override
  public void traverse(final LoadBalancer object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is recorded before the visitor runs, so cycles and repeat calls with the same name
    // return at once without a second visit.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      // The visitor's result decides whether to descend, and this load balancer becomes the
      // stack's parent.
      if (visitor.visit(parent, object)) {
        final PbOptional<SipLoadBalancingStack> sipLoadBalancingStack =
            table.sipLoadBalancingStacks().get(object.getConfig().getSipLoadBalancingStackName());
        // An unset stack name, or one that no longer resolves in the stack table, gives an empty
        // result, and traversal stops here.
        if (sipLoadBalancingStack.isPresent()) {
          table.sipLoadBalancingStacks().traverse(sipLoadBalancingStack.get(), PbOptional.of(object), visitedObjects,
              visitor);
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  LoadBalancerTable.Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
    return LoadBalancerTable.Builder.copyOf(tableBuilder, this);
  }

  /**
   * Mutable counterpart of the table, bound to the shared tableBuilder so that changes can reach
   * sibling tables such as conditions and SIP load-balancing stacks.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<LoadBalancer> {

    static LoadBalancerTable.Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
      return new LoadBalancerTable.Builder(tableBuilder);
    }

    static LoadBalancerTable.Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder,
        final LoadBalancerTable source) {
      return new LoadBalancerTable.Builder(tableBuilder, source);
    }

    private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final LoadBalancerTable source) {
      super(tableBuilder, source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbSort getSort() {
      return LoadBalancerTable.SORT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadBalancer createGraph(final ObjectGraphOptions options) {
      // The default marker makes the two-argument overload create a new stack graph for this load
      // balancer.
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * Creates an object graph.
     * 
     * @param options
     *          the graph options.
     * @param sipLoadBalancingStackName
     *          the name of the referenced SipLoadBalancingStack; if default, a new SipLoadBalancingStack graph is
     *          created and referenced.
     * @return the created object.
     */
    public LoadBalancer createGraph(final ObjectGraphOptions options,
        final PbDefaultable<PbOptional<CsObjectRecordName>> sipLoadBalancingStackName) {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(sipLoadBalancingStackName, "sipLoadBalancingStackName");

      final LoadBalancerOptions.Builder configBuilder = LoadBalancerOptions.Builder.newInstance();
      // Example: with the default marker, two records are added, first the stack and then the load
      // balancer. With PbOptional.empty(), one record is added and it has no stack reference. With
      // of(A), only the load balancer is added and it points to A.
      if (sipLoadBalancingStackName.isDefault()) {
        final SipLoadBalancingStack sipLoadBalancingStack =
            tableBuilder.sipLoadBalancingStacks().createGraph(options);
        configBuilder.setSipLoadBalancingStackName(sipLoadBalancingStack.getName());
      } else {
        configBuilder.setSipLoadBalancingStackName(sipLoadBalancingStackName.get());
      }

      // A new UUID name makes every call produce a distinct record, and the metadata keeps the
      // generatedBy value from the options.
      final LoadBalancer object =
          LoadBalancer.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(options.getComment())
              .setVisible(options.isVisible())
              .setEnabled(options.isEnabled())
              .setAnynodefeMetaData(
                  LoadBalancerAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy())
                      .build())
              .setConfig(configBuilder.build())
              .build();
      // The record is added before it is returned, so the caller holds the instance that is stored
      // in the builder.
      add(object);
      return object;
    }

// CHECKSTYLE OFF: LineLength

    /**
     * Creates a detached object.
     * 
     * @param comment
     *          anynode.fe comment, must not be {@code null}.
     * @param isVisible
     *          {@code true} if the object is visible if inline-view filter is activated, {@code false} otherwise.
     * @param isEnabled
     *          {@code true} if the object is enabled, {@code false} otherwise.
     * @return the created object.
     */
// CHECKSTYLE ON: LineLength
    @Override
    public LoadBalancer createDetached(final String comment, final boolean isVisible, final boolean isEnabled) {
      // No config or metadata is set here and no stack is created, so the LoadBalancer builder's
      // own values apply.
      PbArguments.checkNotNull(comment, "comment");

      final LoadBalancer object =
          LoadBalancer.Builder.newInstance(CsObjectRecordName.newUuidInstance()).setComment(comment)
              .setVisible(isVisible).setEnabled(isEnabled).build();
      add(object);
      return object;
    }

    /**
     * Replaces a name of SipLoadBalancingStack with another one.
     * 
     * @param oldName
     *          an old name.
     * @param newName
     *          a new name
     */
    public void replaceSipLoadBalancingStackName(final PbOptional<CsObjectRecordName> oldName,
        final PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // When both names are equal, nothing would change, so the scan is skipped.
      if (newName.equals(oldName)) {
        return;
      }

      // Records are rebuilt rather than mutated: each match gets new options and is swapped in by
      // replace under its unchanged name. Example: with old of(A) and new of(B), every load
      // balancer on A moves to B. An empty oldName matches records that have no stack name.
      for (LoadBalancer object : this) {
        if (object.getConfig().getSipLoadBalancingStackName().equals(oldName)) {
          final LoadBalancerOptions options = object.getConfig().newBuilder().setSipLoadBalancingStackName(newName)
              .build();
          object = object.newBuilder().setConfig(options).build();
          this.replace(object);
        }
      }
    }

    /**
     * Removes a reference known by a name to SipLoadBalancingStack.
     * 
     * @param name
     *          an old name.
     */
    public void removeSipLoadBalancingStackName(final CsObjectRecordName name) {
      // An empty new name detaches matching load balancers from the stack while keeping them in
      // the table.
      replaceSipLoadBalancingStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      // Only conditions are updated here: all four operand lists (ruleset A/B and hysteresis
      // ruleset A/B) drop the name, and this builder's own records are left as they are.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      // Both names are wrapped in PbOptional because the condition replace methods take optional
      // names.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
    }

    /**
     * Builds the LoadBalancerTable.
     * 
     * @param table
     *          the containing table.
     * @return the table.
     */
    @Override
    LoadBalancerTable build(final ConfigStatusObjectTable table) {
      // The containing table becomes the new table's table, so its lookups resolve in sibling
      // tables.
      return new LoadBalancerTable(table, this);
    }
  }
}
