/*
 * Holds the AnSiplbStack objects of one CsObjectTable and keeps their links to SiplbStack objects
 * and condition operands consistent. A traversal goes from each stack object to the SiplbStack
 * named in its config, using a visited-name set shared across the whole walk. Edits go through the
 * Builder: newBuilder copies the table, the replace and remove methods rewrite references, and
 * build produces a new table tied to the finished parent.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.siplb.SiplbStack;

import java.util.HashSet;
import java.util.Iterator;

public final class AnSiplbStackTable extends
		CsSortObjectTable<AnSiplbStack> {

	// SORT

	public static final PbSort SORT = AnSiplbStack.SORT;

	@Override
	public PbSort getSort() {
		return AnSiplbStackTable.SORT;
	}

	// CONSTRUCTION

	private AnSiplbStackTable(
			final CsObjectTable table,
			final AnSiplbStackTable.Builder builder) {
		super(table, builder);
	}

	// TRAVERSING

	@Override
	public void addReferencingObjects(
			final AnSiplbStack object,
			final CsObjectTable.Builder builder) {

		// Delegates entirely to the superclass, so this sort collects no extra referencing
		// objects.
		super.addReferencingObjects(object, builder);
	}

	@Override
	public void traverse(
			final AnSiplbStack object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects,
			final CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");

		// The name is recorded before the visitor runs, so cycles stop here and an object reached
		// through several parents is reported only once, even if the visitor declines to descend.
		if (visitedObjects.contains(object.getName())) {
			return;

		} else {
			visitedObjects.add(object.getName());
		}

		// A false result stops the walk below this object; otherwise the stack is looked up by its
		// configured name, and a name with no entry in the table is skipped.
		if (visitor.visit(parent, object)) {
			final PbOptional<SiplbStack> siplbStack = table
					.siplbStacks()
					.get(object
							.getConfig()
							.getSiplbStackName());

			if (siplbStack.isPresent()) {
				// Passing this object as the parent lets the visitor see which stack object
				// reached the SiplbStack.
				table
						.siplbStacks()
						.traverse(
								siplbStack.get(),
								PbOptional.of(object),
								visitedObjects,
								visitor);
			}
		}
	}

	// BUILDER

	AnSiplbStackTable.Builder newBuilder(
			final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, AnSiplbStackTable.this);
	}

	public static final class Builder extends
			CsSortObjectTable.Builder<AnSiplbStack> {

		// CONSTRUCTION

		static AnSiplbStackTable.Builder newInstance(
				final CsObjectTable.Builder tableBuilder) {
			return new AnSiplbStackTable.Builder(tableBuilder);
		}

		static AnSiplbStackTable.Builder copyOf(
				final CsObjectTable.Builder tableBuilder,
				final AnSiplbStackTable source) {
			return new AnSiplbStackTable.Builder(tableBuilder, source);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}

		private Builder(
				final CsObjectTable.Builder tableBuilder,
				final AnSiplbStackTable source) {
			super(tableBuilder, source);
		}

		// SORT

		@Override
		public PbSort getSort() {
			return AnSiplbStackTable.SORT;
		}

		// REFERENCES

		public void replaceSiplbStackName(
				final PbOptional<CsObjectRecordName> oldName,
				final PbOptional<CsObjectRecordName> newName) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Equal names would change nothing, so no object is rebuilt.
			if (newName.equals(oldName)) {
				return;
			}

			final Iterator<AnSiplbStack> iterator = iterator();
			while (iterator.hasNext()) {
				AnSiplbStack object = iterator
						.next();

				// Matching compares the whole optional, so an empty oldName selects objects with
				// no stack name set.
				if (object
						.getConfig()
						.getSiplbStackName()
						.equals(oldName)) {

					final AnSiplbOptions options = object
							.getConfig()
							.newBuilder()
							.setSiplbStackName(newName)
							.build();

					// Objects are not edited in place: the config and then the object are rebuilt
					// with the new name and swapped in by replace.
					object = object
							.newBuilder()
							.setConfig(options)
							.build();

					replace(object);
				}
			}
		}

		public void removeSiplbStackName(
				final CsObjectRecordName name) {

			// Clearing is a rename to empty: removing name N turns each stored stack name equal to
			// N into an unset one.
			replaceSiplbStackName(
					PbOptional.<CsObjectRecordName> of(name),
					PbOptional.<CsObjectRecordName> empty());
		}

		@Override
		public void removeReferences(
				final CsObjectRecordName name) {

			// Strips the name from operands A and B of both plain and hysteresis ruleset rules in
			// the conditions builder; no stack object in this table is changed.
			tableBuilder
					.csConditions()
					.removeRulesetRulesOperandAObjectName(name);

			tableBuilder
					.csConditions()
					.removeRulesetRulesOperandBObjectName(name);

			tableBuilder
					.csConditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);

			tableBuilder
					.csConditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
		}

		@Override
		public void replaceReferences(
				final CsObjectRecordName oldName,
				final CsObjectRecordName newName) {

			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			// Both names are present, so this path renames operands and never clears them.
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

			tableBuilder
					.csConditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);

			tableBuilder
					.csConditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
		}

		// BUILD

		@Override
		AnSiplbStackTable build(
				final CsObjectTable table) {
			return new AnSiplbStackTable(table, this);
		}
	}
}
