/*
 * Indexes SIP plain route records and answers which other configuration objects point at a given
 * route, and which objects a route itself depends on. Each referencing kind has a pair of methods:
 * an add method that scans one table reached through the inherited table field and puts matches
 * into a caller-supplied builder, and a get method that wraps it in a fresh builder.
 * addReferencingObjects runs every add method into one builder, while traverse walks outward from
 * a route to its SIP stack, authentication stacks and directories, sharing one visited set to stop
 * at records already seen. The nested Builder creates routes, rewrites or clears the names a route
 * holds, and tells dependent tables to rename or drop their references when a route is renamed or
 * removed.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRouteAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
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

public final class SipRoutesPlainRouteTable extends ConfigStatusSortObjectTable<SipRoutesPlainRoute>
{
  /**
   * Reused from the record type so the table and the records it holds report the same sort.
   */
  public static final PbSort SORT = SipRoutesPlainRoute.SORT;
  
  /**
   * Private, so an instance is only made by Builder.build, which passes the enclosing table that
   * the lookups below read through the table field.
   */
  private SipRoutesPlainRouteTable(ConfigStatusObjectTable table, Builder builder)
  {
    super(table, builder);
  }
  
  @Override
  public PbSort getSort()
  {
    return (SORT);
  }
  
  /**
   * Matches on the route's name, so a stack counts as referencing when any of its base routes
   * carries that name. A base route with no route name is skipped.
   */
  public void addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (TelephonyViaSipStack referencingObject : table.telephonyViaSipStacks())
    {
      for (TelephonyViaSipRoute baseRoute : referencingObject.getConfig().getBaseRoutes())
      {
        PbOptional<CsObjectRecordName> name = baseRoute.getSipRoutesRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.telephonyViaSipStacks().add(referencingObject);
          // Stops scanning this stack's base routes after the first hit, so a stack whose base
          // routes name the same route three times is added once, not three times.
          break;
        }
      }
    }
  }
  
  /**
   * Returns a standalone table holding only the matching stacks; an empty table means nothing
   * references the route this way.
   */
  public ConfigStatusObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(SipRoutesPlainRoute object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    return (builder.build());
  }
  
  /**
   * Unlike the base route and target scans, each registration holds at most one route name, so no
   * inner loop or break is needed.
   */
  public void addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (SipUserAgentRegistration referencingObject : table.sipUserAgentRegistrations())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipRoutesRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.sipUserAgentRegistrations().add(referencingObject);
      }
    }
  }
  
  public ConfigStatusObjectTable getBySipRoutesRouteNameReferencingSipUserAgentRegistrations(SipRoutesPlainRoute object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    return (builder.build());
  }
  
  /**
   * A load-balancing stack is added when any of its targets names the route; a target with no
   * route name never matches.
   */
  public void addByTargetsRouteNameReferencingSipLoadBalancingStacks(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (SipLoadBalancingStack referencingObject : table.sipLoadBalancingStacks())
    {
      for (SiplbTarget target : referencingObject.getConfig().getTargets())
      {
        PbOptional<CsObjectRecordName> name = target.getRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.sipLoadBalancingStacks().add(referencingObject);
          // Prevents one stack with several matching targets from being added more than once.
          break;
        }
      }
    }
  }
  
  public ConfigStatusObjectTable getByTargetsRouteNameReferencingSipLoadBalancingStacks(SipRoutesPlainRoute object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    return (builder.build());
  }
  
  /**
   * Checks only the cloud explicit route name; the SBA name is checked separately below, so the
   * two methods together cover both fields of a connectivity record.
   */
  public void addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getCloudExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }
  
  public ConfigStatusObjectTable getByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(SipRoutesPlainRoute object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return (builder.build());
  }
  
  /**
   * When a connectivity record names the same route in both its cloud and SBA fields, this method
   * and the cloud one each add it to the same builder collection when both are run, as
   * addReferencingObjects does.
   */
  public void addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    for (MsTeamsConnectivity referencingObject : table.msTeamsConnectivitys())
    {
      PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSbaExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }
  
  public ConfigStatusObjectTable getBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(SipRoutesPlainRoute object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return (builder.build());
  }
  
  /**
   * Runs the inherited collection first, then the five route-specific scans, all into the same
   * builder, so the caller gets one combined table of every object that depends on this route.
   */
  @Override
  public void addReferencingObjects(SipRoutesPlainRoute object, ConfigStatusObjectTable.Builder builder)
  {
    super.addReferencingObjects(object, builder);
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
  }
  
  /**
   * Depth-first walk from a route to what it references: its SIP stack, then the client
   * authentication stack and directory, then the client proxy authentication stack and directory,
   * in that order. Each descent passes this route as the parent.
   */
  @Override
  public void traverse(SipRoutesPlainRoute object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");
    // A record seen before ends the walk here; this keeps a cycle of references from recursing
    // forever and keeps shared dependencies from being visited twice.
    if (visitedObjects.contains(object.getName()))
    {
      return;
    }
    // Marked before the visitor runs, so even when the visitor declines to descend, this route is
    // still not visited again later in the same walk.
    visitedObjects.add(object.getName());
    // A false result from the visitor prunes this branch: the route itself was visited but none of
    // its dependencies are.
    if (!visitor.visit(parent, object))
    {
      return;
    }
    {
      // A name that resolves to no stack in the table leaves the lookup empty and the branch is
      // skipped rather than failing.
      PbOptional<SipStack> sipStack = table.sipStacks().get(object.getConfig().getSipStackName());
      if (sipStack.isPresent())
      {
        table.sipStacks().traverse(sipStack.get(), PbOptional.of(object), visitedObjects, visitor);
      }
    }
    // Both parts of the policy are optional; the authentication stack and the directory are looked
    // up independently, so either can be followed without the other.
    if (object.getConfig().getClientAuthenticationPolicy().isPresent())
    {
      PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName());
      if (sipAuthenticationStack.isPresent())
      {
        table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
      }
      // The directory is reached through the policy's user reference; with no user reference, only
      // the authentication stack above is followed.
      if (object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent())
      {
        PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
        if (directory.isPresent())
        {
          table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
    // Same two-step walk as the client policy, applied to the proxy policy; a route with both
    // policies can visit the same authentication stack through either, but the visited set lets
    // only the first reach it.
    if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent())
    {
      PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName());
      if (sipAuthenticationStack.isPresent())
      {
        table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
      }
      if (object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent())
      {
        PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
        if (directory.isPresent())
        {
          table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }
  
  /**
   * Passes this table as the source to the builder constructor, so edits start from its records.
   */
  @Override
  SipRoutesPlainRouteTable.Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
  {
    return (Builder.copyOf(tableBuilder, this));
  }
  
  /**
   * Mutable counterpart of the table; it reaches sibling tables through tableBuilder to create
   * dependencies and to update references held elsewhere.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipRoutesPlainRoute>
  {
    static SipRoutesPlainRouteTable.Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
    {
      return (new Builder(tableBuilder));
    }
    
    static SipRoutesPlainRouteTable.Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SipRoutesPlainRouteTable source)
    {
      return (new Builder(tableBuilder, source));
    }
    
    private Builder(ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }
    
    private Builder(ConfigStatusObjectTable.Builder tableBuilder, SipRoutesPlainRouteTable source)
    {
      super(tableBuilder, source);
    }
    
    @Override
    public PbSort getSort()
    {
      return (SORT);
    }
    
    /**
     * Uses the default marker for the transport name, so the overload below also builds a new SIP
     * stack for the route.
     */
    @Override
    public SipRoutesPlainRoute createGraph(ObjectGraphOptions options)
    {
      return (createGraph(options, PbDefaultable.getDefault()));
    }
    
    /**
     * A default sipTransportName creates a fresh SIP stack graph in the same table builder and
     * links the route to it by name; any other value is used as the name, including an empty
     * optional, which leaves the route without a stack.
     */
    public SipRoutesPlainRoute createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> sipTransportName)
    {
      PbArguments.checkNotNull(options, "options");
      SipRoutesPlainOptions.Builder configBuilder = SipRoutesPlainOptions.Builder.newInstance();
      if (sipTransportName.isDefault())
      {
        SipStack sipTransport = tableBuilder.sipStacks().createGraph(options);
        configBuilder.setSipStackName(sipTransport.getName());
      }
      else
      {
        configBuilder.setSipStackName(sipTransportName.get());
      }
      // Each route gets a new UUID-based name, and its comment, visibility, enabled flag and
      // generated-by metadata come from the options.
      SipRoutesPlainRoute object = SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance()) //
          .setComment(options.getComment()) //
          .setVisible(options.isVisible()) //
          .setEnabled(options.isEnabled()) //
          .setAnynodefeMetaData(SipRoutesPlainRouteAnynodefeMetaData.Builder.newInstance() //
              .setGeneratedBy(options.getGeneratedBy()) //
              .build()) //
          .setConfig(configBuilder.build()) //
          .build();
      // Adds the route to this builder before returning it, so the caller receives a route already
      // stored in the table.
      add(object);
      return (object);
    }
    
    /**
     * Unlike createGraph, sets no config and no metadata and creates no SIP stack; only the
     * comment and the two flags are filled in.
     */
    @Override
    public SipRoutesPlainRoute createDetached(String comment, boolean visible, boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");
      SipRoutesPlainRoute object = SipRoutesPlainRoute.Builder.newInstance(CsObjectRecordName.newUuidInstance()) //
          .setComment(comment) //
          .setVisible(visible) //
          .setEnabled(enabled) //
          .build();
      add(object);
      return (object);
    }
    
    /**
     * Renames the SIP stack reference in every route whose current value equals oldName; equal old
     * and new values return at once since nothing would change.
     */
    public void replaceSipStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }
      for (SipRoutesPlainRoute object : this)
      {
        if (object.getConfig().getSipStackName().equals(oldName))
        {
          // Records are immutable, so the options are rebuilt with the new name and a new route is
          // built around them before replace stores it.
          SipRoutesPlainOptions options = object.getConfig().newBuilder().setSipStackName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }
    
    /**
     * Clears the reference by replacing it with an empty name; for example removeSipStackName(X)
     * calls replaceSipStackName(of(X), empty), and every route whose stack name was X ends with no
     * stack name.
     */
    public void removeSipStackName(CsObjectRecordName name)
    {
      replaceSipStackName(PbOptional.of(name), PbOptional.empty());
    }
    
    /**
     * Routes without a client authentication policy are skipped; the presence test comes first so
     * get is only called on a policy that exists.
     */
    public void replaceClientAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }
      for (SipRoutesPlainRoute object : this)
      {
        if (object.getConfig().getClientAuthenticationPolicy().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName))
        {
          // The change is made from the inside out: policy, then options, then route, each rebuilt
          // via newBuilder so only the stack name differs.
          SipDialogsClientAuthenticationPolicy client = object.getConfig().getClientAuthenticationPolicy().get().newBuilder().setSipAuthenticationStackName(newName).build();
          SipRoutesPlainOptions options = object.getConfig().newBuilder().setClientAuthenticationPolicy(client).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }
    
    /**
     * Leaves the policy itself in place and empties only its authentication stack name.
     */
    public void removeClientAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
    {
      replaceClientAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
    }
    
    /**
     * Same rewrite as the client policy version, applied to the proxy policy; the two policies are
     * handled independently, so renaming one does not touch the other.
     */
    public void replaceClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }
      for (SipRoutesPlainRoute object : this)
      {
        if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName))
        {
          SipDialogsClientAuthenticationPolicy clientProxy = object.getConfig().getClientProxyAuthenticationPolicy().get().newBuilder().setSipAuthenticationStackName(newName).build();
          SipRoutesPlainOptions options = object.getConfig().newBuilder().setClientProxyAuthenticationPolicy(clientProxy).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }
    
    public void removeClientProxyAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
    {
      replaceClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
    }
    
    /**
     * A route matches only when the policy exists, has a user reference, and that reference's
     * directory name equals oldName; all three tests guard the get calls that follow.
     */
    public void replaceClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }
      for (SipRoutesPlainRoute object : this)
      {
        if (object.getConfig().getClientAuthenticationPolicy().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName))
        {
          // Three levels are rebuilt here: the user reference with the new directory name, the
          // policy holding it, the options, and then the route.
          UsrReference usrReference = object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().newBuilder().setDirectoryName(newName).build();
          SipDialogsClientAuthenticationPolicy client = object.getConfig().getClientAuthenticationPolicy().get().newBuilder().setUsrReference(usrReference).build();
          SipRoutesPlainOptions options = object.getConfig().newBuilder().setClientAuthenticationPolicy(client).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }
    
    /**
     * Keeps the user reference but empties its directory name, for each client policy that pointed
     * at the given directory.
     */
    public void removeClientAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name)
    {
      replaceClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }
    
    /**
     * Proxy-policy twin of the client directory rewrite; it reads and writes only the proxy
     * policy.
     */
    public void replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      if (newName.equals(oldName))
      {
        return;
      }
      for (SipRoutesPlainRoute object : this)
      {
        if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName))
        {
          UsrReference usrReference = object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().newBuilder().setDirectoryName(newName).build();
          SipDialogsClientAuthenticationPolicy clientProxy = object.getConfig().getClientProxyAuthenticationPolicy().get().newBuilder().setUsrReference(usrReference).build();
          SipRoutesPlainOptions options = object.getConfig().newBuilder().setClientProxyAuthenticationPolicy(clientProxy).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }
    
    /**
     * Empties the directory name in proxy-policy user references that pointed at the given
     * directory.
     */
    public void removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name)
    {
      replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }
    
    /**
     * Called with a route's name so that sibling tables drop every field that points at it:
     * condition operands A and B in plain and hysteresis rulesets, both Teams route names,
     * telephony base routes, registrations and load-balancing targets.
     */
    @Override
    public void removeReferences(CsObjectRecordName name)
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
     * Wraps both names as present optionals, since the sibling replace methods take optionals,
     * then renames the route in the same set of fields that removeReferences clears.
     */
    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
    {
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
     * Hands the finished builder to the private constructor together with the enclosing table that
     * lookups will read.
     */
    @Override
    SipRoutesPlainRouteTable build(ConfigStatusObjectTable table)
    {
      return (new SipRoutesPlainRouteTable(table, this));
    }
  }
}
