package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;

import java.util.HashSet;

/**
 * An immutable table of {@link InMapStaticStack InMapStaticStacks} that manages relations between those objects and
 * referenced objects identified by {@link CsObjectRecordName CsObjectRecordNames}.
 */
public final class InMapStaticStackTable extends CsSortObjectTable<InMapStaticStack> {

  /**
   * Sort that identifies {@link InMapStaticStack InMapStaticStacks}.
   */
  public static final PbSort SORT = InMapStaticStack.SORT;

  private InMapStaticStackTable(final CsObjectTable table, final Builder builder) {
    super(table, builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Adds {@link InMapStack InMapStacks} to {@code builder} that reference {@code object}
   * via {@code InMapOptions#getBackendStackName() BackendStackName}.
   *
   * @param object
   *          {@link InMapStaticStack} to query.
   * @param builder
   *          {@link CsObjectTable Builder} for result.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @SuppressWarnings("hiding")
  public void addByBackendStackNameReferencingInMapStacks(
      final InMapStaticStack object,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (final InMapStack referencingObject : table.inMapStacks()) {
      final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
      // Stacks without a backend stack name are skipped.
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.inMapStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns the {@link InMapStack InMapStacks} that reference {@code object} via {@code InMapOptions#getBackendStackName()}.
   *
   * @param object
   *          {@link InMapStaticStack} to query.
   * @return {@link InMapStack InMapStacks} that reference {@code object} via {@code InMapOptions#getBackendStackName()}.
   * @throws NullPointerException if {@code object} is {@code null}.
   */
  @SuppressWarnings("hiding")
  public CsObjectTable getByBackendStackNameReferencingInMapStacks(
      final InMapStaticStack object) {
    // A fresh builder keeps the result limited to stacks that reference this object.
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByBackendStackNameReferencingInMapStacks(object, builder);
    return builder.build();
  }

  /**
   * Adds {@link IceStack IceStacks} to {@code builder} that reference {@code object}
   * via {@code InMapStaticStackName}.
   *
   * @param object
   *          {@link InMapStaticStack} to query.
   * @param builder
   *          {@link CsObjectTable Builder} for result.
   * @throws NullPointerException if any argument is {@code null}.
   */
  @SuppressWarnings("hiding")
  public void addByInMapStaticStackNameReferencingIceStacks(
      final InMapStaticStack object,
      final CsObjectTable.Builder builder) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    for (final IceStack referencingObject : table.iceStacks()) {
      final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getInMapStaticStackName();
      if (name.isPresent() && object.getName().equals(name.get())) {
        builder.iceStacks().add(referencingObject);
      }
    }
  }

  /**
   * Returns the {@link IceStack IceStacks} that reference {@code object}
   * via {@code InMapStaticStackName}.
   *
   * @param object
   *          {@link InMapStaticStack} to query.
   * @return {@link IceStack IceStacks} that reference {@code object}
   *         via {@code InMapStaticStackName}.
   * @throws NullPointerException if {@code object} is {@code null}.
   */
  @SuppressWarnings("hiding")
  public CsObjectTable getByInMapStaticStackNameReferencingIceStacks(
      final InMapStaticStack object) {
    final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
    addByInMapStaticStackNameReferencingIceStacks(object, builder);
    return builder.build();
  }

  /**
   * Adds references to {@code builder}.
   */
  @Override
  public void addReferencingObjects(final InMapStaticStack object, final CsObjectTable.Builder builder) {
    super.addReferencingObjects(object, builder);

    // Lists both sorts that can name a static stack; this must match the fields cleared in
    // removeReferences.
    addByBackendStackNameReferencingInMapStacks(object, builder);
    addByInMapStaticStackNameReferencingIceStacks(object, builder);
  }

  /**
   * Traverses the dependency tree of {@code object}, visiting every visitable {@link CsObjectRecord}.
   *
   * @param object
   *          {@link InMapStaticStack} to start traversal.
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
      final InMapStaticStack object,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");
    // Marking the name before visiting keeps a shared static stack from being visited again when
    // reached through several InMapStacks.
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());

      // Static stacks are leaves here: the visitor result is ignored because nothing further is
      // traversed below them.
      visitor.visit(parent, object);
    }
  }

  Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends CsSortObjectTable.Builder<InMapStaticStack> {

    static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(final CsObjectTable.Builder tableBuilder, final InMapStaticStackTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(final CsObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(final CsObjectTable.Builder tableBuilder, final InMapStaticStackTable source) {
      super(tableBuilder, source);
    }

    @SuppressWarnings("hiding")
    @Override
    public PbSort getSort() {
      return SORT;
    }

    @SuppressWarnings("hiding")
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
      // Removing a static stack empties the backend name of each InMapStack that used it; those
      // stacks are kept.
      tableBuilder.inMapStacks().removeBackendStackName(name);
      tableBuilder.iceStacks().removeInMapStaticStackName(name);
    }

    @SuppressWarnings("hiding")
    @Override
    public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      // Both names are wrapped as present, so references that are absent are never touched by the
      // rename.
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
      // Renaming must reach every referencing sort, or an InMapStack would keep pointing at the
      // old name.
      tableBuilder.inMapStacks().replaceBackendStackName(optOldName, optNewName);
      tableBuilder.iceStacks().replaceInMapStaticStackName(optOldName, optNewName);
    }

    @Override
    InMapStaticStackTable build(final CsObjectTable table) {
      return new InMapStaticStackTable(table, this);
    }
  }
}
