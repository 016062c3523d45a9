package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.in.nw.InNwOptions;
import de.galberex.xzwo.in.nw.InNwStack;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An immutable table of {@link InNwStack InNwStacks} that manages relations between those objects and
 * referenced objects identified by {@link CsObjectRecordName CsObjectRecordNames}.
 */
public final class InNwStackTable extends CsSortObjectTable<InNwStack> {

  /**
   * Sort that identifies {@link InNwStack InNwStacks}.
   */
  public static final PbSort SORT = InNwStack.SORT;

  private InNwStackTable(final CsObjectTable table, final Builder builder) {
    super(table, builder);
  }

  @Override
  public PbSort getSort() {
    return SORT;
  }

  /**
   * Traverses the dependency tree of {@code object}, visiting every visitable {@link CsObjectRecord}.
   *
   * @param object
   *          {@link InNwStack} to start traversal.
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
      final InNwStack object,
      final PbOptional<CsObjectRecord<?>> parent,
      final HashSet<CsObjectRecordName> visitedObjects,
      final CsObjectRecordVisitor visitor) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(parent, "parent");
    PbArguments.checkNotNull(visitedObjects, "visitedObjects");
    PbArguments.checkNotNull(visitor, "visitor");
    if (!visitedObjects.contains(object.getName())) {
      visitedObjects.add(object.getName());
      // As in InMapStackTable, the condition is traversed only when the visitor asks to continue,
      // so a visitor can prune it.
      if (!visitor.visit(parent, object)) {
        return;
      }

      // The condition name is optional; get is assumed to yield an empty result for an absent or
      // unknown name, and traversal then stops.
      final PbOptional<CsCondition> condition = table.csConditions().get(object.getConfig().getCsConditionName());
      if (condition.isPresent()) {
        // This stack becomes the parent of its condition, and the shared visited set stops a
        // condition reached twice from being visited again.
        table.csConditions().traverse(condition.get(), PbOptional.of(object), visitedObjects, visitor);
      }
    }
  }

  Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
    return Builder.copyOf(tableBuilder, this);
  }

  public static final class Builder extends CsSortObjectTable.Builder<InNwStack> {

    static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
      return new Builder(tableBuilder);
    }

    static Builder copyOf(final CsObjectTable.Builder tableBuilder, final InNwStackTable source) {
      return new Builder(tableBuilder, source);
    }

    private Builder(final CsObjectTable.Builder tableBuilder) {
      super(tableBuilder);
    }

    private Builder(final CsObjectTable.Builder tableBuilder, final InNwStackTable source) {
      super(tableBuilder, source);
    }

    @SuppressWarnings("hiding")
    @Override
    public PbSort getSort() {
      return SORT;
    }

    @SuppressWarnings("hiding")
    public void replaceCsConditionName(final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
      PbArguments.checkNotNull(oldName, "oldName");
      PbArguments.checkNotNull(newName, "newName");
      // Equal optionals, including two empty ones, mean no change, so no stack is rebuilt.
      if (newName.equals(oldName)) { return; }

      for (final Iterator<InNwStack> iterator = iterator(); iterator.hasNext();) {
        InNwStack object = iterator.next();
        // With oldName empty, every stack lacking a condition name would receive newName.
        if (object.getConfig().getCsConditionName().equals(oldName)) {
          final InNwOptions options =
              object.getConfig().newBuilder()
                    .setCsConditionName(newName)
                    .build();
          // The immutable stack is rebuilt with the new options and replaced under the same name.
          object = object.newBuilder().setConfig(options).build();
          replace(object);
        }
      }
    }

    public void removeCsConditionName(final CsObjectRecordName name) {
      // Clearing sets the condition name to empty; the stacks themselves remain.
      replaceCsConditionName(PbOptional.of(name), PbOptional.empty());
    }

    @SuppressWarnings("hiding")
    @Override
    public void removeReferences(final CsObjectRecordName name) {
      // Only conditions can name an InNwStack, so removal clears just their operand references.
      tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
      tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
    }

    @SuppressWarnings("hiding")
    @Override
    public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
      final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
      final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
      tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
      tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
    }

    @Override
    InNwStackTable build(final CsObjectTable table) {
      return new InNwStackTable(table, this);
    }
  }
}
