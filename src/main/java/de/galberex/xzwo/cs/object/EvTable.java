/*
 * Holds the Ev objects of a configuration and walks from each one to the backend it names.
 * traverse marks an Ev as visited, lets the visitor see it, and then looks up the Ev's backend
 * name in the SMTP, HTTP and IPC transport tables of the shared parent table. It descends into
 * every table that holds a match. The Builder edits Ev records in place: it rewrites or clears
 * backend names. When an Ev is removed or renamed, it updates the condition rulesets that name it
 * as operand A or B, in both plain and hysteresis rules.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.ev.Ev;
import de.galberex.xzwo.ev.EvOptions;
import de.galberex.xzwo.ev.http.EvHttp;
import de.galberex.xzwo.ev.ipc.EvIpc;
import de.galberex.xzwo.ev.smtp.EvSmtp;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Sort-specific table of EV objects.
 */
public final class EvTable
		extends
			CsSortObjectTable<Ev> {

	/** the sort of the objects in this table */
	public static final PbSort SORT =
			Ev.SORT;

	/**
	 * Constructor.
	 * 
	 * @param csObjectTable
	 *            the parent object table (not <b>null</b>)
	 * @param builder
	 *            the builder from which to derive this object (not <b>null</b>)
	 */
	private EvTable(
			CsObjectTable csObjectTable,
			final EvTable.Builder builder) {
		super(csObjectTable, builder);
	}

	@Override
	public PbSort getSort() {
		return SORT;
	}

	/**
	 * Adds only what the base class finds. Unlike the backend tables, no Ev refers to another Ev
	 * by backend name, so no extra scan is added.
	 */
	@Override
	public void addReferencingObjects(
			final Ev object,
			final CsObjectTable.Builder result) {
		super.addReferencingObjects(
				object,
				result);
	}

	@Override
	public void traverse(
			final Ev object,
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

		// The shared visitedObjects set stops cycles and repeat visits: if Ev A is reached again
		// through another path, it is skipped here.
		if ( visitedObjects.contains(object.getName()) ) {
			// visited object already - end of recursion
			return;
		}

		visitedObjects.add(object.getName());
		// Backends are followed only when the visitor returns true, so a visitor can prune the
		// walk below this Ev.
		if ( visitor.visit(
				parent,
				object) ) {
			// The same backend name is tried in all three transport tables in turn. Each table
			// that has a record of that name is traversed, with this Ev passed as parent.
			final PbOptional<EvSmtp> smtpTransportStack =
					this.table.evSmtpTransports().get(
							object.getConfig()
									.getBackendName());
			if ( smtpTransportStack.isPresent() ) {
				this.table
						.evSmtpTransports()
						.traverse(
								smtpTransportStack.get(),
								PbOptional.of(object),
								visitedObjects,
								visitor);
			}

			final PbOptional<EvHttp> httpTransport =
					this.table
							.evHttpTransports()
							.get(
									object.getConfig()
											.getBackendName());
			if ( httpTransport.isPresent() ) {
				this.table
						.evHttpTransports()
						.traverse(
								httpTransport.get(),
								PbOptional.of(object),
								visitedObjects,
								visitor);
			}

			final PbOptional<EvIpc> ipcTransport =
					this.table
							.evIpcTransports()
							.get(
									object.getConfig()
											.getBackendName());
			if ( ipcTransport.isPresent() ) {
				this.table
						.evIpcTransports()
						.traverse(
								ipcTransport.get(),
								PbOptional.of(object),
								visitedObjects,
								visitor);
			}
		}
	}

	EvTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		return EvTable.Builder.copyOf(
				tableBuilder,
				this);
	}

	/**
	 * Builder for {@link EvTable} objects.
	 */
	public static final class Builder
			extends
				CsSortObjectTable.Builder<Ev> {

		/**
		 * Create an empty builder.
		 * 
		 * @param csObjectTable
		 *            the parent table of the objects in this table (not
		 *            <b>null</b>)
		 */
		static EvTable.Builder newInstance(
				final CsObjectTable.Builder csObjectTable) {
			return new EvTable.Builder(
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
		static EvTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final EvTable csTable) {
			return new EvTable.Builder(
					tableBuilder,
					csTable);
		}

		/** {@link #newInstance(CsObjectTable.Builder)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable) {
			super(csObjectTable);
		}

		/** {@link #copyOf(CsObjectTable.Builder, EvTable)} */
		private Builder(
				final CsObjectTable.Builder csObjectTable,
				final EvTable csTable) {
			super(
					csObjectTable,
					csTable);
		}

		@Override
		public PbSort getSort() {
			return SORT;
		}

		/**
		 * Rewrites the backend name of every Ev in this builder whose name equals oldName, for
		 * example from of(smtp1) to of(smtp2).
		 */
		public void replaceBackendStackName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(
					oldName,
					"oldName");
			PbArguments.checkNotNull(
					newName,
					"newName");

			// Equal names would rebuild every matching Ev without changing it, so the method
			// returns at once.
			if ( newName.equals(oldName) ) {
				return;
			}

			final Iterator<Ev> ev = this.iterator();
			while ( ev.hasNext() ) {
				Ev object = ev.next();
				// The names are compared as whole optionals, so an empty oldName matches only Ev
				// objects that have no backend name.
				if ( object.getConfig().getBackendName()
						.equals(
								oldName) ) {
					// The records are immutable, so the options are rebuilt with the new name and
					// then wrapped in a rebuilt Ev.
					EvOptions options =
							object.getConfig().newBuilder()
									.setBackendName(
											newName)
									.build();
					object =
							object.newBuilder().setConfig(
									options).build();
					// The rebuilt record takes the place of the entry with the same name in this
					// builder.
					this.replace(
							object);
				}
			}
		}

		public void removeBackendStackName(
				final CsObjectRecordName name) {
			// Passing an empty optional as the new name clears the backend name, for example from
			// of(smtp1) to empty, on every Ev that pointed at it.
			replaceBackendStackName(
					PbOptional.of(name),
					PbOptional.empty());
		}

		@Override
		public void removeReferences(
				final CsObjectRecordName name) {
			// Removing an Ev drops it as operand A and B from both the plain and the hysteresis
			// rulesets, so no condition is left naming it.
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
			// The condition builders take optional names, so both names are wrapped before the
			// same four operand positions are rewritten.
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
		EvTable build(
				final CsObjectTable csObjectTable) {
			// Called by the parent table builder, which passes the finished parent so that the new
			// table can reach sibling tables through it.
			return new EvTable(
					csObjectTable,
					this);
		}
	}
}
