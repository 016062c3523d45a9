/*
 * Holds the UsrtDirectory records of a CsObjectTable. Its Builder forwards the removal or renaming
 * of a directory to condition ruleset operands and to user directories that name it as backend.
 * The built table finds those referencing user directories. In a traversal it treats each
 * directory as a leaf: the directory is visited once and nothing below it is walked.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usrt.UsrtDirectory;

import java.util.HashSet;

public final class UsrtDirectoryTable extends CsSortObjectTable<UsrtDirectory> {
	/* inner classes */
	
	public static final class Builder extends CsSortObjectTable.Builder<UsrtDirectory> {
		/* static methods */
		
		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final UsrtDirectoryTable source) {
			return new Builder(tableBuilder, source);
		}
		
		/* constructors */
		
		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		/**
		 * The tableBuilder passed on is what the reference-update methods use, as
		 * this.tableBuilder, to edit sibling sorts.
		 */
		private Builder(final CsObjectTable.Builder tableBuilder, final UsrtDirectoryTable source) {
			super(tableBuilder, source);
		}
		
		/* instance methods */
		
		@Override
		public PbSort getSort() {
			return UsrtDirectoryTable.SORT;
		}
		
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// Clears name from ruleset operands A and B, in both plain and hysteresis rules. It
			// also clears the backend directory name of any user directory that used it.
			this.tableBuilder.csConditions()
					.removeRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions()
					.removeRulesetRulesOperandBObjectName(name);
			this.tableBuilder.csConditions()
					.removeHysteresisRulesetRulesOperandAObjectName(name);
			this.tableBuilder.csConditions()
					.removeHysteresisRulesetRulesOperandBObjectName(name);
			this.tableBuilder.usrDirectories()
					.removeBackendDirectoryName(name);
		}
		
		@Override
		public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
			// Present optionals are built for both names because the sibling replace methods
			// accept optionals.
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
			this.tableBuilder.usrDirectories()
					.replaceBackendDirectoryName(optOldName, optNewName);
		}
		
		@Override
		UsrtDirectoryTable build(final CsObjectTable table) {
			// Receives the finished CsObjectTable so the new table can query other sorts through
			// this.table.
			return new UsrtDirectoryTable(table, this);
		}
	}
	
	/* static fields */
	
	public static final PbSort SORT = UsrtDirectory.SORT;
	
	/* constructors */
	
	private UsrtDirectoryTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}
	
	/* instance methods */
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Walks every user directory in this.table and adds to builder each one whose backend
	 * directory name is present and equals object's name.
	 */
	public void addByBackendDirectoryNameReferencingUsrDirectories(
			final UsrtDirectory object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (final UsrDirectory referencingObject : this.table.usrDirectories()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendDirectoryName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.usrDirectories().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByBackendDirectoryNameReferencingUsrDirectories(final UsrtDirectory object) {
		// Starts from an empty builder so the returned table contains only the matching user
		// directories.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
		return builder.build();
	}
	
	@Override
	public void addReferencingObjects(final UsrtDirectory object, final CsObjectTable.Builder builder) {
		// Adds the backend-directory referrers after whatever the superclass collects.
		super.addReferencingObjects(object, builder);
		addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
	}
	
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
	
	@Override
	public void traverse(
			final UsrtDirectory object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// Already visited names return at once, so repeated paths to the same directory call the
		// visitor only once.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());
		// The visitor's result is not checked, because no children follow to prune.
		visitor.visit(parent, object);
	}
}
