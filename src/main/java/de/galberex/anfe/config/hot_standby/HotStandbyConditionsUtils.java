/*
 * Builds hot standby conditions from status items that the hot standby object publishes, plus the
 * short texts used as their comments. Each public factory first rejects null arguments. It then
 * pairs an operand that reads one named status item of the hot standby with an operand that has
 * only a default value, joins them with BOOL_EQ, and wraps the resulting rules in a ruleset and
 * ConditionOptions. It also attaches the text from the matching comment helper, and when the
 * generator uuid is non-empty it stamps that uuid into the "anynodefe" metadata store through
 * setGeneratedBy. The class keeps no state and can't be instantiated, so the static methods can be
 * called in any order.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.condition.ConditionOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperator;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.cs.condition.CsConditionRulesetOperator;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.pb.PbSortSet;

/**
 * Utility methods to create hot standby conditions.
 */
public final class HotStandbyConditionsUtils {

    /**
     * Create a condition rule to check if the current running system is the main system.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @param sorts         the sorts which should identify the condition to be handled as fallback
     * @return a new condition
     */
    public static Condition createIsMainSystemCondition(final CsObjectRecordName name, final HotStandby hotStandby,
            final String generatorUuid, final PbSortSet sorts) {
        // Only null is rejected here. An empty generatorUuid passes these checks and later just
        // skips the metadata stamp.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");
        PbArguments.checkNotNull(sorts, "sorts");

        // Reads the main-system status item of the object named after the hot standby, with false
        // set as the operand's default value.
        final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                .setObjectName(hotStandby.getName()).setStatusItemName(HotStandby.STATUS_ITEM_NAME_IS_MAIN_SYSTEM)
                .setDefaultValue(false).build();
        // Has no object or status item, only the default value true, so the rule below compares
        // the status item against true.
        final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                .build();
        final CsConditionRule rule0 = CsConditionRule.Builder.newInstance().setOperator(CsConditionRuleOperator.BOOL_EQ)
                .setOperandA(operandA).setOperandB(operandB).build();

        // Sized for the single rule this condition holds.
        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
        rules.add(rule0);
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance().setRules(rules.build()).build();

        // The fallback flag is the negation of whether the sorts contain Condition.SORT. For
        // example, sorts holding Condition.SORT give setFallback(false), and sorts without it give
        // setFallback(true).
        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsMainSystemConditionComment(hotStandby.getComment()))
                .setFallback(!sorts.contains(Condition.SORT));
        // Metadata is taken from the builder after the other setters ran, so any existing entries
        // are kept and only the "anynodefe" store is replaced. An empty uuid leaves the metadata
        // untouched.
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Create a condition rule to check if the current running system is the standby system.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @param sorts         the sorts which should identify the condition to be handled as fallback
     * @return a new condition
     */
    public static Condition createIsStandbySystemCondition(final CsObjectRecordName name, final HotStandby hotStandby,
            final String generatorUuid, final PbSortSet sorts) {
        // Same null checks as the main-system factory; an empty generatorUuid is still accepted.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");
        PbArguments.checkNotNull(sorts, "sorts");

        // Same shape as the main-system rule, but reads the standby-system status item, again with
        // false as its default value.
        final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                .setObjectName(hotStandby.getName()).setStatusItemName(HotStandby.STATUS_ITEM_NAME_IS_STANDBY_SYSTEM)
                .setDefaultValue(false).build();
        // Holds only the default value true, so the single rule holds when the standby status item
        // equals true.
        final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                .build();
        final CsConditionRule rule0 = CsConditionRule.Builder.newInstance().setOperator(CsConditionRuleOperator.BOOL_EQ)
                .setOperandA(operandA).setOperandB(operandB).build();

        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(1);
        rules.add(rule0);
        // Sets OR explicitly. With the single rule added above, the ruleset holds exactly when
        // rule0 holds.
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                .setOperator(CsConditionRulesetOperator.OR).setRules(rules.build()).build();

        // Fallback follows the same rule as the main-system condition: it is true only when
        // Condition.SORT is absent from sorts.
        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsStandbySystemConditionComment(hotStandby.getComment()))
                .setFallback(!sorts.contains(Condition.SORT));
        // As in the other factories, the generatedBy stamp is added only for a non-empty uuid.
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Create a condition rule to check if the current active system of the hot standby is available.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @return a new condition
     */
    public static Condition createIsSystemActiveCondition(final CsObjectRecordName name, final HotStandby hotStandby,
            final String generatorUuid) {
        // No sorts argument here, so this condition never gets a fallback flag set by this method.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");

        // Sized for up to two rules, one per configured side; rules are added only for the sides
        // present in the config.
        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(2);
        // The main-system rule is added only when the config has a master. If neither master nor
        // slave is present, the ruleset is built from an empty rule list.
        if (hotStandby.getConfig().getMaster().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE).setDefaultValue(false)
                    .build();
            // Constant-like operand holding only the default value true, so rule0 holds when the
            // main system is reported active.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                    .build();
            final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule0);
        }
        // Checked independently of the master branch, so a config with both sides yields two
        // rules, in master-then-slave order.
        if (hotStandby.getConfig().getSlave().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE).setDefaultValue(false)
                    .build();
            // Same constant operand as in the master branch, compared against the standby-active
            // status item.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                    .build();
            final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule1);
        }

        // OR makes the condition true if any configured side reports active. Example: master and
        // slave present, main active false, standby active true gives rule0 false, rule1 true, and
        // the result true.
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                .setOperator(CsConditionRulesetOperator.OR).setRules(rules.build()).build();

        // The comment comes from createIsSystemActiveConditionComment, which falls back to the
        // word "system" when the hot standby comment is empty.
        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsSystemActiveConditionComment(hotStandby.getComment()));
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Create a condition rule to check if the current active system of the hot standby is not available.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @return a new condition
     */
    public static Condition createIsSystemNotActiveCondition(final CsObjectRecordName name, final HotStandby hotStandby,
            final String generatorUuid) {
        // Same null checks as the other factories; only null inputs are rejected.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");

        // Mirrors the active condition but compares each configured side's active item against
        // false instead of true.
        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(2);
        // Added only when a master is configured, reading the main-system active item.
        if (hotStandby.getConfig().getMaster().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE).setDefaultValue(false)
                    .build();
            // The default value here is false, so rule0 holds when the main-system active item
            // equals false.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false)
                    .build();
            final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule0);
        }
        // Added only when a slave is configured, reading the standby-system active item.
        if (hotStandby.getConfig().getSlave().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE).setDefaultValue(false)
                    .build();
            // Also false, so rule1 holds when the standby-system active item equals false.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false)
                    .build();
            final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule1);
        }

        // AND requires every configured side to report not active. Example: both sides present,
        // main active false, standby active true gives rule0 true, rule1 false, and the result
        // false.
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                .setOperator(CsConditionRulesetOperator.AND).setRules(rules.build()).build();

        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsSystemNotActiveConditionComment(hotStandby.getComment()));
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Create a condition rule to check if one system of the hot standby has intend to become active.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @return a new condition
     */
    public static Condition createIsSystemIntentToBecomeActiveCondition(final CsObjectRecordName name,
            final HotStandby hotStandby, final String generatorUuid) {
        // Argument checks match the other factories; generatorUuid may be empty but not null.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");

        // Up to two rules, built from the intent-to-become-active status items of whichever sides
        // are configured.
        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(2);
        // Adds the main-system intent rule only when a master is configured.
        if (hotStandby.getConfig().getMaster().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE)
                    .setDefaultValue(false).build();
            // Default value true, so rule0 holds when the main system reports an intent to become
            // active.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                    .build();
            final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule0);
        }
        // Adds the standby-system intent rule only when a slave is configured.
        if (hotStandby.getConfig().getSlave().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE)
                    .setDefaultValue(false).build();
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(true)
                    .build();
            final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule1);
        }

        // OR means one configured side announcing intent is enough for the condition to be true.
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                .setOperator(CsConditionRulesetOperator.OR).setRules(rules.build()).build();

        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsSystemIntentToBecomeActiveConditionComment(hotStandby.getComment()));
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Create a condition rule to check if no system of the hot standby has intend to become active.
     *
     * @param name          the condition name
     * @param hotStandby    the hot standby to be used
     * @param generatorUuid a uuid to identify the creating user (application) within the condition meta data
     * @return a new condition
     */
    public static Condition createIsNotSystemIntentToBecomeActiveCondition(final CsObjectRecordName name,
            final HotStandby hotStandby, final String generatorUuid) {
        // Same null checks; empty generatorUuid only skips the metadata stamp.
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(hotStandby, "hotStandby");
        PbArguments.checkNotNull(generatorUuid, "generatorUuid");

        // Negated form of the intent condition: each configured side's intent item is compared
        // against false.
        final CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance(2);
        // Only a configured master contributes a rule here.
        if (hotStandby.getConfig().getMaster().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE)
                    .setDefaultValue(false).build();
            // Comparing against false makes rule0 hold when the main system shows no intent.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false)
                    .build();
            final CsConditionRule rule0 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule0);
        }
        // Only a configured slave contributes a rule here.
        if (hotStandby.getConfig().getSlave().isPresent()) {
            final CsConditionRuleOperand operandA = CsConditionRuleOperand.Builder.newInstance()
                    .setObjectName(hotStandby.getName())
                    .setStatusItemName(HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE)
                    .setDefaultValue(false).build();
            // Comparing against false makes rule1 hold when the standby system shows no intent.
            final CsConditionRuleOperand operandB = CsConditionRuleOperand.Builder.newInstance().setDefaultValue(false)
                    .build();
            final CsConditionRule rule1 = CsConditionRule.Builder.newInstance()
                    .setOperator(CsConditionRuleOperator.BOOL_EQ).setOperandA(operandA).setOperandB(operandB).build();
            rules.add(rule1);
        }

        // AND requires that no configured side shows intent. Example: both sides present, with
        // only the standby intent true, gives false.
        final CsConditionRuleset ruleset = CsConditionRuleset.Builder.newInstance()
                .setOperator(CsConditionRulesetOperator.AND).setRules(rules.build()).build();

        final Condition.Builder builder = Condition.Builder.newInstance(name)
                .setConfig(ConditionOptions.Builder.newInstance().setRuleset(ruleset).build())
                .setComment(createIsNotSystemIntentToBecomeActiveConditionComment(hotStandby.getComment()));
        if (!generatorUuid.isEmpty()) {
            builder.setMetaData(HotStandbyConditionsUtils.setGeneratedBy(builder.getMetaData(), generatorUuid));
        }
        return builder.build();
    }

    /**
     * Builds "Is " plus the optional comment and a space, then "main system". For example "Pair"
     * gives "Is Pair main system", and an empty comment gives "Is main system". A null comment
     * throws a NullPointerException from isEmpty.
     */
    public static String createIsMainSystemConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
            commentSb.append(" ");
        }
        commentSb.append("main system");
        return commentSb.toString();
    }

    /**
     * Same pattern as the main-system text, ending in "standby system". For example "Pair" gives
     * "Is Pair standby system", and an empty comment gives "Is standby system".
     */
    public static String createIsStandbySystemConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
            commentSb.append(" ");
        }
        commentSb.append("standby system");
        return commentSb.toString();
    }

    /**
     * Here the comment replaces the word "system" instead of preceding it. For example "Pair"
     * gives "Is Pair active", and an empty comment gives "Is system active".
     */
    public static String createIsSystemActiveConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
        } else {
            commentSb.append("system");
        }
        commentSb.append(" active");
        return commentSb.toString();
    }

    /**
     * Same replacement rule as the active text. For example "Pair" gives "Is Pair not active", and
     * an empty comment gives "Is system not active".
     */
    public static String createIsSystemNotActiveConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
        } else {
            commentSb.append("system");
        }
        commentSb.append(" not active");
        return commentSb.toString();
    }

    /**
     * For example "Pair" gives "Is Pair intent to become active", and an empty comment gives "Is
     * system intent to become active".
     */
    public static String createIsSystemIntentToBecomeActiveConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
        } else {
            commentSb.append("system");
        }
        commentSb.append(" intent to become active");
        return commentSb.toString();
    }

    /**
     * The negation sits in the "Is not " prefix rather than the suffix. For example "Pair" gives
     * "Is not Pair intent to become active".
     */
    public static String createIsNotSystemIntentToBecomeActiveConditionComment(final String hotStandbyComment) {
        final StringBuilder commentSb = new StringBuilder();
        commentSb.append("Is not ");
        if (!hotStandbyComment.isEmpty()) {
            commentSb.append(hotStandbyComment);
        } else {
            commentSb.append("system");
        }
        commentSb.append(" intent to become active");
        return commentSb.toString();
    }

    /**
     * Returns metadata whose nested "anynodefe" store has "generatedBy" set to a non-empty uuid,
     * or removed for an empty one. The stores are rebuilt through newBuilder rather than changed
     * in place, so callers must use the returned value.
     */
    private static PbStore setGeneratedBy(final PbStore metaData, final String uuid) {
        PbArguments.checkNotNull(metaData, "metaData");
        PbArguments.checkNotNull(uuid, "uuid");

        // Turns the optional nested store into null so that absence can be handled in the branch
        // below.
        PbStore anynodefeMetaDataStore = metaData.getStore("anynodefe").orElse(null);
        if (anynodefeMetaDataStore == null) {
            // With no existing store and nothing to set, the original metadata is returned
            // unchanged instead of adding an empty store.
            if (uuid.isEmpty()) {
                return metaData;
            }
            // A fresh empty store is created only when there is a uuid to write into it.
            anynodefeMetaDataStore = PbStore.getEmptyInstance();
        }
        // A non-empty uuid overwrites any earlier generatedBy value; an empty one removes the key
        // from an existing store.
        if (!uuid.isEmpty()) {
            anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().setValue("generatedBy", uuid).build();
        } else {
            anynodefeMetaDataStore = anynodefeMetaDataStore.newBuilder().delValue("generatedBy").build();
        }
        // Puts the updated nested store back under "anynodefe" and builds new outer metadata from
        // it.
        return metaData.newBuilder().setStore("anynodefe", anynodefeMetaDataStore).build();
    }

    /**
     * Hidden default constructor.
     */
    private HotStandbyConditionsUtils() {
        // The constructor is private, so the class can't be instantiated and its static methods
        // are the only way in.
        super();
    }
}
