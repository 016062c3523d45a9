/*
 * Holds the controller nodes of a config status object table and the builder that creates, relinks
 * and unlinks them. On the finished table, traverse walks from a node to its base controller in
 * the same object table, and the referencing lookups scan the telephony stacks for those naming
 * the node as their backend stack. The Builder shares one table builder with the other sort
 * tables: creating a node graph may first add a controller there, and renaming or deleting a node
 * passes the change on to the conditions and telephony stack builders.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeAnynodefeMetaData;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table of controller nodes. Each node points at one optional base controller and may itself be
 * named as the backend stack of telephony stacks.
 */
public final class XcapiControllerNodeTable
    extends ConfigStatusSortObjectTable<XcapiControllerNode>
{
  /**
   * The table and its Builder both report this sort through getSort, so it always matches the sort
   * of the records they hold.
   */
  public static final PbSort SORT = XcapiControllerNode.SORT;

  private XcapiControllerNodeTable(
      ConfigStatusObjectTable table,
      Builder builder)
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  /**
   * Collects into the given builder every telephony stack whose backend stack name equals this
   * node's name. Stacks with no backend name are never matched.
   */
  public void addByBackendNameReferencingTelephonyStacks(
      XcapiControllerNode object,
      ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // A linear scan over every telephony stack in the shared object table, so the cost grows with
    // the number of stacks and not with the number of matches.
    for (TelephonyStack referencingObject : table.telephonyStacks())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
      // The presence check comes first so get is only called on a filled optional; a stack whose
      // backend name equals the node's name is added once per call.
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.telephonyStacks().add(referencingObject);
    }
  }

  /**
   * The result is a fresh standalone table built from a new table builder, to which only the
   * matching stacks are added; for example, with two stacks naming this node as backend, its
   * telephony stacks hold just those two.
   */
  public ConfigStatusObjectTable getByBackendNameReferencingTelephonyStacks(
      XcapiControllerNode object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBackendNameReferencingTelephonyStacks(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(
      XcapiControllerNode object,
      ConfigStatusObjectTable.Builder builder)
  {
    // The inherited references are gathered first, and then the backend-stack links that only this
    // table knows about are added.
    super.addReferencingObjects(object, builder);
    addByBackendNameReferencingTelephonyStacks(object, builder);
  }

  @Override
  public void traverse(
      XcapiControllerNode object,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    if (!visitedObjects.contains(object.getName()))
    {
      visitedObjects.add(object.getName());

      // Marking the node visited before the visitor runs stops cycles. A false result from the
      // visitor keeps the base controller from being visited through this node.
      if (visitor.visit(parent, object))
      {
        // The base name is passed to get as an optional; an empty name, or one with no controller
        // in the table, yields an empty result and the walk ends at this node.
        PbOptional<XcapiController> baseXcapiController = table.xcapiControllers()
            .get(object.getConfig().getBaseXcapiControllerName());
        if (baseXcapiController.isPresent())
        {
          // The node is handed on as the parent, so the visitor sees the link from node to
          // controller; the shared visited set means a controller also reached through a domain is
          // reported only once.
          table.xcapiControllers().traverse(baseXcapiController.get(),
              PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }

  @Override
  /* package */ Builder newBuilder(
      ConfigStatusObjectTable.Builder tableBuilder)
  {
    // The new builder starts from this table's records and is bound to the given table builder, so
    // changes cascading from other tables land in the same builder.
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<XcapiControllerNode>
  {
    /* package */ static Builder newInstance(
        ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    /* package */ static Builder copyOf(
        ConfigStatusObjectTable.Builder tableBuilder,
        XcapiControllerNodeTable source)
    {
      return new Builder(tableBuilder, source);
    }

    private Builder(
        ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder(
        ConfigStatusObjectTable.Builder tableBuilder,
        XcapiControllerNodeTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return SORT;
    }

    @Override
    public XcapiControllerNode createGraph(
        ObjectGraphOptions options)
    {
      // Passing the default makes the one-argument form always create a new base controller as
      // well, so each call adds two records: the controller first, then the node.
      return createGraph(options, PbDefaultable.getDefault());
    }

    /**
     * With the default value, a new controller is created in the same table builder and used as
     * the base. An explicit value is stored as is, and an empty one leaves the node with no base.
     */
    public XcapiControllerNode createGraph(
        ObjectGraphOptions options,
        PbDefaultable<PbOptional<CsObjectRecordName>> baseXcapiControllerName)
    {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(baseXcapiControllerName, "baseXcapiControllerName");

      // The config is filled before the node is built because the base name must be known; with
      // the default, the controller is created in the table builder first so its generated name
      // can be stored.
      XcapiControllerNodeOptions.Builder config = XcapiControllerNodeOptions.Builder.newInstance();

      if (baseXcapiControllerName.isDefault())
      {
        XcapiController baseXcapiController = tableBuilder.xcapiControllers()
            .createGraph(options);
        config.setBaseXcapiControllerName(baseXcapiController.getName());
      }
      else
      {
        config.setBaseXcapiControllerName(baseXcapiControllerName.get());
      }

      XcapiControllerNode object = XcapiControllerNode.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(
          XcapiControllerNodeAnynodefeMetaData.Builder
            .newInstance()
            .setGeneratedBy(options.getGeneratedBy())
            .build())
        .setConfig(config.build())
        .build();
      add(object);
      return object;
    }

    @Override
    public XcapiControllerNode createDetached(
        String comment,
        boolean visible,
        boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");

      // Unlike createGraph, this sets only comment, visible and enabled, leaving no config or
      // metadata and creating no linked controller.
      XcapiControllerNode object = XcapiControllerNode.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      add(object);
      return object;
    }

    public void replaceBaseXcapiControllerName(
        PbOptional<CsObjectRecordName> oldName,
        PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal optionals, including two empty ones, leave every node unchanged.
      if (newName.equals(oldName))
        return;

      // Each match is rebuilt with the new base name and swapped in through replace; for example,
      // nodes A and B based on C1 with oldName C1 and newName C2 both end up based on C2, while an
      // empty oldName matches every node without a base.
      for (XcapiControllerNode object : this)
      {
        if (object.getConfig().getBaseXcapiControllerName().equals(oldName))
        {
          XcapiControllerNodeOptions options = object.getConfig().newBuilder()
              .setBaseXcapiControllerName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeBaseXcapiControllerName(
        CsObjectRecordName name)
    {
      // The old name is wrapped as present, so only nodes whose base is exactly this name are
      // cleared; nodes without a base are left alone.
      replaceBaseXcapiControllerName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
    }

    /**
     * Besides condition operands, telephony stacks that use this node as a backend stack lose that
     * reference, so none is left dangling after the node is removed.
     */
    @Override
    public void removeReferences(
        CsObjectRecordName name)
    {
      // Condition operands naming the node are cleared in both plain and hysteresis rulesets, for
      // operand A and operand B, before the telephony stacks are updated.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      tableBuilder.telephonyStacks().removeBackendStackName(name);
    }

    @Override
    public void replaceReferences(
        CsObjectRecordName oldName,
        CsObjectRecordName newName)
    {
      // Both names are wrapped as present optionals because the condition and telephony stack
      // replace methods compare whole optionals; a node name is never passed as empty here.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.telephonyStacks().replaceBackendStackName(optOldName, optNewName);
    }

    @Override
    /* package */ XcapiControllerNodeTable build(
        ConfigStatusObjectTable table)
    {
      // Binds the builder's records to the finished object table, so later lookups and traversals
      // resolve names against that table.
      return new XcapiControllerNodeTable(table, this);
    }
  }
}
