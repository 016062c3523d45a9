/*
 * Holds LdapAttribute objects keyed and sorted by attribute name, so each name appears at most
 * once and iteration runs in name order. The table wraps an ImmutableSortedMap, while its Builder
 * wraps a TreeMap in which adding an attribute with a name already present replaces the earlier
 * one. build copies the TreeMap into a new immutable map, or returns the shared empty instance
 * when there is nothing to copy. store writes each attribute as a nested store under an address
 * derived from its position. restore reads each nested store back through LdapAttribute.restore
 * and drops any entry that fails. Equality and hash are those of the map, with the hash cached
 * lazily.
 */
package de.galberex.ldap;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * LDAP attribute table.
 */
public final class LdapAttributeTable
implements Iterable<LdapAttribute>
{
    /**
     * Shared empty table returned by getEmptyInstance, copyOf and build whenever there are no
     * attributes.
     */
    private static final LdapAttributeTable EMPTY_INSTANCE = new LdapAttributeTable(
	    ImmutableSortedMap.<String,LdapAttribute>of()
	    );

    public static LdapAttributeTable getEmptyInstance()
    {
	return EMPTY_INSTANCE;
    }

    /**
     * For duplicate names in source, the attribute seen last in iteration order wins; a null
     * element fails inside Builder.addAll.
     */
    public LdapAttributeTable copyOf(Collection<LdapAttribute> source)
    {
	if (source.isEmpty())
	{
	    return getEmptyInstance();
	}
	else
	{
	    return Builder.copyOf(source).build();
	}
    }

    /**
     * Declares no checked exception, unlike LdapAttribute.restore, because entries that cannot be
     * restored are dropped rather than reported.
     */
    public static LdapAttributeTable restore(PbStore store)
    {
	return Builder.restore(store).build();
    }

    private final ImmutableSortedMap<String,LdapAttribute> attributes;

    /**
     * Cached hash code where zero means not yet computed, filled on the first hashCode call.
     */
    private int hash;

    // Constructor
    // ----------------------------------------------------------------

    private LdapAttributeTable(ImmutableSortedMap<String,LdapAttribute> attributes)
    {
	PbArguments.checkNotNull(attributes, "attributes");
	this.attributes = attributes;
    }

    // State
    // ----------------------------------------------------------------

    public boolean isEmpty()
    {
	return this.attributes.isEmpty();
    }

    public int size()
    {
	return this.attributes.size();
    }

    public boolean contains(String name)
    {
	PbArguments.checkNotNull(name, "name");
	return this.attributes.containsKey(name);
    }

    public boolean contains(LdapAttribute attribute)
    {
	PbArguments.checkNotNull(attribute, "attribute");
	// containsValue scans every attribute with LdapAttribute.equals, so it takes linear time and
	// needs both name and values to match.
	return this.attributes.containsValue(attribute);
    }

    public PbOptional<LdapAttribute> first()
    {
	// firstKey throws on an empty map, hence the isEmpty guard; keys are never null because
	// LdapAttribute names pass a null check in setName.
	String key = this.attributes.isEmpty() ? null : this.attributes.firstKey();
	if (key != null)
	{
	    return PbOptional.of(this.attributes.get(key));
	}
	return PbOptional.empty();
    }

    public PbOptional<LdapAttribute> last()
    {
	String key = this.attributes.isEmpty() ? null : this.attributes.lastKey();
	if (key != null)
	{
	    return PbOptional.of(this.attributes.get(key));
	}
	return PbOptional.empty();
    }

    public PbOptional<LdapAttribute> get(String name)
    {
	PbArguments.checkNotNull(name, "name");
	return PbOptional.ofNullable(this.attributes.get(name));
    }

    public Iterable<String> names()
    {
	// Key set in ascending name order, taken from the immutable map.
	return this.attributes.keySet();
    }

    // Cursor
    // ----------------------------------------------------------------

    @Override
    public Iterator<LdapAttribute> iterator()
    {
	// Runs in ascending name order over the immutable map's values, whose iterator does not
	// support removal.
	return this.attributes.values().iterator();
    }

    // Convert
    // ----------------------------------------------------------------

    public PbStore store()
    {
	PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
	// Each attribute is stored under an address built from its position in name order and the
	// table size, so three attributes use positions 0, 1 and 2.
	int index = 0;
	for (LdapAttribute attribute : this.attributes.values())
	{
	    storeBuilder.setStore(
		    PbStoreAddress.fromIndex(index++, this.attributes.size()),
		    attribute.store()
		    );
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
	if (result == 0)
	{
	    result = this.attributes.hashCode();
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
	if (!(obj instanceof LdapAttributeTable))
	{
	    return false;
	}
	LdapAttributeTable other = (LdapAttributeTable) obj;
	// A mismatch between two computed hashes proves inequality early; otherwise the maps are
	// compared entry by entry.
	if (this.hash != 0 && other.hash != 0)
	{
	    if (this.hash != other.hash)
	    {
		return false;
	    }
	}
	return this.attributes.equals(other.attributes);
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
    implements Iterable<LdapAttribute>
    {
	public static Builder newInstance()
	{
	    return new Builder();
	}

	public static Builder copyOf(Collection<LdapAttribute> source)
	{
	    return new Builder(source);
	}

	public static Builder copyOf(LdapAttributeTable source)
	{
	    return new Builder(source);
	}

	public static Builder restore(PbStore store)
	{
	    PbArguments.checkNotNull(store, "store");

	    Builder builder = Builder.newInstance();

	    // Each nested store is restored on its own; an entry whose restore throws, such as one
	    // without a name, is skipped, and a repeated name keeps the last one added.
	    for (PbStore attributeStore : store.stores())
	    {
		LdapAttribute attribute;
		try
		{
		    attribute = LdapAttribute.restore(attributeStore);
		}
		catch (PbRestorationException e)
		{
		    continue;
		}
		builder.add(attribute);
	    }

	    return builder;
	}

	private final TreeMap<String,LdapAttribute> attributes;

	private Builder()
	{
	    this.attributes = new TreeMap<>();
	}

	private Builder(Collection<LdapAttribute> source)
	{
	    PbArguments.checkNotNull(source, "source");
	    this.attributes = new TreeMap<>();
	    this.addAll(source);
	}

	private Builder(LdapAttributeTable source)
	{
	    PbArguments.checkNotNull(source, "source");
	    // Copies the table's entries into a new TreeMap so builder changes never reach the source
	    // table.
	    this.attributes = new TreeMap<>(source.attributes);
	}

	public int size()
	{
	    return this.attributes.size();
	}

	public boolean isEmpty()
	{
	    return this.attributes.isEmpty();
	}

	public boolean contains(String name)
	{
	    PbArguments.checkNotNull(name, "name");
	    return this.attributes.containsKey(name);
	}

	public boolean contains(LdapAttribute attribute)
	{
	    PbArguments.checkNotNull(attribute, "attribute");
	    return this.attributes.containsValue(attribute);
	}

	public PbOptional<LdapAttribute> first()
	{
	    String key = this.attributes.isEmpty() ? null : this.attributes.firstKey();
	    if (key != null)
	    {
		return PbOptional.of(this.attributes.get(key));
	    }
	    return PbOptional.empty();
	}

	public PbOptional<LdapAttribute> last()
	{
	    String key = this.attributes.isEmpty() ? null : this.attributes.lastKey();
	    if (key != null)
	    {
		return PbOptional.of(this.attributes.get(key));
	    }
	    return PbOptional.empty();
	}

	public PbOptional<LdapAttribute> get(String name)
	{
	    PbArguments.checkNotNull(name, "name");
	    return PbOptional.ofNullable(this.attributes.get(name));
	}

	public PbOptional<LdapAttribute> add(LdapAttribute attribute)
	{
	    PbArguments.checkNotNull(attribute, "attribute");
	    // put replaces any attribute with the same name; the result holds the replaced attribute,
	    // or is empty when the name was new.
	    return PbOptional.ofNullable(this.attributes.put(attribute.getName(), attribute));
	}

	public void addAll(LdapAttributeTable attributes)
	{
	    PbArguments.checkNotNull(attributes, "attributes");
	    // Entries from the given table overwrite entries here that have the same name.
	    this.attributes.putAll(attributes.attributes);
	}

	public void addAll(Builder builder)
	{
	    PbArguments.checkNotNull(builder, "builder");
	    this.attributes.putAll(builder.attributes);
	}

	public void addAll(Collection<LdapAttribute> attributes)
	{
	    PbArguments.checkNotNull(attributes, "attributes");
	    int i = 0;
	    for (LdapAttribute attribute : attributes)
	    {
		// The index in the message identifies the null element; elements before it have already
		// been added, so a failure leaves the builder partly filled.
		PbArguments.checkNotNull(attribute, "attribute[" + i + "]");
		this.attributes.put(attribute.getName(), attribute);
		i++;
	    }
	}

	public PbOptional<LdapAttribute> remove(String name)
	{
	    PbArguments.checkNotNull(name, "name");
	    return PbOptional.ofNullable(this.attributes.remove(name));
	}

	public void clear()
	{
	    this.attributes.clear();
	}

	public Iterable<String> names()
	{
	    // Live TreeMap key view, so later add, remove and clear calls show through it.
	    return this.attributes.keySet();
	}

	/**
	 * Cursor of the builder.
	 */
	@Override
	public Iterator<LdapAttribute> iterator()
	{
	    return this.attributes.values().iterator();
	}

	/**
	 * LDAP attribute table instance.
	 * 
	 * No side-effects on the builder.
	 */
	public LdapAttributeTable build()
	{
	    // Returns the shared empty table instead of building a new empty map.
	    if (this.attributes.isEmpty())
	    {
		return LdapAttributeTable.getEmptyInstance();
	    }
	    // copyOfSorted keeps the TreeMap's String ordering and copies its entries, so the built
	    // table stays independent of later builder changes.
	    return new LdapAttributeTable(
		    ImmutableSortedMap.copyOfSorted(
			    this.attributes
			    )
		    );
	}

	public PbStore store()
	{
	    return this.build().store();
	}

	@Override
	public int hashCode()
	{
	    // Builds a table on every call, which costs a full copy of the map; a changed builder also
	    // changes its hash.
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
