/*
 * Immutable holder of three values, compared by value. The first value may be null, but the second
 * and third are rejected when null at construction.
 */
package de.galberex.pb;

public final class PbTriplet<V0,V1,V2> {
	
	public static <V0,V1,V2> PbTriplet<V0,V1,V2> newInstance(final V0 value0, final V1 value1, final V2 value2) {
		return new PbTriplet<V0,V1,V2>(value0, value1, value2);
	}
	
	private final V0 value0;
	private final V1 value1;
	private final V2 value2;
	
	private PbTriplet(final V0 value0, final V1 value1, final V2 value2) {
		PbArguments.checkNotNull(value1, "value1");
		PbArguments.checkNotNull(value2, "value2");
		
		this.value0 = value0;
		this.value1 = value1;
		this.value2 = value2;
	}
	
	public V0 getValue0() {
		return this.value0;
	}
	
	public V1 getValue1() {
		return this.value1;
	}
	
	public V2 getValue2() {
		return this.value2;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only value0 needs a null check, since the other two are non-null by construction.
		// Example: with hash codes null, 2 and 3 the result is ((31*1+0)*31+2)*31+3 = 29856.
		result = prime * result + (this.value0 == null ? 0 : this.value0.hashCode());
		result = prime * result + this.value1.hashCode();
		result = prime * result + this.value2.hashCode();
		return result;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// The raw instanceof and cast ignore type parameters, so triplets holding equal values are
		// equal whatever their declared generics.
		if (!(obj instanceof PbTriplet)) {
			return false;
		}
		final PbTriplet other = (PbTriplet)obj;
		if (this.value0 == null ? other.value0 != null : !this.value0.equals(other.value0)) {
			return false;
		}
		if (!this.value1.equals(other.value1)) {
			return false;
		}
		if (!this.value2.equals(other.value2)) {
			return false;
		}
		return true;
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The keys value0 to value2 mirror the getters, and toString renders this store.
		storeBuilder.setValue("value0", this.value0);
		storeBuilder.setValue("value1", this.value1);
		storeBuilder.setValue("value2", this.value2);
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
}
