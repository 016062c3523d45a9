/*
 * An immutable, ordered list of LDAP attribute descriptors that is read from one comma- or
 * semicolon-separated string and written back with commas. Parsing goes through decode, which
 * newInstance and both fromString overloads wrap with different failure handling: an
 * IllegalArgumentException or an empty optional. The nested Builder holds a mutable copy for
 * editing, and build() returns a new immutable instance through copyOf. Every empty result,
 * whether parsed, copied, reversed or sliced, returns the one shared EMPTY_INSTANCE. The list
 * keeps the input order and any duplicates.
 */
package de.galberex.anynodeucma.ucma;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.ldap.LdapDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames implements Iterable<LdapDescriptor>
{
    /**
     * Shared instance returned for every empty list, so callers never get a new empty object from
     * decode, copyOf, reverse, subList or build.
     */
    private static final TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames EMPTY_INSTANCE = new TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames(
            ImmutableList.of());

    public static TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Use this for input that must be valid: a parse failure becomes an IllegalArgumentException
     * with the PbParsingException as its cause, unlike fromString, which returns empty.
     */
    public static TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames newInstance(String attributes)
    {
        try
        {
            return decode(attributes);
        }
        catch (PbParsingException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Empty input returns the shared EMPTY_INSTANCE. Otherwise the elements are copied into an
     * ImmutableList, so later changes to the caller's list do not show, and a null element is
     * rejected by Guava's copy.
     */
    public static TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames copyOf(
            List<LdapDescriptor> attributes)
    {
        PbArguments.checkNotNull(attributes, "attributes");
        if (attributes.isEmpty())
            return getEmptyInstance();
        return new TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames(ImmutableList.copyOf(attributes));
    }

    /**
     * Lenient parse: invalid text gives an empty optional instead of an exception.
     */
    public static PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> fromString(String text)
    {
        TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames value;
        try
        {
            value = decode(text);
        }
        catch (PbParsingException e)
        {
            return PbOptional.empty();
        }
        return PbOptional.of(value);
    }

    /**
     * An absent input gives an absent result, and a present string is parsed leniently through
     * fromString(String).
     */
    public static PbOptional<TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames> fromString(
            PbOptional<String> str)
    {
        PbArguments.checkNotNull(str, "str");
        if (str.isPresent())
            return fromString(str.get());
        else
            return PbOptional.empty();
    }

    /**
     * Splits on ',' or ';' and trims every token, checks each token with LdapDescriptor.isOk and
     * throws on the first that fails. For example, " cn ; mail,sn " is trimmed, turned into "cn ,
     * mail,sn", split into "cn ", " mail" and "sn", and yields three descriptors in that order.
     * Text that is blank after trimming yields EMPTY_INSTANCE.
     */
    public static TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames decode(String str)
            throws PbParsingException
    {
        PbArguments.checkNotNull(str, "str");

        // trim
        str = str.trim();
        if (str.isEmpty())
            return EMPTY_INSTANCE;

        // accept ';' as separator as well
        str = str.replace(';', ',');

        // String.split drops trailing empty strings, so "cn,sn,," gives only the two tokens "cn"
        // and "sn".
        String[] attributeStrs = str.split(",");
        ArrayList<LdapDescriptor> attributes = new ArrayList<LdapDescriptor>(attributeStrs.length);
        for (String attributeStr : attributeStrs)
        {
            // trim
            attributeStr = attributeStr.trim();

            // check for valid name
            if (!LdapDescriptor.isOk(attributeStr))
                throw PbParsingException.newInstance("Invalid attribute: " + attributeStr);

            // parse attribute
            LdapDescriptor attribute = LdapDescriptor.newInstance(attributeStr);

            // add attribute
            attributes.add(attribute);
        }
        return copyOf(attributes);
    }

    /**
     * Never null. It is set once in the constructor and never modified.
     */
    private final ImmutableList<LdapDescriptor> attributes;

    private TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames(
            ImmutableList<LdapDescriptor> attributes)
    {
        PbArguments.checkNotNull(attributes, "attributes");
        this.attributes = attributes;
    }

    public boolean isEmpty()
    {
        return this.attributes.isEmpty();
    }

    public int size()
    {
        return this.attributes.size();
    }

    public boolean contains(LdapDescriptor attribute)
    {
        return this.attributes.contains(attribute);
    }

    public boolean containsAll(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
    {
        PbArguments.checkNotNull(list, "list");
        return this.attributes.containsAll(list.attributes);
    }

    public int indexOf(LdapDescriptor attribute)
    {
        PbArguments.checkNotNull(attribute, "attribute");
        return this.attributes.indexOf(attribute);
    }

    public int lastIndexOf(LdapDescriptor attribute)
    {
        PbArguments.checkNotNull(attribute, "attribute");
        return this.attributes.lastIndexOf(attribute);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size()-1, as the backing list
     * does.
     */
    public LdapDescriptor get(int index)
    {
        return this.attributes.get(index);
    }

    @Override
    public Iterator<LdapDescriptor> iterator()
    {
        return this.attributes.iterator();
    }

    public ListIterator<LdapDescriptor> listIterator()
    {
        return this.attributes.listIterator();
    }

    public ListIterator<LdapDescriptor> listIterator(int index)
    {
        return this.attributes.listIterator(index);
    }

    /**
     * Returns a new instance in reverse order and leaves this one unchanged. An empty list gives
     * EMPTY_INSTANCE.
     */
    public TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames reverse()
    {
        return copyOf(this.attributes.reverse());
    }

    /**
     * Copies the range from fromIndex (inclusive) to toIndex (exclusive) into a new instance, so
     * the result does not share a view with this list. An empty range gives EMPTY_INSTANCE.
     */
    public TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames subList(int fromIndex, int toIndex)
    {
        return copyOf(this.attributes.subList(fromIndex, toIndex));
    }

    public LdapDescriptor[] toArray()
    {
        return this.attributes.toArray(new LdapDescriptor[this.size()]);
    }

    /**
     * Starts a mutable Builder with a copy of these attributes. Changes to the builder leave this
     * instance unchanged.
     */
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * Lazily computed hash cache, where 0 means it has not been computed yet. If the list's real
     * hash is 0, it is computed again on every call.
     */
    private int hash;

    @Override
    @SuppressWarnings("FieldRepeatedInHashCode")
    public int hashCode()
    {
        int result = hash;
        if (result == 0)
        {
            result = this.attributes.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames))
            return false;
        TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames other = (TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames) obj;

        // Only compare hashes if both are different from zero
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
            return false;

        if (!this.attributes.equals(other.attributes))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        if (this.attributes.size() == 1)
            return this.attributes.get(0).toString();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.attributes.size(); ++i)
        {
            if (i != 0)
                builder.append(",");
            builder.append(this.attributes.get(i).toString());
        }
        return builder.toString();
    }

    /**
     * A mutable, ArrayList-backed list used to assemble attribute names. Every constructor copies
     * its input, so no builder shares storage with its source. Unlike the immutable class, the
     * single-element mutators reject null.
     */
    public final static class Builder implements Iterable<LdapDescriptor>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<? extends LdapDescriptor> attributes)
        {
            return new Builder(attributes);
        }

        public static Builder copyOf(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames source)
        {
            return new Builder(source);
        }

        private final List<LdapDescriptor> attributes;

        private Builder()
        {
            this.attributes = new ArrayList<LdapDescriptor>();
        }

        private Builder(int initialCapacity)
        {
            this.attributes = new ArrayList<LdapDescriptor>(initialCapacity);
        }

        private Builder(Collection<? extends LdapDescriptor> attributes)
        {
            PbArguments.checkNotNull(attributes, "attributes");
            this.attributes = new ArrayList<LdapDescriptor>(attributes);
        }

        private Builder(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames source)
        {
            PbArguments.checkNotNull(source, "source");
            this.attributes = new ArrayList<LdapDescriptor>(source.attributes);
        }

        public int size()
        {
            return this.attributes.size();
        }

        public boolean isEmpty()
        {
            return this.attributes.isEmpty();
        }

        public boolean contains(LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.contains(attribute);
        }

        public boolean containsAll(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.attributes.containsAll(list.attributes);
        }

        public boolean add(LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.add(attribute);
        }

        public void add(int index, LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            this.attributes.add(index, attribute);
        }

        public boolean addAll(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.attributes.addAll(list.attributes);
        }

        public boolean addAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");
            return this.attributes.addAll(builder.attributes);
        }

        /**
         * Only the collection itself is checked for null, not its elements. A null element shows
         * up only when build() copies the list.
         */
        public boolean addAll(Collection<LdapDescriptor> attributes)
        {
            PbArguments.checkNotNull(attributes, "attributes");
            return this.attributes.addAll(attributes);
        }

        public boolean addAll(int index, TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.attributes.addAll(index, list.attributes);
        }

        public boolean addAll(int index, Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");
            return this.attributes.addAll(index, builder.attributes);
        }

        public boolean addAll(int index, Collection<LdapDescriptor> attributes)
        {
            PbArguments.checkNotNull(attributes, "attributes");
            return this.attributes.addAll(index, attributes);
        }

        public boolean remove(LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.remove(attribute);
        }

        /**
         * Takes out the element at index and wraps it in an optional. An index that is out of
         * range still throws.
         */
        public PbOptional<LdapDescriptor> remove(int index)
        {
            return PbOptional.ofNullable(this.attributes.remove(index));
        }

        public boolean removeAll(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.attributes.removeAll(list.attributes);
        }

        public boolean removeAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");
            return this.attributes.removeAll(builder.attributes);
        }

        public boolean removeAll(Collection<LdapDescriptor> attributes)
        {
            PbArguments.checkNotNull(attributes, "attributes");
            return this.attributes.removeAll(attributes);
        }

        public boolean retainAll(TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.attributes.retainAll(list.attributes);
        }

        public boolean retainAll(Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");
            return this.attributes.retainAll(builder.attributes);
        }

        public boolean retainAll(Collection<LdapDescriptor> attributes)
        {
            PbArguments.checkNotNull(attributes, "attributes");
            return this.attributes.retainAll(attributes);
        }

        public void clear()
        {
            this.attributes.clear();
        }

        public LdapDescriptor get(int index)
        {
            return this.attributes.get(index);
        }

        public LdapDescriptor set(int index, LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.set(index, attribute);
        }

        public int indexOf(LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.indexOf(attribute);
        }

        public int lastIndexOf(LdapDescriptor attribute)
        {
            PbArguments.checkNotNull(attribute, "attribute");
            return this.attributes.lastIndexOf(attribute);
        }

        @Override
        public Iterator<LdapDescriptor> iterator()
        {
            return this.attributes.iterator();
        }

        public ListIterator<LdapDescriptor> listIterator()
        {
            return this.attributes.listIterator();
        }

        public ListIterator<LdapDescriptor> listIterator(int index)
        {
            return this.attributes.listIterator(index);
        }

        /**
         * Unlike List.subList, this returns an independent Builder that copies the range, so
         * changing it does not affect this builder.
         */
        public Builder subList(int fromIndex, int toIndex)
        {
            return new Builder(this.attributes.subList(fromIndex, toIndex));
        }

        public LdapDescriptor[] toArray()
        {
            return this.attributes.toArray(new LdapDescriptor[this.size()]);
        }

        /**
         * Each call makes a new immutable snapshot, and later changes to the builder do not alter
         * snapshots already built.
         */
        public TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames build()
        {
            return TelephonyViaUcmaServerConfigurationConfigStoreAttributeNames.copyOf(this.attributes);
        }

        /**
         * Equality and hashing follow the built immutable list, so two builders with the same
         * elements in the same order are equal. Each call builds a fresh copy, so the cost grows
         * with the size.
         */
        @Override
        @SuppressWarnings("EqualsAndHashcode")
        public int hashCode()
        {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }
}
