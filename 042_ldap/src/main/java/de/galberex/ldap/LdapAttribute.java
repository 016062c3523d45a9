/*
 * Represents an LDAP attribute as a name plus a set of string values, built through a mutable
 * Builder and converted to and from a PbStore. store writes the name as a plain value and writes
 * the values as a nested store only when the set is non-empty. restore reads both back: it fails
 * without a name and falls back to an empty set when no values store exists. Equality and hash
 * compare name and values, and the hash is cached lazily. The Builder's equality, hash, store and
 * string form each build a fresh attribute and delegate to it.
 */
package de.galberex.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;

/**
 * LDAP attribute.
 */
public final class LdapAttribute
{

    /**
     * Address of the only plain string entry, the name, shared by store and Builder.restore so
     * both use the same key.
     */
    private enum Values
	implements PbStoreField
    {
	NAME("name");
	private final PbStoreAddress address;

	private Values(final String address)
	{
	    PbArguments.checkNotNull(address, "address");
	    this.address = PbStoreAddress.newInstance(address);
	}

	@Override
	public PbStoreAddress getAddress()
	{
	    return this.address;
	}
    }

    /**
     * Address of the nested store holding the value set, separate from Values because it is
     * written with setStore rather than setValue.
     */
    private enum Stores
	implements PbStoreField
    {
	VALUES("values");
	private final PbStoreAddress address;

	private Stores(final String address)
	{
	    PbArguments.checkNotNull(address, "address");
	    this.address = PbStoreAddress.newInstance(address);
	}

	@Override
	public PbStoreAddress getAddress()
	{
	    return this.address;
	}
    }

    /**
     * Throws PbRestorationException when the store has no name entry, as checked in
     * Builder.restore.
     */
    public static LdapAttribute restore(PbStore store) throws PbRestorationException
    {
	return Builder.restore(store).build();
    }

    private final String name;

    private final PbStringSet values;

    /**
     * Cached hash code where zero means not yet computed, so an attribute whose real hash is zero
     * recomputes it on every call.
     */
    private int hash;

    // Constructor
    // ----------------------------------------------------------------

    private LdapAttribute(Builder builder)
    {
	// Copies the builder's current references, so later setName or setValues calls on the builder
	// replace its fields and leave this attribute unchanged.
	PbArguments.checkNotNull(builder, "builder");
	this.name = builder.name;
	this.values = builder.values;
    }

    // State
    // ----------------------------------------------------------------

    public String getName()
    {
	return this.name;
    }

    public PbStringSet getValues()
    {
	return this.values;
    }

    // Convert
    // ----------------------------------------------------------------

    public PbStore store()
    {
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	storeBuilder.setValue(Values.NAME.getAddress(), this.name);
	// An empty set is left out, so the store then holds only the name, and restore keeps the
	// builder's default empty set when this entry is missing.
	if (!this.values.isEmpty())
	{
	    storeBuilder.setStore(Stores.VALUES.getAddress(), this.values.store());
	}
	return storeBuilder.build();
    }

    public Builder newBuilder()
    {
	return Builder.copyOf(this);
    }

    // Compare
    // ----------------------------------------------------------------

    @Override
    public int hashCode()
    {
	int result = this.hash;
	// Zero doubles as the not-computed marker; for example name hash 5 and values hash 7 give 31 *
	// (31 * 1 + 5) + 7 = 1123.
	if (result == 0)
	{
	    // magic number: prime
	    final int prime = 31;
	    result = 1;
	    result = prime * result + this.name.hashCode();
	    result = prime * result + this.values.hashCode();
	    this.hash = result;
	}
	return result;
    }

    @Override
    public boolean equals(Object obj)
    {
	if (this == obj)
	{
	    return true;
	}
	if (!(obj instanceof LdapAttribute))
	{
	    return false;
	}
	LdapAttribute other = (LdapAttribute) obj;
	// Cached hashes are compared only when both are computed; a mismatch proves inequality
	// cheaply, while a match still falls through to the full comparison.
	if (this.hash != 0 && other.hash != 0)
	{
	    if (this.hash != other.hash)
	    {
		return false;
	    }
	}
	return (this.name.equals(other.name) &&
		this.values.equals(other.values));
    }

    // Overrides
    // ----------------------------------------------------------------

    @Override
    public String toString()
    {
	return this.store().toString();
    }

    // Inner classes
    // ----------------------------------------------------------------

    // Builder
    // ================================================================

    public static final class Builder
    {

	public static Builder newInstance(String name)
	{
	    return new Builder(name);
	}

	public static Builder copyOf(LdapAttribute source)
	{
	    return new Builder(source);
	}

	public static Builder restore(PbStore store) throws PbRestorationException
	{
	    PbArguments.checkNotNull(store, "store");

	    PbOptional<String> name = store.getValue(Values.NAME.getAddress());
	    // A store without a name cannot produce an attribute, so restoration fails here instead of
	    // building one.
	    if (!name.isPresent())
	    {
		throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
	    }

	    Builder builder = newInstance(name.get());

	    PbOptional<PbStore> valuesStore = store.getStore(Stores.VALUES.getAddress());
	    // A missing values store keeps the empty set that the constructor installed.
	    if (valuesStore.isPresent())
	    {
		builder.setValues(PbStringSet.restore(valuesStore.get()));
	    }

	    return builder;
	}

	private String name;

	private PbStringSet values;

	private Builder(final String name)
	{
	    // Values start empty so that build works right after newInstance; setName rejects a null
	    // name.
	    this.values = PbStringSet.getEmptyInstance();
	    this.setName(name);
	}

	private Builder(LdapAttribute source)
	{
	    PbArguments.checkNotNull(source, "source");
	    // Sharing references is enough because the attribute's fields are final and the setters
	    // replace them rather than change them.
	    this.name = source.name;
	    this.values = source.values;
	}

	public String getName()
	{
	    return this.name;
	}

	public Builder setName(String name)
	{
	    PbArguments.checkNotNull(name, "name");
	    this.name = name;
	    return this;
	}

	public PbStringSet getValues()
	{
	    return this.values;
	}

	public Builder setValues(PbStringSet values)
	{
	    PbArguments.checkNotNull(values, "values");
	    this.values = values;
	    return this;
	}

	public Builder setValues(String... values)
	{
	    return this.setValues(PbStringSet.newInstance(values));
	}

	public LdapAttribute build()
	{
	    return new LdapAttribute(this);
	}

	public PbStore store()
	{
	    return this.build().store();
	}

	@Override
	public int hashCode()
	{
	    // A fresh attribute is built on every call, so a builder kept in a hashed collection and
	    // then changed no longer matches its bucket.
	    return this.build().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
	    if (this == obj)
	    {
		return true;
	    }
	    if (!(obj instanceof Builder))
	    {
		return false;
	    }
	    final Builder other = (Builder) obj;
	    return this.build().equals(other.build());
	}

	@Override
	public String toString()
	{
	    return this.build().toString();
	}
    }

}
