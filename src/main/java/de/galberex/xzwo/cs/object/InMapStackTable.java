package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.in.map.InMapOptions;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An immutable table of {@link InMapStack InMapStacks} that manages relations between those objects and
 * referenced objects identified by {@link CsObjectRecordName CsObjectRecordNames}.
 */
public final class InMapStackTable extends CsSortObjectTable<InMapStack> {

  /**
   * Sort that identifies {@link InMapStack InMapStacks}.
   */
  public static final PbSort SORT = InMapStack.SORT;

  private InMapStackTable(final CsObjectTable table, final Builder builder) {
    super(table, builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Adds {@link MnsStack MnsStacks} to {@code builder} that reference {@code object}
   * via {@code NetworkOptions#getInMapStackName()}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @param builder
   *          {@link CsObjectTable Builder} for result.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @SuppressWarnings("hiding")
  public void addByNetworkOptionsNetworkMappingNameReferencingMnsStacks(
      final InMapStack object,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (final MnsStack referencingObject : table.mnsStacks()) {
      final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getNetworkOptions().getInMapStackName();
      // A stack without an in-map stack name references nothing and is skipped.
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mnsStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns the {@link MnsStack MnsStacks} that reference {@code object} via {@code NetworkOptions#getInMapStackName()}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @return {@link MnsStack MnsStacks} that reference {@code object} via {@code NetworkOptions#getInMapStackName()}.
   * @throws NullPointerException if {@code object} is {@code null}.
   */
  @SuppressWarnings("hiding")
  public CsObjectTable getByNetworkOptionsNetworkMappingNameReferencingMnsStacks(
      final InMapStack object) {
    // Collects into a fresh builder, so the returned table holds only the matches for this object.
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByNetworkOptionsNetworkMappingNameReferencingMnsStacks(object, builder);
    return builder.build();
  }

  /**
   * Adds {@link MnsTeamsDomain MnsTeamsDomains} to {@code builder} that reference {@code object}
   * via {@code MnsTeamsDomainOptions#getInternalNetworkOptions() InternalNetworkOptions}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @param builder
   *          {@link CsObjectTable Builder} for result.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @SuppressWarnings("hiding")
  public void addByInternalNetworkOptionsInMapStackNameReferencingMnsTeamsDomains(
      final InMapStack object,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (final MnsTeamsDomain referencingObject : table.mnsTeamsDomains()) {
      final PbOptional<MnsNetworkOptions> internalNetworkOptions = referencingObject.getConfig().getInternalNetworkOptions();
      // Domains without internal network options cannot reference a stack, so the name lookup is
      // skipped for them.
      if (!internalNetworkOptions.isPresent()) {
        continue;
      }

      final PbOptional<CsObjectRecordName> name = internalNetworkOptions.get().getInMapStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.mnsTeamsDomains().add(referencingObject);
      }
    }
  }

  /**
   * Returns the {@link MnsTeamsDomain MnsTeamsDomains} that reference {@code object}
   * via {@code MnsTeamsDomainOptions#getInternalNetworkOptions() InternalNetworkOptions}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @return {@link MnsTeamsDomain MnsTeamsDomains} that reference {@code object}
   *         via {@code MnsTeamsDomainOptions#getInternalNetworkOptions() InternalNetworkOptions}.
   * @throws NullPointerException if {@code object} is {@code null}.
   */
  @SuppressWarnings("hiding")
  public CsObjectTable getByInternalNetworkOptionsInMapStackNameReferencingMnsTeamsDomains(
      final InMapStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInternalNetworkOptionsInMapStackNameReferencingMnsTeamsDomains(object, builder);
    return builder.build();
  }

  /**
   * Adds {@link SipstStack SipstStacks} to {@code builder} that reference {@code object}
   * via {@code TransportOptions#getInMapStackName() InMapStackName}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @param builder
   *          {@link CsObjectTable Builder} for result.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @SuppressWarnings("hiding")
  public void addByTransportOptionsInMapStackNameReferencingSipstStacks(
      final InMapStack object,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (final SipstStack referencingObject : table.sipstStacks()) {
      final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getTransportOptions().getInMapStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.sipstStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns the {@link SipstStack SipstStacks} that reference {@code object}
   * via {@code TransportOptions#getInMapStackName() InMapStackName}.
   *
   * @param object
   *          {@link InMapStack} to query.
   * @return {@link SipstStack SipstStacks} that reference {@code object}
   *         via {@code TransportOptions#getInMapStackName() InMapStackName}.
   * @throws NullPointerException if {@code object} is {@code null}.
   */
  @SuppressWarnings("hiding")
  public CsObjectTable getByTransportOptionsInMapStackNameReferencingSipstStacks(
      final InMapStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByTransportOptionsInMapStackNameReferencingSipstStacks(object, builder);
    return builder.build();
  }

  /**
   * Adds references to {@code builder}.
   */
  @Override
  public void addReferencingObjects(final InMapStack object, final CsObjectTable.Builder builder) {
    // The base references are added first, then each sort that can name an InMapStack; a new
    // referencing field needs its own call here.
    super.addReferencingObjects(object, builder);

    addByNetworkOptionsNetworkMappingNameReferencingMnsStacks(object, builder);
    addByInternalNetworkOptionsInMapStackNameReferencingMnsTeamsDomains(object, builder);
    addByTransportOptionsInMapStackNameReferencingSipstStacks(object, builder);
  }

  /**
   * Traverses the dependency tree of {@code object}, visiting every visitable {@link CsObjectRecord}.
   *
   * @param object
   *          {@link InMapStack} to start traversal.
   * @param parent
   *          Parent {@link CsObjectRecord}
   * @param visitedObjects
   *          The {@link CsObjectRecord CsObjectRecords} visited during this traversal.
   *          {@link HashSet} is used for quick checks.
   * @param visitor
   *          The {@link CsObjectRecordVisitor} to carry out visits.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @Override
  public void traverse(
      final InMapStack object,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");
    // The name is recorded before visiting, so a reference cycle back to this stack ends the
    // recursion instead of looping.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      // Backend stacks are only traversed when the visitor accepts this stack; a false result
      // prunes the whole subtree below it.
      if (visitor.visit(parent, object)) {

        // The backend stack name is optional; get is assumed to yield an empty result for an
        // absent name or a name with no matching static stack, so traversal simply stops here.
        final PbOptional<InMapStaticStack> backendStack = table.inMapStaticStacks().get(object.getConfig().getBackendStackName());
        if (backendStack.isPresent()) {
          // This stack is passed as the parent, so the visitor sees the backend stack as its
          // child. The same visited set is shared, so a static stack already reached elsewhere is
          // not visited twice.
          table.inMapStaticStacks().traverse(backendStack.get(), PbOptional.of(object), visitedObjects, visitor);
        }
      }
    }
  }

  Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends CsSortObjectTable.Builder<InMapStack> {

    static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(final CsObjectTable.Builder tableBuilder, final InMapStackTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(final CsObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(final CsObjectTable.Builder tableBuilder, final InMapStackTable source) {
      super(tableBuilder, source);
    }

    @SuppressWarnings("hiding")
    @Override
    public PbSort getSort() {
      return SORT;
    }

    @SuppressWarnings("hiding")
    public void replaceBackendStackName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Replacing a name with itself would rebuild every matching stack for no change, so it
      // returns early. Comparison is on the optionals, so two empty values also count as equal.
      if (newName.equals(oldName)) { return; }

      for (final Iterator<InMapStack> iterator = iterator(); iterator.hasNext();) {
        InMapStack object = iterator.next();
        // Matches on the whole optional: with oldName empty, every stack without a backend stack
        // name is rewritten to newName.
        if (object.getConfig().getBackendStackName().equals(oldName)) {
          final InMapOptions options =
              object.getConfig().newBuilder()
                    .setBackendStackName(newName)
                    .build();
          // Stacks are immutable, so the options and the stack are rebuilt and the copy replaces
          // the entry under the same name while iterating.
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeBackendStackName(final CsObjectRecordName name) {
      // Removal is a replace with an empty name, so referencing stacks stay in the table and only
      // lose their backend link.
      replaceBackendStackName(PbOptional.of(name), PbOptional.empty());
    }

    @SuppressWarnings("hiding")
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      // Every table that can name an InMapStack must be cleared here; a reference kind left out
      // would dangle after the stack is removed.
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      // The MnsStack field is cleared through its InMapStack name, which the lookup above also
      // reads; both must stay in step if either changes.
      tableBuilder.mnsStacks().removeNetworkOptionsInMapStackName(name);
      tableBuilder.mnsTeamsDomains().removeInternalNetworkOptionsInMapStackName(name);
      tableBuilder.sipstStacks().removeTransportOptionsInMapStackName(name);
    }

    @SuppressWarnings("hiding")
    @Override
    public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      // Both names are wrapped as present, so only references that actually name oldName are
      // rewritten and absent references stay absent.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.mnsStacks().replaceNetworkOptionsInMapStackName(optOldName, optNewName);
      tableBuilder.mnsTeamsDomains().replaceInternalNetworkOptionsInMapStackName(optOldName, optNewName);
      tableBuilder.sipstStacks().replaceTransportOptionsInMapStackName(optOldName, optNewName);
    }

    @Override
    InMapStackTable build(final CsObjectTable table) {
      return new InMapStackTable(table, this);
    }
  }
}
