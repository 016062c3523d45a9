/*
 * Indexes SIP user agent registration records inside a configuration status object table and finds
 * which other records point at a registration by its name. Those records are telephony-via-SIP
 * stacks through base routes, other registrations through their SIP route name, load-balancing
 * stacks through targets, and MS Teams connectivity through the cloud or SBA explicit route. The
 * per-relation add methods fill a shared table builder, the get methods wrap them in a fresh
 * builder, and addReferencingObjects runs them all after the superclass. traverse walks outward
 * from a registration to the records it uses, guarded by a set of visited names. The nested
 * Builder creates registrations and rewrites or clears name references across the table builder.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationAnynodefeMetaData;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.siplb.SiplbTarget;
import de.galberex.xzwo.usr.UsrReference;

import java.util.HashSet;

/**
 * Read side of the registration table; every lookup goes through the inherited table field, the
 * enclosing configuration status object table, so the reverse-reference scans can reach every
 * record type from one place.
 */
public final class SipUserAgentRegistrationTable extends ConfigStatusSortObjectTable<SipUserAgentRegistration>
{
  /**
   * Taken from SipUserAgentRegistration so that the table and its Builder report the same sort as
   * the records they hold.
   */
  public static final PbSort SORT = SipUserAgentRegistration.SORT;
  /**
   * Shared with the record type so status item names and types are defined once for registrations.
   */
  public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = SipUserAgentRegistration.STATUS_ITEM_NAME_AND_TYPE_TABLE;

  /**
   * Private, so instances come only from Builder.build, which passes the finished enclosing table
   * and itself to the superclass.
   */
  private SipUserAgentRegistrationTable(ConfigStatusObjectTable table, Builder builder)
  {
    super(table, builder);
  }

  @Override
  public PbSort getSort()
  {
    return SORT;
  }

  @Override
  public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
  {
    return STATUS_ITEM_NAME_AND_TYPE_TABLE;
  }

  /**
   * Adds each telephony-via-SIP stack that has at least one base route whose SIP route name equals
   * the registration's name; base routes without a name never match.
   */
  public void addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (TelephonyViaSipStack referencingObject: table.telephonyViaSipStacks())
    {
      for (TelephonyViaSipRoute baseRoute: referencingObject.getConfig().getBaseRoutes())
      {
        PbOptional<CsObjectRecordName> name = baseRoute.getSipRoutesRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.telephonyViaSipStacks().add(referencingObject);
          // Leaves this stack's routes at the first match, so a stack with base routes naming A, R
          // and R is added once for registration R, not twice.
          break;
        }
      }
    }
  }

  /**
   * Runs the same scan into a fresh table builder and builds it, so the result holds only the
   * matching stacks and no other records.
   */
  public ConfigStatusObjectTable getByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(SipUserAgentRegistration object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    return builder.build();
  }

  /**
   * Collects registrations whose own SIP route name equals this registration's name, that is,
   * registrations that route through this one. A registration whose route name is its own name
   * matches itself, since nothing excludes the object from the scan.
   */
  public void addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (SipUserAgentRegistration referencingObject: table.sipUserAgentRegistrations())
    {
      PbOptional<CsObjectRecordName> name = (referencingObject.getConfig()).getSipRoutesRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.sipUserAgentRegistrations().add(referencingObject);
      }
    }
  }

  public ConfigStatusObjectTable getBySipRoutesRouteNameReferencingSipUserAgentRegistrations(SipUserAgentRegistration object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    return builder.build();
  }

  /**
   * Adds each SIP load-balancing stack with a target whose route name equals the registration's
   * name; targets without a route name are skipped.
   */
  public void addByTargetsRouteNameReferencingSipLoadBalancingStacks(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (SipLoadBalancingStack referencingObject: table.sipLoadBalancingStacks())
    {
      for (SiplbTarget target: referencingObject.getConfig().getTargets())
      {
        PbOptional<CsObjectRecordName> name = target.getRouteName();
        if (name.isPresent() && object.getName().equals(name.get()))
        {
          builder.sipLoadBalancingStacks().add(referencingObject);
          // Stops after the first matching target so one stack is added once per call even when
          // several targets name this registration.
          break;
        }
      }
    }
  }

  /**
   * Returns only the load-balancing stacks found by the add variant, built from a new, otherwise
   * empty table builder.
   */
  public ConfigStatusObjectTable getByTargetsRouteNameReferencingSipLoadBalancingStacks(SipUserAgentRegistration object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    return builder.build();
  }

  /**
   * Adds MS Teams connectivity records whose cloud explicit route name equals the registration's
   * name; each record has a single such field, so no inner loop or break is needed.
   */
  public void addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (MsTeamsConnectivity referencingObject: table.msTeamsConnectivitys())
    {
      PbOptional<CsObjectRecordName> name = (referencingObject.getConfig()).getCloudExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Wraps the cloud-route scan in a new builder and returns the built result.
   */
  public ConfigStatusObjectTable getByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(SipUserAgentRegistration object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }

  /**
   * Same scan over the SBA explicit route name; a connectivity record naming this registration in
   * both fields is added by this method and by the cloud-route method.
   */
  public void addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (MsTeamsConnectivity referencingObject: table.msTeamsConnectivitys())
    {
      PbOptional<CsObjectRecordName> name = (referencingObject.getConfig()).getSbaExplicitRouteName();
      if (name.isPresent() && object.getName().equals(name.get()))
      {
        builder.msTeamsConnectivitys().add(referencingObject);
      }
    }
  }

  /**
   * Wraps the SBA-route scan in a new builder and returns the built result.
   */
  public ConfigStatusObjectTable getBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(SipUserAgentRegistration object)
  {
    ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    return builder.build();
  }

  /**
   * Extends the superclass's referencing set with all five name-based reverse lookups; they write
   * into the same builder, so the result holds what the superclass added plus every match of each
   * lookup.
   */
  @Override
  public void addReferencingObjects(SipUserAgentRegistration object, ConfigStatusObjectTable.Builder builder)
  {
    super.addReferencingObjects(object, builder);

    addByBaseRoutesSipRoutesRouteNameReferencingTelephonyViaSipStacks(object, builder);
    addBySipRoutesRouteNameReferencingSipUserAgentRegistrations(object, builder);
    addByTargetsRouteNameReferencingSipLoadBalancingStacks(object, builder);
    addByCloudExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
    addBySbaExplicitRouteNameReferencingMsTeamsConnectivitys(object, builder);
  }

  /**
   * Depth-first walk from a registration to what it uses: condition, rate limiter, SIP route, SIP
   * user agent stack, then the stack and directory of each authentication policy. The registration
   * is passed as parent to every child.
   */
  @Override
  public void traverse(SipUserAgentRegistration object, PbOptional<ConfigStatusObjectRecord<?, ?>> parent, HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // The name is marked before visiting, which breaks cycles: if registration A routes through
    // registration B and B routes back through A, arriving at A a second time finds its name and
    // returns at once.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      // A false result from the visitor prunes this branch, so none of the referenced records
      // below are walked, but the name stays marked as visited.
      if (visitor.visit(parent, object)) {
        {
          // Each block resolves a configured name in the enclosing table; when the lookup yields
          // nothing, that reference is skipped and the walk moves to the next one.
          PbOptional<Condition> condition = table.conditions().get(object.getConfig().getConditionName());
          if (condition.isPresent()) table.conditions().traverse(condition.get(), PbOptional.of(object), visitedObjects, visitor);
        }

        {
          PbOptional<RateLimiter> rateLimiter = table.rateLimiters().get(object.getConfig().getRateLimiterName());
          if (rateLimiter.isPresent()) table.rateLimiters().traverse(rateLimiter.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        {
          // A SIP route can be of several route types, so traverse is called on the route itself
          // with the whole table rather than through a typed sub-table.
          PbOptional<? extends SipRoutesRoute<?, ?>> sipRoutesRoute = table.sipRoutesRoutes().get(object.getConfig().getSipRoutesRouteName());
          if (sipRoutesRoute.isPresent()) sipRoutesRoute.get().traverse(table, PbOptional.of(object), visitedObjects, visitor);
        }
        {
          PbOptional<SipUserAgentStack> sipUserAgentStack = table.sipUserAgentStacks().get(object.getConfig().getSipUserAgentStackName());
          if (sipUserAgentStack.isPresent()) table.sipUserAgentStacks().traverse(sipUserAgentStack.get(), PbOptional.of(object), visitedObjects, visitor);
        }
        // The client authentication policy is optional; when present its SIP authentication stack
        // is walked, and its user directory only when the policy also carries a user reference.
        if (object.getConfig().getClientAuthenticationPolicy().isPresent())
        {
          {
            PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName());
            if (sipAuthenticationStack.isPresent()) table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
          }
          if (object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent())
          {
            {
              PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
              if (directory.isPresent()) table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
            }
          }


        }
        // Same two-step walk for the client proxy authentication policy, done after the client
        // policy so that order is fixed for visitors.
        if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent())
        {
          {
            PbOptional<SipAuthenticationStack> sipAuthenticationStack = table.sipAuthenticationStacks().get(object.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName());
            if (sipAuthenticationStack.isPresent()) table.sipAuthenticationStacks().traverse(sipAuthenticationStack.get(), PbOptional.of(object), visitedObjects, visitor);
          }
          if (object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent())
          {
            {
              PbOptional<? extends Directory<?, ?>> directory = table.directories().get(object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName());
              if (directory.isPresent()) table.directories().traverse(directory.get(), PbOptional.of(object), visitedObjects, visitor);
            }
          }


        }





      }
    }
  }

  /**
   * Starts a builder pre-filled from this table and bound to the given table builder, so records
   * can be edited and a new table built.
   */
  @Override
  Builder newBuilder(ConfigStatusObjectTable.Builder tableBuilder)
  {
    return Builder.copyOf(tableBuilder, this);
  }

  /**
   * Mutable side of the table; it holds tableBuilder for the whole configuration so that creating,
   * renaming or removing a registration can update other record types in the same builder.
   */
  public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipUserAgentRegistration>
  {
    /**
     * Starts an empty registration builder bound to the given table builder.
     */
    static Builder newInstance(ConfigStatusObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    /**
     * Starts a builder holding the records of an existing table, used by newBuilder.
     */
    static Builder copyOf(ConfigStatusObjectTable.Builder tableBuilder, SipUserAgentRegistrationTable source)
    {
      return new Builder(tableBuilder, source);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder(ConfigStatusObjectTable.Builder tableBuilder, SipUserAgentRegistrationTable source)
    {
      super(tableBuilder, source);
    }

    /**
     * Returns the same sort as the built table, so both sides agree.
     */
    @Override
    public PbSort getSort()
    {
      return SORT;
    }

    /**
     * Creates a registration with defaults for all three references: no condition or SIP route
     * name is set, and a new SIP user agent stack is created for it.
     */
    @Override
    public SipUserAgentRegistration createGraph(ObjectGraphOptions options)
    {
      return createGraph(options, PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault());
    }

    /**
     * Each PbDefaultable argument separates not given from a given value, and that value may
     * itself be an empty optional. Given condition or route names are written as they are. A stack
     * name that is not given makes a new stack through the table builder with the same options, so
     * one call can add two records. Rate limiter and authentication policies are never set here.
     */
    public SipUserAgentRegistration createGraph(ObjectGraphOptions options, PbDefaultable<PbOptional<CsObjectRecordName>> csConditionName, PbDefaultable<PbOptional<CsObjectRecordName>> sipRoutesRouteName, PbDefaultable<PbOptional<CsObjectRecordName>> sipuaStackName)
    {
      PbArguments.checkNotNull(options, "options");
      PbArguments.checkNotNull(csConditionName, "csConditionName");
      PbArguments.checkNotNull(sipRoutesRouteName, "sipRoutesRouteName");
      PbArguments.checkNotNull(sipuaStackName, "sipuaStackName");

      SipUserAgentRegistrationOptions.Builder config = SipUserAgentRegistrationOptions.Builder.newInstance();
      if (!csConditionName.isDefault()) {
        config.setConditionName(csConditionName.get());
      }
      if (!sipRoutesRouteName.isDefault()) {
        config.setSipRoutesRouteName(sipRoutesRouteName.get());
      }
      // Example: calling createGraph(options) leaves the stack name at its default, so a stack is
      // created first and its name stored, ensuring the registration points at a stack that exists
      // in the same builder.
      if (sipuaStackName.isDefault()) {
        SipUserAgentStack sipUserAgentStack = tableBuilder.sipUserAgentStacks().createGraph(options);
        config.setSipUserAgentStackName(sipUserAgentStack.getName());
      }
      else {
        config.setSipUserAgentStackName(sipuaStackName.get());
      }

      // The name comes from CsObjectRecordName.newUuidInstance, so each call adds a record under a
      // new name; comment, visibility, enabled flag and the generated-by metadata all come from
      // options.
      SipUserAgentRegistration object = SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(options.getComment())
        .setVisible(options.isVisible())
        .setEnabled(options.isEnabled())
        .setAnynodefeMetaData(SipUserAgentRegistrationAnynodefeMetaData.Builder.newInstance().setGeneratedBy(options.getGeneratedBy()).build())
        .setConfig(config.build())
        .build()
      ;

      // The record is added before it is returned, so the caller gets one that is already in this
      // builder.
      add(object);
      return object;
    }

    /**
     * Creates a bare registration from only a comment, a visibility flag and an enabled flag;
     * unlike createGraph it sets no config or metadata and creates no dependent stack.
     */
    @Override
    public SipUserAgentRegistration createDetached(String comment, boolean visible, boolean enabled)
    {
      PbArguments.checkNotNull(comment, "comment");

      SipUserAgentRegistration object = SipUserAgentRegistration.Builder.newInstance(CsObjectRecordName.newUuidInstance())
        .setComment(comment)
        .setVisible(visible)
        .setEnabled(enabled)
        .build()
      ;
      add(object);
      return object;
    }








    /**
     * Rewrites the condition name in each registration whose current value equals oldName; equal
     * old and new values return at once and change nothing. Example: oldName of C1 and an empty
     * newName clear C1 everywhere, while an empty oldName selects registrations whose condition
     * name equals an empty optional.
     */
    public void replaceConditionName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
        if (object.getConfig().getConditionName().equals(oldName)) {
          // Config and record are rebuilt through their builders instead of being changed in
          // place, and replace then puts the rebuilt record into this builder.
          SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setConditionName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Clearing is a replace with an empty new value, so each registration naming this condition
     * ends with no condition name.
     */
    public void removeConditionName(CsObjectRecordName name)
    {
      replaceConditionName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Rewrites the rate limiter name in matching registrations, with the same early return and
     * rebuild-then-replace steps as the condition variant.
     */
    public void replaceRateLimiterName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
        if (object.getConfig().getRateLimiterName().equals(oldName)) {
          SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setRateLimiterName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Clears a rate limiter name from each registration that names it.
     */
    public void removeRateLimiterName(CsObjectRecordName name)
    {
      replaceRateLimiterName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Rewrites the SIP route name in matching registrations; this is also the call
     * removeReferences and replaceReferences make when a registration used as a route is removed
     * or renamed.
     */
    public void replaceSipRoutesRouteName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
        if (object.getConfig().getSipRoutesRouteName().equals(oldName)) {
          SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setSipRoutesRouteName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Clears a SIP route name from each registration that names it.
     */
    public void removeSipRoutesRouteName(CsObjectRecordName name)
    {
      replaceSipRoutesRouteName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Rewrites the SIP user agent stack name in matching registrations. Clearing it leaves a
     * registration with no stack, and nothing here creates a replacement.
     */
    public void replaceSipUserAgentStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
        if (object.getConfig().getSipUserAgentStackName().equals(oldName)) {
          SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setSipUserAgentStackName(newName).build();
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    /**
     * Clears a stack name from each registration that names it.
     */
    public void removeSipUserAgentStackName(CsObjectRecordName name)
    {
      replaceSipUserAgentStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Only registrations that have a client authentication policy are checked. The policy is
     * rebuilt with the new stack name and set into a rebuilt config, so the proxy policy and every
     * other field stay as they were.
     */
    public void replaceClientAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
              if (object.getConfig().getClientAuthenticationPolicy().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)) {
                SipDialogsClientAuthenticationPolicy client = object.getConfig().getClientAuthenticationPolicy().get().newBuilder().setSipAuthenticationStackName(newName).build();
                SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setClientAuthenticationPolicy(client).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
              }
            }
    }

    /**
     * Clears a SIP authentication stack name from the client policy of each registration that uses
     * it.
     */
    public void removeClientAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
    {
      replaceClientAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Same rewrite for the client proxy authentication policy, which is handled apart from the
     * client policy even when both name the same stack.
     */
    public void replaceClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
              if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getSipAuthenticationStackName().equals(oldName)) {
                SipDialogsClientAuthenticationPolicy clientProxy = object.getConfig().getClientProxyAuthenticationPolicy().get().newBuilder().setSipAuthenticationStackName(newName).build();
                SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setClientProxyAuthenticationPolicy(clientProxy).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
              }
            }
    }

    /**
     * Clears a SIP authentication stack name from the client proxy policy of each registration
     * that uses it.
     */
    public void removeClientProxyAuthenticationPolicySipAuthenticationStackName(CsObjectRecordName name)
    {
      replaceClientProxyAuthenticationPolicySipAuthenticationStackName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Rebuilds three levels from the inside out: the user reference with the new directory name,
     * then the policy, then the config, then the record. Registrations without a policy or without
     * a user reference are skipped, so an empty oldName matches only user references whose
     * directory name is empty.
     */
    public void replaceClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
              if (object.getConfig().getClientAuthenticationPolicy().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().isPresent() && object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                UsrReference usrReference = object.getConfig().getClientAuthenticationPolicy().get().getUsrReference().get().newBuilder().setDirectoryName(newName).build();
                SipDialogsClientAuthenticationPolicy client = object.getConfig().getClientAuthenticationPolicy().get().newBuilder().setUsrReference(usrReference).build();
                SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setClientAuthenticationPolicy(client).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
              }
            }
    }

    /**
     * Clears a directory name from the client policy user reference wherever it occurs.
     */
    public void removeClientAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name)
    {
      replaceClientAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Same three-level rebuild for the user reference inside the client proxy authentication
     * policy.
     */
    public void replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional<CsObjectRecordName> oldName, PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      if (newName.equals(oldName)) return;

      for (SipUserAgentRegistration object: this) {
              if (object.getConfig().getClientProxyAuthenticationPolicy().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().isPresent() && object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().getDirectoryName().equals(oldName)) {
                UsrReference usrReference = object.getConfig().getClientProxyAuthenticationPolicy().get().getUsrReference().get().newBuilder().setDirectoryName(newName).build();
                SipDialogsClientAuthenticationPolicy clientProxy = object.getConfig().getClientProxyAuthenticationPolicy().get().newBuilder().setUsrReference(usrReference).build();
                SipUserAgentRegistrationOptions options = object.getConfig().newBuilder().setClientProxyAuthenticationPolicy(clientProxy).build();
                object = object.newBuilder().setConfig(options).build();
                replace(object);
              }
            }
    }

    /**
     * Clears a directory name from the client proxy policy user reference wherever it occurs.
     */
    public void removeClientProxyAuthenticationPolicyUsrReferenceDirectoryName(CsObjectRecordName name)
    {
      replaceClientProxyAuthenticationPolicyUsrReferenceDirectoryName(PbOptional.of(name), PbOptional.empty());
    }

    /**
     * Given a registration's name, clears it wherever another record type can point at a
     * registration: both operands of plain and hysteresis condition rules, MS Teams explicit
     * routes, telephony base routes, other registrations' SIP route name and load-balancing
     * targets. Example: if registration Q routes through registration R, passing R leaves Q with
     * an empty SIP route name.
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
     * Rename counterpart of removeReferences: the same reference sites are each rewritten from
     * oldName to newName.
     */
    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
    {
      // Both names are wrapped because the replace methods compare and store optionals, the same
      // form the remove methods pass when clearing.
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
     * Passes this builder and the finished enclosing table to the private constructor, giving a
     * table that can answer reverse lookups against the whole configuration.
     */
    @Override
    SipUserAgentRegistrationTable build(ConfigStatusObjectTable table)
    {
      return new SipUserAgentRegistrationTable(table, this);
    }
  }
}
