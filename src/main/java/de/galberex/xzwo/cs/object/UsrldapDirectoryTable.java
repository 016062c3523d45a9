/*
 * Holds the UsrldapDirectory records of a CsObjectTable and keeps the names other records use for
 * them consistent. The nested Builder edits records through a shared CsObjectTable.Builder. It
 * rewrites LDAP connection and rewrite-domain names inside each directory's options. When a
 * directory is removed or renamed, it forwards the change to condition rulesets and to user
 * directories that name it as a backend. The built table finds the user directories pointing at a
 * directory. It also walks from a directory into its query and result rewrite domains, sharing one
 * visited-name set across the walk.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrldap.UsrldapOptions;

import java.util.HashSet;
import java.util.Iterator;

public final class UsrldapDirectoryTable extends CsSortObjectTable<UsrldapDirectory> {
	/* inner classes */
	
	public static final class Builder extends CsSortObjectTable.Builder<UsrldapDirectory> {
		/* static methods */
		
		static Builder newInstance(final CsObjectTable.Builder tableBuilder) {
			return new Builder(tableBuilder);
		}
		
		static Builder copyOf(final CsObjectTable.Builder tableBuilder, final UsrldapDirectoryTable source) {
			return new Builder(tableBuilder, source);
		}
		
		/* constructors */
		
		private Builder(final CsObjectTable.Builder tableBuilder) {
			super(tableBuilder);
		}
		
		/**
		 * The tableBuilder handed to super is what removeReferences and replaceReferences later
		 * reach as this.tableBuilder to edit sibling sorts.
		 */
		private Builder(final CsObjectTable.Builder tableBuilder, final UsrldapDirectoryTable source) {
			super(tableBuilder, source);
		}
		
		/* instance methods */
		
		@Override
		public PbSort getSort() {
			return UsrldapDirectoryTable.SORT;
		}
		
		/**
		 * Every directory whose LDAP connection name equals oldName is rebuilt with newName and
		 * put back with replace. The options and the directory are each rebuilt through
		 * newBuilder(), since the config is reached only through the record. Both names are
		 * optional: an empty oldName matches directories with no connection set, and an empty
		 * newName clears the setting.
		 */
		public void replaceLdapConnectionName(
				final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			// Equal names would leave every record unchanged, so nothing is rebuilt.
			if (newName.equals(oldName)) {
				return;
			}
			
			for (
					final Iterator<UsrldapDirectory> iterator = iterator(); iterator.hasNext();
			) {
				UsrldapDirectory object = iterator.next();
				if (object.getConfig().getLdapConnectionName().equals(oldName)) {
					final UsrldapOptions options = object.getConfig().newBuilder()
							.setLdapConnectionName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}
		
		public void removeLdapConnectionName(final CsObjectRecordName name) {
			// Removal is a rename to empty: directories that used name keep existing but end up
			// with no connection name.
			replaceLdapConnectionName(PbOptional.of(name), PbOptional.empty());
		}
		
		/**
		 * Applies the rename to two independent fields, the query and the result rewrite-domain
		 * names. A directory matching both is updated in both.
		 */
		public void replaceTelRewriteDomainName(
				final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName) {
			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");
			
			if (newName.equals(oldName)) {
				return;
			}
			
			for (
					final Iterator<UsrldapDirectory> iterator = iterator(); iterator.hasNext();
			) {
				UsrldapDirectory object = iterator.next();
				if (object.getConfig().getLdapRewriteDomainQueryName().equals(oldName)) {
					final UsrldapOptions options = object.getConfig().newBuilder()
							.setLdapRewriteDomainQueryName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
				// This test runs on the possibly already rebuilt object, so the second rebuild
				// keeps the first change. Example: query=A, result=A, rename A to B. The first
				// branch yields query=B, result=A and replaces. This branch then yields query=B,
				// result=B and replaces again.
				if (object.getConfig().getLdapRewriteDomainResultName().equals(oldName)) {
					final UsrldapOptions options = object.getConfig().newBuilder()
							.setLdapRewriteDomainResultName(newName)
							.build();
					object = object.newBuilder()
							.setConfig(options)
							.build();
					replace(object);
				}
			}
		}
		
		public void removeTelRewriteDomainName(final CsObjectRecordName name) {
			replaceTelRewriteDomainName(PbOptional.of(name), PbOptional.empty());
		}
		
		@Override
		public void removeReferences(final CsObjectRecordName name) {
			// Clears name from condition ruleset operands A and B, both plain and hysteresis, and
			// from the backend directory name of user directories.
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
			// Both names are wrapped as present optionals because the sibling replace methods take
			// optionals; clearing a name goes through removeReferences instead.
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
		UsrldapDirectoryTable build(final CsObjectTable table) {
			// The finished CsObjectTable is passed in so the new table can later reach sibling
			// sorts through this.table.
			return new UsrldapDirectoryTable(table, this);
		}
	}
	
	/* static fields */
	
	public static final PbSort SORT = UsrldapDirectory.SORT;
	
	/* constructors */
	
	private UsrldapDirectoryTable(final CsObjectTable table, final Builder builder) {
		super(table, builder);
	}
	
	/* instance methods */
	
	@Override
	public PbSort getSort() {
		return SORT;
	}
	
	/**
	 * Scans all user directories in this.table and adds those whose backend directory name equals
	 * object's name. User directories with no backend name are skipped. Writing into a
	 * caller-supplied builder lets several lookups accumulate into one table.
	 */
	public void addByBackendDirectoryNameReferencingUsrDirectories(
			final UsrldapDirectory object, final CsObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		
		for (final UsrDirectory referencingObject : this.table.usrDirectories()) {
			final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBackendDirectoryName();
			if (name.isPresent() && object.getName().equals(name.get())) {
				builder.usrDirectories().add(referencingObject);
			}
		}
	}
	
	public CsObjectTable getByBackendDirectoryNameReferencingUsrDirectories(final UsrldapDirectory object) {
		// A fresh builder means the returned table holds only the user directories found by this
		// lookup.
		final CsObjectTable.Builder builder = CsObjectTable.Builder.newInstance();
		addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
		return builder.build();
	}
	
	@Override
	public void addReferencingObjects(final UsrldapDirectory object, final CsObjectTable.Builder builder) {
		// Collects the superclass's referencing records first, then adds user directories that use
		// this directory as backend.
		super.addReferencingObjects(object, builder);
		addByBackendDirectoryNameReferencingUsrDirectories(object, builder);
	}
	
	Builder newBuilder(final CsObjectTable.Builder tableBuilder) {
		return Builder.copyOf(tableBuilder, this);
	}
	
	@Override
	public void traverse(
			final UsrldapDirectory object,
			final PbOptional<CsObjectRecord<?>> parent,
			final HashSet<CsObjectRecordName> visitedObjects, final CsObjectRecordVisitor visitor) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(parent, "parent");
		PbArguments.checkNotNull(visitedObjects, "visitedObjects");
		PbArguments.checkNotNull(visitor, "visitor");
		
		// The name is marked before the visitor runs, so a reference chain that leads back to this
		// directory stops here instead of recursing without end.
		if (visitedObjects.contains(object.getName())) {
			return;
		}
		visitedObjects.add(object.getName());
		
		// A false return from the visitor prunes the walk: the rewrite domains are skipped, but
		// the name stays marked as visited.
		if (!visitor.visit(parent, object)) {
			return;
		}
		
		// When the lookup comes back empty, no rewrite domain is walked for this field.
		final PbOptional<TelRewriteDomain> rewriteDomainQuery =
				this.table.telRewriteDomains().get(object.getConfig().getLdapRewriteDomainQueryName());
		if (rewriteDomainQuery.isPresent()) {
			// This directory is passed as the parent so the visitor sees which record led to the
			// domain.
			this.table.telRewriteDomains().traverse(
					rewriteDomainQuery.get(), PbOptional.of(object), visitedObjects, visitor);
		}
		
		final PbOptional<TelRewriteDomain> rewriteDomainResult =
				this.table.telRewriteDomains().get(object.getConfig().getLdapRewriteDomainResultName());
		if (rewriteDomainResult.isPresent()) {
			// Uses the same visitedObjects as the query walk, so records already reached there are
			// treated as visited here too.
			this.table.telRewriteDomains().traverse(
					rewriteDomainResult.get(), PbOptional.of(object), visitedObjects, visitor);
		}
	}
}
