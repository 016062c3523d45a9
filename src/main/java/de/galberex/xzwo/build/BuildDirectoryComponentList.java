/*
 * Holds an ordered list of build directory components, typed so that each operation returns the
 * concrete subclass. Every editing method copies the held list into a fresh ArrayList in the
 * needed order and hands it to copyOfImpl, so this instance itself is never changed. The nested
 * Builder keeps a mutable ArrayList, and lists are ordered element by element with size last.
 */
package de.galberex.xzwo.build;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("serial")
public abstract class BuildDirectoryComponentList<E extends BuildDirectoryComponent, //
		B extends BuildDirectoryComponentList.Builder<E, ?, B>, //
		L extends BuildDirectoryComponentList<E, B, L>> //
		extends PbBaseArrayList<E, B, L> //
		implements Comparable<BuildDirectoryComponentList<?, ?, ?>> {

	public static abstract class Builder<E extends BuildDirectoryComponent, //
			L extends BuildDirectoryComponentList<E, ?, L>, //
			B extends Builder<E, L, B>> //
			extends PbBaseArrayList.Builder<E, L, B> //
			implements Comparable<B> {

		protected Builder() {
			super(new ArrayList<E>());
		}

		protected Builder(int initialCapacity) {
			super(new ArrayList<E>(initialCapacity));
		}

		protected Builder(Collection<? extends E> collection) {
			super(new ArrayList<E>(PbArguments.checkNotNull(collection, "collection")));
		}

		protected Builder(L source) {
			// Copies the source's elements into a new ArrayList, so later builder edits leave the
			// source list untouched.
			super(new ArrayList<E>(PbArguments.checkNotNull(source, "source").list));
		}

		@Override
		public int compareTo(B other) {
			// Both builders are built into lists on every call and those lists are compared, so
			// builders order the same way as their lists.
			return build().compareTo(other.build());
		}
	}

	protected BuildDirectoryComponentList(ImmutableList<E> list) {
		super(list);
	}

	public final L prepend(L components) {
		PbArguments.checkNotNull(components, "components");
		// The size sum is checked before it is used as the ArrayList capacity. The argument's
		// components go first: this [b] prepended with [a] gives [a, b].
		PbIntegers.checkAddOk(list.size(), "list.size()", components.list.size(), "components.list.size()");

		ArrayList<E> newList = new ArrayList<E>(list.size() + components.list.size());
		newList.addAll(components.list);
		newList.addAll(list);
		return copyOfImpl(newList);
	}

	public final L append(L components) {
		PbArguments.checkNotNull(components, "components");
		PbIntegers.checkAddOk(list.size(), "list.size()", components.list.size(), "components.list.size()");

		ArrayList<E> newList = new ArrayList<E>(list.size() + components.list.size());
		newList.addAll(list);
		newList.addAll(components.list);
		return copyOfImpl(newList);
	}

	public final L prependComponent(E component) {
		PbArguments.checkNotNull(component, "component");
		PbIntegers.checkAddOk(list.size(), "list.size()", 1, "1");

		ArrayList<E> newList = new ArrayList<E>(list.size() + 1);
		newList.add(component);
		newList.addAll(list);
		return copyOfImpl(newList);
	}

	public final L appendComponent(E component) {
		PbArguments.checkNotNull(component, "component");
		PbIntegers.checkAddOk(list.size(), "list.size()", 1, "1");

		ArrayList<E> newList = new ArrayList<E>(list.size() + 1);
		newList.addAll(list);
		newList.add(component);
		return copyOfImpl(newList);
	}

	public final PbOptional<L> removeTail() {
		if (list.isEmpty())
			return PbOptional.empty();
		// Drops only the last component: [a, b, c] gives [a, b], and a one-element list gives an
		// empty list; an empty list yields an empty optional instead.
		return PbOptional.<L> of(copyOfImpl(list.subList(0, list.size() - 1)));
	}

	public final PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Each component is stored as one array entry holding its toString value, in list order.
		for (BuildDirectoryComponent component : list)
			storeBuilder.appendValue(component.toString());
		return storeBuilder.build();
	}

	@Override
	public final int compareTo(BuildDirectoryComponentList<?, ?, ?> other) {
		int lengthMin = Math.min(list.size(), other.list.size());

		int result = 0;
		// Only the first lengthMin positions are compared element by element, with the running
		// result passed into each step; the sizes are compared last, so [a] and [a, b] differ only
		// through their lengths.
		for (int i = 0; i < lengthMin; ++i)
			result = PbObjects.compare(result, list.get(i), other.list.get(i));
		result = PbIntegers.compare(result, list.size(), other.list.size());
		return result;
	}
}
