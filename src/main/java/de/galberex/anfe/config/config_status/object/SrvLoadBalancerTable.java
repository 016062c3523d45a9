/*
 * Keeps the SrvLoadBalancer records of a config status object table, finds which other objects
 * refer to a load balancer by name, and walks from a load balancer to its SIP transport stack.
 * Each add... method scans one sibling table reached through the shared `table` field and puts
 * matches into a builder the caller supplies; the matching get... method runs it on a fresh
 * builder. The nested Builder creates and edits records. When a load balancer is removed or
 * renamed, the Builder pushes the change into the other tables' builders through `tableBuilder`.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerAnynodefeMetaData;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class SrvLoadBalancerTable extends ConfigStatusSortObjectTable<SrvLoadBalancer>
{
  /**
   * Aliases SrvLoadBalancer.SORT so the table and its Builder report the same sort.
   */
  public static final PbSort SORT = SrvLoadBalancer.SORT;

  private SrvLoadBalancerTable(
    ConfigStatusObjectTable table,
    Builder builder
    )
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  /**
   * Adds a telephony-via-SIP stack when at least one of its base routes names this load balancer
   * as its SIP route. The break stops at the first match, so a stack with base routes naming "lb1"
   * twice is added once by this loop.
   */
  public void addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (var referencingObject : table.telephonyViaSipStacks())
    {
      var cfg = referencingObject.getConfig();
      for (var baseRoute : cfg.getBaseRoutes())
      {
        // The route name is optional; an empty one never matches any load balancer.
        var name = baseRoute.getSipRoutesRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.telephonyViaSipStacks().add(referencingObject);
          break;
        }
      }
    }
  }

  /**
   * The fresh builder means the result holds only the referrers found through this one relation.
   */
  public ConfigStatusObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks (
    SrvLoadBalancer object
    )
  {
    var builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    return builder.build();
  }

  /**
   * Each registration carries a single route name, so no inner loop or break is needed.
   */
  public void addBySipRoutesRouteNameReferencingSipUserAgentRegistrations (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (var referencingObject : table.sipUserAgentRegistrations())
    {
      var cfg = referencingObject.getConfig();
      var name = cfg.getSipRoutesRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.sipUserAgentRegistrations().add(referencingObject);
    }
  }

  public ConfigStatusObjectTable getBySipRoutesRouteNameReferencingSipUserAgentRegistrations (
    SrvLoadBalancer object
    )
  {
    var builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    return builder.build();
  }

  /**
   * Same pattern as the base-route scan, over each stack's targets. The break adds a stack once
   * even if several targets name the object.
   */
  public void addByTargetsRouteNameReferencingSipLoadBalancingStacks (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (var referencingObject : table.sipLoadBalancingStacks())
    {
      var cfg = referencingObject.getConfig();
      for (var target : cfg.getTargets())
      {
        var name = target.getRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.sipLoadBalancingStacks().add(referencingObject);
          break;
        }
      }
    }
  }

  public ConfigStatusObjectTable getByTargetsRouteNameReferencingSipLoadBalancingStacks (
    SrvLoadBalancer object
    )
  {
    var builder = ConfigStatusObjectTable.Builder.newInstance();
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    return builder.build();
  }

  /**
   * Matches a connectivity whose cloud explicit route names this load balancer.
   */
  public void addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (var referencingObject : table.msTeamsConnectivitys())
    {
      var cfg = referencingObject.getConfig();
      var name = cfg.getCloudExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.msTeamsConnectivitys().add(referencingObject);
    }
  }

  public ConfigStatusObjectTable getByCloudExplicitRouteNameReferencingMsTeamsConnectivitys (
    SrvLoadBalancer object
    )
  {
    var builder = ConfigStatusObjectTable.Builder.newInstance();
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }

  /**
   * Scans the same msTeamsConnectivitys table as the cloud variant. A connectivity naming the
   * object in both fields is offered to the builder by each method when addReferencingObjects runs
   * both.
   */
  public void addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (var referencingObject : table.msTeamsConnectivitys())
    {
      var cfg = referencingObject.getConfig();
      var name = cfg.getSbaExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.msTeamsConnectivitys().add(referencingObject);
    }
  }

  public ConfigStatusObjectTable getBySbaExplicitRouteNameReferencingMsTeamsConnectivitys (
    SrvLoadBalancer object
    )
  {
    var builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }

  /**
   * Collects the base class's referrers first, then the five name relations above, all into the
   * one builder.
   */
  @Override
  public void addReferencingObjects (
    SrvLoadBalancer object,
    ConfigStatusObjectTable.Builder builder
    )
  {
    super.addReferencingObjects(object, builder);
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
  }

  /**
   * Depth-first walk in which visitedObjects is shared across the recursive calls.
   */
  @Override
  public void traverse (
    SrvLoadBalancer object,
    PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
    HashSet<CsObjectRecordName> visitedObjects,
    ConfigStatusObjectRecordTraverseVisitor visitor
    )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    if (!visitedObjects.contains(object.getName()))
    {
      // Marking the name before calling the visitor stops cycles through the SIP stack table from
      // revisiting this record. The name stays marked even when the visitor declines.
      visitedObjects.add(object.getName());

      // A false result from the visitor skips the child, so the SIP transport stack is not walked
      // from here.
      if (visitor.visit(parent, object))
      {
        var cfg = object.getConfig();
        var sipTransport = table.sipStacks().get(cfg.getSipTransportName());
        // The walk continues only when the lookup by transport name finds a stack; that stack gets
        // this object as its parent.
        if (sipTransport.isPresent())
          table.sipStacks().traverse(sipTransport.get(), PbOptional.of(object), visitedObjects, visitor);
      }
    }
  }

  /**
   * Starts a builder bound to tableBuilder that already holds this table's records.
   */
  @Override
  SrvLoadBalancerTable.Builder newBuilder (ConfigStatusObjectTable.Builder tableBuilder)
  {
    return SrvLoadBalancerTable.Builder.copyOf(tableBuilder, this);
  }

  public final static class Builder extends ConfigStatusSortObjectTable.Builder<SrvLoadBalancer>
  {
    /**
     * New empty builder bound to the enclosing table builder, which removeReferences and
     * replaceReferences use to reach sibling tables.
     */
    static Builder newInstance (ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    static Builder copyOf (
      ConfigStatusObjectTable.Builder tableBuilder,
      SrvLoadBalancerTable source
      )
    {
      return new Builder(tableBuilder, source);
    }

    private Builder (ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder (ConfigStatusObjectTable.Builder tableBuilder, SrvLoadBalancerTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return SORT;
    }

    /**
     * Passes the default marker, so the created record's options keep the builder's own SIP
     * transport value.
     */
    @Override
    public SrvLoadBalancer createGraph (ObjectGraphOptions options)
    {
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * PbDefaultable separates "not given" from an explicit value: isDefault leaves the field
     * untouched, otherwise the given optional is set even when empty.
     */
    public SrvLoadBalancer createGraph (
      ObjectGraphOptions options,
      PbDefaultable<PbOptional<CsObjectRecordName>> sipTransportName
      )
    {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(sipTransportName, "sipTransportName");

      var config = SrvLoadBalancerOptions.Builder.newInstance();
      if (!sipTransportName.isDefault())
        config.setSipTransportName(sipTransportName.get());

      // Each call makes a new UUID-based name; the metadata records options.getGeneratedBy().
      var object = SrvLoadBalancer.Builder. newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(SrvLoadBalancerAnynodefeMetaData.Builder.newInstance()
          . setGeneratedBy(options.getGeneratedBy())
          . build())
        .setConfig(config.build())
        .build();
      // The record is added to this builder before it is returned, so the caller gets an object
      // that is already part of the table.
      add(object);
      return object;
    }

    /**
     * Unlike createGraph, sets no config or metadata, only the comment, visibility and enabled
     * flag.
     */
    @Override
    public SrvLoadBalancer createDetached (String comment, boolean visible, boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");

      var object = SrvLoadBalancer. Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      add(object);
      return object;
    }

    /**
     * Repoints every record whose transport name equals oldName. For example, oldName = of(A) and
     * newName = empty unlinks all load balancers from stack A.
     */
    public void replaceSipTransportName (PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal names would rebuild records with no change, so the method returns early.
      if (newName.equals(oldName))
        return;

      for (var object : this)
      {
        if (object.getConfig().getSipTransportName().equals(oldName))
        {
          // Copies the existing options and changes only the transport name, so the other config
          // fields are kept.
          var options = object.getConfig().
            newBuilder()
            .setSipTransportName(newName)
            .build();

          object = object
            .newBuilder()
            .setConfig(options)
            .build();

          // Puts the rebuilt record in the builder in place of the matched one.
          replace(object);
        }
      }
    }

    /**
     * Unlinking is expressed as a replace with an empty optional, so it shares the matching logic
     * above.
     */
    public void removeSipTransportName (CsObjectRecordName name)
    {
      replaceSipTransportName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Clears a removed load balancer's name from the condition rule operands and from each of the
     * four kinds of referrers the add... methods look for.
     */
    @Override
    public void removeReferences (CsObjectRecordName name)
    {
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.msTeamsConnectivitys().removeCloudExplicitRouteName(name);
      tableBuilder.msTeamsConnectivitys().removeSbaExplicitRouteName(name);
      tableBuilder.telephonyViaSipStacks().removeBaseRoutesSipRoutesRouteName(name);
      tableBuilder.sipUserAgentRegistrations().removeSipRoutesRouteName(name);
      tableBuilder.sipLoadBalancingStacks().removeTargetsRouteName(name);
    }

    /**
     * Wraps both names in optionals because the per-table replace methods take optional names, the
     * same form used by replaceSipTransportName.
     */
    @Override
    public void replaceReferences (CsObjectRecordName oldName, CsObjectRecordName newName)
    {
      var optOldName = PbOptional.of(oldName);
      var optNewName = PbOptional.of(newName);
      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.msTeamsConnectivitys().replaceCloudExplicitRouteName(optOldName, optNewName);
      tableBuilder.msTeamsConnectivitys().replaceSbaExplicitRouteName(optOldName, optNewName);
      tableBuilder.telephonyViaSipStacks().replaceBaseRoutesSipRoutesRouteName(optOldName, optNewName);
      tableBuilder.sipUserAgentRegistrations().replaceSipRoutesRouteName(optOldName, optNewName);
      tableBuilder.sipLoadBalancingStacks().replaceTragetsRouteName(optOldName, optNewName);
    }

    /**
     * Builds against the final table, so the add... lookups and traverse see its sibling tables
     * through `table`.
     */
    @Override
    SrvLoadBalancerTable build (ConfigStatusObjectTable table)
    {
      return new SrvLoadBalancerTable(table, this);
    }
  }
}
