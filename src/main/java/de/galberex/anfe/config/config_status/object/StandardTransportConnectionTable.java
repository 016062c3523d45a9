/*
 * Holds the StandardTransportConnection records of a config status and answers two kinds of
 * question about them: which other records point at a given connection by its name, and which
 * records a connection itself points at. The add methods scan sibling tables reached through the
 * owning table and put matches into a caller's ConfigStatusObjectTable.Builder; the get wrappers
 * do the same into a fresh builder and build it. The nested Builder is the only way to change the
 * table. It creates connections with fresh UUID names and rewrites name references inside their
 * options. It also tells the other table builders to clear or rename references when a
 * connection's name goes away or changes. build hands a finished builder to the private
 * constructor, and newBuilder goes the other way by copying this table into a builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionAnynodefeMetaData;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * <p>The StandardTransportConnectionTable contains {@link StandardTransportConnection}s.</p>
 * 
 * <p>Direct modification of the data structure is forbidden, use the builder instead.</p>
 */
public final class StandardTransportConnectionTable extends ConfigStatusSortObjectTable<StandardTransportConnection>
{
  /**
   * SORT is the {@link PbSort} of the object type.
   */
  public static final PbSort SORT = StandardTransportConnection.SORT;

  /**
   * Creates a new {@link StandardTransportConnectionTable} object.
   */
  private StandardTransportConnectionTable
  (
    ConfigStatusObjectTable table,
    StandardTransportConnectionTable.Builder builder
  )
  {
    // The whole-config table and the finished builder both go to the superclass; the lookup
    // methods below reach the sibling tables through the inherited table field.
    super(table, builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PbSort getSort()
  {
    // Uses the same constant as the record type, and the Builder's getSort returns it too, so
    // table, builder and records all report one sort.
    return (SORT);
  }

  /**
   * Finds {@link TelephonyViaSipStack}s referencing this object in the
   * {@link TelephonyViaSipRoute#getSipRoutesRouteName()} property of their base routes by object name.
   * The references are stored into the builder given by parameter. No objects are removed.
   */
  public void addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    // Both arguments are checked before the scan, so a null fails at once rather than after some
    // stacks were already added.
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Every stack in the owning table is checked; it counts as referencing when any one of its
    // base routes names this connection.
    for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks())
    {
      for (TelephonyViaSipRoute baseRoute : referencingObject.getConfig().getBaseRoutes())
      {
        PbOptional<CsObjectRecordName> name = baseRoute.getSipRoutesRouteName();
        // An empty route name never matches, so base routes without one are skipped instead of
        // compared.
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.telephonyViaSipStacks().add(referencingObject);
          // Stops at the first matching base route so a stack naming this connection in several
          // routes is added once; with routes A, B, A and object A, the stack is added at the
          // first route and the rest are not read.
          break;
        }
      }
    }
  }

  /**
   * Finds {@link TelephonyViaSipStack}s referencing this object in the
   * {@link TelephonyViaSipRoute#getSipRoutesRouteName()} property of their base routes by object name. The
   * objects are returned.
   */
  public ConfigStatusObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks
  (
    StandardTransportConnection object
  )
  {
    // A fresh builder means the returned table holds only what this one property finds, not
    // anything gathered by other lookups.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    return (builder.build());
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link SipUserAgentRegistrationOptions#getSipRoutesRouteName()} property by object name. The references
   * are stored into the builder given by parameter. No objects are removed.
   */
  public void addBySipRoutesRouteNameReferencingSipUserAgentRegistrations
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Each registration carries at most one route name, so unlike the stack lookups there is no
    // inner loop or break; each matching registration is added once per call.
    for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipRoutesRouteName();

      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.sipUserAgentRegistrations().add(referencingObject);
      }
    }
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link SipUserAgentRegistrationOptions#getSipRoutesRouteName()} property by object name. The objects
   * are returned.
   */
  public ConfigStatusObjectTable getBySipRoutesRouteNameReferencingSipUserAgentRegistrations
  (
    StandardTransportConnection object
  )
  {
    // Same fresh-builder pattern as the telephony lookup: the result lists only registrations
    // matched through their route name.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    return (builder.build());
  }

  /**
   * Finds {@link SipLoadBalancingStack}s referencing this object in the
   * {@link SiplbTarget#getRouteName()} property of their targets by object name. The references are
   * stored into the builder given by parameter. No objects are removed.
   */
  public void addByTargetsRouteNameReferencingSipLoadBalancingStacks
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (SipLoadBalancingStack referencingObject : table.sipLoadBalancingStacks())
    {
      // A load balancing stack may list many targets; any target whose route name equals this
      // connection's name makes the whole stack a referencing object.
      for (SiplbTarget target : referencingObject.getConfig().getTargets())
      {
        PbOptional<CsObjectRecordName> name = target.getRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.sipLoadBalancingStacks().add(referencingObject);
          // Leaving the target loop after the first hit keeps the stack from being added once per
          // matching target.
          break;
        }
      }
    }
  }

  /**
   * Finds {@link SipLoadBalancingStack}s referencing this object in the
   * {@link SiplbTarget#getRouteName()} property of their targets by object name. The objects are returned.
   */
  public ConfigStatusObjectTable getByTargetsRouteNameReferencingSipLoadBalancingStacks
  (
    StandardTransportConnection object
  )
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    return (builder.build());
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link MsTeamsConnectivityOptions#getCloudExplicitRouteName()} property by object name. The references
   * are stored into the builder given by parameter. No objects are removed.
   */
  public void addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Only the cloud explicit route name is checked here and the SBA name in the next method, so a
    // connectivity naming this connection in both places is offered to the builder by both when
    // addReferencingObjects runs.
    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getCloudExplicitRouteName();

      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link MsTeamsConnectivityOptions#getCloudExplicitRouteName()} property by object name. The objects are
   * returned.
   */
  public ConfigStatusObjectTable getByCloudExplicitRouteNameReferencingMsTeamsConnectivitys
  (
    StandardTransportConnection object
  )
  {
    // The result holds only connectivity objects matched through the cloud route name.
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return (builder.build());
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link MsTeamsConnectivityOptions#getSbaExplicitRouteName()} property by object name. The references are
   * stored into the builder given by parameter. No objects are removed.
   */
  public void addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys())
    {
      // Mirrors the cloud lookup field for field, reading the SBA explicit route name instead.
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSbaExplicitRouteName();

      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Finds objects referencing this object in the referenced object 
   * {@link MsTeamsConnectivityOptions#getSbaExplicitRouteName()} property by object name. The objects are
   * returned.
   */
  public ConfigStatusObjectTable getBySbaExplicitRouteNameReferencingMsTeamsConnectivitys
  (
    StandardTransportConnection object
  )
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return (builder.build());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addReferencingObjects
  (
    StandardTransportConnection object,
    ConfigStatusObjectTable.Builder builder
  )
  {
    // The superclass contribution comes first, then the five name-based lookups of this type; all
    // write into the same builder, so the caller ends up with every object found by any of them.
    super.addReferencingObjects(object, builder);

    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void traverse
  (
    StandardTransportConnection object,
    PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
    HashSet<CsObjectRecordName> visitedObjects,
    ConfigStatusObjectRecordTraverseVisitor visitor
  )
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is recorded before the visitor runs, so a cycle leading back to this connection
    // through a condition, stack or directory stops here; a connection reached a second time is
    // neither visited nor descended into.
    if (!visitedObjects.contains(object.getName()))
    {
      visitedObjects.add(object.getName());

      // A false result from the visitor prunes the walk: nothing referenced below is traversed,
      // though the name stays marked as visited.
      if (visitor.visit(parent, object))
      {
        // Referenced records are resolved by name in the owning table; a name that resolves to
        // nothing is skipped, so a dangling reference does not stop the traversal.
        PbOptional<Condition> condition =
          table.conditions().get(object.getConfig().getConditionName());
        if (condition.isPresent())
        {
          // Each child is traversed with this connection as its parent and the same visitedObjects
          // set, so marks are shared across the whole walk.
          table.conditions().traverse(condition.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        PbOptional<TelephonyViaSipStack> telephonyViaSipStack =
          table.telephonyViaSipStacks().get(object.getConfig().getTelephonyViaSipStackName());
        // Descent order is condition, telephony stack, authentication stack, then directory; a
        // visitor that records order sees children in that sequence.
        if (telephonyViaSipStack.isPresent())
        {
          table.telephonyViaSipStacks().traverse
          (
            telephonyViaSipStack.get(),
            PbOptional.of(object),
            visitedObjects,
            visitor
          );
        }

        // The authentication policy is optional; without it neither the authentication stack nor
        // the directory is reached.
        if (object.getConfig().getAuthenticationPolicy().isPresent())
        {
          SipDialogsClientAuthenticationPolicy authenticationPolicy =
            object.getConfig().getAuthenticationPolicy().get();

          PbOptional<SipAuthenticationStack> sipAuthenticationStack =
            table.sipAuthenticationStacks().get(authenticationPolicy.getSipAuthenticationStackName());
          if (sipAuthenticationStack.isPresent())
          {
            table.sipAuthenticationStacks().traverse
            (
              sipAuthenticationStack.get(),
              PbOptional.of(object),
              visitedObjects,
              visitor
            );
          }

          // The directory is reached only through a user reference inside the policy, so a policy
          // without one stops after the authentication stack.
          if (authenticationPolicy.getUsrReference().isPresent())
          {
            UsrReference usrReference = authenticationPolicy.getUsrReference().get();

            PbOptional<? extends Directory<?, ?>> directory =
              table.directories().get(usrReference.getDirectoryName());
            if (directory.isPresent())
            {
              table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
            }
          }
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  StandardTransportConnectionTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
  {
    // The copy is bound to the given whole-config builder, which is what lets its removeReferences
    // and replaceReferences reach sibling tables.
    return (StandardTransportConnectionTable.Builder.copyOf(tableBuilder, this));
  }

  /**
   * The Builder for creating {@link StandardTransportConnectionTable} instances.
   */
  public static final class Builder
    extends ConfigStatusSortObjectTable.Builder<StandardTransportConnection>
  {
    /**
     * Package-private factory for an empty builder bound to the whole-config builder; code outside
     * the package cannot call it.
     */
    static StandardTransportConnectionTable.Builder newInstance
    (
      ConfigStatusObjectTable.Builder tableBuilder
    )
    {
      return (new StandardTransportConnectionTable.Builder(tableBuilder));
    }

    /**
     * Seeds a builder with the contents of source; this is the path newBuilder takes.
     */
    static StandardTransportConnectionTable.Builder copyOf
    (
      ConfigStatusObjectTable.Builder tableBuilder,
      StandardTransportConnectionTable source
    )
    {
      return (new StandardTransportConnectionTable.Builder(tableBuilder, source));
    }

    /**
     * Creates a new Builder object.
     */
    private Builder(ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    /**
     * Creates a new Builder object by using the given {@link StandardTransportConnectionTable}.
     */
    private Builder
    (
      ConfigStatusObjectTable.Builder tableBuilder,
      StandardTransportConnectionTable source
    )
    {
      super(tableBuilder, source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PbSort getSort()
    {
      // Must agree with the table's getSort, so both return the shared SORT constant.
      return (StandardTransportConnectionTable.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StandardTransportConnection createGraph(ObjectGraphOptions options)
    {
      // Passing the default marker for both names leaves the condition name and telephony stack
      // name at whatever StandardTransportConnectionOptions.Builder starts with.
      return
      (
        createGraph
        (
          options,
          PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault(),
          PbDefaultable.<PbOptional<CsObjectRecordName>>getDefault()));
    }

    /**
     * Creates a new object and add it to the table.
     */
    public StandardTransportConnection createGraph
    (
      ObjectGraphOptions options,
      PbDefaultable<PbOptional<CsObjectRecordName>> conditionName,
      PbDefaultable<PbOptional<CsObjectRecordName>> telephonyViaSipStackName
    )
    {
      // The defaultable wrappers themselves must be non-null; emptiness is expressed inside them.
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(conditionName, "conditionName");
      PbArguments.checkNotNull(telephonyViaSipStackName, "telephonyViaSipStackName");

      StandardTransportConnectionOptions.Builder config = StandardTransportConnectionOptions.Builder.newInstance();
      // The default marker and an explicit value differ: isDefault skips the setter entirely,
      // while a given PbOptional, even an empty one, is written into the options, so a defaultable
      // holding PbOptional.empty() sets the condition name to empty on purpose.
      if (!conditionName.isDefault())
      {
        config.setConditionName(conditionName.get());
      }
      if (!telephonyViaSipStackName.isDefault())
      {
        config.setTelephonyViaSipStackName(telephonyViaSipStackName.get());
      }

      // Each call mints a new UUID-based record name, so repeated calls do not collide on name;
      // comment, visibility, enabled flag and the generated-by metadata all come from options.
      StandardTransportConnection object =
        StandardTransportConnection
        .Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData
        (
          StandardTransportConnectionAnynodefeMetaData.Builder.newInstance()
          .setGeneratedBy(options.getGeneratedBy())
          .build()
        )
        .setConfig(config.build())
        .build();

      // The object is added to this builder before it is returned, so the caller's handle and the
      // table entry are the same record.
      add(object);
      return (object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StandardTransportConnection createDetached
    (
      String comment,
      boolean visible,
      boolean enabled
    )
    {
      PbArguments.checkNotNull(comment, "comment");
      // Unlike createGraph, no options or metadata are set here, so the config is left at the
      // record builder's defaults.
      StandardTransportConnection object =
        StandardTransportConnection
        .Builder
        .newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build();
      add(object);
      return (object);
    }

    /**
     * Replaces all references from {@link StandardTransportConnectionOptions} to {@link Condition} with new
     * ones. The references can be removed by setting newName to {@link Optional#empty()}.
     */
    public void replaceConditionName
    (
      PbOptional<CsObjectRecordName> oldName,
      PbOptional<CsObjectRecordName> newName
    )
    {
      // Both optionals must be non-null; an empty oldName or newName is a valid argument, not a
      // missing one.
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // Equal names would rebuild each match into an identical record, so the method returns at
      // once; an empty oldName is allowed and then matches every connection without a condition
      // name, giving each the new name.
      if (newName.equals(oldName))
      {
        return;
      }

      for (StandardTransportConnection object : this)
      {
        // Matching compares the whole optional, so an empty oldName matches only empty names and a
        // present one matches only that exact name.
        if (object.getConfig().getConditionName().equals(oldName))
        {
          // Records are rebuilt rather than changed: options get the new name, the record is
          // rebuilt around those options, and replace puts it into the builder; the record's own
          // name is untouched since only its config changes.
          StandardTransportConnectionOptions options =
            object.getConfig().newBuilder().setConditionName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Removes all {@link StandardTransportConnectionOptions#getConditionName()} with name.
     */
    public void removeConditionName(CsObjectRecordName name)
    {
      // Removing is renaming to empty: with name C, a connection whose condition name is
      // Optional[C] ends up with an empty one, while Optional[D] is left alone.
      replaceConditionName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
    }

    /**
     * Replaces all references from {@link StandardTransportConnectionOptions} to
     * {@link TelephonyViaSipStack} with new ones. The references can be removed by setting newName to
     * {@link Optional#empty()}.
     */
    public void replaceTelephonyViaSipStackName
    (
      PbOptional<CsObjectRecordName> oldName,
      PbOptional<CsObjectRecordName> newName
    )
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName))
      {
        return;
      }

      for (StandardTransportConnection object : this)
      {
        // Same match-rebuild-replace scheme as replaceConditionName, applied to the telephony
        // stack name.
        if (object.getConfig().getTelephonyViaSipStackName().equals(oldName))
        {
          StandardTransportConnectionOptions options =
            object.getConfig().newBuilder().setTelephonyViaSipStackName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Removes all {@link StandardTransportConnectionOptions#getTelephonyViaSipStackName()} with name.
     */
    public void removeTelephonyViaSipStackName(CsObjectRecordName name)
    {
      // Clears every telephony stack name equal to name by renaming it to empty.
      replaceTelephonyViaSipStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName>empty());
    }

    /**
     * Replaces all references from {@link SipDialogsClientAuthenticationPolicy} to
     * {@link SipAuthenticationStack} with new ones. The references can be removed by setting newName to
     * {@link Optional#empty()}.
     */
    public void replaceAuthenticationPolicySipAuthenticationStackName
    (
      PbOptional<CsObjectRecordName> oldName,
      PbOptional<CsObjectRecordName> newName
    )
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName))
      {
        return;
      }

      for (StandardTransportConnection object : this)
      {
        // The presence test comes first and && short-circuits, so connections without an
        // authentication policy are skipped before get is called on an empty optional.
        if
        (
          object.getConfig().getAuthenticationPolicy().isPresent() &&
          object.getConfig().getAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)
        )
        {
          // Rebuilt inside-out: the policy with the new stack name, then options holding that
          // policy, then the record holding those options.
          SipDialogsClientAuthenticationPolicy authPolicy =
            object.getConfig().getAuthenticationPolicy().get().newBuilder()
            .setSipAuthenticationStackName(newName)
            .build();
          StandardTransportConnectionOptions options =
            object.getConfig().newBuilder().setAuthenticationPolicy(authPolicy).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Removes all
     * {@link StandardTransportConnectionOptions#getAuthenticationPolicy()}.{@link
     * SipDialogsClientAuthenticationPolicy#getSipAuthenticationStackName()} with name.
     */
    public void removeAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
    {
      replaceAuthenticationPolicySipAuthenticationStackName(
        PbOptional.of(name),
        PbOptional.<CsObjectRecordName>empty());
    }

    /**
     * Replaces all references from {@link SipDialogsClientAuthenticationPolicy} to {@link Directory} with
     * new ones. The references can be removed by setting newName to {@link Optional#empty()}.
     */
    public void replaceAuthenticationPolicyUsrReferenceDirectoryName
    (
      PbOptional<CsObjectRecordName> oldName,
      PbOptional<CsObjectRecordName> newName
    )
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName))
      {
        return;
      }

      for (StandardTransportConnection object : this)
      {
        // All three levels must be present before comparing: policy, user reference and directory
        // name; a connection lacking the policy or the user reference cannot point at a directory
        // and is left unchanged.
        if
        (
          object.getConfig().getAuthenticationPolicy().isPresent() &&
          object.getConfig().getAuthenticationPolicy().get().getUsrReference().isPresent() &&
          object
          .getConfig()
          .getAuthenticationPolicy()
          .get()
          .getUsrReference()
          .get()
          .getDirectoryName()
          .equals(oldName)
        )
        {
          // The user reference is the innermost level and is rebuilt first with the new directory
          // name; the policy, options and record are then rebuilt around it in that order.
          UsrReference usrReference =
            object
            .getConfig()
            .getAuthenticationPolicy()
            .get()
            .getUsrReference()
            .get()
            .newBuilder()
            .setDirectoryName(newName)
            .build();
          SipDialogsClientAuthenticationPolicy authPolicy =
            object.getConfig().getAuthenticationPolicy().get().newBuilder().setUsrReference(usrReference).build();
          StandardTransportConnectionOptions options =
            object.getConfig().newBuilder().setAuthenticationPolicy(authPolicy).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Removes all
     * {@link StandardTransportConnectionOptions#getAuthenticationPolicy()}.{@link
     * SipDialogsClientAuthenticationPolicy#getUsrReference()}.{@link
     * UsrReference#getDirectoryName()} with name.
     */
    public void removeAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name)
    {
      // Clears the directory name inside each matching user reference, leaving the policy and user
      // reference themselves in place.
      replaceAuthenticationPolicyUsrReferenceDirectoryName(
        PbOptional.of(name),
        PbOptional.<CsObjectRecordName>empty());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeReferences(CsObjectRecordName name)
    {
      // Runs when the connection named name goes away: condition rule operands A and B, in both
      // the plain and hysteresis rulesets, are cleared wherever they hold name, and the sibling
      // builders are reached through tableBuilder so the change lands in the config being built.
      tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      // The route name fields cleared from here on are the same five that addReferencingObjects
      // searches, so every referrer it can report loses its link.
      tableBuilder.msTeamsConnectivitys().removeCloudExplicitRouteName(name);
      tableBuilder.msTeamsConnectivitys().removeSbaExplicitRouteName(name);
      tableBuilder.telephonyViaSipStacks().removeBaseRoutesSipRoutesRouteName(name);
      tableBuilder.sipUserAgentRegistrations().removeSipRoutesRouteName(name);
      tableBuilder.sipLoadBalancingStacks().removeTargetsRouteName(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void replaceReferences
    (
      CsObjectRecordName oldName,
      CsObjectRecordName newName
    )
    {
      // Both names are wrapped as present optionals, so each reference is renamed to newName and
      // none is cleared; the same nine fields as in removeReferences are touched.
      PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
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
     * {@inheritDoc}
     */
    @Override
    StandardTransportConnectionTable build(ConfigStatusObjectTable table)
    {
      // Passes this builder to the private table constructor together with the whole-config table
      // the new table belongs to.
      return (new StandardTransportConnectionTable(table, this));
    }
  }
}
