package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.smtp.EvSmtp;
import de.galberex.xzwo.smtp.client.SmtpClient;

import java.util.HashSet;

/**
 * Sort-specific table of EV_SMTP objects.
 */
public final class EvSmtpTable
		extends
			CsSortObjectTable<EvSmtp> {

	/** the sort of the objects in this table */
	public static final PbSort SORT =
			EvSmtp.SORT;

	/**
	 * Constructor.
	 * 
	 * @param csObjectTable
	 *            the parent object table (not <b>null</b>)
	 * @param builder
	 *            the builder from which to derive this object (not <b>null</b>)
	 */
	private EvSmtpTable(
			CsObjectTable csObjectTable,
			final EvSmtpTable.Builder builder) {
		super(csObjectTable, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Add all EV objects whose options contain an SMTP backend name matching
	 * <code>object</code>.
	 * 
	 * @param object
	 *            the backend object (not <b>null</b>)
	 * @param result
	 *            the builder to which all hit objects get added (not
	 *            <b>null</b>)
	 */
	public void addByEvTransportOptionsBackendNameReferencingEvTransport(
			final EvSmtp object,
			final CsObjectTable.Builder result) {
		PbArguments.checkNotNull(
				object,
				"object");
		PbArguments.checkNotNull(
				result,
				"builder");

		// Only EV objects whose options name this SMTP object as backend are collected. The SMTP
		// client this object uses is reached through traverse instead.
		for ( final Ev referencingObject : this.table.evTransports() ) {
			final PbOptional<CsObjectRecordName> name =
					referencingObject.getConfig()
							.getBackendName();
			// An empty backend name never matches, so unconfigured EV objects are skipped.
			if ( name.isPresent()
					&& object.getName().equals(
							name.get()) ) {
				result.evTransports().add(
						referencingObject);
			}
		}
	}

	/**
	 * Get all EV objects whose options contain an SMTP backend name matching
	 * <code>object</code>.
	 * 
	 * @param object
	 *            the backend object (not <b>null</b>)
	 * @return the result set of all hit objects (not <b>null</b>)
	 */
	public CsObjectTable getByEvTransportOptionsBackendNameReferencingEvTransport(
			final EvSmtp object) {
		final CsObjectTable.Builder tableBuilder =
				CsObjectTable.Builder.newInstance();
		addByEvTransportOptionsBackendNameReferencingEvTransport(
				object,
				tableBuilder);
		return tableBuilder.build();
	}

	@Override
	public void addReferencingObjects(
			final EvSmtp object,
			final CsObjectTable.Builder result) {
		// The base class references come first, then EV objects naming this backend. Both use the
		// same result builder.
		super.addReferencingObjects(
				object,
				result);
		addByEvTransportOptionsBackendNameReferencingEvTransport(
				object,
				result);
	}

	@Override
	public void traverse(
			final EvSmtp object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(
				object,
				"object");
		PbArguments.checkNotNull(
				parent,
				"parent");
		PbArguments.checkNotNull(
				visitedObjects,
				"visitedObjects");
		PbArguments.checkNotNull(
				visitor,
				"visitor");

		// Visited names end the recursion, which guards against cycles between EV, SMTP and client
		// objects sharing names.
		if ( visitedObjects.contains(object.getName()) ) {
			// visited object already - end of recursion
			return;
		}

		// The name is recorded before visiting, so even a visitor that returns false leaves this
		// object marked and it is not visited again.
		visitedObjects.add(object.getName());
		// Only when the visitor returns true does the traversal descend to the referenced SMTP
		// client. Returning false prunes the subtree.
		if ( visitor.visit(
				parent,
				object) ) {
			// The client is looked up by the name stored in the SMTP options. A name with no
			// matching client is skipped silently rather than failing.
			final PbOptional<SmtpClient> smtpClient =
					this.table.smtpClients().get(
							object.getConfig()
									.getSmtpClientName());
			if ( smtpClient.isPresent() ) {
				// This object is passed as the parent so the visitor can tell through which SMTP
				// object the client was reached.
				this.table
						.smtpClients()
						.traverse(
								smtpClient.get(),
								PbOptional.of(object),
								visitedObjects,
								visitor);
			}
		}
	}

	EvSmtpTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		return EvSmtpTable.Builder.copyOf(
				tableBuilder,
				this);
	}

	/**
	 * Builder for {@link EvSmtpTable} objects.
	 */
	public static final class Builder
			extends
				CsSortObjectTable.Builder<EvSmtp> {

		/**
		 * Create an empty builder.
		 * 
		 * @param csObjectTable
		 *            the parent table of the objects in this table (not
		 *            <b>null</b>)
		 */
		static EvSmtpTable.Builder newInstance(
				final CsObjectTable.Builder csObjectTable) {
			return new EvSmtpTable.Builder(
					csObjectTable);
		}

		/**
		 * Create a builder initialized from a source table.
		 * 
		 * @param tableBuilder
		 *            the parent table of the objects in this table (not
		 *            <b>null</b>)
		 * @param csTable
		 *            the source table (not <b>null</b>)
		 */
		static EvSmtpTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final EvSmtpTable csTable) {
			return new EvSmtpTable.Builder(
					tableBuilder,
					csTable);
		}

		/** {@link #newInstance(CsObjectTable.Builder)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable) {
			super(csObjectTable);
		}

		/** {@link #copyOf(CsObjectTable.Builder, EvSmtpTable)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable,
				final EvSmtpTable csTable) {
			super(
					csObjectTable,
					csTable);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		@Override
		public void removeReferences(
				final CsObjectRecordName name) {
			// All four operand slots of ruleset and hysteresis ruleset rules are cleared, so no
			// condition keeps the removed name.
			tableBuilder.csConditions().removeRulesetRulesOperandAObjectName(
					name);
			tableBuilder.csConditions().removeRulesetRulesOperandBObjectName(
					name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandAObjectName(
					name);
			tableBuilder.csConditions().removeHysteresisRulesetRulesOperandBObjectName(
					name);
		}

		@Override
		public void replaceReferences(
				final CsObjectRecordName oldName,
				final CsObjectRecordName newName) {
			// Both names are wrapped as present optionals, so a rename never turns a reference
			// into an empty one.
			final PbOptional<CsObjectRecordName> optOldName =
					PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName =
					PbOptional.of(newName);

			tableBuilder.csConditions().replaceRulesetRulesOperandAObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceRulesetRulesOperandBObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandAObjectName(
					optOldName,
					optNewName);
			tableBuilder.csConditions().replaceHysteresisRulesetRulesOperandBObjectName(
					optOldName,
					optNewName);
		}

		@Override
		EvSmtpTable build(
				final CsObjectTable csObjectTable) {
			return new EvSmtpTable(
					csObjectTable,
					this);
		}
	}
}
