/*
 * Holds the TelcapicStack records of an object table and answers reference questions about them.
 * The lookup methods scan the enclosing table's TelStacks for ones whose backend stack name equals
 * a given stack's name. traverse walks outward from a stack into its base CapicStack and its
 * incoming and outgoing rewrite domains, sharing one visited-name set with the other tables'
 * traverse methods. The nested Builder edits the stacks while a table is being built. Its replace
 * and remove methods rebuild matching stacks with a changed config, and removeReferences and
 * replaceReferences carry a deleted or renamed stack name into the sibling builders of the same
 * table builder.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.telcapic.TelcapicOptions;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telcapic.map.TelcapicMapAddress;

import java.util.HashSet;

public final class TelcapicStackTable extends CsSortObjectTable<TelcapicStack> {

	/**
	 * Reuses the record type's sort, so the table, its Builder and the records all report the same
	 * sort.
	 */
	public static final PbSort SORT = TelcapicStack.SORT;

	private TelcapicStackTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * TEL Stacks, die einen der CAPIC Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            CAPIC Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * @param builder
	 *            Builder, dem die nachfolgenden Objekte hinzugefuegt werden.
	 */
	public void addByBackendNameReferencingTelStacks(final TelcapicStack object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Linear scan over the TelStacks of the enclosing table. A TelStack with no backend stack
		// name is skipped, and the match is by name only, so each hit is added to the caller's
		// builder.
		for (final TelStack referencingObject : table.telStacks()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendStackName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telStacks().add(referencingObject);
			}
		}
	}

	/**
	 * TEL Stacks, die einen der CAPIC Stacks als Backend-Stack verwenden.
	 * 
	 * @param object
	 *            CAPIC Stack, fuer den die nachfolgenden Objekte ermittelt werden sollen.
	 * 
	 * @return Nachfolgende Objekte
	 */
	public CsObjectTable getByBackendNameReferencingTelStacks(final TelcapicStack object) {
		// Starts from a fresh builder, so the result holds only the TelStacks found here. For
		// example, two TelStacks with backend name "A" looked up for stack "A" give a table of
		// exactly those two.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();

		addByBackendNameReferencingTelStacks(object, builder);

		return builder.build();
	}

	@Override
	public void addReferencingObjects(final TelcapicStack object, final CsObjectTable.Builder builder) {
		// The base class adds its referencing objects first, then the backend-name matches go into
		// the same builder.
		super.addReferencingObjects(object, builder);

		addByBackendNameReferencingTelStacks(object, builder);
	}

	/**
	 * Traversiere ueber sich selbst hinausreichende Referenzen.
	 * 
	 * @param object
	 *            TEL CAPIC Stack.
	 * @param parent
	 *            Objekt, dessen Traversierung auf object gefuehrt hat.
	 * @param visitedObjects
	 *            Besuchte Objekte.
	 * @param visitor
	 *            Objekt-Besucher.
	 */
	@Override
	public void traverse(final TelcapicStack object, final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The visited set is shared by the whole walk, so a stack already reached over another
		// path ends here, and cycles cannot recurse forever.
		if (visitedObjects.contains(object.getName())) {
			return;
		}

		// Marked before the visitor runs, so a stack the visitor rejects is still not offered
		// again.
		visitedObjects.add(object.getName());

		// A false from the visitor prunes this branch: the stack counts as visited, but its base
		// stack and rewrite domains are not followed.
		if (!visitor.visit(parent, object)) {
			return;
		}

		// The configured base name is an optional. The branch is followed only when the lookup
		// returns a CapicStack.
		final PbOptional<CapicStack> baseCapicStack = table.capicStacks().get(
				object.getConfig().getBaseCapicStackName());
		if (baseCapicStack.isPresent()) {
			// This stack goes in as parent, so the visitor sees which record led to the
			// CapicStack.
			table.capicStacks().traverse(baseCapicStack.get(), PbOptional.of(object), visitedObjects, visitor);
		}

		// The incoming domain is traversed before the outgoing one, so the visitor meets them in
		// that order.
		final PbOptional<TelRewriteDomain> rewriteDomainIncoming = table.telRewriteDomains().get(
				object.getConfig().getMapAddress().getIncomingRewriteDomainName());
		if (rewriteDomainIncoming.isPresent()) {
			table.telRewriteDomains().traverse(rewriteDomainIncoming.get(), PbOptional.of(object), visitedObjects,
					visitor);
		}

		final PbOptional<TelRewriteDomain> rewriteDomainOutgoing = table.telRewriteDomains().get(
				object.getConfig().getMapAddress().getOutgoingRewriteDomainName());
		if (rewriteDomainOutgoing.isPresent()) {
			table.telRewriteDomains().traverse(rewriteDomainOutgoing.get(), PbOptional.of(object), visitedObjects,
					visitor);
		}
	}

	/**
	 * Starts a Builder from this table's contents, bound to the given table builder. Through that
	 * table builder the reference-fixing methods reach the sibling builders.
	 */
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}

	/**
	 * Mutable counterpart of the table inside a CsObjectTable.Builder. Its tableBuilder field lets
	 * it change records of other sorts that point at these stacks.
	 */
	public static final class Builder extends CsSortObjectTable.Builder<TelcapicStack> {

		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}

		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final TelcapicStackTable source) {
			return new Builder(tableBuilder, source);
		}

		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(final CsObjectTable.Builder tableBuilder, final TelcapicStackTable source) {
			super(tableBuilder, source);
		}

		@Override
		public PbSort getSort() {
			return TelcapicStackTable.SORT;
		}

		public void replaceBaseCapicStackName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would change nothing, so the scan is skipped. Comparing optionals means
			// two empty names also return here.
			if (newName.equals(oldName)) {
				return;
			}

			// A stack matches when its base name equals oldName. With an empty oldName, stacks
			// without a base stack match and receive newName. Only the base name in the config
			// changes, and the rebuilt record takes the old one's place through replace.
			for (TelcapicStack object : this) {
				if (object.getConfig().getBaseCapicStackName().equals(oldName)) {
					final TelcapicOptions options = object.getConfig().newBuilder().setBaseCapicStackName(newName)
							.build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeBaseCapicStackName(final CsObjectRecordName name) {
			// Removal is a replacement with an empty name. Deleting CapicStack "C1" leaves every
			// stack in this builder that named it with no base stack.
			replaceBaseCapicStackName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
		}

		public void replaceTelRewriteDomainName(final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			if (newName.equals(oldName)) {
				return;
			}

			// mapAddress is rebuilt step by step. A stack whose incoming and outgoing domains both
			// equal oldName gets both fields changed in one record and is replaced once.
			for (TelcapicStack object : this) {
				TelcapicMapAddress mapAddress = object.getConfig().getMapAddress();
				boolean mapAddressChanged = false;

				if (mapAddress.getIncomingRewriteDomainName().equals(oldName)) {
					mapAddress = mapAddress.newBuilder().setIncomingRewriteDomainName(newName).build();
					mapAddressChanged = true;
				}
				// Tests the possibly updated mapAddress. Because newName differs from oldName, the
				// incoming change alone cannot make this test true.
				if (mapAddress.getOutgoingRewriteDomainName().equals(oldName)) {
					mapAddress = mapAddress.newBuilder().setOutgoingRewriteDomainName(newName).build();
					mapAddressChanged = true;
				}
				// Stacks that reference neither domain name keep their record untouched.
				if (mapAddressChanged) {
					final TelcapicOptions options = object.getConfig().newBuilder().setMapAddress(mapAddress).build();
					object = object.newBuilder().setConfig(options).build();
					replace(object);
				}
			}
		}

		public void removeTelRewriteDomainName(final CsObjectRecordName name) {
			replaceTelRewriteDomainName(PbOptional.of(name), PbOptional.<CsObjectRecordName> empty());
		}

		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// A deleted stack name is removed where other records refer to it by name: operand A
			// and B of ruleset rules and hysteresis ruleset rules, and the TelStacks' backend
			// stack name. The stack's own outgoing references need no cleanup.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(name);
			tableBuilder.telStacks().removeBackendStackName(name);
		}

		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Both names are wrapped as present optionals because the sibling replace methods take
			// optionals. A rename therefore never writes an empty name.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			tableBuilder.telStacks().replaceBackendStackName(optOldName, optNewName);
		}

		@Override
		TelcapicStackTable build(final CsObjectTable table) {
			// Hands this builder's contents to the new table, which gets access to the enclosing
			// table for its lookups.
			return new TelcapicStackTable(table, this);
		}

	}

}
