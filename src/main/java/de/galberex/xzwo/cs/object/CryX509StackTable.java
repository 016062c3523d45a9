/*
 * Holds the X.509 stack records of a combined object table and finds which ins stacks and ldap
 * connections name a stack through their optional CryX509 stack name, besides the inherited
 * searches. Each search has an add form that fills a caller's builder and a get form that returns
 * a standalone table. Traversal visits only the stack, once per name. The nested Builder removes
 * or renames a stack's name in condition rules, ins stacks and ldap connections of the shared
 * table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.ldap.connection.LdapConnection;

import java.util.HashSet;

public final class CryX509StackTable
	extends
	CsSortObjectTable<CryX509Stack>

{
	public static final PbSort			SORT		=
		CryX509Stack.SORT;

	@Override
	public PbSort getSort() {
		return SORT;
	}


	/**
	 * Checks every ins stack of the enclosing table and adds one only when its optional CryX509
	 * stack name is present and equals this stack's name, so stacks without that name never match.
	 */
	public void addByCryX509StackNameReferencingInsStacks(
		final CryX509Stack object,
		final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(builder,
			"builder");

		for (final InsStack referencingObject : table.insStacks()) {
			final PbOptional<CsObjectRecordName> StackName =
				referencingObject.getConfig().getCryX509StackName();
			if (StackName.isPresent() && object.getName().equals(StackName.get())) {
				builder.insStacks().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByCryX509StackNameReferencingInsStacks(
		final CryX509Stack object) {
		// A fresh builder keeps this stack's own table out of the result, which holds only the
		// matching ins stacks.
		final CsObjectTable.Builder builder =
			CsObjectTable.Builder.newInstance();
		addByCryX509StackNameReferencingInsStacks(object,
			builder);
		return builder.build();
	}

	/**
	 * Applies the same match as for ins stacks to each ldap connection. For example, connections
	 * L1 naming X, L2 naming Y and L3 naming none yield only L1 for stack X.
	 */
	public void addByCryX509StackNameReferencingLdapConnections(
		final CryX509Stack object,
		final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(builder,
			"builder");

		for (final LdapConnection referencingObject :
			table.ldapConnections()) {
			final PbOptional<CsObjectRecordName> StackName =
				referencingObject.getConfig().getCryX509StackName();
			if (StackName.isPresent() && object.getName().equals(StackName.get())) {
				builder.ldapConnections().add(referencingObject);
			}
		}
	}

	public CsObjectTable getByCryX509StackNameReferencingLdapConnections(
		final CryX509Stack object) {
		final CsObjectTable.Builder builder =
			CsObjectTable.Builder.newInstance();
		addByCryX509StackNameReferencingLdapConnections(object,
			builder);
		return builder.build();
	}


	@Override
	public void addReferencingObjects(
		final CryX509Stack object,
		final CsObjectTable.Builder builder) {
		// Inherited references come first, then ins stacks, then ldap connections, all into the
		// same builder.
		super.addReferencingObjects(object,
			builder);
		addByCryX509StackNameReferencingInsStacks(object,
			builder);
		addByCryX509StackNameReferencingLdapConnections(object,
			builder);
	}


	@Override
	public void traverse(
		final CryX509Stack object,
		final PbOptional<CsObjectRecord<?>> parent,
		final HashSet<CsObjectRecordName> visitedObjects,
		final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object,
			"object");
		PbArguments.checkNotNull(parent,
			"parent");
		PbArguments.checkNotNull(visitedObjects,
			"visitedObjects");
		PbArguments.checkNotNull(visitor,
			"visitor");

		// A stack already in visitedObjects is skipped, so a walk reaching it from several parents
		// reports it once. No children follow, so the visitor's result is unused.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());

		visitor.visit(parent,
			object);
	}


	/**
	 * Copies this table into a builder attached to tableBuilder, which is the form through which
	 * rename and removal can reach other tables.
	 */
	CryX509StackTable.Builder newBuilder(
		final CsObjectTable.Builder tableBuilder) {
		return CryX509StackTable.Builder.copyOf(tableBuilder,
			this);
	}


	public static final class Builder
		extends
		CsSortObjectTable.Builder<CryX509Stack>
	{
		static CryX509StackTable.Builder newInstance(
			final CsObjectTable.Builder tableBuilder) {
			return new CryX509StackTable.Builder(tableBuilder);
		}

		static CryX509StackTable.Builder copyOf(
			final CsObjectTable.Builder tableBuilder,
			final CryX509StackTable source) {
			return new CryX509StackTable.Builder(tableBuilder,
				source);
		}


		private Builder(
			final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
			final CsObjectTable.Builder tableBuilder,
			final CryX509StackTable source) {
			super(tableBuilder,
				source);
		}


		@Override
		public PbSort getSort() {
			return SORT;
		}


		@Override
		public void removeReferences(
			final CsObjectRecordName name) {
			// Removal clears the name from rule operands A and B, plain and hysteresis, and from
			// the optional CryX509 stack name of ins stacks and ldap connections.
			this.tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.insStacks().removeCryX509StackName(name);
			this.tableBuilder.ldapConnections().removeCryX509StackName(name);
		}

		@Override
		public void replaceReferences(
			final CsObjectRecordName oldName,
			final CsObjectRecordName newName) {
			// Both names are wrapped as present optionals because the target builders match and
			// replace optional names.
			final PbOptional<CsObjectRecordName> optOldName =
				PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName =
				PbOptional.of(newName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName,
				optNewName);
			this.tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName,
				optNewName);
			this.tableBuilder.insStacks().replaceCryX509StackName(optOldName,
				optNewName);
			this.tableBuilder.ldapConnections().replaceCryX509StackName(optOldName,
				optNewName);
		}


		@Override
		CryX509StackTable build(
			final CsObjectTable table) {
			return new CryX509StackTable(table,
				this);
		}

	}


	private CryX509StackTable(
		final CsObjectTable table,
		final CryX509StackTable.Builder builder) {
		super(table,
			builder);
	}
}
