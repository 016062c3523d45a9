/*
 * Keeps an ordered, unchangeable list of CertEnrollmentServiceTemplate values in a Guava
 * ImmutableList, with a mutable Builder backed by an ArrayList for assembling one. Lists are made
 * through copyOf, which returns one shared instance for any empty input and otherwise takes an
 * immutable copy; Builder.build() goes through the same path. store() writes each template into a
 * PbStore under an index address, and restore() reads the store's values back through
 * CertEnrollmentServiceTemplate.parse into a Builder. The list caches its hash code after first
 * use, while the Builder's hashCode, equals and toString build a fresh list on every call.
 */
package de.galberex.cert_enrollment_win;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class CertEnrollmentServiceTemplateList implements Iterable<CertEnrollmentServiceTemplate> {
	/**
	 * Returned by getEmptyInstance and by copyOf for any empty input, so empty lists reached by
	 * different paths are the same object.
	 */
	private static final CertEnrollmentServiceTemplateList EMPTY_INSTANCE = new CertEnrollmentServiceTemplateList(ImmutableList.<CertEnrollmentServiceTemplate>of());

	public static CertEnrollmentServiceTemplateList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * ImmutableList.copyOf throws NullPointerException on a null element, so a list holding null
	 * fails here.
	 */
	public static CertEnrollmentServiceTemplateList copyOf(List<CertEnrollmentServiceTemplate> templates) {
		PbArguments.checkNotNull(templates, "templates");
		if (templates.isEmpty())
			return getEmptyInstance();
		return new CertEnrollmentServiceTemplateList(ImmutableList.copyOf(templates));
	}

	/**
	 * All parsing happens in Builder.restore; the result is then snapshotted by build().
	 */
	public static CertEnrollmentServiceTemplateList restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final ImmutableList<CertEnrollmentServiceTemplate> templates;

	/**
	 * Cached result of hashCode, where 0 means not yet computed; a list whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;

	private CertEnrollmentServiceTemplateList(ImmutableList<CertEnrollmentServiceTemplate> templates) {
		PbArguments.checkNotNull(templates, "templates");
		this.templates = templates;
	}

	public boolean isEmpty() {
		return this.templates.isEmpty();
	}

	public int size() {
		return this.templates.size();
	}

	/**
	 * Hands out the internal list itself; being an ImmutableList, callers cannot change it through
	 * this reference.
	 */
	public List<CertEnrollmentServiceTemplate> asList() {
		return this.templates;
	}

	/**
	 * Unlike indexOf, no null check is made here; ImmutableList.contains returns false for null.
	 */
	public boolean contains(CertEnrollmentServiceTemplate template) {
		return this.templates.contains(template);
	}

	public boolean containsAll(CertEnrollmentServiceTemplateList list) {
		PbArguments.checkNotNull(list, "list");
		return this.templates.containsAll(list.templates);
	}

	public int indexOf(CertEnrollmentServiceTemplate template) {
		PbArguments.checkNotNull(template, "template");
		return this.templates.indexOf(template);
	}

	public int lastIndexOf(CertEnrollmentServiceTemplate template) {
		PbArguments.checkNotNull(template, "template");
		return this.templates.lastIndexOf(template);
	}

	public CertEnrollmentServiceTemplate get(int index) {
		return this.templates.get(index);
	}

	@Override
	public Iterator<CertEnrollmentServiceTemplate> iterator() {
		return this.templates.iterator();
	}

	public ListIterator<CertEnrollmentServiceTemplate> listIterator() {
		return this.templates.listIterator();
	}

	public ListIterator<CertEnrollmentServiceTemplate> listIterator(int index) {
		return this.templates.listIterator(index);
	}

	/**
	 * Goes through copyOf, so reversing an empty list yields the shared empty instance.
	 */
	public CertEnrollmentServiceTemplateList reverse() {
		return copyOf(this.templates.reverse());
	}

	/**
	 * Bounds follow List.subList, with fromIndex included and toIndex excluded: on five templates,
	 * subList(1, 3) holds elements 1 and 2, subList(2, 2) gives the shared empty instance, and bad
	 * bounds throw IndexOutOfBoundsException.
	 */
	public CertEnrollmentServiceTemplateList subList(int fromIndex, int toIndex) {
		return copyOf(this.templates.subList(fromIndex, toIndex));
	}

	public CertEnrollmentServiceTemplate[] toArray() {
		return this.templates.toArray(new CertEnrollmentServiceTemplate[size()]);
	}

	/**
	 * Each template goes under an address built from its position and the total size, e.g. three
	 * templates use fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3); order in the list is
	 * order in the store.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (CertEnrollmentServiceTemplate template : this.templates) {
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), template);
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The field is read once into a local so the check and the return see the same value.
		int result = this.hash;
		if (result == 0) {
			result = this.templates.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CertEnrollmentServiceTemplateList))
			return false;
		CertEnrollmentServiceTemplateList other = (CertEnrollmentServiceTemplateList) obj;
		// When both hashes are already cached and differ, the lists cannot be equal, so the
		// element-by-element comparison is skipped; if either is still 0 the full comparison
		// decides.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		if (!this.templates.equals(other.templates))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Goes through store(), so the text is the PbStore form of the templates.
		return store().toString();
	}

	/**
	 * Mutable counterpart of the list; each build() takes a new immutable snapshot, so changing
	 * the builder afterwards does not touch lists it already built.
	 */
	public static final class Builder implements Iterable<CertEnrollmentServiceTemplate> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}

		public static Builder copyOf(Collection<? extends CertEnrollmentServiceTemplate> templates) {
			return new Builder(templates);
		}

		public static Builder copyOf(CertEnrollmentServiceTemplateList source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// The capacity is only a sizing hint; the number of templates added equals the number
			// of values in the store.
			Builder builder = newInstance(store.stores().size());
			for (String value : store.values()) {
				// A parse failure propagates out of restore, so no partly filled builder is
				// returned.
				builder.add(CertEnrollmentServiceTemplate.parse(value));
			}
			return builder;
		}

		/**
		 * May hold duplicates; add, set and the addAll methods taking a Collection do not remove
		 * them.
		 */
		private final List<CertEnrollmentServiceTemplate> templates;

		private Builder() {
			this.templates = new ArrayList<CertEnrollmentServiceTemplate>();
		}

		private Builder(int initialCapacity) {
			this.templates = new ArrayList<CertEnrollmentServiceTemplate>(initialCapacity);
		}

		/**
		 * The argument is copied, so later changes to it do not reach this builder.
		 */
		private Builder(Collection<? extends CertEnrollmentServiceTemplate> templates) {
			PbArguments.checkNotNull(templates, "templates");
			this.templates = new ArrayList<CertEnrollmentServiceTemplate>(templates);
		}

		private Builder(CertEnrollmentServiceTemplateList source) {
			PbArguments.checkNotNull(source, "source");
			this.templates = new ArrayList<CertEnrollmentServiceTemplate>(source.templates);
		}

		public int size() {
			return this.templates.size();
		}

		public boolean isEmpty() {
			return this.templates.isEmpty();
		}

		public boolean contains(CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			return this.templates.contains(template);
		}

		public boolean containsAll(CertEnrollmentServiceTemplateList list) {
			PbArguments.checkNotNull(list, "list");
			return this.templates.containsAll(list.templates);
		}

		public boolean add(CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			return this.templates.add(template);
		}

		public void add(int index, CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			this.templates.add(index, template);
		}

		public boolean addAll(CertEnrollmentServiceTemplateList list) {
			PbArguments.checkNotNull(list, "list");
			return this.templates.addAll(list.templates);
		}

		public boolean addAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.templates.addAll(builder.templates);
		}

		public boolean addAll(Collection<CertEnrollmentServiceTemplate> templates) {
			PbArguments.checkNotNull(templates, "templates");
			return this.templates.addAll(templates);
		}

		public boolean addAll(int index, CertEnrollmentServiceTemplateList list) {
			PbArguments.checkNotNull(list, "list");
			return this.templates.addAll(index, list.templates);
		}

		public boolean addAll(int index, Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.templates.addAll(index, builder.templates);
		}

		public boolean addAll(int index, Collection<CertEnrollmentServiceTemplate> templates) {
			PbArguments.checkNotNull(templates, "templates");
			return this.templates.addAll(index, templates);
		}

		public boolean remove(CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			// List.remove(Object) drops only the first matching element; use removeAll to drop
			// every occurrence.
			return this.templates.remove(template);
		}

		public PbOptional<CertEnrollmentServiceTemplate> remove(int index) {
			// An index out of range throws IndexOutOfBoundsException from ArrayList.remove rather
			// than producing an empty optional.
			return PbOptional.<CertEnrollmentServiceTemplate>ofNullable(this.templates.remove(index));
		}

		public boolean removeAll(CertEnrollmentServiceTemplateList list) {
			PbArguments.checkNotNull(list, "list");
			// Removes every element equal to any element of the argument, including all
			// duplicates.
			return this.templates.removeAll(list.templates);
		}

		public boolean removeAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.templates.removeAll(builder.templates);
		}

		public boolean removeAll(Collection<CertEnrollmentServiceTemplate> templates) {
			PbArguments.checkNotNull(templates, "templates");
			return this.templates.removeAll(templates);
		}

		public boolean retainAll(CertEnrollmentServiceTemplateList list) {
			PbArguments.checkNotNull(list, "list");
			return this.templates.retainAll(list.templates);
		}

		public boolean retainAll(Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.templates.retainAll(builder.templates);
		}

		public boolean retainAll(Collection<CertEnrollmentServiceTemplate> templates) {
			PbArguments.checkNotNull(templates, "templates");
			return this.templates.retainAll(templates);
		}

		public void clear() {
			this.templates.clear();
		}

		public CertEnrollmentServiceTemplate get(int index) {
			return this.templates.get(index);
		}

		public CertEnrollmentServiceTemplate set(int index, CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			return this.templates.set(index, template);
		}

		public int indexOf(CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			return this.templates.indexOf(template);
		}

		public int lastIndexOf(CertEnrollmentServiceTemplate template) {
			PbArguments.checkNotNull(template, "template");
			return this.templates.lastIndexOf(template);
		}

		@Override
		public Iterator<CertEnrollmentServiceTemplate> iterator() {
			return this.templates.iterator();
		}

		public ListIterator<CertEnrollmentServiceTemplate> listIterator() {
			return this.templates.listIterator();
		}

		public ListIterator<CertEnrollmentServiceTemplate> listIterator(int index) {
			return this.templates.listIterator(index);
		}

		public Builder subList(int fromIndex, int toIndex) {
			// The range is copied into a new builder, so changes to the result do not write back
			// into this one.
			return new Builder(this.templates.subList(fromIndex, toIndex));
		}

		public CertEnrollmentServiceTemplate[] toArray() {
			return this.templates.toArray(new CertEnrollmentServiceTemplate[size()]);
		}

		public CertEnrollmentServiceTemplateList build() {
			// Copies the current contents; an empty builder yields the shared empty instance.
			return CertEnrollmentServiceTemplateList.copyOf(this.templates);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// The hash follows the contents, so a builder changed after being put in a hash-based
			// collection can no longer be found there.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder other = (Builder) obj;
			// Two builders are equal when their built lists hold equal templates in the same
			// order.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
