/*
 * Holds the SipregStack records of a configuration object table and finds which other records name
 * a given stack: provisioning servers and telsipreg registrars through their sipreg stack name,
 * usr directories through their backend directory name, and sipua registrations through the
 * directory name inside their client proxy auth policy usr reference. Each lookup has an add form
 * that appends matches to a caller's CsObjectTable.Builder and a get form that builds a fresh
 * table from them, and addReferencingObjects runs all four after the base class. traverse walks
 * from a stack into its sipst stack and its server auth policy's sipauth stack, sharing one
 * visited-name set so cycles end. The nested Builder rewrites names that stacks hold and passes a
 * stack's own rename or removal on to conditions, provisioning servers and registrars through the
 * shared table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.provisioning.server.ProvisioningServer;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.usr.UsrDirectory;

import java.util.HashSet;

public final class SipregStackTable
    extends CsSortObjectTable<SipregStack>
{
  /**
   * The sort.
   */
  public static final PbSort SORT = SipregStack.SORT;

  // the sort

  @Override
  public PbSort getSort()
  {
    // Uses the same sort as SipregStack itself, so the table and its records report one sort.
    return SORT;
  }

  public void addBySipregStackNameReferencingProvisioningServers(
      SipregStack object, CsObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // A server is added only when its configured sipreg stack name is present and equal to this
    // stack's name; servers without a stack name are skipped.
    for (final ProvisioningServer referencingObject : table.provisioningServers()) {
      if (referencingObject.getConfig().getSipregStackName().isPresent()) {
        final PbOptional<CsObjectRecordName> name =
                referencingObject.getConfig().getSipregStackName();
        if (name.isPresent()) {
          if (object.getName().equals(name.get())) {
            builder.provisioningServers().add(referencingObject);
          }
        }
      }
    }
  }

  public CsObjectTable getBySipregStackNameReferencingProvisioningServers(
      SipregStack object)
  {
    // A fresh builder means the returned table holds only the provisioning servers found for this
    // stack.
    CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

    addBySipregStackNameReferencingProvisioningServers(object, builder);

    return builder.build();
  }

  public void addByClientProxyAuthPolicyUsrReferenceReferencingSipuaRegistrations(
      SipregStack object, CsObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Two optional layers must both be present, the client proxy auth policy and its usr
    // reference, before the directory name is compared; a registration whose policy has no usr
    // reference is skipped.
    for (final SipuaRegistration referencingObject : table.sipuaRegistrations()) {
      if (referencingObject.getConfig().getClientProxyAuthPolicy().isPresent()) {
        if (referencingObject.getConfig().getClientProxyAuthPolicy().get().getUsrReference().isPresent()) {
          final PbOptional<CsObjectRecordName> name =
                  referencingObject.getConfig().getClientProxyAuthPolicy().get().getUsrReference().get().getDirectoryName();
          if (name.isPresent()) {
            if (object.getName().equals(name.get())) {
              builder.sipuaRegistrations().add(referencingObject);
            }
          }
        }
      }
    }
  }

  public CsObjectTable getByClientProxyAuthPolicyUsrReferenceReferencingSipuaRegistrations(
      SipregStack object)
  {
    CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

    addByClientProxyAuthPolicyUsrReferenceReferencingSipuaRegistrations(object, builder);

    return builder.build();
  }

  public void addByBackendDirectoryNamesReferencingUsrDirectories(
      SipregStack object, CsObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Usr directories are matched by their backend directory name, so a directory naming this
    // stack as its backend counts as referencing it.
    for (final UsrDirectory referencingObject : table.usrDirectories()) {
      final PbOptional<CsObjectRecordName> name =
              referencingObject.getConfig().getBackendDirectoryName();
      if (name.isPresent()) {
        if (object.getName().equals(name.get())) {
          builder.usrDirectories().add(referencingObject);
        }
      }
    }
  }

  public CsObjectTable getByBackendDirectoryNamesReferencingUsrDirectories(
      SipregStack object)
  {
    CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

    addByBackendDirectoryNamesReferencingUsrDirectories(object, builder);

    return builder.build();
  }

  public void addBySipregStackNameReferencingTelsipregRegistrars(
      SipregStack object, CsObjectTable.Builder builder)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // Registrars are matched by their own sipreg stack name, skipping those where it is empty.
    for (final TelsipregRegistrar referencingObject : table.telsipregRegistrars()) {
      final PbOptional<CsObjectRecordName> name =
              referencingObject.getConfig().getSipregStackName();
      if (name.isPresent()) {
        if (object.getName().equals(name.get())) {
          builder.telsipregRegistrars().add(referencingObject);
        }
      }
    }
  }

  public CsObjectTable getBySipregStackNameReferencingTelsipregRegistrars(
      SipregStack object)
  {
    CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

    addBySipregStackNameReferencingTelsipregRegistrars(object, builder);

    return builder.build();
  }

  @Override
  public void addReferencingObjects(SipregStack object, CsObjectTable.Builder builder)
  {
    // The base class adds its referencing objects first; the four lookups below then add to the
    // same builder.
    super.addReferencingObjects(object, builder);

    addBySipregStackNameReferencingProvisioningServers(object, builder);
    addByClientProxyAuthPolicyUsrReferenceReferencingSipuaRegistrations(object, builder);
    addByBackendDirectoryNamesReferencingUsrDirectories(object, builder);
    addBySipregStackNameReferencingTelsipregRegistrars(object, builder);
  }

  @Override
  public void traverse(SipregStack object, PbOptional<CsObjectRecord< ? > > parent,
      HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");

    // A name already in the set ends this call before the visitor runs, so a stack reached by two
    // paths is visited once and a cycle back to it stops here.
    if (visitedObjects.contains(object.getName())) {
      return;
    }

    // insert the stack in the visited objects
    // this ensures that the recursive traversion will not enter myself
    visitedObjects.add(object.getName());

    // call the visitor
    if (!visitor.visit(parent, object)) {
      // When the visitor returns false the sipst and sipauth children are not entered, but the
      // name stays in visitedObjects, so later paths to this stack are skipped too.
      return;
    }

    // traverse the SIPST stack
    final PbOptional<SipstStack> sipstStack =
            table.sipstStacks().get(object.getConfig().getSipstStackName());
    // get yields empty when no sipst stack of that name is in the table, and then nothing below is
    // traversed; the stack is passed as parent so the visitor sees the link.
    if (sipstStack.isPresent()) {
      table.sipstStacks().traverse(sipstStack.get(), PbOptional.of(object),
          visitedObjects, visitor);
    }

    // traverse the SIPAUTH stack of the server authentication policy
    if (object.getConfig().getServerAuthPolicy().isPresent()) {
      // Only stacks that have a server auth policy lead on to a sipauth stack.
      final SipdiServerAuthPolicy authPolicy = object.getConfig().getServerAuthPolicy().get();

      final PbOptional<SipauthStack> sipauthStack =
              table.sipauthStacks().get(authPolicy.getSipauthStackName());
      if (sipauthStack.isPresent()) {
        table.sipauthStacks().traverse(sipauthStack.get(), PbOptional.of(object),
            visitedObjects, visitor);
      }
    }
  }

  // the builder

  /**
   * Creates a new builder initialized with the objects of this table.
   * @param tableBuilder the table builder.
   * @return the new builder.
   */
  SipregStackTable.Builder newBuilder(CsObjectTable.Builder tableBuilder)
  {
    // The new builder starts with this table's records and is tied to the given table builder, so
    // reference changes can reach other sorts.
    return Builder.copyOf(tableBuilder, this);
  }

  /**
   * Builds instances of type {@link SipregStackTable}. Initialize attributes and
   * then invoke the {@link #build(CsObjectTable)} method to create an instance.
   * <em>{@code Builder} is not thread-safe.</em>
   */
  public static final class Builder
      extends CsSortObjectTable.Builder<SipregStack>
  {
    /**
     * Creates a new builder to create a {@code SipregStackTable}.
     * @param tableBuilder the table builder.
     * @return the new builder.
     */
    static SipregStackTable.Builder newInstance(CsObjectTable.Builder tableBuilder)
    {
      return new Builder(tableBuilder);
    }

    /**
     * Creates a new builder with all attributes of the specified table.
     * @param tableBuilder the table builder.
     * @param source the table to copy.
     * @return the new builder.
     */
    static SipregStackTable.Builder copyOf(
        CsObjectTable.Builder tableBuilder, SipregStackTable source)
    {
      return new Builder(tableBuilder, source);
    }

    private Builder(CsObjectTable.Builder tableBuilder)
    {
      super(tableBuilder);
    }

    private Builder(CsObjectTable.Builder tableBuilder,
        SipregStackTable source)
    {
      super(tableBuilder, source);
    }

    // the sort

    @Override
    public PbSort getSort()
    {
      return SipregStackTable.SORT;
    }

    // the references

    public void replaceSipstStackName(PbOptional<CsObjectRecordName> oldName,
        PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // there is nothing to do
      if (newName.equals(oldName)) {
        return;
      }

      // replace in objects
      for (SipregStack object : this) {
        // Both sides are optionals, so an empty oldName matches stacks that have no sipst stack
        // name; for oldName a and newName b, each stack naming a is rebuilt to name b.
        if (object.getConfig().getSipstStackName().equals(oldName)) {

          // create a new options
          SipregOptions options = object.getConfig().newBuilder()
                                                    .setSipstStackName(newName)
                                                    .build();
          object = object.newBuilder().setConfig(options)
                                      .build();

          // The config and the stack are rebuilt through their builders and the new stack is
          // passed to replace, keeping every other option value.
          replace(object);
        }
      }
    }

    public void removeSipstStackName(CsObjectRecordName name)
    {
      // Removal is a replace with an empty name: removeSipstStackName(x) clears the sipst name on
      // each stack that held x and leaves other stacks alone.
      replaceSipstStackName(PbOptional.of(name), PbOptional.< CsObjectRecordName > empty());
    }

    public void replaceServerAuthPolicySipauthStackName(PbOptional<CsObjectRecordName> oldName,
        PbOptional<CsObjectRecordName> newName)
    {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");

      // there is nothing to do
      if (newName.equals(oldName)) {
        return;
      }

      // replace in objects
      for (SipregStack object : this) {
        // Stacks without a server auth policy are left as they are; in matching ones the policy is
        // rebuilt with only its sipauth stack name changed.
        if (object.getConfig().getServerAuthPolicy().isPresent()) {
          if (object.getConfig().getServerAuthPolicy().get().getSipauthStackName().equals(oldName)) {
            // create a new ServerAuthPolicy
            SipdiServerAuthPolicy server = object.getConfig().getServerAuthPolicy().get().newBuilder()
                                                                                         .setSipauthStackName(newName)
                                                                                         .build();

            // create a new options
            SipregOptions options = object.getConfig().newBuilder()
                                                      .setServerAuthPolicy(server)
                                                      .build();
            object = object.newBuilder().setConfig(options)
                                        .build();

            replace(object);
          }
        }
      }
    }

    public void removeServerAuthPolicySipauthStackName(CsObjectRecordName name)
    {
      // Clears the sipauth stack name inside the server auth policy of each stack that named the
      // given sipauth stack; the policy itself is kept.
      replaceServerAuthPolicySipauthStackName(PbOptional.of(name), PbOptional.< CsObjectRecordName > empty());
    }

    // references

    @Override
    public void removeReferences(CsObjectRecordName name)
    {
      // Runs for a stack that is being removed: conditions drop the name from operands A and B of
      // both their rule sets and hysteresis rule sets, then provisioning servers and registrars
      // clear their sipreg stack name.
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);

      tableBuilder.provisioningServers().removeSipregStackName(name);

      tableBuilder.telsipregRegistrars().removeSipregStackName(name);
    }

    @Override
    public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName)
    {
      // The per-sort replace methods take optionals, so both names are wrapped; because both are
      // present, only records that hold oldName are changed.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

      tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);

      // Provisioning servers and registrars that named the old stack now name the new one,
      // matching the reference kinds that removeReferences clears.
      tableBuilder.provisioningServers().replaceSipregStackName(optOldName, optNewName);

      tableBuilder.telsipregRegistrars().replaceSipregStackName(optOldName, optNewName);
    }

    // the build method

    @Override
    SipregStackTable build(CsObjectTable table)
    {
      // The finished table is bound to the object table passed in, which later lookups and
      // traverse read through.
      return new SipregStackTable(table, this);
    }
  }

  // the constructor

  /**
   * Creates a new instance.
   * @param table the table.
   * @param builder the builder.
   */
  private SipregStackTable(CsObjectTable table, SipregStackTable.Builder builder)
  {
    // The base class takes over the table and the builder's records.
    super(table, builder);
  }
}
