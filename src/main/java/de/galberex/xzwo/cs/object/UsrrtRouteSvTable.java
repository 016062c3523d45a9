/*
 * Holds the UsrrtRouteSv records of a CsObjectTable and keeps name references to and from them
 * consistent. Its Builder rewrites the directory name inside each route's options. When a route is
 * removed or renamed, the Builder forwards the change to condition rulesets and to TelrtRouteSv
 * records that use the route as their backend. The built table lists the TelrtRouteSv records
 * pointing at a route. It also walks from a route into the one user directory it names, using a
 * shared visited-name set.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;

import java.util.HashSet;
import java.util.Iterator;

public final class UsrrtRouteSvTable extends CsSortObjectTable<UsrrtRouteSv> {
	/* inner classes */
	
	public static final class Builder extends CsSortObjectTable.Builder<UsrrtRouteSv> {
		/* static methods */
		
		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final UsrrtRouteSvTable source) {
			return new Builder(tableBuilder, source);
		}
		
		/* constructors */
		
		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		/**
		 * The given tableBuilder is later reached as this.tableBuilder when references in other
		 * sorts must follow a removal or rename.
		 */
		private Builder(final CsObjectTable.Builder tableBuilder, final UsrrtRouteSvTable source) {
			super(tableBuilder, source);
		}
		
		/* instance methods */
		
		@Override
		public PbSort getSort() {
			return UsrrtRouteSvTable.SORT;
		}
		
		/**
		 * Each route whose directory name equals oldName gets options rebuilt with newName and is
		 * put back via replace. An empty newName clears the field, and matching names return
		 * before any record is touched.
		 */
		public void replaceDirectoryName(
				final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (
					final Iterator<UsrrtRouteSv> iterator = iterator(); iterator.hasNext();
			) {
				UsrrtRouteSv object = iterator.next();
				if (object.getConfig().getDirectoryName().equals(oldName)) {
					final UsrrtOptions options = object.getConfig().newBuilder()
							.setDirectoryName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}
		
		public void removeDirectoryName(final CsObjectRecordName name) {
			// Routes that named the removed directory keep existing, with their directory name
			// left empty.
			replaceDirectoryName(PbOptional.of(name), PbOptional.empty());
		}
		
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// Clears name from plain and hysteresis ruleset operands A and B, then from the
			// backend name of TelrtRouteSv records.
			this.tableBuilder.csConditions()
					.removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions()
					.removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.telrtRouteSvs()
					.removeBackendName(name);
		}
		
		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Both names become present optionals to match the optional-based replace methods of
			// the sibling builders.
			final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
			final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);
			
			this.tableBuilder.csConditions()
					.replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions()
					.replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions()
					.replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
			this.tableBuilder.csConditions()
					.replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
			this.tableBuilder.telrtRouteSvs()
					.replaceBackendName(optOldName, optNewName);
		}
		
		@Override
		UsrrtRouteSvTable build(final CsObjectTable table) {
			return new UsrrtRouteSvTable(table, this);
		}
	}
	
	/* static fields */
	
	public static final PbSort SORT = UsrrtRouteSv.SORT;
	
	/* constructors */
	
	private UsrrtRouteSvTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}
	
	/* instance methods */
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Adds every TelrtRouteSv whose backend name is present and equal to object's name into the
	 * caller's builder. Routes whose backend name is empty never match.
	 */
	public void addByBackendNameReferencingTelrtRouteSv(
			final UsrrtRouteSv object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (final TelrtRouteSv referencingObject : this.table.telrtRouteSvs()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.telrtRouteSvs().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByBackendNameReferencingTelrtRouteSv(final UsrrtRouteSv object) {
		// A new, empty builder keeps the result limited to this one lookup.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBackendNameReferencingTelrtRouteSv(object, builder);
		return builder.build();
	}
	
	@Override
	public void addReferencingObjects(final UsrrtRouteSv object, final CsObjectTable.Builder builder) {
		// Extends the superclass's collection of referencing records with the TelrtRouteSv records
		// that use this route as backend.
		super.addReferencingObjects(object, builder);
		addByBackendNameReferencingTelrtRouteSv(object, builder);
	}
	
	@Override
	public void traverse(
			final UsrrtRouteSv object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// Marking before visiting stops cycles: a later path back to this route returns
		// immediately.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());
		
		// When the visitor returns false, the route's directory is not walked.
		if (!visitor.visit(parent, object)) {
			return;
		}
		
		// A route has one child here, the user directory named in its options. An empty lookup
		// ends the walk at this route.
		final PbOptional<UsrDirectory> usrDirectory =
				this.table.usrDirectories().get(object.getConfig().getDirectoryName());
		if (usrDirectory.isPresent()) {
			this.table.usrDirectories().traverse(
					usrDirectory.get(), PbOptional.of(object), visitedObjects, visitor);
		}
	}
	
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
}
