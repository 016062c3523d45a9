/*
 * Holds the XcapiControllerDomain records of a config status object table and walks, for each
 * domain, the XCAPI controllers and the interprocess communication server it names. Traversal
 * shares one visitedObjects set across tables, so each record name is handled at most once and
 * cycles end. The nested Builder creates domains and rewrites the controller-name set or the
 * server name in every stored domain that refers to a renamed or removed object. Other records'
 * references to a domain live in condition rulesets, which the Builder updates through the table
 * builder's conditions builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomainAnynodefeMetaData;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomainOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbSort;

import java.util.HashSet;

public final class XcapiControllerDomainTable
    extends ConfigStatusSortObjectTable<XcapiControllerDomain>
{
  /**
   * Taken from XcapiControllerDomain, so the table and its Builder report the same sort as the
   * records they hold.
   */
  public static final PbSort SORT = XcapiControllerDomain.SORT;

  private XcapiControllerDomainTable(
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

  @Override
  public void traverse(
      XcapiControllerDomain object,
      PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
      HashSet<CsObjectRecordName> visitedObjects,
      ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is recorded before the visitor runs, so a child path that leads back to this domain
    // stops here instead of recursing; a domain already seen is skipped entirely, visitor call
    // included.
    if (!visitedObjects.contains(object.getName()))
    {
      visitedObjects.add(object.getName());

      // A false result from the visitor prunes the walk: neither the controllers nor the server
      // below this domain are visited.
      if (visitor.visit(parent, object))
      {
        for (CsObjectRecordName xcapiControllerName : object.getConfig().getXcapiControllerNames())
        {
          // A controller name with no matching record in the table is skipped, so dangling names
          // do not stop the traversal.
          PbOptional<XcapiController> xcapiController = table.xcapiControllers().get(xcapiControllerName);
          if (xcapiController.isPresent())
          {
            table.xcapiControllers().traverse(xcapiController.get(),
                PbOptional.of(object), visitedObjects, visitor);
          }
        }

        // The server is handled after all controllers, with this domain passed as its parent; when
        // the lookup is empty, nothing is traversed.
        PbOptional<InterprocessCommunicationServer> interprocessCommunicationServer = table
            .interprocessCommunicationServers().get(object.getConfig().getInterprocessCommunicationServerName());
        if (interprocessCommunicationServer.isPresent())
        {
          table
            .interprocessCommunicationServers()
            .traverse(interprocessCommunicationServer.get(),
                PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }

  @Override
  /* package */ Builder newBuilder(
      ConfigStatusObjectTable.Builder tableBuilder)
  {
    // The new builder starts from this table's records, so edits apply to a copy inside the given
    // table builder.
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends ConfigStatusSortObjectTable.Builder<XcapiControllerDomain>
  {
    /* package */ static Builder newInstance(
        ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    /* package */ static Builder copyOf(
        ConfigStatusObjectTable.Builder tableBuilder,
        XcapiControllerDomainTable source)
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
        XcapiControllerDomainTable source)
    {
      super(tableBuilder, source);
    }

    @Override
    public PbSort getSort()
    {
      return SORT;
    }

    @Override
    public XcapiControllerDomain createGraph(
        ObjectGraphOptions options)
    {
      // Passing the default value makes the two-argument overload create a new server for the
      // domain.
      return createGraph(options, PbDefaultable.getDefault());
    }

    public XcapiControllerDomain createGraph(
        ObjectGraphOptions options,
        PbDefaultable<PbOptional<CsObjectRecordName>> interprocessCommunicationServerName)
    {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(interprocessCommunicationServerName, "interprocessCommunicationServerName");

      XcapiControllerDomainOptions.Builder configBuilder = XcapiControllerDomainOptions.Builder.newInstance();

      // Default means a fresh server graph is built with the same options and its name is stored;
      // an explicit value is stored as given, so an explicit empty optional leaves the domain
      // without a server.
      if (interprocessCommunicationServerName.isDefault())
      {
        InterprocessCommunicationServer interprocessCommunicationServer = tableBuilder
            .interprocessCommunicationServers().createGraph(options);
        configBuilder.setInterprocessCommunicationServerName(interprocessCommunicationServer.getName());
      }
      else
      {
        configBuilder.setInterprocessCommunicationServerName(interprocessCommunicationServerName.get());
      }

      // Each domain gets a new UUID-based name, and the metadata records the options' generatedBy
      // value; the controller-name set is left as the options builder's initial value.
      XcapiControllerDomain object = XcapiControllerDomain.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(
          XcapiControllerDomainAnynodefeMetaData.Builder
            .newInstance()
            .setGeneratedBy(options.getGeneratedBy())
            .build())
        .setConfig(configBuilder.build())
        .build();
      // The record is added to this builder before it is returned, so the caller gets a domain
      // already registered in the table.
      add(object);
      return object;
    }

    @Override
    public XcapiControllerDomain createDetached(
        String comment,
        boolean visible,
        boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");

      // Unlike createGraph, no server is created and no config or metadata is set here.
      XcapiControllerDomain object = XcapiControllerDomain.Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      add(object);
      return object;
    }

    public void replaceXcapiControllerName(
        CsObjectRecordName oldName,
        PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Renaming a name to itself does nothing; an empty newName turns the call into a removal.
      if (newName.isPresent() && newName.get().equals(oldName))
        return;

      // Each matching domain gets its set rebuilt: for example {A, B} with A replaced by C becomes
      // {B, C}, and with an empty newName becomes {B}.
      for (XcapiControllerDomain object : this)
      {
        if (object.getConfig().getXcapiControllerNames().contains(oldName))
        {
          CsObjectRecordNameSet.Builder xcapiControllerNamesBuilder = object.getConfig().getXcapiControllerNames()
              .newBuilder();

          xcapiControllerNamesBuilder.remove(oldName);
          if (newName.isPresent())
            xcapiControllerNamesBuilder.add(newName.get());

          XcapiControllerDomainOptions options = object.getConfig().newBuilder()
              .setXcapiControllerNames(xcapiControllerNamesBuilder.build())
              .build();
          // Records are rebuilt through their builders rather than changed in place, then handed
          // to replace.
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeXcapiControllerName(
     CsObjectRecordName name)
    {
      // Removal is a replacement with an empty optional, so domains that named the controller
      // simply lose it from their set.
      replaceXcapiControllerName(name, PbOptional.<CsObjectRecordName> empty());
    }

    public void replaceInterprocessCommunicationServerName(
        PbOptional<CsObjectRecordName> oldName,
        PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal optionals, including two empty ones, make the call a no-op.
      if (newName.equals(oldName))
        return;

      for (XcapiControllerDomain object : this)
      {
        // With an empty oldName, this matches domains that have no server, so a call with oldName
        // empty and newName X assigns X to every such domain.
        if (object.getConfig().getInterprocessCommunicationServerName().equals(oldName))
        {
          XcapiControllerDomainOptions options = object.getConfig().newBuilder()
              .setInterprocessCommunicationServerName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeInterprocessCommunicationServerName(
        CsObjectRecordName name)
    {
      // Domains that pointed at this server are left with an empty server name.
      replaceInterprocessCommunicationServerName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
    }

    @Override
    public void removeReferences(
        CsObjectRecordName name)
    {
      // When a domain is removed, its name is cleared from operand A and operand B of both plain
      // and hysteresis ruleset rules in the conditions.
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
      // The conditions builder takes optional names, so both names are wrapped before the four
      // rule rewrites.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
    }

    @Override
    /* package */ XcapiControllerDomainTable build(
        ConfigStatusObjectTable table)
    {
      // Builds the finished table inside the given containing table, using the records gathered in
      // this builder.
      return new XcapiControllerDomainTable(table, this);
    }
  }
}
