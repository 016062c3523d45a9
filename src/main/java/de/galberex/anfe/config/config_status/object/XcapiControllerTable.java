/*
 * Holds the controllers of a config status object table and the builder that creates them and
 * keeps other tables consistent when a controller is renamed or deleted. Traversal stops at each
 * controller, while the referencing lookup scans nodes for ones using it as their base. The
 * Builder shares one table builder with the other sort tables, so removing or renaming a
 * controller rewrites condition operands, domain controller sets and node base names in that same
 * builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller.XcapiControllerAnynodefeMetaData;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * Table of controllers. Controllers reference nothing themselves but are named by domains, as a
 * set, and by nodes, as their base.
 */
public final class XcapiControllerTable
    extends ConfigStatusSortObjectTable<XcapiController>
{
  /**
   * Both the table and its Builder return this sort from getSort, tying them to the controller
   * record type.
   */
  public static final PbSort SORT = XcapiController.SORT;

  private XcapiControllerTable(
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
   * Adds every node whose base controller name equals this controller's name to the given builder.
   * Nodes with no base are never matched.
   */
  public void addByBaseXcapiControllerNameReferencingXcapiControllerNodes(
      XcapiController object,
      ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Every node in the shared object table is checked, so the cost grows with the number of
    // nodes.
    for (XcapiControllerNode referencingObject : table.xcapiControllerNodes())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig()
          .getBaseXcapiControllerName();
      if (name.isPresent() && object.getName().equals(name.get()))
        builder.xcapiControllerNodes().add(referencingObject);
    }
  }

  /**
   * A new table builder is filled with only the matching nodes and built; a controller used as
   * base by nodes N1 and N2 yields a table whose nodes are N1 and N2.
   */
  public ConfigStatusObjectTable getByBaseXcapiControllerNameReferencingXcapiControllerNodes(
      XcapiController object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBaseXcapiControllerNameReferencingXcapiControllerNodes(object, builder);
    return builder.build();
  }

  @Override
  public void addReferencingObjects(
      XcapiController object,
      ConfigStatusObjectTable.Builder builder)
  {
    // The inherited references come first, then the nodes that name this controller as their base,
    // which only this table looks up.
    super.addReferencingObjects(object, builder);
    addByBaseXcapiControllerNameReferencingXcapiControllerNodes(object, builder);
  }

  @Override
  public void traverse(
      XcapiController object,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // A controller has no outgoing links, so after the visited check only the visitor runs, and
    // its result is ignored.
    if (!visitedObjects.contains(object.getName()))
    {
      visitedObjects.add(object.getName());
      visitor.visit(parent, object);
    }
  }

  @Override
  /* package */ Builder newBuilder(
      ConfigStatusObjectTable.Builder tableBuilder)
  {
    // The copy holds this table's records and is bound to the given table builder, so removals and
    // renames can reach the domain and node builders there.
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<XcapiController>
  {
    /* package */ static Builder newInstance(
        ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    /* package */ static Builder copyOf(
        ConfigStatusObjectTable.Builder tableBuilder,
        XcapiControllerTable source)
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
        XcapiControllerTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return SORT;
    }

    /**
     * A controller needs no other object, so creating its graph adds exactly one record and never
     * cascades.
     */
    @Override
    public XcapiController createGraph(
        ObjectGraphOptions options)
    {
      PbArguments.checkNotNull(options, "options");

      // Only comment, flags and metadata are set; no config call is made because a controller
      // links to nothing.
      XcapiController object = XcapiController.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(
          XcapiControllerAnynodefeMetaData.Builder
            .newInstance()
            .setGeneratedBy(options.getGeneratedBy())
            .build())
        .build();
      add(object);
      return object;
    }

    @Override
    public XcapiController createDetached(
        String comment,
        boolean visible,
        boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");

      // Unlike createGraph, no metadata is set here, so the record holds just its name, comment
      // and the two flags.
      XcapiController object = XcapiController.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      add(object);
      return object;
    }

    /**
     * Removing a controller also strips its name from each domain's controller set and empties the
     * base name of each node that used it.
     */
    @Override
    public void removeReferences(
        CsObjectRecordName name)
    {
      // Condition operands are cleared for both operands of plain and hysteresis rulesets before
      // the domain and node builders are updated.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      // For example, with controller C, a domain whose set is {C, E} and a node based on C, the
      // domain keeps {E} and the node is left with no base.
      tableBuilder.xcapiControllerDomains().removeXcapiControllerName(name);
      tableBuilder.xcapiControllerNodes().removeBaseXcapiControllerName(name);
    }

    @Override
    public void replaceReferences(
        CsObjectRecordName oldName,
        CsObjectRecordName newName)
    {
      // Both names are wrapped as present optionals for the condition and node methods, which
      // compare whole optionals; the domain call below takes oldName unwrapped.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      // Domains take the old name directly because they match it inside a set, while nodes compare
      // the whole optional.
      tableBuilder.xcapiControllerDomains().replaceXcapiControllerName(oldName, optNewName);
      tableBuilder.xcapiControllerNodes().replaceBaseXcapiControllerName(optOldName, optNewName);
    }

    @Override
    /* package */ XcapiControllerTable build(
        ConfigStatusObjectTable table)
    {
      // Binds the builder's records to the finished object table that traversals and lookups will
      // read from.
      return new XcapiControllerTable(table, this);
    }
  }
}
