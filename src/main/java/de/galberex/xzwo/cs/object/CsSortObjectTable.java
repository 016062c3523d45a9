/*
 * Holds the records of one sort in an immutable map ordered by record name, with a mutable Builder
 * that edits them. Every Builder change to its own map is mirrored into the map of a shared
 * table-wide builder. The table answers name and comment lookups and serializes its records to a
 * store. It also finds records an object references through a traverse that subclasses supply, and
 * finds CsConditions referencing an object by scanning rule operands across the owning table.
 * Subclasses supply getSort and build(table), and may override the checkBeforeAdd,
 * replaceReferences and removeReferences hooks that add, replace, rename, remove and clear call.
 */
package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.ImmutableIterator;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedException;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.condition.CsCondition;
import de.galberex.xzwo.cs.condition.CsConditionRule;
import de.galberex.xzwo.cs.condition.CsConditionRuleset;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A table of CS-object records.
 * <br>
 * Objects in this table have a common type and are sorted by that type.
 * 
 * @param <O> The common type of objects in this table.
 */
public abstract class CsSortObjectTable<O extends CsObjectRecord<?>> implements Iterable<O> {

	/**
	 * The table this sort table belongs to; the referencing-object lookups scan all of its
	 * CsConditions, not only this sort's records.
	 */
	protected final CsObjectTable table;
	/**
	 * Records keyed by name in the key's sort order, so iteration, names() and store() all follow
	 * that order; the map never changes after construction.
	 */
	private final ImmutableSortedMap<CsObjectRecordName, O> objects;
	/**
	 * Cache for hashCode, where zero means not yet computed, so a table whose hash really is zero
	 * recomputes it on every call; caching works because objects never changes.
	 */
	private int hash;

	/**
	 * Returns true at the first name found in the map; an empty names collection gives false.
	 */
	private static final <O extends CsObjectRecord<?>> boolean containsAnyName(Map<CsObjectRecordName, O> objects, Collection<CsObjectRecordName> names) {

		PbArguments.checkNotNull(objects, "objects");
		PbArguments.checkNotNull(names, "names");

		for (CsObjectRecordName name : names) {
			if (objects.containsKey(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Scans every record in turn; records without a comment are skipped, and the match is exact
	 * and case-sensitive.
	 */
	private static final <O extends CsObjectRecord<?>> boolean containsComment(Map<CsObjectRecordName, O> objects, String comment) {

		PbArguments.checkNotNull(objects, "objects");
		PbArguments.checkNotNull(comment, "comment");

		for (O object : objects.values()) {
			if (object.getComment().isPresent() && object.getComment().get().equals(comment)) {
				return true;
			}
		}

		return false;
	}

	private static final <O extends CsObjectRecord<?>> boolean containsCommentIgnoreCase(Map<CsObjectRecordName, O> objects, String comment) {

		PbArguments.checkNotNull(objects, "objects");
		PbArguments.checkNotNull(comment, "comment");

		for (O object : objects.values()) {
			// Same scan as containsComment but with equalsIgnoreCase, so a comment "Abc" matches
			// the argument "aBC".
			if (object.getComment().isPresent() && object.getComment().get().equalsIgnoreCase(comment)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds one store with each record's own store set under its name's store address; the map's
	 * iteration order decides the order in which entries are set.
	 */
	private static final <O extends CsObjectRecord<?>> PbStore store(Map<CsObjectRecordName, O> objects, boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		for (O object : objects.values()) {
			storeBuilder.setStore(object.getName().asStoreAddress(), object.store(includeDefaults, includePrivateData, variant));
		}

		return storeBuilder.build();
	}

	CsSortObjectTable(CsObjectTable table, Builder<O> builder) {

		PbArguments.checkNotNull(table, "table");
		PbArguments.checkNotNull(builder, "builder");

		this.table = table;
		// copyOf sorts the builder's HashMap entries by name, so the table's order does not depend
		// on insertion order.
		this.objects = ImmutableSortedMap.copyOf(builder.objects);
	}

	CsSortObjectTable(CsObjectTable table) {

		PbArguments.checkNotNull(table, "table");

		this.table = table;
		// A table of this sort that holds no records.
		this.objects = ImmutableSortedMap.of();
	}

	public abstract PbSort getSort();

	public final ImmutableSortedMap<CsObjectRecordName, O> asMap() {
		return objects;
	}

	public final boolean isEmpty() {
		return objects.isEmpty();
	}

	public final int size() {
		return objects.size();
	}

	@Override
	public final Iterator<O> iterator() {
		return objects.values().iterator();
	}

	public final boolean containsAny(Collection<CsObjectRecordName> names) {
		return containsAnyName(objects, names);
	}

	public final boolean contains(CsObjectRecordName name) {
		PbArguments.checkNotNull(name, "name");
		return objects.containsKey(name);
	}

	public final boolean contains(PbOptional<CsObjectRecordName> name) {

		PbArguments.checkNotNull(name, "name");

		if (name.isPresent()) {
			return contains(name.get());
		}
		else {
			return false;
		}
	}

	public final boolean contains(O object) {
		PbArguments.checkNotNull(object, "object");
		// containsValue compares by equals against every record, so this is a full scan, unlike
		// the name lookups.
		return objects.containsValue(object);
	}

	public final boolean containsComment(String comment) {
		return containsComment(objects, comment);
	}

	public final boolean containsCommentIgnoreCase(String comment) {
		return containsCommentIgnoreCase(objects, comment);
	}

	public final PbOptional<O> get(CsObjectRecordName name) {

		PbArguments.checkNotNull(name, "name");

		// A name not in the map gives an empty optional rather than null.
		return PbOptional.ofNullable(objects.get(name));
	}

	public final PbOptional<O> get(PbOptional<CsObjectRecordName> name) {

		PbArguments.checkNotNull(name, "name");

		if (name.isPresent()) {
			return get(name.get());
		}
		else {
			return PbOptional.empty();
		}
	}

	public final Iterable<CsObjectRecordName> names() {
		// A view of the immutable key set in sorted order; namesToSet instead returns a separate
		// copy.
		return objects.keySet();
	}

	public final CsObjectRecordNameSet namesToSet() {
		return CsObjectRecordNameSet.copyOf(objects.keySet());
	}

	/**
	 * Determines all referenced objects.
	 * @param object The object for which all referenced objects shall be determined.
	 * @return All referenced objects.
	 */
	public final CsObjectTable getReferencedObjects(final O object) {

		PbArguments.checkNotNull(object, "object");

		final CsObjectTable.Builder referencedObjectsBuilder = CsObjectTable.Builder.newInstance();
		// Captured for the anonymous visitor; the match below is by identity (==), so only this
		// exact instance counts as parent, not an equal copy.
		final O expectedParent = object;

		// traverse starts with no parent and a fresh visited set; the base four-argument traverse
		// throws UnimplementedException, so this works only for sorts whose class overrides it.
		traverse(object, CsObjectRecordVisitor.newInstanceFromUniformVisitor(new CsObjectRecordUniformVisitor() {

			@Override
			public boolean visit(PbOptional<CsObjectRecord<?>> parent, CsObjectRecord<?> object) {

				PbArguments.checkNotNull(parent, "parent");

				// A visited record is collected only when the parent passed to the visitor is the
				// given object itself.
				if (parent.isPresent() && (expectedParent == parent.get())) {
					referencedObjectsBuilder.add(object);
				}

				// The result is true only on the root call, where no parent is present, and false
				// for every other visit; CsObjectRecordVisitor defines what that value controls.
				return !parent.isPresent();
			}
		}));

		return referencedObjectsBuilder.build();
	}

	/**
	 * Returns the number of all referenced objects.
	 * @param object The object for which all referenced objects shall be determined.
	 * @return The number of all referenced objects.
	 */
	public final int getReferencedObjectCount(O object) {
		// Builds the full referenced table only to count it.
		return getReferencedObjects(object).size();
	}

	/**
	 * Checks whether there are referenced objects.
	 * @param object The object to check for referenced objects.
	 * @return <code>true</code> if there are any referenced objects, <code>false</code> otherwise.
	 */
	public final boolean hasReferencedObjects(O object) {
		return getReferencedObjectCount(object) > 0;
	}

	public final void addByRulesetRulesOperandAObjectNameReferencingCsConditions(O object, CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Every CsCondition of the owning table is scanned, whatever this table's sort is, and the
		// operand A of each rule is compared by name with the given object.
		for (CsCondition referencingObject : table.csConditions()) {
			for (CsConditionRule rule : referencingObject.getConfig().getRuleset().getRules()) {

				// Starts empty, so a rule without operand A, or whose operand A names no object,
				// cannot match.
				PbOptional<CsObjectRecordName> name = PbOptional.empty();

				if (rule.getOperandA().isPresent()) {
					name = rule.getOperandA().get().getObjectName();
				}

				// A condition is added only once, even when several of its rules match or it is
				// already in the builder.
				if (name.isPresent() && object.getName().equals(name.get()) && !builder.csConditions().contains(referencingObject)) {
					builder.csConditions().add(referencingObject);
				}
			}
		}
	}

	public final CsObjectTable getByRulesetRulesOperandAObjectNameReferencingCsConditions(O object) {

		CsObjectTable.Builder	builder	= CsObjectTable.Builder.newInstance();

		addByRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder);

		return builder.build();
	}

	public final void addByRulesetRulesOperandBObjectNameReferencingCsConditions(O object, CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Same scan as the operand A version but reading operand B; the builder check keeps a
		// condition from being added twice when several scans share one builder.
		for (CsCondition referencingObject : table.csConditions()) {
			for (CsConditionRule rule : referencingObject.getConfig().getRuleset().getRules()) {

				PbOptional<CsObjectRecordName> name = PbOptional.empty();

				if (rule.getOperandB().isPresent()) {
					name = rule.getOperandB().get().getObjectName();
				}

				if (name.isPresent() && object.getName().equals(name.get()) && !builder.csConditions().contains(referencingObject)) {
					builder.csConditions().add(referencingObject);
				}
			}
		}
	}

	public final CsObjectTable getByRulesetRulesOperandBObjectNameReferencingCsConditions(O object) {

		CsObjectTable.Builder	builder	= CsObjectTable.Builder.newInstance();

		addByRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder);

		return builder.build();
	}

	public final void addByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(O object, CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		for (CsCondition referencingObject : table.csConditions()) {

			// Conditions without a hysteresis ruleset are skipped here; their main ruleset is
			// covered by the two scans above.
			if (!referencingObject.getConfig().getHysteresisRuleset().isPresent()) {
				continue;
			}

			for (CsConditionRule rule : referencingObject.getConfig().getHysteresisRuleset().get().getRules()) {

				PbOptional<CsObjectRecordName> name = PbOptional.empty();

				if (rule.getOperandA().isPresent()) {
					name = rule.getOperandA().get().getObjectName();
				}

				if (name.isPresent() && object.getName().equals(name.get()) && !builder.csConditions().contains(referencingObject)) {
					builder.csConditions().add(referencingObject);
				}
			}
		}
	}

	public final CsObjectTable getByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(O object) {

		CsObjectTable.Builder	builder	= CsObjectTable.Builder.newInstance();

		addByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder);

		return builder.build();
	}

	public final void addByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(O object, CsObjectTable.Builder builder) {

		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Mirrors the operand A hysteresis scan, reading operand B instead.
		for (CsCondition referencingObject : table.csConditions()) {

			if (!referencingObject.getConfig().getHysteresisRuleset().isPresent()) {
				continue;
			}

			for (CsConditionRule rule : referencingObject.getConfig().getHysteresisRuleset().get().getRules()) {

				PbOptional<CsObjectRecordName> name = PbOptional.empty();

				if (rule.getOperandB().isPresent()) {
					name = rule.getOperandB().get().getObjectName();
				}

				if (name.isPresent() && object.getName().equals(name.get()) && !builder.csConditions().contains(referencingObject)) {
					builder.csConditions().add(referencingObject);
				}
			}
		}
	}

	public final CsObjectTable getByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(O object) {

		CsObjectTable.Builder	builder	= CsObjectTable.Builder.newInstance();

		addByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder);

		return builder.build();
	}

	/**
	 * Determines all referencing objects.
	 * <br>
	 * This implementation determines the following referencing objects:
	 * <ul>
	 * <li><b>CsCondition</b>s
	 * <ul>
	 * <li><b>By {@link CsConditionRuleset rules' operand A object names}</b>: {@link #addByRulesetRulesOperandAObjectNameReferencingCsConditions(CsObjectRecord, CsObjectTable.Builder) addByRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder)}
	 * <li><b>By {@link CsConditionRuleset rules' operand B object names}</b>: {@link #addByRulesetRulesOperandBObjectNameReferencingCsConditions(CsObjectRecord, CsObjectTable.Builder) addByRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder)}
	 * <li><b>By {@link CsConditionRuleset Hysteresis rules' operand A object names}</b>: {@link #addByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(CsObjectRecord, CsObjectTable.Builder) addByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder)}
	 * <li><b>By {@link CsConditionRuleset Hysteresis rules' operand B object names}</b>: {@link #addByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(CsObjectRecord, CsObjectTable.Builder) addByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder)}
	 * </ul>
	 * </ul>
	 * @param object {@link CsObjectRecord CS-object record} Referenced object.
	 * @param builder {@link CsObjectTable CS-object table} Builder to collect the referencing objects determined by this method into.
	 */
	public void addReferencingObjects(O object, CsObjectTable.Builder builder) {

		// The four scans share one builder, so a condition referencing the object in several
		// places, for example operand A of a main rule and operand B of a hysteresis rule, is
		// added once; the method is not final, so a subclass can collect further referencing
		// objects.
		addByRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder);
		addByRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder);
		addByHysteresisRulesetRulesOperandAObjectNameReferencingCsConditions(object, builder);
		addByHysteresisRulesetRulesOperandBObjectNameReferencingCsConditions(object, builder);
	}

	public final CsObjectTable getReferencingObjects(O object) {

		CsObjectTable.Builder	builder	= CsObjectTable.Builder.newInstance();

		// Dispatches to any subclass override of addReferencingObjects, so the count and has
		// methods below include what an override adds.
		addReferencingObjects(object, builder);

		return builder.build();
	}

	public final int getReferencingObjectCount(O object) {
		return getReferencingObjects(object).size();
	}

	public final boolean hasReferencingObjects(O object) {
		return getReferencingObjectCount(object) > 0;
	}

	/**
	 * The two public overloads below start it with an empty visited-name set; the base version
	 * throws, and sorts that support traversal override it.
	 */
	public void traverse(O object, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
		throw new UnimplementedException();
	}

	public final void traverse(O object, CsObjectRecordVisitor visitor) {
		traverse(object, PbOptional.empty(), new HashSet<CsObjectRecordName>(), visitor);
	}

	public final void traverse(O object, CsObjectRecord<?> parent, CsObjectRecordVisitor visitor) {

		PbArguments.checkNotNull(parent, "parent");

		// The parent is wrapped as present, so the traversal starts as if object had been reached
		// from parent.
		traverse(object, PbOptional.of(parent), new HashSet<CsObjectRecordName>(), visitor);
	}

	public final PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
		return store(objects, includeDefaults, includePrivateData, variant);
	}

	@Override
	public final int hashCode() {

		// The cached value is read once into a local, and zero triggers computation.
		int result = hash;

		if (result == 0) {

			final int prime = 31;
			result = 1;

			// Combines record hashes in the map's sorted order with multiplier 31; for example,
			// records with hashes 5 and 7 give (31*1+5)*31+7 = 1123.
			for (O object : objects.values()) {
				result = prime * result + object.hashCode();
			}

			hash = result;
		}

		return result;
	}

	@Override
	public final boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		// Any two sort tables with equal record maps are equal, whatever their subclass or owning
		// table.
		if (!(obj instanceof CsSortObjectTable<?>)) {
			return false;
		}

		CsSortObjectTable<?> other = (CsSortObjectTable<?>)obj;

		// When both hashes are already cached and differ, the maps cannot be equal; an uncached
		// zero skips this shortcut.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!objects.equals(other.objects)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a string representation of this object table.
	 * <br>
	 * Returns {@link #store(boolean, boolean, CsConfigurationVariant) this.store(false, false, XZWO).toString()}.
	 */
	@Override
	public final String toString() {
		return store(false, false, CsConfigurationVariant.XZWO).toString();
	}

	/**
	 * Mutable counterpart of the table; each change to its own map is repeated on
	 * tableBuilder.objects so the table-wide builder holds the same records under the same names.
	 */
	public static abstract class Builder<O extends CsObjectRecord<?>> implements Iterable<O> {

		/**
		 * Builder of the whole table, shared by all sort builders; used for naming-collision
		 * checks and for building the table in reference queries.
		 */
		protected final CsObjectTable.Builder tableBuilder;
		/**
		 * Only this sort's records; a HashMap, so iteration order is unspecified until build sorts
		 * it.
		 */
		private final Map<CsObjectRecordName, O> objects;

		Builder(CsObjectTable.Builder tableBuilder) {

			PbArguments.checkNotNull(tableBuilder, "tableBuilder");

			this.tableBuilder = tableBuilder;
			this.objects = new HashMap<>();
		}

		Builder(CsObjectTable.Builder tableBuilder, CsSortObjectTable<O> source) {

			PbArguments.checkNotNull(tableBuilder, "tableBuilder");
			PbArguments.checkNotNull(source, "source");

			this.tableBuilder = tableBuilder;
			// The source's entries go into a new HashMap, so edits do not touch the immutable
			// source table, while the record instances themselves are shared.
			this.objects = new HashMap<>(source.objects);
		}

		public abstract PbSort getSort();

		public final boolean isEmpty() {
			return objects.isEmpty();
		}

		public final int size() {
			return objects.size();
		}

		@Override
		public final ObjectIterator<O> iterator() {
			// This iterator's remove also drops the record from the table-wide map, which a plain
			// values iterator would not do.
			return new ObjectIterator<O>(this);
		}

		public final Iterable<CsObjectRecordName> names() {

			return new Iterable<CsObjectRecordName>() {

				@Override
				public Iterator<CsObjectRecordName> iterator() {
					// Each call iterates the live key set, so names added after names() was called
					// still appear.
					return ImmutableIterator.newInstance(objects.keySet().iterator());
				}
			};
		}

		public final CsObjectRecordNameSet namesToSet() {
			// A copy taken now; later builder changes do not show in it.
			return CsObjectRecordNameSet.copyOf(objects.keySet());
		}

		public final boolean containsAny(Collection<CsObjectRecordName> names) {
			return containsAnyName(objects, names);
		}

		public final boolean contains(CsObjectRecordName name) {
			PbArguments.checkNotNull(name, "name");
			return objects.containsKey(name);
		}

		public final boolean contains(PbOptional<CsObjectRecordName> name) {

			PbArguments.checkNotNull(name, "name");

			if (name.isPresent()) {
				return contains(name.get());
			}
			else {
				return false;
			}
		}

		public final boolean contains(O object) {
			PbArguments.checkNotNull(object, "object");
			return objects.containsValue(object);
		}

		public final boolean containsComment(String comment) {
			return CsSortObjectTable.containsComment(objects, comment);
		}

		public final boolean containsCommentIgnoreCase(String comment) {
			return CsSortObjectTable.containsCommentIgnoreCase(objects, comment);
		}

		public final PbOptional<O> get(CsObjectRecordName name) {

			PbArguments.checkNotNull(name, "name");

			return PbOptional.ofNullable(objects.get(name));
		}

		public final PbOptional<O> get(PbOptional<CsObjectRecordName> name) {

			PbArguments.checkNotNull(name, "name");

			if (name.isPresent()) {
				return get(name.get());
			}
			else {
				return PbOptional.empty();
			}
		}

		public final CsObjectTable getReferencedObjects(O object) {
			// Each reference query builds the whole table builder first, then takes this sort's
			// table, so every call pays a full build and sees the builder's current state.
			return build().getReferencedObjects(object);
		}

		public final int getReferencedObjectCount(O object) {
			return build().getReferencedObjectCount(object);
		}

		public final boolean hasReferencedObjects(O object) {
			return build().hasReferencedObjects(object);
		}

		public final CsObjectTable getReferencingObjects(O object) {
			return build().getReferencingObjects(object);
		}

		public final int getReferencingObjectCount(O object) {
			return build().getReferencingObjectCount(object);
		}

		public final boolean hasReferencingObjects(O object) {
			return build().hasReferencingObjects(object);
		}

		/**
		 * Hook that add and replace run after the naming check and before either map changes; the
		 * base accepts every record.
		 */
		protected void checkBeforeAdd(O object) {
		}

		public final void add(O object) {

			PbArguments.checkNotNull(object, "object");

			// The name is checked against the whole table builder, not only this sort, so records
			// of different sorts cannot share a name.
			tableBuilder.checkForNamingCollision(object.getName());

			// Both checks run before either map is touched, so if one throws nothing has been
			// stored.
			checkBeforeAdd(object);

			// Both maps take the record under the same name, keeping this sort's map and the
			// table-wide map in step.
			objects.put(object.getName(), object);
			tableBuilder.objects.put(object.getName(), object);
		}

		public final void addAll(Iterable<O> objects) {

			// Adds one at a time; if an add throws, the records added before it stay.
			for (O object : objects) {
				add(object);
			}
		}

		public final PbOptional<? extends CsObjectRecord<?>> replace(CsObjectRecordName oldName, O newObject) {
			return replace(oldName, newObject, true);
		}

		public final PbOptional<? extends CsObjectRecord<?>> replace(CsObjectRecordName oldName, O newObject, boolean replaceReferences) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newObject, "newObject");

			PbOptional<? extends CsObjectRecord<?>> oldObject;

			boolean removeReferences = replaceReferences;

			// Same-name replacement skips the collision check, since the name is already taken by
			// the record being replaced.
			if (oldName.equals(newObject.getName())) {

				checkBeforeAdd(newObject);

				oldObject = PbOptional.ofNullable(objects.get(oldName));

				// If this sort does not hold the name, the record is removed through the table
				// builder, so it can come from another sort and is returned as the old object.
				if (!oldObject.isPresent()) {
					oldObject = tableBuilder.remove(oldName, removeReferences);
				}

				objects.put(newObject.getName(), newObject);
				tableBuilder.objects.put(newObject.getName(), newObject);
			}
			else {

				tableBuilder.checkForNamingCollision(newObject.getName());

				checkBeforeAdd(newObject);

				// References are renamed before the old record is removed; for example, replace(a,
				// record named b) with replaceReferences true rewrites references from a to b,
				// drops a from both maps and stores b.
				if (replaceReferences) {
					replaceReferences(oldName, newObject.getName());
				}

				oldObject = PbOptional.ofNullable(objects.remove(oldName));

				// When this sort held the old record, only the table-wide entry is left to drop;
				// otherwise the table builder's own remove handles it and supplies the old object.
				if (oldObject.isPresent()) {
					tableBuilder.objects.remove(oldName);
				}
				else {
					oldObject = tableBuilder.remove(oldName, removeReferences);
				}

				objects.put(newObject.getName(), newObject);
				tableBuilder.objects.put(newObject.getName(), newObject);
			}

			// Empty when no record under oldName was found in either map.
			return oldObject;
		}

		public final PbOptional<? extends CsObjectRecord<?>> replace(O newObject) {
			return replace(newObject, true);
		}

		public final PbOptional<? extends CsObjectRecord<?>> replace(O newObject, boolean replaceReferences) {

			PbArguments.checkNotNull(newObject, "newObject");

			// The old name equals the new record's name, so the same-name branch of replace is
			// taken.
			return replace(newObject.getName(), newObject, replaceReferences);
		}

		public final boolean replaceAll(Iterable<O> newObjects) {
			return replaceAll(newObjects, true);
		}

		public final boolean replaceAll(Iterable<O> newObjects, boolean replaceReferences) {

			PbArguments.checkNotNull(newObjects, "newObjects");

			boolean anyObjectReplaced = false;

			for (O newObject : newObjects) {
				// Every object is processed even after the first replacement; the result is true
				// when at least one had a predecessor.
				if (replace(newObject, replaceReferences).isPresent()) {
					anyObjectReplaced = true;
				}
			}

			return anyObjectReplaced;
		}

		/**
		 * Hook for subclasses to rewrite references from oldName to newName; the base does
		 * nothing.
		 */
		public void replaceReferences(CsObjectRecordName oldName, CsObjectRecordName newName) {
		}

		public final PbOptional<O> rename(CsObjectRecordName oldName, CsObjectRecordName newName) {
			return rename(oldName, newName, true);
		}

		public final PbOptional<O> rename(CsObjectRecordName oldName, CsObjectRecordName newName, boolean renameReferences) {

			PbArguments.checkNotNull(oldName, "oldName");
			PbArguments.checkNotNull(newName, "newName");

			// Renaming to the same name changes nothing and returns the current record, or empty
			// if there is none.
			if (oldName.equals(newName)) {
				return PbOptional.ofNullable(objects.get(oldName));
			}

			tableBuilder.checkForNamingCollision(newName);

			if (renameReferences) {
				replaceReferences(oldName, newName);
			}

			O oldObject = objects.remove(oldName);

			if (oldObject == null) {
				return PbOptional.empty();
			}

			tableBuilder.objects.remove(oldName);

			// The record's own builder makes the renamed copy; the cast assumes that builder
			// yields a record of type O.
			@SuppressWarnings("unchecked")
			O newObject = (O)oldObject.newBuilder().setName(newName).build();

			objects.put(newObject.getName(), newObject);
			tableBuilder.objects.put(newObject.getName(), newObject);

			return PbOptional.of(newObject);
		}

		public final PbOptional<O> remove(CsObjectRecordName name) {
			return remove(name, true);
		}

		public final PbOptional<O> remove(CsObjectRecordName name, boolean removeReferences) {

			PbArguments.checkNotNull(name, "name");

			// References are removed before the record itself.
			if (removeReferences) {
				removeReferences(name);
			}

			PbOptional<O> removedObject = PbOptional.ofNullable(objects.remove(name));

			// The table-wide entry is removed only when this sort held the name, so a record of
			// another sort with that name is left in place.
			if (removedObject.isPresent()) {
				tableBuilder.objects.remove(name);
			}

			return removedObject;
		}

		public final PbOptional<O> remove(PbOptional<CsObjectRecordName> name) {
			return remove(name, true);
		}

		public final PbOptional<O> remove(PbOptional<CsObjectRecordName> name, boolean removeReferences) {

			PbArguments.checkNotNull(name, "name");

			if (!name.isPresent()) {
				return PbOptional.empty();
			}

			return remove(name.get(), removeReferences);
		}

		public final boolean removeAll(Iterable<CsObjectRecordName> names) {
			return removeAll(names, true);
		}

		public final boolean removeAll(Iterable<CsObjectRecordName> names, boolean removeReferences) {

			PbArguments.checkNotNull(names, "names");

			boolean modified = false;

			for (CsObjectRecordName name : names) {
				// Continues through every name; the result is true if at least one record was
				// removed.
				if (remove(name, removeReferences).isPresent()) {
					modified = true;
				}
			}

			return modified;
		}

		public final void clear() {
			clear(true);
		}

		public final void clear(boolean removeReferences) {

			// The loop only reads the keys and removes from the table-wide map; objects itself is
			// emptied after the loop, so its key set does not change during iteration.
			for (CsObjectRecordName name : objects.keySet()) {

				if (removeReferences) {
					removeReferences(name);
				}

				tableBuilder.objects.remove(name);
			}

			objects.clear();
		}

		/**
		 * Hook for subclasses to remove references to name; the base does nothing.
		 */
		public void removeReferences(CsObjectRecordName name) {
		}

		public final PbStore store(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
			return CsSortObjectTable.store(objects, includeDefaults, includePrivateData, variant);
		}

		/**
		 * Subclass factory creating the immutable table of this sort for the given owning table.
		 */
		abstract CsSortObjectTable<O> build(CsObjectTable table);

		private CsSortObjectTable<O> build() {

			// Builds the whole table from tableBuilder and picks the sort table for getSort(); the
			// assertion requires that table to be present.
			PbOptional<CsSortObjectTable<?>> sortObjectTable = tableBuilder.build().sortTable(getSort());

			PbAsserts.assertPresent(sortObjectTable, "sortObjectTable");

			@SuppressWarnings("unchecked")
			CsSortObjectTable<O> sortObjectTableCasted = (CsSortObjectTable<O>)sortObjectTable.get();

			return sortObjectTableCasted;
		}

		@Override
		public final int hashCode() {

			// No caching here, because the builder's map changes.
			final int prime = 31;
			int result = 1;

			for (O object : objects.values()) {
				result = prime * result + object.hashCode();
			}

			return result;
		}

		@Override
		public final boolean equals(Object obj) {

			if (this == obj) {
				return true;
			}

			if (!(obj instanceof Builder<?>)) {
				return false;
			}

			Builder<?> other = (Builder<?>)obj;

			// Equality depends only on the records, not on tableBuilder or the subclass.
			if (!objects.equals(other.objects)) {
				return false;
			}

			return true;
		}

		/**
		 * @see CsSortObjectTable#toString()
		 */
		@Override
		public final String toString() {
			return store(false, false, CsConfigurationVariant.XZWO).toString();
		}

		/**
		 * Iterator over the builder's records whose remove also drops each removed record from the
		 * table-wide map.
		 */
		public static final class ObjectIterator<O extends CsObjectRecord<?>> implements Iterator<O> {

			private final Builder<O> closure;
			private final Iterator<O> delegate;
			/**
			 * Last record returned by next; null before the first next and after each remove, so a
			 * remove without an intervening next throws IllegalStateException.
			 */
			private O current;

			private ObjectIterator(Builder<O> closure) {

				PbArguments.checkNotNull(closure, "closure");

				this.closure = closure;
				this.delegate = closure.objects.values().iterator();
			}

			@Override
			public boolean hasNext() {
				return delegate.hasNext();
			}

			@Override
			public O next() {

				current = delegate.next();

				return current;
			}

			@Override
			public void remove() {
				remove(true);
			}

			public void remove(boolean removeReferences) {

				if (current == null) {
					throw new IllegalStateException();
				}

				if (removeReferences) {
					// References are removed first, while current still holds the record's name.
					closure.removeReferences(current.getName());
				}

				// The delegate removes the entry from the builder's own map through its values
				// view; the table-wide map needs the separate removal below.
				delegate.remove();
				closure.tableBuilder.objects.remove(current.getName());

				current = null;
			}
		}
	}
}
