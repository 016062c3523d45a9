/*
 * Immutable generic holder of five non-null values, with value-based equals and hashCode and a
 * PbStore form that also backs toString.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class Quintet<V0, V1, V2, V3, V4> {

	public static <V0, V1, V2, V3, V4> Quintet<V0, V1, V2, V3, V4> newInstance(final V0 value0, final V1 value1, final V2 value2, final V3 value3, final V4 value4) {
		return new Quintet<V0, V1, V2, V3, V4>(value0, value1, value2, value3, value4);
	}

	private final V0 value0;
	private final V1 value1;
	private final V2 value2;
	private final V3 value3;
	private final V4 value4;

	/**
	 * Rejecting null in the constructor is what lets equals and hashCode dereference every field
	 * without guards.
	 */
	private Quintet(final V0 value0, final V1 value1, final V2 value2, final V3 value3, final V4 value4) {
		PbArguments.checkNotNull(value0, "value0");
		PbArguments.checkNotNull(value1, "value1");
		PbArguments.checkNotNull(value2, "value2");
		PbArguments.checkNotNull(value3, "value3");
		PbArguments.checkNotNull(value4, "value4");
		this.value0 = value0;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
	}

	public V0 getValue0() {
		return value0;
	}

	public V1 getValue1() {
		return value1;
	}

	public V2 getValue2() {
		return value2;
	}

	public V3 getValue3() {
		return value3;
	}

	public V4 getValue4() {
		return value4;
	}

	@Override
	public int hashCode() {
		// Combines the hashes as result = 31 * result + h in field order starting from 1; with all
		// five hashes 0 the result is 31^5 = 28629151, and int overflow simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + value0.hashCode();
		result = prime * result + value1.hashCode();
		result = prime * result + value2.hashCode();
		result = prime * result + value3.hashCode();
		result = prime * result + value4.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		// The instanceof check ignores type arguments, so equality depends only on the five
		// values, compared in order.
		if (!(obj instanceof Quintet<?, ?, ?, ?, ?>)) return false;
		final Quintet<?, ?, ?, ?, ?> other = (Quintet<?, ?, ?, ?, ?>) obj;
		if (!value0.equals(other.value0)) return false;
		if (!value1.equals(other.value1)) return false;
		if (!value2.equals(other.value2)) return false;
		if (!value3.equals(other.value3)) return false;
		if (!value4.equals(other.value4)) return false;
		return true;
	}

	/**
	 * The field names value0 to value4 are the store keys; toString renders this store, so its
	 * text follows these names.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue("value0", value0);
		storeBuilder.setValue("value1", value1);
		storeBuilder.setValue("value2", value2);
		storeBuilder.setValue("value3", value3);
		storeBuilder.setValue("value4", value4);
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

}
