/*
 * Builds the four standby-related conditions (master system, standby system, system active, system
 * not active) and puts them into a CsObjectTable.Builder, each either in place of a legacy
 * condition or on its own. The public overload without names generates a fresh UUID-based name for
 * each condition and delegates to the overload that takes names. That overload calls one create
 * method per condition and then writes the result into newObjects.csConditions(). Each create
 * method wraps its rules in a ruleset and stamps the condition's metadata through setGeneratedBy.
 * getGeneratedBy reads that stamp back from the "anynodefe" sub-store.
 */
package de.galberex.anfe.planned_migrations.migration20210910;

import de.galberex.anfe.config.hot_standby.HotStandbyConditionsUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperator;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.cs.condition.CsConditionRulesetOperator;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.pb.PbSortSet;

/**
 * Migration utilities for migration 20210910.
 */
public final class Migration20210910Utils {

  /**
   * Create replacements for the legacy CS conditions.
   * <ul>
   * <li>isPrimarySystem (replace with isMasterSystem)</li>
   * <li>isReplicaSystem (replace with isStandbySystem)</li>
   * <li>isSystemActive (replace with isSystemActive)</li>
   * <li>isSystemInStandby (replace with isSystemNotActive)</li>
   * </ul>
   * @param newObjects {@link CsObjectTable.Builder}
   */
  public static void createLegacyConditionsReplacements(final CsObjectTable.Builder newObjects,
                                                        final AnStandbyMaster anStandbyMaster,
                                                        final AnStandbySlave anStandbySlave,
                                                        final String hotStandbyComment,
                                                        final PbSortSet sorts) {

    // Each call makes a new name, so calling this overload twice on the same builder produces
    // conditions with different names rather than reusing earlier ones.
    final CsObjectRecordName isMasterSystemConditionName = CsObjectRecordName.newUuidInstance();
    final CsObjectRecordName isStandbySystemConditionName = CsObjectRecordName.newUuidInstance();
    final CsObjectRecordName isSystemActiveConditionName = CsObjectRecordName.newUuidInstance();
    final CsObjectRecordName isSystemNotActiveConditionName = CsObjectRecordName.newUuidInstance();

    // Callers that must know or reuse the generated names beforehand should call the named
    // overload directly, since this one does not return them.
    createLegacyConditionsReplacements(
            newObjects,
            isMasterSystemConditionName,
            isStandbySystemConditionName,
            isSystemActiveConditionName,
            isSystemNotActiveConditionName,
            anStandbyMaster,
            anStandbySlave,
            hotStandbyComment,
            sorts
    );
  }

  /**
   * Create replacements for the legacy CS conditions.
   * <ul>
   * <li>isPrimarySystem (replace with isMasterSystem)</li>
   * <li>isReplicaSystem (replace with isStandbySystem)</li>
   * <li>isSystemActive (replace with isSystemActive)</li>
   * <li>isSystemInStandby (replace with isSystemNotActive)</li>
   * </ul>
   * @param newObjects {@link CsObjectTable.Builder}
   * @param isMasterSystemConditionName {@link CsObjectRecordName}
   * @param isStandbySystemConditionName {@link CsObjectRecordName}
   * @param isSystemActiveConditionName {@link CsObjectRecordName}
   * @param isSystemNotActiveConditionName {@link CsObjectRecordName}
   */
  public static void createLegacyConditionsReplacements(
          final CsObjectTable.Builder newObjects,
          final CsObjectRecordName isMasterSystemConditionName,
          final CsObjectRecordName isStandbySystemConditionName,
          final CsObjectRecordName isSystemActiveConditionName,
          final CsObjectRecordName isSystemNotActiveConditionName,
          final AnStandbyMaster anStandbyMaster,
          final AnStandbySlave anStandbySlave,
          final String hotStandbyComment,
          final PbSortSet sorts) {

    //isPrimarySystem
    final CsCondition isMasterSystemCondition = createIsMasterSystemCondition(
            isMasterSystemConditionName,
            anStandbyMaster,
            hotStandbyComment,
            sorts
    );
    // When the legacy entry exists, the two-argument replace is given the legacy name and the new
    // condition, so the new condition takes the legacy entry's place. Otherwise the
    // single-argument form is used with the condition alone. The conditions are written one at a
    // time, so a null anStandbySlave fails in createIsStandbySystemCondition after the master
    // condition is already in newObjects.
    if (newObjects.csConditions().contains(Migration20210910Consts.LEGACY_IS_PRIMARY_SYSTEM_CONDITION)) {

      newObjects.csConditions().replace(
              Migration20210910Consts.LEGACY_IS_PRIMARY_SYSTEM_CONDITION,
              isMasterSystemCondition
      );
    } else {

      newObjects.csConditions().replace(isMasterSystemCondition);
    }

    //isReplicaSystem
    final CsCondition isStandbySystemCondition = createIsStandbySystemCondition(
            isStandbySystemConditionName,
            anStandbySlave,
            hotStandbyComment,
            sorts
    );
    // Same pattern as the master condition, this time for the legacy replica entry and the
    // slave-based condition.
    if (newObjects.csConditions().contains(Migration20210910Consts.LEGACY_IS_REPLICA_SYSTEM_CONDITION)) {

      newObjects.csConditions().replace(
              Migration20210910Consts.LEGACY_IS_REPLICA_SYSTEM_CONDITION,
              isStandbySystemCondition
      );
    } else {

      newObjects.csConditions().replace(isStandbySystemCondition);
    }

    //isSystemActive
    final CsCondition isSystemActiveCondition = createIsSystemActiveCondition(
            isSystemActiveConditionName,
            anStandbyMaster,
            anStandbySlave,
            hotStandbyComment,
            sorts
    );
    // The legacy name and the new role coincide here, but a fresh name and a rebuilt condition are
    // still used.
    if (newObjects.csConditions().contains(Migration20210910Consts.LEGACY_IS_SYSTEM_ACTIVE_CONDITION)) {

      newObjects.csConditions().replace(
              Migration20210910Consts.LEGACY_IS_SYSTEM_ACTIVE_CONDITION,
              isSystemActiveCondition
      );
    } else {

      newObjects.csConditions().replace(isSystemActiveCondition);
    }

    //isSystemInStandby : isSystemNotActive
    final CsCondition isSystemNotActiveCondition = createIsSystemNotActiveCondition(
            isSystemNotActiveConditionName,
            anStandbyMaster,
            anStandbySlave,
            hotStandbyComment,
            sorts
    );
    // The legacy standby-mode entry is replaced by the not-active condition, which is built as the
    // logical complement of the active condition.
    if (newObjects.csConditions().contains(Migration20210910Consts.LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION)) {

      newObjects.csConditions().replace(
              Migration20210910Consts.LEGACY_IS_SYSTEM_IN_STANDBY_MODE_CONDITION,
              isSystemNotActiveCondition
      );
    } else {

      newObjects.csConditions().replace(isSystemNotActiveCondition);
    }
  }

  /**
   * Get the generatedBy value from a {@link de.galberex.base.Store}
   *
   * @param metaData {@link de.galberex.base.Store}
   * @return {@link de.galberex.base.Optional} of {@link java.lang.String}
   */
  public static PbOptional<String> getGeneratedBy(final PbStore metaData) {
    // A null metaData is rejected before any lookup. A metaData without the "anynodefe" sub-store
    // yields an empty optional instead of an error.
    PbArguments.checkNotNull(metaData, "metaData");

    // The sub-store is unwrapped to null so that its absence and a missing "generatedBy" value can
    // both return empty through the two separate paths below.
    final PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
    if (anynodefeMetaDataStore == null) return de.galberex.pb.PbOptional.empty();

    return anynodefeMetaDataStore.getValue("generatedBy");
  }

  /**
   * Set the generatedBy value in a {@link de.galberex.base.Store}
   *
   * @param metaData {@link de.galberex.base.Store}
   * @param uuid {@link java.lang.String}
   * @return {@link de.galberex.base.Store}
   */
  public static PbStore setGeneratedBy(final PbStore metaData, final String uuid) {
    // Both arguments must be non-null. An empty uuid is valid and means "remove the value" rather
    // than "store an empty string".
    PbArguments.checkNotNull(metaData, "metaData");
    PbArguments.checkNotNull(uuid, "uuid");

    PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
    if (anynodefeMetaDataStore == null) {
      // With no sub-store and nothing to set, metaData is returned unchanged, so an empty
      // "anynodefe" store is never added just to delete a value that was never there.
      if (uuid.isEmpty()) return metaData;

      // A missing sub-store is started from the empty store so that the set branch below has a
      // builder to work on.
      anynodefeMetaDataStore = de.galberex.pb.PbStore.getEmptyInstance();
    }

    // For example, an empty metaData with uuid "X" ends as {"anynodefe": {"generatedBy": "X"}}.
    // Passing "" later removes "generatedBy" but keeps the "anynodefe" store, which may then be
    // empty.
    if (!uuid.isEmpty()) {
      anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
              .setValue("generatedBy", uuid)
              .build();
    } else {
      anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder()
              .delValue("generatedBy")
              .build();
    }

    // metaData is rebuilt rather than changed, so the caller must use the returned store. Any
    // other entries of metaData and of the sub-store are carried over through newBuilder.
    return metaData.newBuilder().setStore("anynodefe", anynodefeMetaDataStore).build();
  }

  /**
   * Builds a single-rule condition that is true only when the master object's master status item
   * equals true. The anStandbyMaster argument is checked for null; name, hotStandbyComment and
   * sorts are used without a check.
   */
  public static CsCondition createIsMasterSystemCondition(
          final CsObjectRecordName name,
          final AnStandbyMaster anStandbyMaster,
          final String hotStandbyComment,
          final PbSortSet sorts) {
    PbArguments.checkNotNull(anStandbyMaster, "anStandbyMaster");

    // The default value false means a master whose status item is missing is treated as not
    // master, so the rule evaluates false == true, which is false.
    final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbyMaster.getName())
            .setStatusItemName(AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_MASTER)
            .setDefaultValue(false)
            .build();

    // Operand B has no object or status item, so it acts as the constant true that operand A is
    // compared with.
    final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(true)
            .build();

    final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA)
            .setOperandB(operandB)
            .build();

    final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
    rules.add(rule0);

    // OR over a single rule gives that rule's result unchanged. The ruleset shape matches the
    // two-rule builders below.
    final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
            .setOperator(CsConditionRulesetOperator.OR)
            .setRules(rules.build())
            .build();

    final CsCondition condition = CsCondition.Builder.newInstance(
            name,
            CsConditionOptions.Builder.newInstance()
                    .setRuleset(ruleset)
                    .build()
    )
            .setComment(HotStandbyConditionsUtils.createIsMainSystemConditionComment(hotStandbyComment))
            .setFallback(!sorts.contains(CsCondition.SORT))
            .setMetaData(
                    Migration20210910Utils.setGeneratedBy(
                            PbStore.getEmptyInstance(),
                            "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"
                    )
            )
            .build();

    return condition;
  }

  /**
   * Mirrors createIsMasterSystemCondition but reads the slave object's slave status item, so the
   * condition is true only when that item equals true. A missing item defaults to false.
   */
  public static CsCondition createIsStandbySystemCondition(
          final CsObjectRecordName name,
          final AnStandbySlave anStandbySlave,
          final String hotStandbyComment,
          final PbSortSet sorts) {
    PbArguments.checkNotNull(anStandbySlave, "anStandbySlave");

    // A missing slave status counts as false, so the condition is false until the slave reports
    // true.
    final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbySlave.getName())
            .setStatusItemName(AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_SLAVE)
            .setDefaultValue(false)
            .build();

    final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(true)
            .build();

    final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA)
            .setOperandB(operandB)
            .build();

    final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
    rules.add(rule0);

    final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
            .setOperator(CsConditionRulesetOperator.OR)
            .setRules(rules.build())
            .build();

    final CsCondition condition = CsCondition.Builder.newInstance(
            name,
            CsConditionOptions.Builder.newInstance()
                    .setRuleset(ruleset)
                    .build()
    )
            .setComment(HotStandbyConditionsUtils.createIsStandbySystemConditionComment(hotStandbyComment))
            .setFallback(!sorts.contains(CsCondition.SORT))
            .setMetaData(Migration20210910Utils.setGeneratedBy(
                    PbStore.getEmptyInstance(),
                    "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"
            ))
            .build();

    return condition;
  }

  /**
   * True when at least one of the two objects reports its up status item as true. Unlike the
   * single-object builders, neither anStandbyMaster nor anStandbySlave is checked for null here,
   * so a null argument fails at getName().
   */
  public static CsCondition createIsSystemActiveCondition(
          final CsObjectRecordName name,
          final AnStandbyMaster anStandbyMaster,
          final AnStandbySlave anStandbySlave,
          final String hotStandbyComment,
          final PbSortSet sorts) {

    // Missing up status defaults to false, so an object with no reported status counts as down.
    final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbyMaster.getName())
            .setStatusItemName(CsStatusItemName.getCsUpInstance())
            .setDefaultValue(false)
            .build();

    final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(true)
            .build();

    final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA)
            .setOperandB(operandB)
            .build();

    // This is the second rule, built the same way as the first, for the slave object.
    final CsConditionRuleOperand operandA1 = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbySlave.getName())
            .setStatusItemName(CsStatusItemName.getCsUpInstance())
            .setDefaultValue(false)
            .build();

    final CsConditionRuleOperand operandB1 = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(true)
            .build();

    final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA1)
            .setOperandB(operandB1)
            .build();

    // Both rules go into one list. Their order follows the master-then-slave order but does not
    // change an OR result.
    final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
    rules.add(rule0);
    rules.add(rule1);

    // For example, master up and slave down gives rule0 true and rule1 false, so OR yields true.
    // Both missing gives false OR false, so the condition is false.
    final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
            .setOperator(CsConditionRulesetOperator.OR)
            .setRules(rules.build())
            .build();

    final CsCondition condition = CsCondition.Builder.newInstance(
            name,
            CsConditionOptions.Builder.newInstance()
                    .setRuleset(ruleset)
                    .build()
    )
            .setComment(HotStandbyConditionsUtils.createIsSystemActiveConditionComment(hotStandbyComment))
            .setFallback(!sorts.contains(CsCondition.SORT))
            .setMetaData(Migration20210910Utils.setGeneratedBy(
                    PbStore.getEmptyInstance(),
                    "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691"
            ))
            .build();

    return condition;
  }

  /**
   * Built as the complement of createIsSystemActiveCondition: "neither up" replaces "either up",
   * following De Morgan's law, with equality to false in place of equality to true.
   */
  public static CsCondition createIsSystemNotActiveCondition(
          final CsObjectRecordName name,
          final AnStandbyMaster anStandbyMaster,
          final AnStandbySlave anStandbySlave,
          final String hotStandbyComment,
          final PbSortSet sorts) {

    // The default stays false, as in the active condition, so a missing up status still means
    // "down" and here satisfies the rule (false == false).
    final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbyMaster.getName())
            .setStatusItemName(CsStatusItemName.getCsUpInstance())
            .setDefaultValue(false)
            .build();

    // Comparing against constant false makes each rule true exactly when that object's up status
    // is false or missing.
    final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(false)
            .build();

    final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA)
            .setOperandB(operandB)
            .build();

    final CsConditionRuleOperand operandA1 = CsConditionRuleOperand.Builder.newInstance()
            .setObjectName(anStandbySlave.getName())
            .setStatusItemName(CsStatusItemName.getCsUpInstance())
            .setDefaultValue(false)
            .build();

    final CsConditionRuleOperand operandB1 = CsConditionRuleOperand.Builder.newInstance()
            .setDefaultValue(false)
            .build();

    final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
            .setOperator(CsConditionRuleOperator.BOOL_EQ)
            .setOperandA(operandA1)
            .setOperandB(operandB1)
            .build();

    final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
    rules.add(rule0);
    rules.add(rule1);

    // AND requires both objects to be down. For example, master up and slave down gives false AND
    // true, which is false, the opposite of the active condition's true. Both missing gives true
    // AND true, so the system counts as not active.
    final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
            .setOperator(CsConditionRulesetOperator.AND)
            .setRules(rules.build())
            .build();

    final CsCondition condition = CsCondition.Builder.newInstance(
            name,
            CsConditionOptions.Builder.newInstance()
                    .setRuleset(ruleset)
                    .build()
    )
            .setComment(HotStandbyConditionsUtils.createIsSystemNotActiveConditionComment(hotStandbyComment))
            .setFallback(!sorts.contains(CsCondition.SORT))
            .setMetaData(Migration20210910Utils.setGeneratedBy(
                    PbStore.getEmptyInstance(),
                    "6B7B716E-CCC3-4FFA-B3CE-412FD5DE0691")
            )
            .build();

    return condition;
  }

  /**
   * The private constructor keeps this static-only holder from being instantiated.
   */
  private Migration20210910Utils() {
    super();
  }
}
