package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Unveränderliche (immutable) Set von Buffer.
 */
public final class PbBufferSet implements Iterable<PbBuffer> {

	/**
	 * The shared empty instance is returned by every factory for empty input, so all empty sets
	 * are the same object.
	 */
	private static final PbBufferSet EMPTY_INSTANCE =
			new PbBufferSet(ImmutableSortedSet.<PbBuffer> of());

	/**
	 * Liefert ein leeres Set.
	 * 
	 * @return ein leeres Set.
	 */
	public static PbBufferSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Erzeugt ein neues Set mit keinen bis beliebigen vielen Keys.
	 * 
	 * @param buffers
	 *            keys
	 * @return ein neues Set.
	 * @throws NullPointerException
	 *             wenn {@code buffers == null} zutrifft.
	 */
	public static PbBufferSet newInstance(PbBuffer... buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		if (buffers.length == 0) {
			return getEmptyInstance();
		}
		else {
			// copyOf sorts by the natural order of PbBuffer and drops duplicates, so the result
			// can be smaller than the array; a null element fails inside Guava.
			return new PbBufferSet(ImmutableSortedSet.copyOf(buffers));
		}
	}

	/**
	 * Erzeugt ein neues Set von Keys.
	 * 
	 * @param buffers
	 *            keys.
	 * @return ein neues Set.
	 * @throws NullPointerException
	 *             wenn {@code buffers == null} oder
	 *             {@code buffers.iterator() == null} zutrifft.
	 */
	public static PbBufferSet copyOf(Iterable<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		// Unlike the Collection overload, emptiness is only known after copying, so the check runs
		// on the copy.
		ImmutableSortedSet<PbBuffer> immutableSortedSet =
				ImmutableSortedSet.copyOf(buffers);

		if (immutableSortedSet.isEmpty()) {
			return getEmptyInstance();
		}
		else {
			return new PbBufferSet(immutableSortedSet);
		}
	}

	/**
	 * Erzeugt ein neues Set von Keys.
	 * 
	 * @param buffers
	 *            keys.
	 * @return ein neues Set.
	 * @throws NullPointerException
	 *             wenn {@code buffers == null} zutrifft.
	 */
	public static PbBufferSet copyOf(Collection<PbBuffer> buffers) {
		PbArguments.checkNotNull(buffers, "buffers");

		if (buffers.isEmpty()) {
			return getEmptyInstance();
		}
		else {
			return new PbBufferSet(ImmutableSortedSet.copyOf(buffers));
		}
	}

	/**
	 * Liest das BufferSet aus einem PbStore aus, welches zuvor durch
	 * {@link #store()} serialisiert wurde.
	 * 
	 * @param store
	 *            PbStore.
	 * @return BufferSet.
	 * @throws NullPointerException
	 *             wenn {@code store == null} zutrifft.
	 */
	public static PbBufferSet restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Immutable and sorted by the natural order of PbBuffer; first, last, subSet and the iteration
	 * order all rely on that order.
	 */
	private final ImmutableSortedSet<PbBuffer> buffers;

	private PbBufferSet(ImmutableSortedSet<PbBuffer> buffers) {
		super();

		PbArguments.checkNotNull(buffers, "buffers");

		this.buffers = buffers;
	}

	/**
	 * Prüft, ob das Set leer ist.
	 * 
	 * @return {@code true}, wenn es keinen Key gibt.
	 * @see #size()
	 */
	public boolean isEmpty() {
		return buffers.isEmpty();
	}

	/**
	 * Liefert die Anzahl Keys.
	 * 
	 * @return Anzahl Keys.
	 * @see #isEmpty()
	 */
	public int size() {
		return buffers.size();
	}

	/**
	 * Prüft, ob dieses Set einen Key enthält.
	 * 
	 * @param buffer
	 *            Key.
	 * @return {@code true}, wenn {@code buffer} enthalten ist.
	 * @see #containsAll(PbBufferSet)
	 * @see #containsIgnoreCase(PbBuffer)
	 */
	public boolean contains(PbBuffer buffer) {
		// No null check here, unlike the Builder; the Guava set rejects a null lookup by throwing.
		return this.buffers.contains(buffer);
	}

	/**
	 * Prüft, ob dieses Set einen Key enthält, ohne dabei die Groß-
	 * /Kleinschreibung zu berücksichtigen.
	 * 
	 * @param buffer
	 *            Key.
	 * @return {@code true}, wenn {@code buffer} enthalten ist.
	 * @see #contains(PbBuffer)
	 * @see #containsAllIgnoreCase(PbBufferSet)
	 */
	public boolean containsIgnoreCase(PbBuffer buffer) {

		for (PbBuffer element : buffers) {
			// Compares the toString forms without case, so it costs a pass over every element, and
			// buffers are equal here when their text forms are.
			if (element.toString().equalsIgnoreCase(buffer.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prüft, ob dieses Set alle Keys eines anderen Sets enthält.
	 * 
	 * @param set
	 *            Set.
	 * @return {@code true}, wenn alle Keys von {@code set} in diesem Set
	 *         enthalten sind.
	 * @throws NullPointerException
	 *             wenn {@code set == null} zutrifft.
	 * @see #contains(PbBuffer)
	 * @see #containsAllIgnoreCase(PbBufferSet)
	 */
	public boolean containsAll(PbBufferSet set) {
		PbArguments.checkNotNull(set, "set");
		// Exact match through the sorted set; an empty argument set is always contained.
		return this.buffers.containsAll(set.buffers);
	}

	/**
	 * Prüft, ob dieses Set alle Keys eines anderen Sets enthält, ohne dabei die
	 * Groß-/Kleinschreibung zu berücksichtigen.
	 * 
	 * @param set
	 *            Set.
	 * @return {@code true}, wenn alle Keys von {@code set} in diesem Set
	 *         enthalten sind.
	 * @throws NullPointerException
	 *             wenn {@code set == null} zutrifft.
	 * @see #containsIgnoreCase(PbBuffer)
	 * @see #containsAll(PbBufferSet)
	 */
	public boolean containsAllIgnoreCase(PbBufferSet set) {
		PbArguments.checkNotNull(set, "set");

		for (PbBuffer buffer : set) {
			if (!containsIgnoreCase(buffer)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Liefert den kleinsten Key.
	 * 
	 * @return kleinsten Key.
	 * @see #last()
	 */
	public PbBuffer first() {
		// first and last throw on an empty set, since the sorted set has no element to return.
		return buffers.first();
	}

	/**
	 * Liefert den größten Key.
	 * 
	 * @return größten Key.
	 * @see #first()
	 */
	public PbBuffer last() {
		return buffers.last();
	}

	/**
	 * Liefert einen Iterator für die Keys (aufsteigend sortiert) dieses Sets.
	 * Der Iterator unterstützt keine Änderungen des Sets.
	 * 
	 * @return Iterator.
	 * @see #subSet(PbBuffer, PbBuffer)
	 */
	@Override
	public Iterator<PbBuffer> iterator() {
		return this.buffers.iterator();
	}

	/**
	 * Liefert ein Subset dieses Sets.
	 * 
	 * @param fromElement
	 *            Start Objekt (inklusive).
	 * @param toElement
	 *            Ende Objekt (exklusive).
	 * @return Subset.
	 * @see #iterator()
	 */
	public PbBufferSet subSet(PbBuffer fromElement, PbBuffer toElement) {
		// The bounds follow the sorted order of this set; copyOf maps an empty range to the shared
		// empty instance.
		return copyOf(buffers.subSet(fromElement, toElement));
	}

	/**
	 * Liefert alle Buffer dieses Sets als aufsteigend sortiertes Array.
	 * <p>
	 * Das zurückgelieferte Array ist unabhängig vom PbBufferSet und kann
	 * verändert werden.
	 * 
	 * @return alle Keys als Array.
	 * @see #iterator()
	 */
	public PbBuffer[] toArray() {
		return buffers.toArray(new PbBuffer[size()]);
	}

	/**
	 * Erzeugt einen serialisierten Zustand des Buffer-Sets in einem PbStore.
	 * <p>
	 * Das BufferSet kann zu einem späteren Zeitpunkt mit
	 * {@link #restore(PbStore)} wieder eingelesen werden.
	 * 
	 * @return serialisierter Zustand.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		for (PbBuffer buffer : buffers) {
			// Each buffer gets an address built from its position in the ascending order and the
			// total size, so restore sees the entries in the same order.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
					buffer.store());
		}

		return storeBuilder.build();
	}

	/**
	 * Erzeugt einen Builder mit den gleichen Daten dieses BufferSets.
	 * <p>
	 * Änderungen am Builder haben keinen Effekt auf dieses BufferSet und
	 * umgekehrt.
	 * 
	 * @return Builder mit den gleichen Daten wie das BufferSet.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return buffers.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbBufferSet)) {
			return false;
		}
		PbBufferSet other = (PbBufferSet) obj;
		if (!buffers.equals(other.buffers)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The text form is the serialized store, so it costs a full serialization of all buffers.
		return store().toString();
	}

	/**
	 * Änderbares Set von Buffer.
	 */
	public static final class Builder implements Iterable<PbBuffer> {

		/**
		 * Erzeugt einen leeren Builder.
		 * 
		 * @return leerer Builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Erzeugt einen Builder mit übergebenem Inhalt. Am Builder vorgenommene
		 * Änderungen wirken sich nicht auf {@code buffers} aus.
		 * 
		 * @param buffers
		 *            Quellset. Die Buffer dürfen nicht {@code null} sein.
		 * @return Builder mit Inhalt von {@code buffers}.
		 * @throws NullPointerException
		 *             wenn {@code buffers == null} zutrifft.
		 */
		public static Builder copyOf(Iterable<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}

		/**
		 * Erzeugt einen Builder mit übergebenem Inhalt. Am Builder vorgenommene
		 * Änderungen wirken sich nicht auf {@code buffers} aus.
		 * 
		 * @param buffers
		 *            Quellset. Die Buffer dürfen nicht {@code null} sein.
		 * @return Builder mit Inhalt von {@code buffers}.
		 * @throws NullPointerException
		 *             wenn {@code buffers == null} zutrifft.
		 */
		public static Builder copyOf(Collection<? extends PbBuffer> buffers) {
			return new Builder(buffers);
		}

		/**
		 * Erzeugt einen Builder mit übergebenem Inhalt. Am Builder vorgenommene
		 * Änderungen wirken sich nicht auf {@code source} aus.
		 * 
		 * @param source
		 *            Quellset.
		 * @return Builder mit Inhalt von {@code source}.
		 * @throws NullPointerException
		 *             wenn {@code source == null} zutrifft.
		 */
		public static Builder copyOf(PbBufferSet source) {
			return new Builder(source);
		}

		/**
		 * Liest die im PbStore definierten Buffer in einen Builder ein.
		 * 
		 * @param store
		 *            PbStore.
		 * @return Builder mit eingelesenen Buffern.
		 * @throws NullPointerException
		 *             wenn {@code store == null} zutrifft.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Entries that cannot be restored are skipped, so a partly damaged store still yields
			// the valid buffers, and the result can be smaller than the stored set.
			for (PbStore bufferStore : store.stores()) {
				PbBuffer buffer;
				try {
					buffer = PbBuffer.restore(bufferStore);
				}
				catch (PbRestorationException e) {
					continue; // ungueltiger Buffer wird uebersprungen
				}
				builder.add(buffer);
			}

			return builder;
		}

		private final SortedSet<PbBuffer> buffers;

		private Builder() {
			super();

			this.buffers = new TreeSet<PbBuffer>();
		}

		private Builder(Iterable<? extends PbBuffer> buffers) {
			super();

			PbArguments.checkNotNull(buffers, "buffers");

			this.buffers = new TreeSet<PbBuffer>();

			int i = 0;
			for (PbBuffer key : buffers) {
				// Each element is checked with its position in the message, so a null reports the
				// index where it was found.
				PbArguments.checkNotNull(key, "buffers[" + i + "]");

				this.buffers.add(key);

				i++;
			}
		}

		private Builder(Collection<? extends PbBuffer> buffers) {
			super();

			PbArguments.checkNotNull(buffers, "buffers");

			// This overload copies in one step without per-element checks; a null element only
			// fails inside the TreeSet when it is compared.
			this.buffers = new TreeSet<PbBuffer>(buffers);
		}

		private Builder(PbBufferSet source) {
			super();

			PbArguments.checkNotNull(source, "source");

			// The copy is a fresh TreeSet, so changes to the Builder never reach the immutable
			// source.
			this.buffers = new TreeSet<PbBuffer>(source.buffers);
		}

		/**
		 * Liefert die Anzahl Keys.
		 * 
		 * @return Anzahl Keys.
		 * @see #isEmpty()
		 */
		public int size() {
			return buffers.size();
		}

		/**
		 * Prüft, ob das Set leer ist.
		 * 
		 * @return {@code true}, wenn es keinen Key gibt.
		 * @see #size()
		 */
		public boolean isEmpty() {
			return buffers.isEmpty();
		}

		/**
		 * Prüft, ob dieses Set einen Key enthält.
		 * 
		 * @param buffer
		 *            Key.
		 * @return {@code true}, wenn {@code buffer} enthalten ist.
		 * @throws NullPointerException
		 *             wenn {@code buffer == null} zutrifft.
		 * @see #containsAll(PbBufferSet)
		 * @see #containsIgnoreCase(PbBuffer)
		 */
		public boolean contains(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return this.buffers.contains(buffer);
		}

		/**
		 * Prüft, ob dieses Set einen Key enthält, ohne dabei die Groß-
		 * /Kleinschreibung zu berücksichtigen.
		 * 
		 * @param key
		 *            Key.
		 * @return {@code true}, wenn {@code key} enthalten ist.
		 * @throws NullPointerException
		 *             wenn {@code key == null} zutrifft.
		 * @see #contains(PbBuffer)
		 * @see #containsAllIgnoreCase(PbBufferSet)
		 */
		public boolean containsIgnoreCase(PbBuffer key) {

			for (PbBuffer element : buffers) {
				// No null check on key, unlike contains; a null key fails on toString once the set
				// has an element, and an empty set returns false without looking at the key.
				if (element.toString().equalsIgnoreCase(key.toString())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Prüft, ob dieses Set alle Keys eines anderen Sets enthält.
		 * 
		 * @param set
		 *            Set.
		 * @return {@code true}, wenn alle Keys von {@code set} in diesem Set
		 *         enthalten sind.
		 * @throws NullPointerException
		 *             wenn {@code set == null} zutrifft.
		 * @see #contains(PbBuffer)
		 * @see #containsAllIgnoreCase(PbBufferSet)
		 */
		public boolean containsAll(PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			return this.buffers.containsAll(set.buffers);
		}

		/**
		 * Prüft, ob dieses Set alle Keys eines anderen Sets enthält, ohne dabei
		 * die Groß-/Kleinschreibung zu berücksichtigen.
		 * 
		 * @param set
		 *            Set.
		 * @return {@code true}, wenn alle Keys von {@code set} in diesem Set
		 *         enthalten sind.
		 * @throws NullPointerException
		 *             wenn {@code set == null} zutrifft.
		 * @see #containsIgnoreCase(PbBuffer)
		 * @see #containsAll(PbBufferSet)
		 */
		public boolean containsAllIgnoreCase(PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");

			for (PbBuffer buffer : set) {
				if (!containsIgnoreCase(buffer)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Fügt einen Key hinzu.
		 * 
		 * @param buffer
		 *            Key.
		 * @return {@code true}, wenn dieses Set durch das Hinzufügen eines
		 *         neuen Keys verändert wurde.<br>
		 *         {@code false}, wenn {@code buffer} bereits gesetzt war.
		 * @throws NullPointerException
		 *             wenn {@code buffer == null} zutrifft.
		 * @see #addAll(PbBufferSet)
		 */
		public boolean add(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return buffers.add(buffer);
		}

		/**
		 * Fügt die Keys eines Sets hinzu.
		 * 
		 * @param set
		 *            Set.
		 * @return {@code true}, wenn dieses Set durch das Hinzufügen von Keys
		 *         verändert wurde.
		 * @throws NullPointerException
		 *             wenn {@code set == null} zutrifft.
		 * @see #add(PbBuffer)
		 */
		public boolean addAll(PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return buffers.addAll(set.buffers);
		}

		/**
		 * Entfernt einen Key.
		 * 
		 * @param buffer
		 *            Key.
		 * @return {@code true}, wenn {@code buffer} in dieser Collection
		 *         enthalten war.
		 * @throws NullPointerException
		 *             wenn {@code buffer == null} zutrifft.
		 * @see #removeAll(PbBufferSet)
		 * @see #retainAll(PbBufferSet)
		 */
		public boolean remove(PbBuffer buffer) {
			PbArguments.checkNotNull(buffer, "buffer");
			return this.buffers.remove(buffer);
		}

		/**
		 * Entfernt die Keys eines Sets.
		 * 
		 * @param set
		 *            Set.
		 * @return {@code true}, wenn dieses Set durch das Löschen von Keys
		 *         verändert wurde.
		 * @throws NullPointerException
		 *             wenn {@code set == null} zutrifft.
		 * @see #remove(PbBuffer)
		 * @see #retainAll(PbBufferSet)
		 */
		public boolean removeAll(PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return this.buffers.removeAll(set.buffers);
		}

		/**
		 * Behält von diesem Set nur die Keys, die im übergebenen Set enthalten
		 * sind.
		 * 
		 * @param set
		 *            Set.
		 * @return {@code true}, wenn dieses Set durch das Löschen von Keys
		 *         verändert wurde.
		 * @throws NullPointerException
		 *             wenn {@code set == null} zutrifft.
		 * @see #remove(PbBuffer)
		 * @see #removeAll(PbBufferSet)
		 */
		public boolean retainAll(PbBufferSet set) {
			PbArguments.checkNotNull(set, "set");
			return this.buffers.retainAll(set.buffers);
		}

		/**
		 * Löscht alle Keys dieses Sets.
		 * 
		 * @see #remove(PbBuffer)
		 * @see #isEmpty()
		 */
		public void clear() {
			this.buffers.clear();
		}

		/**
		 * Liefert den kleinsten Key.
		 * 
		 * @return kleinsten Key.
		 * @see #last()
		 */
		public PbBuffer first() {
			// Throws on an empty builder, as the sorted set has no first or last element.
			return buffers.first();
		}

		/**
		 * Liefert den größten Key.
		 * 
		 * @return größten Key.
		 * @see #first()
		 */
		public PbBuffer last() {
			return buffers.last();
		}

		/**
		 * Liefert einen Iterator für die Keys (aufsteigend sortiert) des
		 * Builders.
		 * 
		 * @return Iterator.
		 * @see #toArray() kopiert die Buffer in ein den Builder-Daten
		 *      unabhängiges Array.
		 */
		@Override
		public Iterator<PbBuffer> iterator() {
			return buffers.iterator();
		}

		/**
		 * Liefert alle Buffer des Builder als aufsteigend sortiertes Array.
		 * <p>
		 * Das zurückgelieferte Array ist unabhängig vom Builder und kann
		 * verändert werden.
		 * 
		 * @return alle Keys als Array.
		 * @see #iterator()
		 */
		public PbBuffer[] toArray() {
			return buffers.toArray(new PbBuffer[size()]);
		}

		/**
		 * Erzeugt ein BufferSet mit dem gleichen Inhalt wie der Builder.
		 * <p>
		 * Änderungen am Builder haben keinen Effekt auf das erzeugte BufferSet
		 * und umgekehrt.
		 * 
		 * @return BufferSet mit gleichem Inhalt wie dieser Builder.
		 */
		public PbBufferSet build() {

			// build copies the current content, so later changes to the builder do not affect sets
			// already built.
			return PbBufferSet.copyOf(buffers);
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}
}
