package de.galberex.anfe.config.condition;

import static de.galberex.anfe.config.config_status.object.ConfigStatusObjectUtils.anynodefeMetaDataStoreFrom;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_IS_MAIN_SYSTEM;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_IS_STANDBY_SYSTEM;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE;
import static de.galberex.anfe.config.hot_standby.HotStandby.STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE;
import static de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils.findLinkedMaster;
import static de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils.findLinkedSlave;
import static de.galberex.anfe.config.hot_standby.HotStandbyRewriteUtils.objectNameFrom;
import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectUtils;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe.config.hot_standby.HotStandbyMasterOptions;
import de.galberex.anfe.config.hot_standby.HotStandbySlaveOptions;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionOptions;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleList;
import de.galberex.xzwo.cs.condition.CsConditionRuleOperand;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.object.CsSortObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemName;

/**
 * Utility for extracting and inserting conditions from/into object tables.
 */
public final class ConditionRewriteUtils {
	/**
	 * Moves all {@link CsCondition}s from the source object table to the destination config status object table.
	 * <p>
	 * The {@link CsConditionOptions} of an extracted condition get adjusted by replacing all hot-standby scenario operands
	 * with their board-local counterparts.
	 *
	 * @param dst         the target for the copies
	 * @param src         the object-table to inspect for {@link CsCondition}s and to modify
	 * @param objectTable all objects of the source config status tables
	 */
	public static void extractFrom(ConfigStatusObjectTable.Builder dst, CsObjectTable.Builder src, CsObjectTable objectTable) {
		checkNotNull(src, "src");
		checkNotNull(dst, "dst");

		// Passing false removes the condition without rewriting or deleting objects that refer to
		// it, so those references still resolve once the condition is inserted again by name.
		boolean removeReferences = false;
		for (CsSortObjectTable.Builder.ObjectIterator<CsCondition> it = src.csConditions().iterator(); it.hasNext(); ) {
			CsCondition object = it.next();

			// copy the rewritten condition and remove it from the source without touching references
			dst.conditions().replace(objectFrom(object, objectTable));
			it.remove(removeReferences);
		}
	}

	/**
	 * Converts one condition, rewriting hot-standby operands against objectTable and restoring the
	 * metadata stored on the object.
	 */
	public static Condition objectFrom(CsCondition object, CsObjectTable objectTable) {
		checkNotNull(object, "object");

		final ConditionAnynodefeMetaData anynodefeMetaData = ConditionAnynodefeMetaData.restore(anynodefeMetaDataStoreFrom(object));
		Condition.Builder builder = Condition.Builder.newInstance(object.getName())
				.setConfig(optionsFrom(object.getConfig(), objectTable))
				.setAnynodefeMetaData(anynodefeMetaData);

		// Runs after the config and metadata are set so the shared config status fields are added
		// to the same builder.
		ConfigStatusObjectUtils.objectFrom(builder, object);

		return builder.build();
	}

	/**
	 * Copies the given{@link CsConditionOptions} with all rules replaced by their extracted counterparts.
	 *
	 * @param options the object to copy
	 * @return the copy
	 */
	public static ConditionOptions optionsFrom(CsConditionOptions options, CsObjectTable objectTable) {
		checkNotNull(options, "options");

		ConditionOptions.Builder builder = ConditionOptions.Builder.newInstance();
		builder
				.setOffHoldTime(options.getOffHoldTime())
				.setOnHoldTime(options.getOnHoldTime())
				.setUnknownOptions(options.getUnknownOptions());

		// replace all rules of the ruleset with their board-local counterpart
		CsConditionRuleset ruleset = options.getRuleset();
		{
			CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance();
			// The rewritten rules are kept in their original order, since a ruleset is built from
			// an ordered list.
			for (CsConditionRule rule : ruleset.getRules()) {
				rules.add(ruleFrom(rule, objectTable));
			}
			ruleset = ruleset.newBuilder()
					.setRules(rules.build())
					.build();
			builder.setRuleset(ruleset);
		}

		// replace all rules of the hysteresis ruleset with their board-local counterpart if present
		CsConditionRuleset hysteresisRuleset = options.getHysteresisRuleset().orElse(null);
		if (hysteresisRuleset != null) {
			CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance();
			for (CsConditionRule rule : hysteresisRuleset.getRules()) {
				rules.add(ruleFrom(rule, objectTable));
			}
			hysteresisRuleset = hysteresisRuleset.newBuilder()
					.setRules(rules.build())
					.build();
			builder.setHysteresisRuleset(hysteresisRuleset);
		}

		return builder.build();
	}

	/**
	 * Copies the given rule with all hot-standby scenario operands replaced by their board-local counterpart.
	 */
	public static CsConditionRule ruleFrom(CsConditionRule rule, CsObjectTable objectTable) {
		// replace all operands
		PbOptional<CsConditionRuleOperand> operandA = rule.getOperandA();
		PbOptional<CsConditionRuleOperand> operandB = rule.getOperandB();

		// Absent operands stay absent; only present operands are rewritten.
		if (operandA.isPresent()) {
			operandA = PbOptional.of(operandFrom(operandA.get(), objectTable));
		}
		if (operandB.isPresent()) {
			operandB = PbOptional.of(operandFrom(operandB.get(), objectTable));
		}

		return rule.newBuilder()
				.setOperandA(operandA)
				.setOperandB(operandB)
				.build();
	}

	/**
	 * Replaces a hot-standby scenario operand with its board-local counterpart.
	 */
	public static CsConditionRuleOperand operandFrom(CsConditionRuleOperand operand, CsObjectTable objectTable) {
		// Every operand goes through the hot-standby rewrite; operands that are not hot-standby
		// come back unchanged.
		operand = hotStandbyOperandFrom(operand, objectTable);

		return operand;
	}

	/**
	 * If the given operand is a hot-standby operand then the object name and the status item name are replaced by their board-local counterparts.
	 *
	 * @param operand     the operand to extract from. Can be a non-hot-standby operand
	 * @param objectTable all objects of the source config-status
	 * @return the extracted operand. This can be the unmodified operand if it is a non-hot-standby operand.
	 */
	public static CsConditionRuleOperand hotStandbyOperandFrom(CsConditionRuleOperand operand, CsObjectTable objectTable) {
		checkNotNull(operand, "operand");
		checkNotNull(objectTable, "objectTable");

		// Operands without a status item name, for example plain object references, are never
		// rewritten, even when their object is an AN_STANDBY object.
		if (!operand.getStatusItemName().isPresent()) {
			// skip any non-hot-standby operands
			return operand;
		}

		final CsStatusItemName statusItemName = operand.getStatusItemName().get();
		PbOptional<AnStandbyMaster> anStandbyMaster = objectTable.anStandbyMasters().get(operand.getObjectName());

		final CsStatusItemName newStatusItemName;
		final PbOptional<AnStandbySlave> anStandbySlave;

		// Only AN_STANDBY_MASTER objects are checked first; a name that matches both a master and
		// a slave in the table is always treated as a master operand.
		if (anStandbyMaster.isPresent()) {
			// AN_STANDBY_MASTER operand object detected, get linked AN_STANDBY_SLAVE object

			// the current status-item-name refers to the "AN_STANDBY_MASTER" so the board-local status-item-name for the "AN_STANDBY_MASTER" is used
			// if the status-item-name is not recognizable then no mapping takes place
			if (statusItemName.equals(CsStatusItemName.getCsUpInstance())) {
				// The four master status items map one to one onto board-local items, and
				// hotStandbyOperandTo maps them back, so extract followed by insert gives the
				// original status item for a master operand.
				newStatusItemName = STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE;
			} else if (statusItemName.equals(AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT)) {
				newStatusItemName = STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE;
			} else if (statusItemName.equals(AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_MASTER)) {
				newStatusItemName = STATUS_ITEM_NAME_IS_MAIN_SYSTEM;
			} else if (statusItemName.equals(AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_SLAVE)) {
				newStatusItemName = STATUS_ITEM_NAME_IS_STANDBY_SYSTEM;
			} else {
				// unknown status-item-name. Therefore no mapping may take place
				return operand;
			}

			anStandbySlave = findLinkedSlave(anStandbyMaster.get(), objectTable);
		} else {
			// try AN_STANDBY_SLAVE operand object, then get linked AN_STANDBY_MASTER object
			anStandbySlave = objectTable.anStandbySlaves().get(operand.getObjectName());
			if (!anStandbySlave.isPresent()) {
				// unknown object therefore no mapping may take place
				return operand;
			}

			// the current status-item-name refers to the "AN_STANDBY_SLAVE" so the board-local status-item-name for the "AN_STANDBY_SLAVE" is used
			if (statusItemName.equals(CsStatusItemName.getCsUpInstance())) {
				// Both the master and the slave branch map the role items onto the same pair,
				// IS_MAIN_SYSTEM and IS_STANDBY_SYSTEM, so on the way back the object that was
				// used is lost and the master is preferred.
				newStatusItemName = STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE;
			} else if (statusItemName.equals(AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT)) {
				newStatusItemName = STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE;
			} else if (statusItemName.equals(AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_MASTER)) {
				newStatusItemName = STATUS_ITEM_NAME_IS_MAIN_SYSTEM;
			} else if (statusItemName.equals(AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_SLAVE)) {
				newStatusItemName = STATUS_ITEM_NAME_IS_STANDBY_SYSTEM;
			} else {
				// unknown status-item-name. Therefore no mapping may take place
				return operand;
			}

			anStandbyMaster = findLinkedMaster(anStandbySlave.get(), objectTable);
		}

		// Both the master and the slave may be empty here, since the linked object is looked up
		// and may not exist; objectNameFrom receives the pair and picks the board-local name.
		final CsObjectRecordName newObjectName = objectNameFrom(anStandbyMaster, anStandbySlave);
		return operand.newBuilder()
				.setObjectName(newObjectName)
				.setStatusItemName(newStatusItemName)
				.build();
	}

	/**
	 * Copies all {@link Condition}s from the config status object table to the given object table.
	 *
	 * @param dst     object table receiving all extracted {@link CsCondition}s.
	 * @param src     source config status object table
	 * @param options how to adjust the configuration of the items of
	 *                {@link #objectTo(Condition, ConfigStatusObjectTable, AnynodeCsConfigurationGenerationOptions) objectTo}
	 */
	public static void insertInto(CsObjectTable.Builder dst, ConfigStatusObjectTable src, AnynodeCsConfigurationGenerationOptions options) {
		checkNotNull(src, "src");
		checkNotNull(dst, "dst");

		for (Condition object : src.conditions()) {
			// Replace by name means re-inserting after an extract restores each condition without
			// leaving two entries.
			dst.csConditions().replace(objectTo(object, src, options));
		}
	}

	/**
	 * Copies the given condition to a {@link CsCondition} with {@link CsConditionOptions} replacing all hot-standby scenario operands with board-local
	 * counterparts.
	 *
	 * @param object      the condition that is copied
	 * @param objectTable the source objects that are used as reference for the copied object
	 * @param options     how to adjust the configuration of the copied object
	 * @return the copied object
	 */
	public static CsCondition objectTo(Condition object, ConfigStatusObjectTable objectTable, AnynodeCsConfigurationGenerationOptions options) {
		// The options are rewritten before the shared fields are copied, because the builder needs
		// the options when it is created.
		CsCondition.Builder builder = CsCondition.Builder.newInstance(object.getName(), optionsTo(object.getConfig(), objectTable));
		ConfigStatusObjectUtils.objectTo(builder, object, options);
		return builder.build();
	}

	/**
	 * Copies the given {@link ConditionOptions} to {@link CsConditionOptions} with all hot-standby scenario operands in the rule and the hysteresis
	 * rule-set replaced by their board-local counterparts.
	 * <p>
	 * If operands are not a hot-standby scenario operand then they are copied as is.
	 *
	 * @param options     the options that are copied
	 * @param objectTable the source objects that are used as reference for the copied options
	 * @return the copied options
	 */
	public static CsConditionOptions optionsTo(ConditionOptions options, ConfigStatusObjectTable objectTable) {
		checkNotNull(options, "options");

		CsConditionOptions.Builder builder = CsConditionOptions.Builder.newInstance();
		builder
				.setOffHoldTime(options.getOffHoldTime())
				.setOnHoldTime(options.getOnHoldTime())
				.setUnknownOptions(options.getUnknownOptions());

		// replace all rules of the ruleset with their board-local counterpart
		CsConditionRuleset ruleset = options.getRuleset();
		{
			CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance();
			for (CsConditionRule rule : ruleset.getRules()) {
				rules.add(ruleTo(rule, objectTable));
			}
			ruleset = ruleset.newBuilder()
					.setRules(rules.build())
					.build();
			builder.setRuleset(ruleset);
		}

		// replace all rules of the hysteresis ruleset with their board-local counterpart if present
		CsConditionRuleset hysteresisRuleset = options.getHysteresisRuleset().orElse(null);
		if (hysteresisRuleset != null) {
			CsConditionRuleList.Builder rules = CsConditionRuleList.Builder.newInstance();
			for (CsConditionRule rule : hysteresisRuleset.getRules()) {
				rules.add(ruleTo(rule, objectTable));
			}
			hysteresisRuleset = hysteresisRuleset.newBuilder()
					.setRules(rules.build())
					.build();
			builder.setHysteresisRuleset(hysteresisRuleset);
		}

		return builder.build();
	}

	/**
	 * Copies the given rule with all hot-standby scenario operands replaced by their board-local counterpart.
	 *
	 * @param rule        the rule to copy. Hot-standby scenario operands are replaced by their board-local counterpart
	 * @param objectTable source object table
	 * @return the copied rule
	 */
	public static CsConditionRule ruleTo(CsConditionRule rule, ConfigStatusObjectTable objectTable) {
		// replace all operands
		PbOptional<CsConditionRuleOperand> operandA = rule.getOperandA();
		PbOptional<CsConditionRuleOperand> operandB = rule.getOperandB();

		if (operandA.isPresent()) {
			operandA = PbOptional.of(operandTo(operandA.get(), objectTable));
		}
		if (operandB.isPresent()) {
			operandB = PbOptional.of(operandTo(operandB.get(), objectTable));
		}

		return rule.newBuilder()
				.setOperandA(operandA)
				.setOperandB(operandB)
				.build();
	}

	/**
	 * Replaces a hot-standby scenario operand with its board-local counterpart.
	 *
	 * @param operand     the hot-standby scenario operand to replace
	 * @param objectTable source object table
	 * @return the copied operand
	 */
	public static CsConditionRuleOperand operandTo(CsConditionRuleOperand operand, ConfigStatusObjectTable objectTable) {
		operand = hotStandbyOperandTo(operand, objectTable);

		return operand;
	}

	/**
	 * If the given operand is a hot-standby scenario specific operand then the object name and the status item name are replaced by their board-local
	 * counterparts.
	 */
	public static CsConditionRuleOperand hotStandbyOperandTo(CsConditionRuleOperand operand, ConfigStatusObjectTable objectTable) {
		checkNotNull(operand, "operand");
		checkNotNull(objectTable, "objectTable");

		// Operands without a status item name cannot refer to a hot-standby status and are kept as
		// is.
		if (!operand.getStatusItemName().isPresent()) {
			// operands without status-item-name are copied unchanged
			return operand;
		}

		final CsStatusItemName statusItemName = operand.getStatusItemName().get();

		// get mapped objects of the hot-standby scenario
		final PbOptional<HotStandby> hotStandby = objectTable.hotStandbys().get(operand.getObjectName());
		PbOptional<HotStandbyMasterOptions> master = PbOptional.empty();
		PbOptional<HotStandbySlaveOptions> slave = PbOptional.empty();
		if (hotStandby.isPresent()) {
			master = hotStandby.get().getConfig().getMaster();
			slave = hotStandby.get().getConfig().getSlave();
		}

		PbOptional<CsObjectRecordName> newObjectName;
		final CsStatusItemName newStatusItemName;

		// map the status-item-name to the one of the linked objects
		if (statusItemName.equals(STATUS_ITEM_NAME_IS_MAIN_SYSTEM)) {
			// Starts empty so that a missing linked object leaves the operand without an object
			// name rather than keeping the board-local HotStandby name.
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to the master. Prefer master over slave for the status item name
			if (master.isPresent()) {
				newObjectName = master.get().getXzwoName();
				newStatusItemName = AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_MASTER;
			} else if (slave.isPresent()) {
				newObjectName = slave.get().getXzwoName();
				newStatusItemName = AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_MASTER;
			} else {
				// no linked object, only the status-item-name is mapped
				newStatusItemName = AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_MASTER;
			}
		} else if (statusItemName.equals(STATUS_ITEM_NAME_IS_STANDBY_SYSTEM)) {
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to the slave. Prefer slave over master for the status item name
			if (slave.isPresent()) {
				newObjectName = slave.get().getXzwoName();
				newStatusItemName = AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_SLAVE;
			} else if (master.isPresent()) {
				newObjectName = master.get().getXzwoName();
				newStatusItemName = AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_SLAVE;
			} else {
				// no linked object, only the status-item-name is mapped
				newStatusItemName = AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_SLAVE;
			}
		} else if (statusItemName.equals(STATUS_ITEM_NAME_MAIN_SYSTEM_INTENT_TO_BECOME_ACTIVE)) {
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to master
			if (master.isPresent()) {
				newObjectName = master.get().getXzwoName();
			}
			newStatusItemName = AnStandbyMaster.STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT;
		} else if (statusItemName.equals(STATUS_ITEM_NAME_STANDBY_SYSTEM_INTENT_TO_BECOME_ACTIVE)) {
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to slave.
			if (slave.isPresent()) {
				newObjectName = slave.get().getXzwoName();
			}
			newStatusItemName = AnStandbySlave.STATUS_ITEM_NAME_AN_STANDBY_UP_INTENT;
		} else if (statusItemName.equals(STATUS_ITEM_NAME_MAIN_SYSTEM_IS_ACTIVE)) {
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to master
			if (master.isPresent()) {
				newObjectName = master.get().getXzwoName();
			}
			// Both IS_ACTIVE items map to the generic up item, so the side is carried only by the
			// chosen object name.
			newStatusItemName = CsStatusItemName.getCsUpInstance();
		} else if (statusItemName.equals(STATUS_ITEM_NAME_STANDBY_SYSTEM_IS_ACTIVE)) {
			newObjectName = PbOptional.empty();

			// the current status-item-name refers to slave
			if (slave.isPresent()) {
				newObjectName = slave.get().getXzwoName();
			}
			newStatusItemName = CsStatusItemName.getCsUpInstance();
		} else {
			// unknown status-item-name. Therefore no mapping may take place
			return operand;
		}

		return operand.newBuilder()
				.setObjectName(newObjectName)
				.setStatusItemName(newStatusItemName)
				.build();
	}

	private ConditionRewriteUtils() {
	}
}
