package de.galberex.base.deprecated;

import de.galberex.base.Chars;
import de.galberex.base.CodePointIterator;
import de.galberex.base.Integers;
import de.galberex.base.ParsingException;
import de.galberex.base.StoreAddress;
import de.galberex.base.StorePath;
import de.galberex.base.Strings;
import de.galberex.base.UnimplementedException;
import de.galberex.base.unicode.PbUnicode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A PbStore is a key/value like data structure that maps address path names to string values.
 * A PbStore implements the {@link java.io.Serializable} interface.
 *
 */
public class PbStore implements Serializable
{
    // == [Constants] ==================================================================================================
    
    private static final Logger LOGGER = Logger.getLogger(PbStore.class.getName());
    
    // == [Enumerations] ===============================================================================================
    
    /**
     * Possible encoding types to encode a PbStore to a stream.
     *
     */
    public enum EncodingType
    {
        /** A textual encoding. Hence the store can be edited/created by a textual editor. */
        TEXTUAL_ENCODING,
        
        /** A binary encoding. */
        BINARY_ENCODING
    }
    
    // == [Instance Variables] =========================================================================================
    
    /**
     * Holds all the addresses of all entries of the PbStore. In particular it holds the addresses for all values
     * stored in {@link #values} and for all sub stores stored in {@link #stores} to easily access all this addresses.
     */
    private List<StoreAddress> addresses;
    
    /**
     * Manages the value entries of the PbStore.
     */
    private TreeMap<StoreAddress, String> values;
    
    /**
     * Holds all sub stores of this PbStore.
     */
    private TreeMap<StoreAddress, PbStore> stores;
    
    // == [Constructors] ===============================================================================================
    
    
    /**
     * Initialises this PbStore with default values.
     */
    public PbStore()
    {
        super();
        
        this.addresses = new ArrayList<StoreAddress>();
        this.values = new TreeMap<StoreAddress, String>();
        this.stores = new TreeMap<StoreAddress, PbStore>();
    }
    
    /**
     * Creates a copy of <paramref>store</paramref>.
     *
     * @param store The PbStore to be copied.
     */
    public PbStore(final PbStore store)
    {
        if (store == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("store"));
        }
        
        // The copy is deep for sub stores, which are copied recursively, while the address list is
        // copied as it is.
        this.addresses = new ArrayList<StoreAddress>(store.addresses);
        this.values = new TreeMap<StoreAddress, String>();
        this.stores = new TreeMap<StoreAddress, PbStore>();
        
        for (final StoreAddress address : this.addresses)
        {
            final String value = store.value(address);
            if (value != null)
            {
                this.values.put(address, value);
            }
            
            final PbStore subStore = store.store(address);
            if (subStore != null)
            {
                this.stores.put(address, new PbStore(subStore));
            }
        }
    }
    
    /**
     * Tries to create a PbStore from the application specific encoded store specified by <paramref>list</paramref>.
     *
     * @param list
     *            The application specific encoded String list describing this PbStore.
     *
     * @exception IllegalArgumentException
     *                <paramref>list</paramref> is <code>null</code>.
     */
    public PbStore(final List<String> list)
    {
        this();
        
        if (list == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("list"));
        }
        
        decodeFromStringList(this, list, 0);
    }
    
    /**
     * Tries to create a PbStore from the application specific PbDecoder <paramref>decoder</paramref>.
     * <p>
     * <b>Important Note</b><br>
     * Be aware of the fact that even if a {@link ParsingException} is thrown this PbStore
     * may have values decoded.
     * </p>
     *
     * @param decoder
     *            The PbDecoder to decode the PbStore.
     *
     * @exception ParsingException
     *                Unable to decode the store.
     *
     * @exception IllegalArgumentException
     *                <paramref>decoder</paramref> is <code>null</code>.
     */
    public PbStore(PbDecoder decoder) throws ParsingException
    {
        this();
        
        if (decoder == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("decoder"));
        }
        
        decodeFromDecodingStream(this, decoder, 0);
    }
    
    /**
     * Tries to create a PbStore from the encoded data in <paramref>in</paramref>
     * decoded with the EncodingType given in <paramref>encodingType</paramref>.
     *
     * @param in
     *            The encoded data that describe a PbStore object.
     *
     * @param encodingType
     *            The type of the encoding.
     *
     * @exception ParsingException
     *                Unable to decode the store.
     * @exception IOException
     *                Unable to decode the store.
     * @exception IllegalArgumentException
     *                Either <paramref>in</paramref> or <paramref>encodingType</paramref> is <code>null</code>.
     */
    public PbStore(final InputStream in, EncodingType encodingType) throws ParsingException, IOException
    {
        this();
        
        if (in == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("in"));
        }
        
        if (encodingType == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
        }
        
        decodeFromStream(this, in, encodingType);
    }
    
    /**
     * Tries to decode a PbStore from the encoded data in <paramref>file</paramref>.
     * <p>
     * <b>Important Note</b><br>
     * Be aware of the fact that even if a {@link ParsingException} is thrown this PbStore
     * may have values decoded.
     * </p>
     * 
     * @param file
     *            The file with the encoded PbStore.
     * @param encodingType
     *            The type of the encoding.
     * 
     * @exception ParsingException
     *                Decoding of the PbStore failed.
     * @exception IllegalArgumentException
     *                Either <code>file</code> or <code>encodingType</code> is <code>null</code>.
     * @exception IOException
     *                Opening the specified file failed.
     */
    public PbStore(final File file, EncodingType encodingType) throws ParsingException, IOException
    {
        this();
        
        if (file == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("file"));
        }
        
        if (encodingType == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
        }
        
        final InputStream in = new BufferedInputStream(new FileInputStream(file));
        try
        {
            decodeFromStream(this, in, encodingType);
        }
        finally
        {
            in.close();
        }
    }
    
    /**
     * Tries to create a PbStore from the encoded data in <paramref>buffer</paramref>
     * decoded with the EncodingType given in <paramref>encodingType</paramref>.
     * <p>
     * <b>Important Note</b><br>
     * Be aware of the fact that even if a {@link ParsingException} is thrown this PbStore
     * may have values decoded.
     * </p>
     *
     * @param buffer
     *            The encoded data that describe a PbStore object.
     *
     * @param encodingType
     *            The type of the encoding.
     *
     * @exception ParsingException
     *                Unable to decode the store.
     * @exception IOException
     *                Unable to decode the store.
     * @exception IllegalArgumentException
     *                Either <paramref>buffer</paramref> or <paramref>encodingType</paramref> is <code>null</code>.
     */
    public PbStore(final PbBuffer buffer, EncodingType encodingType) throws ParsingException, IOException
    {
        this();
        
        if (buffer == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("buffer"));
        }
        
        if (encodingType == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
        }
        
        decodeFromBuffer(this, buffer, encodingType);
    }
    
    // == [Methods] ====================================================================================================
    
    // --[Utilities]-------------------------------------------------------------------------------
    
    public static String exceptionAddressOk(String addressName, String address)
    {
        return "AddressOk(" + BsExceptionStrings.value(addressName, address) + ")";
    }
    
    // --[Generic]----------------------------------------------------------------------------------
    
    /**
     * Removes all addresses from this PbStore.
     */
    public void clear()
    {
        this.addresses.clear();
        this.values.clear();
        this.stores.clear();
    }
    
    /**
     * Copies all addresses from the <tt>other</tt> store.
     * 
     * @param other
     *            The store to copy the addresses from.
     * @param override
     *            Indicates whether already existing addresses in this store
     *            should be overriden from the <tt>other</tt> store.
     * 
     * @exception IllegalArgumentException
     *                <tt>other</tt> is <code>null</code>.
     */
    public void merge(final PbStore other, boolean override)
    {
        if (other == null)
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("other"));
        
        // The source address order is followed. Values are copied only when override is set or
        // this store has none, and existing sub stores are merged recursively rather than
        // replaced.
        for (final StoreAddress srcAddress : other.addressesAsObject())
        {
            final String srcValue = other.value(srcAddress);
            if (srcValue != null && (override || !hasValue(srcAddress)))
            {
                this.setValue(srcAddress, srcValue);
            }
            
            final PbStore srcStore = other.store(srcAddress);
            if (srcStore != null)
            {
                PbStore destStore = store(srcAddress);
                if (destStore == null)
                {
                    // A sub store taken from the other store is deep copied, so later merges into
                    // it do not alter the other store.
                    destStore = new PbStore(srcStore);
                    this.setStore(srcAddress, destStore);
                }
                else
                {
                    destStore.merge(srcStore, override);
                }
            }
        }
    }
    
    // --[Deprecated Methods]----------------------------------------------------------------------
    
    public int length()
    {
        return addresses.size();
    }
    
    /**
     * These views are built lazily and cached. They are transient, so they are rebuilt after
     * deserialization, and they reflect later changes because they wrap live collections.
     */
    private transient Iterable<String> addressesIterable = null;
    
    public Iterable<String> addresses()
    {
        if (addressesIterable == null)
        {
            addressesIterable = new Iterable<String>()
            {
                
                @Override
                public Iterator<String> iterator()
                {
                    return new Iterator<String>()
                    {
                        // The delegate is unmodifiable, so remove() on this iterator fails instead
                        // of detaching an address from the maps.
                        private Iterator<StoreAddress> delegate = addressesAsObject().iterator();
                        
                        @Override
                        public boolean hasNext()
                        {
                            return this.delegate.hasNext();
                        }
                        
                        @Override
                        public String next()
                        {
                            return this.delegate.next().toString();
                        }
                        
                        @Override
                        public void remove()
                        {
                            this.delegate.remove();
                        }
                    };
                }
            };
        }
        
        return addressesIterable;
    }
    
    private transient Iterable<StoreAddress> addressesAsObjectIterable = null;
    
    public Iterable<StoreAddress> addressesAsObject()
    {
        if (addressesAsObjectIterable == null)
        {
            addressesAsObjectIterable = new Iterable<StoreAddress>()
            {
                
                @Override
                public Iterator<StoreAddress> iterator()
                {
                    return new BsUnmodifiableIterator<StoreAddress>(addresses.iterator());
                }
            };
        }
        
        return addressesAsObjectIterable;
    }
    
    private transient Collection<String> unmodifiableValues = null;
    
    public Collection<String> values()
    {
        if (unmodifiableValues == null)
        {
            // The view follows TreeMap key order, which is not the index order used by valueAt.
            unmodifiableValues = Collections.unmodifiableCollection(values.values());
        }
        
        return unmodifiableValues;
    }
    
    private transient Collection<PbStore> unmodifiableStores = null;
    
    public Collection<PbStore> stores()
    {
        if (unmodifiableStores == null)
        {
            unmodifiableStores = Collections.unmodifiableCollection(stores.values());
        }
        
        return unmodifiableStores;
    }
    
    public StoreAddress addressAt(final int idx)
    {
        // Indices follow the sorted address list, so inserting an address can shift the addresses
        // at every later index.
        if (!(0 <= idx && idx < length()))
        {
            throw new IndexOutOfBoundsException(BsExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
        }
        
        return addresses.get(idx);
    }
    
    public String valueAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return value(address);
    }
    
    public boolean hasValueAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return hasValue(address);
    }
    
    public void setValueAt(final int idx, final String value)
    {
        final StoreAddress address = addressAt(idx);
        setValue(address, value);
    }
    
    public void delValueAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        delValue(address);
    }
    
    public Boolean valueBoolAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return valueBool(address);
    }
    
    public boolean hasValueBoolAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return hasValueBool(address);
    }
    
    public void setValueBoolAt(final int idx, final boolean value)
    {
        final StoreAddress address = addressAt(idx);
        setValueBool(address, value);
    }
    
    public Long valueLongAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return valueLong(address);
    }
    
    public boolean hasValueLongAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return hasValueLong(address);
    }
    
    public void setValueLongAt(int idx, long value)
    {
        final StoreAddress address = addressAt(idx);
        setValueLong(address, value);
    }
    
    public Double valueDoubleAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return valueDouble(address);
    }
    
    public boolean hasValueDoubleAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return hasValueDouble(address);
    }
    
    public void setValueDoubleAt(int idx, double value)
    {
        final StoreAddress address = addressAt(idx);
        setValueDouble(address, value);
    }
    
    public PbStore storeAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return store(address);
    }
    
    public boolean hasStoreIntAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        return hasStore(address);
    }
    
    public void setStoreAt(final int idx, final PbStore store)
    {
        final StoreAddress address = addressAt(idx);
        setStore(address, store);
    }
    
    public void delStoreAt(final int idx)
    {
        final StoreAddress address = addressAt(idx);
        delStore(address);
    }
    
    // --[Address Management]----------------------------------------------------------------------
    
    public boolean hasAddress(final String address)
    {
        return hasAddress(StoreAddress.newInstance(address));
    }
    
    public boolean hasAddress(final StoreAddress address)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        return this.values.containsKey(address) || this.stores.containsKey(address);
    }
    
    public boolean hasAddress(final StorePath path)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        
        if (path.isEmpty())
        {
            return false;
        }
        
        // The lookup never creates, so a check on a missing path leaves the store unchanged.
        final PbStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null)
        {
            return subStore.hasAddress(path.getLastAddress());
        }
        else
        {
            return false;
        }
    }
    
    // --[Value Management]-------------------------------------------------------------------------
    
    /**
     * Returns the value stored under <paramref>address</paramref> as String.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     * <code>null</code> will be returned if
     * the specified address does not exist.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public String value(final String address)
    {
        return value(StoreAddress.newInstance(address));
    }
    
    /**
     * Returns the value stored under <paramref>address</paramref> as String.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     * <code>null</code> will be returned if
     * the specified address does not exist.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public String value(final StoreAddress address)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        return values.get(address);
    }
    
    /**
     * Returns the value stored under <paramref>path</paramref> as String.
     *
     * @param path
     *            The path of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public String value(final StorePath path)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        if (path.isEmpty())
        {
            throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
        }
        
        final PbStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null)
        {
            return subStore.value(path.getLastAddress());
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValue(final String address)
    {
        return hasValue(StoreAddress.newInstance(address));
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValue(final StoreAddress address)
    {
        return value(address) != null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>path</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>path</paramref>.
     *
     * @param path
     *            The path to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     *         <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public boolean hasValue(final StorePath path)
    {
        return value(path) != null;
    }
    
    /**
     * Sets the value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             or <paramref>value</paramref> is <code>null</code>.
     */
    public void setValue(final String address, final String value)
    {
        setValue(StoreAddress.newInstance(address), value);
    }
    
    /**
     * Sets the value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             or <paramref>value</paramref> is <code>null</code>.
     */
    public void setValue(final StoreAddress address, final String value)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        if (value == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("value"));
        }
        
        // The same address can hold a value and a sub store at once. The address is listed only
        // once, however many of the two it holds.
        if (!hasAddress(address))
        {
            addAddress(address);
        }
        
        values.put(address, value);
    }
    
    /**
     * Sets the value stored under <paramref>path</paramref>.
     *
     * @param path
     *            The path to the field this value is to be stored at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref>
     *             or <paramref>value</paramref> is <code>null</code> or either <code>path.isEmpty()</code>.
     */
    public void setValue(final StorePath path, final String value)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        if (path.isEmpty())
        {
            throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
        }
        
        // Missing intermediate stores are created before the value is set. If the value is null,
        // setValue throws afterwards and the newly created empty stores remain.
        PbStore subStore = store(path.getLeadingPath(), true);
        subStore.setValue(path.getLastAddress(), value);
    }
    
    /**
     * Removes the value from the specified address.
     *
     * @param address
     *            The address to remove.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void delValue(final String address)
    {
        delValue(StoreAddress.newInstance(address));
    }
    
    /**
     * Removes the value from the specified address.
     *
     * @param address
     *            The address to remove.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void delValue(final StoreAddress address)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        // An address stays listed while a sub store still uses it. It is removed from the list
        // only when the value was present and no store remains under it.
        if (this.values.remove(address) != null && !this.stores.containsKey(address))
        {
            removeAddress(address);
        }
    }
    
    /**
     * Removes a value from the specified address <paramref>path</paramref>.
     *
     * @param path
     *            The address to remove.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void delValue(StorePath path)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        if (path.isEmpty())
        {
            throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
        }
        
        // Deleting under a missing path is a no-op. Intermediate stores that become empty are not
        // removed.
        PbStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null)
        {
            subStore.delValue(path.getLastAddress());
        }
    }
    
    // --[Bool Values]------------------------------------------------------------------------------
    
    /**
     * Returns the value stored under <paramref>address</paramref> as boolean.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a boolean.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Boolean valueBool(String address)
    {
        return valueBool(StoreAddress.newInstance(address));
    }
    
    /**
     * Returns the value stored under <paramref>address</paramref> as boolean.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a boolean.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Boolean valueBool(StoreAddress address)
    {
        final String value = value(address);
        if (value != null)
        {
            Strings.ScanResult<Boolean> result = Strings.scanBool(value, false);
            // Only a value consumed completely by the scanner counts, so trailing text turns the
            // result into null rather than a partial parse.
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the value stored under <paramref>path</paramref> as boolean.
     *
     * @param path
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a boolean.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public Boolean valueBool(StorePath path)
    {
        final String value = value(path);
        if (value != null)
        {
            Strings.ScanResult<Boolean> result = Strings.scanBool(value, false);
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueBool(final String address)
    {
        return hasValueBool(StoreAddress.newInstance(address));
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueBool(final StoreAddress address)
    {
        return valueBool(address) != null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>path</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>path</paramref>.
     *
     * @param path
     *            The path to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     *         <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public boolean hasValueBool(final StorePath path)
    {
        return valueBool(path) != null;
    }
    
    /**
     * Sets the boolean value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueBool(final String address, final boolean value)
    {
        setValueBool(StoreAddress.newInstance(address), value);
    }
    
    /**
     * Sets the value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueBool(final StoreAddress address, final boolean value)
    {
        if (value)
        {
            setValue(address, "true");
        }
        else
        {
            setValue(address, "false");
        }
    }
    
    /**
     * Sets the boolean value stored under <paramref>path</paramref>.
     *
     * @param path
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void setValueBool(final StorePath path, final boolean value)
    {
        if (value)
        {
            setValue(path, "true");
        }
        else
        {
            setValue(path, "false");
        }
    }
    
    // --[Long Values]------------------------------------------------------------------------------
    
    /**
     * Returns the value stored under <paramref>address</paramref> as long.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a long.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Long valueLong(final String address)
    {
        return valueLong(StoreAddress.newInstance(address));
    }
    
    /**
     * Returns the value stored under <paramref>address</paramref> as long.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a long.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Long valueLong(final StoreAddress address)
    {
        final String value = value(address);
        if (value != null)
        {
            final Strings.ScanResult<Long> result = Strings.scanLong(value, -1);
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the value stored under <paramref>path</paramref> as long.
     *
     * @param path
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a long.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public Long valueLong(final StorePath path)
    {
        final String value = value(path);
        if (value != null)
        {
            final Strings.ScanResult<Long> result = Strings.scanLong(value, -1);
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueLong(final String address)
    {
        return hasValueLong(StoreAddress.newInstance(address));
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueLong(final StoreAddress address)
    {
        return valueLong(address) != null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>path</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>path</paramref>.
     *
     * @param path
     *            The path to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     *         <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public boolean hasValueLong(final StorePath path)
    {
        return valueLong(path) != null;
    }
    
    /**
     * Sets the long value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueLong(final String address, final long value)
    {
        setValueLong(StoreAddress.newInstance(address), value);
    }
    
    /**
     * Sets the long value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueLong(final StoreAddress address, final long value)
    {
        setValue(address, Long.toString(value));
    }
    
    /**
     * Sets the long value stored under <paramref>path</paramref>.
     *
     * @param path
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void setValueLong(final StorePath path, final long value)
    {
        setValue(path, Long.toString(value));
    }
    
    // --[Double Values]----------------------------------------------------------------------------
    
    /**
     * Returns the value stored under <paramref>address</paramref> as double.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a double.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Double valueDouble(final String address)
    {
        return valueDouble(StoreAddress.newInstance(address));
    }
    
    /**
     * Returns the value stored under <paramref>address</paramref> as double.
     *
     * @param address
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a double.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public Double valueDouble(final StoreAddress address)
    {
        final String value = value(address);
        if (value != null)
        {
            final Strings.ScanResult<Double> result = Strings.scanDouble(value, -1);
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Returns the value stored under <paramref>path</paramref> as double.
     *
     * @param path
     *            The address of the value to return.
     *
     * @return The value under the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist
     *         of if it can not be parsed into a double.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public Double valueDouble(final StorePath path)
    {
        final String value = value(path);
        if (value != null)
        {
            final Strings.ScanResult<Double> result = Strings.scanDouble(value, -1);
            if (result != null && result.getCharsRead() == value.length())
            {
                return result.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueDouble(final String address)
    {
        return hasValueDouble(StoreAddress.newInstance(address));
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>address</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     * <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasValueDouble(final StoreAddress address)
    {
        return valueDouble(address) != null;
    }
    
    /**
     * Checks whether a value is registered under
     * <paramref>path</paramref>.
     * <code>true</code> will be returned only
     * if <code>null</code> is not stored as value of the given
     * <paramref>path</paramref>.
     *
     * @param path
     *            The path to be checked.
     *
     * @return <code>true</code> will be returned if
     *         the specified address exists and
     *         the stored value is not <code>null</code>.
     *         <code>false</code> will be returned if
     *         the specified address does not exist or
     *         the stored value is <code>null</code>.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public boolean hasValueDouble(final StorePath path)
    {
        return valueDouble(path) != null;
    }
    
    /**
     * Sets the double value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueDouble(final String address, final double value)
    {
        setValueDouble(StoreAddress.newInstance(address), value);
    }
    
    /**
     * Sets the double value stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void setValueDouble(final StoreAddress address, final double value)
    {
        setValue(address, PbDouble.toString(value));
    }
    
    /**
     * Sets the double value stored under <paramref>path</paramref>.
     *
     * @param path
     *            The address to store the value at.
     * @param value
     *            The value to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void setValueDouble(final StorePath path, final double value)
    {
        setValue(path, PbDouble.toString(value));
    }
    
    // --[Store Management]-------------------------------------------------------------------------
    
    /**
     * Returns the store that was stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address of the store to return.
     *
     * @return The sub PbStore with the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             is <code>null</code>.
     */
    public PbStore store(final String address)
    {
        return store(address, false);
    }
    
    /**
     * Returns the store that was stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address of the store to return.
     *
     * @return The sub PbStore with the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             is <code>null</code>.
     */
    public PbStore store(final StoreAddress address)
    {
        return store(address, false);
    }
    
    /**
     * Returns the store that was stored under <paramref>path</paramref>.
     *
     * @param path
     *            Path of the store to return.
     *
     * @return The sub PbStore with the specified path.
     *         <code>null</code> will be returned if
     *         the specified path does not exist.
     */
    public PbStore store(final StorePath path)
    {
        return store(path, false);
    }
    
    /**
     * Returns the store that was stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address of the store to return.
     * @param create
     *            If <code>true</code> then create a store at <paramref>address</paramref> and return it
     *            if no store does exist at the specified <paramref>address</paramref>.
     *
     * @return The sub PbStore with the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             is <code>null</code>.
     */
    public PbStore store(final String address, final boolean create)
    {
        return store(StoreAddress.newInstance(address), create);
    }
    
    /**
     * Returns the store that was stored under <paramref>address</paramref>.
     *
     * @param address
     *            The address of the store to return.
     * @param create
     *            If <code>true</code> then create a store at <paramref>address</paramref> and return it
     *            if no store does exist at the specified <paramref>address</paramref>.
     *
     * @return The sub PbStore with the specified address.
     *         <code>null</code> will be returned if
     *         the specified address does not exist.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>address</paramref>
     *             is <code>null</code>.
     */
    public PbStore store(final StoreAddress address, final boolean create)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        PbStore result = stores.get(address);
        if (result == null && create)
        {
            result = new PbStore();
            setStore(address, result);
        }
        
        return result;
    }
    
    /**
     * Returns the store that was stored under <paramref>path</paramref>.
     *
     * @param path
     *            Path of the store to return.
     * @param create
     *            If <code>true</code> then create the missing stores along <paramref>path</paramref>
     *            and return the last one.
     *
     * @return The sub PbStore with the specified address.
     *         <code>null</code> will be returned if
     *         create is <code>false</code> and the path does not exist.
     */
    public PbStore store(final StorePath path, final boolean create)
    {
        PbStore subStore = this;
        // A null path throws NullPointerException here rather than IllegalArgumentException. An
        // empty path returns this store itself.
        for (StoreAddress address : path)
        {
            PbStore currentStore = subStore;
            
            subStore = currentStore.store(address);
            if (subStore == null)
            {
                if (create)
                {
                    subStore = new PbStore();
                    // With create set, every missing intermediate store is added, so a setValue on
                    // a path builds the whole chain of stores.
                    currentStore.setStore(address, subStore);
                }
                else
                {
                    // NO CREATE: If any part of the path does not exist the
                    // complete path does not exist.
                    return null;
                }
            }
        }
        
        return subStore;
    }
    
    /**
     * Checks whether a sub PbStore exists at
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to check.
     *
     * @return <code>true</code> will be returned if a sub PbStore
     *         does exist at the specified address.
     *         <code>false</code> will be returned
     *         if the specified <paramref>address</paramref> does
     *         not exist or if it does not hold a PbStore object.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasStore(final String address)
    {
        return hasStore(StoreAddress.newInstance(address));
    }
    
    /**
     * Checks whether a sub PbStore exists at
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to check.
     *
     * @return <code>true</code> will be returned if a sub PbStore
     *         does exist at the specified address.
     *         <code>false</code> will be returned
     *         if the specified <paramref>address</paramref> does
     *         not exist or if it does not hold a PbStore object.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public boolean hasStore(final StoreAddress address)
    {
        return store(address) != null;
    }
    
    /**
     * Checks whether a sub PbStore exists at
     * <paramref>path</paramref>.
     *
     * @param path
     *            The path to check.
     *
     * @return <code>true</code> will be returned if a sub PbStore
     *         does exist at the specified path.
     *         <code>false</code> will be returned
     *         if the specified <paramref>path</paramref> does
     *         not exist or if it does not hold a PbStore object.
     */
    public boolean hasStore(final StorePath path)
    {
        return store(path) != null;
    }
    
    /**
     * Sets the PbStore that should be stored at
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the PbStore at.
     * @param store
     *            The PbStore object to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if any of the two arguments is <code>null</code>.
     */
    public void setStore(final String address, final PbStore store)
    {
        setStore(StoreAddress.newInstance(address), store);
    }
    
    /**
     * Sets the PbStore that should be stored at
     * <paramref>address</paramref>.
     *
     * @param address
     *            The address to store the PbStore at.
     * @param store
     *            The PbStore object to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if any of the two arguments is <code>null</code>.
     */
    public void setStore(final StoreAddress address, final PbStore store)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        if (store == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("store"));
        }
        
        // The store is kept by reference, not copied, so later changes to the caller's object are
        // visible through this store.
        if (!hasAddress(address))
        {
            addAddress(address);
        }
        
        stores.put(address, store);
    }
    
    /**
     * Sets the PbStore that should be stored at
     * <paramref>path</paramref>.
     *
     * @param path
     *            The address to store the PbStore at.
     * @param store
     *            The PbStore object to be stored.
     *
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> or
     *             <paramref>store</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void setStore(final StorePath path, final PbStore store)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        
        if (path.isEmpty())
        {
            throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
        }
        
        PbStore subStore = store(path.getLeadingPath(), true);
        subStore.setStore(path.getLastAddress(), store);
    }
    
    /**
     * Removes the PbStore stored at <paramref>address</paramref> from
     * this PbStore object.
     *
     * @param address
     *            The address of the store to be removed.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void delStore(final String address)
    {
        delStore(StoreAddress.newInstance(address));
    }
    
    /**
     * Removes the PbStore stored at <paramref>address</paramref> from
     * this PbStore object.
     *
     * @param address
     *            The address of the store to be removed.
     *
     * @throw IllegalArgumentException Thrown if <paramref>address</paramref> is <code>null</code>.
     */
    public void delStore(final StoreAddress address)
    {
        if (address == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("address"));
        }
        
        // This mirrors delValue: the address is dropped only when no value shares it.
        if (this.stores.remove(address) != null && !this.values.containsKey(address))
        {
            removeAddress(address);
        }
    }
    
    /**
     * Removes the PbStore stored at <paramref>path</paramref> from
     * this PbStore object.
     *
     * @param path
     *            The path of the store to be removed.
     * 
     * @throws IllegalArgumentException
     *             Thrown if <paramref>path</paramref> is <code>null</code>
     *             or <code>path.isEmpty()</code>.
     */
    public void delStore(final StorePath path)
    {
        if (path == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("path"));
        }
        
        if (path.isEmpty())
        {
            throw new IllegalArgumentException(StorePath.exceptionStringEmptyPath("path"));
        }
        
        final PbStore subStore = store(path.getLeadingPath());
        if (subStore != null)
        {
            subStore.delStore(path.getLastAddress());
        }
    }
    
    // --[Deprecated: Helpers]------------------------------------------------------------------------------------
    
    public void setAll(final PbStore source, final boolean copy)
    {
        if (source == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("source"));
        }
        
        for (StoreAddress address : source.addressesAsObject())
        {
            String value = source.value(address);
            if (value != null)
            {
                setValue(address, value);
            }
            
            PbStore subStore = source.store(address);
            if (subStore != null)
            {
                if (copy)
                {
                    // When copy is false, both stores share the same sub-store objects afterwards.
                    // Values are always overwritten.
                    setStore(address, new PbStore(subStore));
                }
                else
                {
                    setStore(address, subStore);
                }
            }
        }
    }
    
    public void setValueCollection(final Collection<?> values)
    {
        if (values == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("values"));
        }
        
        // The index is padded to the digit count of the size, presumably so the addresses sort in
        // numeric order, for example 12 entries give "00" to "11".
        final int digitCount = BsStrings.getDigitCount(values.size());
        
        int i = 0;
        for (Object value : values)
        {
            final String address = BsStrings.longToString(i, digitCount);
            setValue(address, value.toString());
            ++i;
        }
    }
    
    public void setValueMap(final Map<?, ?> values)
    {
        
        for (Map.Entry<?, ?> entry : values.entrySet())
        {
            // A null key or value here causes a NullPointerException, and a null map is not
            // rejected up front.
            setValue(entry.getKey().toString(), entry.getValue().toString());
        }
    }
    
    public void setStoreCollection(final Collection<PbStore> stores)
    {
        if (stores == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("stores"));
        }
        
        final int digitCount = BsStrings.getDigitCount(stores.size());
        
        int i = 0;
        for (final PbStore store : stores)
        {
            final String address = BsStrings.longToString(i, digitCount);
            setStore(address, store);
            ++i;
        }
    }
    
    public void setStorableCollection(final Collection<? extends PbStorable> storables, final boolean includeDefaults,
            final boolean includePrivateData)
    {
        if (storables == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("storables"));
        }
        
        final int digitCount = BsStrings.getDigitCount(storables.size());
        
        int i = 0;
        for (final PbStorable storable : storables)
        {
            final String address = BsStrings.longToString(i, digitCount);
            setStore(address, storable.store(includeDefaults, includePrivateData));
            ++i;
        }
    }
    
    /**
     * Removes all escaping sequences from <paramref>stringToUnescape</paramref>
     * as defined in escape(). Moreover %XXXXXX is replaced by the corresponding
     * character where XXXXXX is the hexadecimal UNICODE code point of the character.
     * 
     * @param stringToUnescape The string to unescape.
     * @return Returns the unescaped String.
     */
    private String unescape(final String stringToUnescape)
    {
        final StringBuilder sb = new StringBuilder(stringToUnescape.length());
        
        for (int i = 0; i < stringToUnescape.length(); ++i)
        {
            if (stringToUnescape.charAt(i) == '%')
            {
                // "%%" decodes to a single '%', matching escape(). The index skips the second '%'
                // so it is not treated as the start of a new escape.
                if (i < stringToUnescape.length() - 1 && stringToUnescape.charAt(i + 1) == '%')
                {
                    sb.appendCodePoint('%');
                    ++i;
                }
                else
                {
                    // Six hex digits must follow the '%' at position i, so i + 6 must be at most
                    // length - 1. For "%00000a" the length is 7 and i is 0, so 0 < 1 holds.
                    if (i < stringToUnescape.length() - 6)
                    {
                        try
                        {
                            int codePoint = Integer.parseInt(stringToUnescape.substring(i + 1, i + 1 + 6), 16);
                            
                            // A parsed number that is not an acceptable code point falls through
                            // to the warning below, like a non-hex sequence does.
                            if (Chars.isCodePointOk(codePoint))
                            {
                                sb.appendCodePoint(codePoint);
                                i += 6;
                                continue;
                            }
                        }
                        catch (NumberFormatException ex)
                        {
                        }
                    }
                    
                    if (LOGGER.isLoggable(Level.WARNING))
                    {
                        LOGGER.warning("Invalid " + BsExceptionStrings.value("Escaping",
                                stringToUnescape.substring(i + 1, Math.min(i + 1 + 6, stringToUnescape.length()))) + ".");
                    }
                    
                    // For an unrecognised escape only the '%' itself is emitted, and the following
                    // characters are copied through unchanged on later iterations.
                    sb.appendCodePoint('%');
                }
            }
            else
            {
                sb.append(stringToUnescape.charAt(i));
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Escapes all potentially dangerous characters in the stringToEscape.
     * This escaping includes:
     * <ul>
     * <li>Unicode "other controls", written as %XXXXXX</li>
     * <li>'%', written as %%</li>
     * </ul>
     * 
     * @param stringToEscape The string to escape.
     * @return Returns the escaped string.
     */
    private String escape(String stringToEscape)
    {
        final StringBuilder sb = new StringBuilder(stringToEscape.length());
        
        final CodePointIterator it = CodePointIterator.newInstance(stringToEscape);
        while (it.hasNext())
        {
            int codePoint = it.next();
            if (PbUnicode.isOtherControl(codePoint))
            {
                // Each control code point becomes '%' followed by exactly six lowercase hex
                // digits, for example U+0007 becomes "%000007". unescape relies on this fixed
                // width of six.
                sb.append(String.format("%%%06x", codePoint));
            }
            else if (codePoint == '%')
            {
                sb.appendCodePoint('%');
                sb.appendCodePoint('%');
            }
            else
            {
                sb.appendCodePoint(codePoint);
            }
        }
        
        return sb.toString();
    }
    
    // --[Encoding]---------------------------------------------------------------------------------
    
    /**
     * The maximum nesting depth of sub stores that will be decoded.
     */
    private static final long MAX_DECODING_DEPTH = 100;
    
    /**
     * Decodes the PbStore in line list <paramref>lines</paramref> into <paramref>store</paramref>.
     * Problems are logged at level WARNING.
     *
     * @param store
     *            The store to decode into.
     * @param lines
     *            The lines containing the application specific encoded data to be decoded.
     * @param stackDepth
     *            Defines the current recursion depth. This should be <code>0</code> if called from the user.
     */
    private void decodeFromStringList(final PbStore store, final List<String> lines, final long stackDepth)
    {
        // Sub-store lines are grouped by their first address. A prefix that reappears after other
        // prefixes continues its earlier list, because that list is fetched again from this map,
        // so "a.x=1", "b.y=2", "a.z=3" yields one sub store "a" holding x and z.
        Map<String, List<String>> prefixLines = new HashMap<String, List<String>>();
        
        String linesPrefix = null;
        List<String> lines2 = null;
        
        // The depth limit stops runaway recursion on deeply nested input. On reaching it, the text
        // decoder logs and returns with the remaining lines dropped, whereas the binary decoder
        // throws.
        if (stackDepth == MAX_DECODING_DEPTH)
        {
            if (LOGGER.isLoggable(Level.WARNING))
            {
                LOGGER.warning(BsExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached -> Abort decoding.");
            }
            return;
        }
        
        for (String line : lines)
        {
            char separator = 0;
            String prefix = null;
            
            // Extract the prefix:
            for (int j = 0; j < line.length(); ++j)
            {
                // Only the first '=' or '.' counts as the separator. An address therefore must not
                // contain either character, while a value may contain both, so "a=b.c" stores
                // "b.c" under "a".
                if (line.charAt(j) == '=' || line.charAt(j) == '.')
                {
                    prefix = line.substring(0, j).trim();
                    if (StoreAddress.isOk(prefix))
                    {
                        separator = line.charAt(j);
                        line = line.substring(j + 1);
                    }
                    else
                    {
                        // An invalid prefix leaves the separator at 0, so neither branch below
                        // runs and the whole line is skipped. A line with no '=' or '.' at all is
                        // skipped silently.
                        if (LOGGER.isLoggable(Level.WARNING))
                        {
                            LOGGER.warning("Invalid " + BsExceptionStrings.value("prefix", prefix) + " -> Ignore line.");
                        }
                        prefix = null;
                    }
                    
                    break;
                }
            }
            
            if (separator == '=')
            {// We have found a value:
                // Values are unescaped here because encodeToStringList escapes them. Sub-store
                // lines are not unescaped at this level; they are unescaped when the recursive
                // call reaches their own '=' line.
                line = unescape(line);
                
                store.setValue(prefix, line);
            }
            else if (separator == '.')
            {// We have found a sub store (sub POJO):
                // When the prefix changes, the list collected so far is parked in the map, so the
                // next prefix can start its own list or resume an earlier one.
                if (linesPrefix != null && !linesPrefix.equals(prefix))
                {
                    prefixLines.put(linesPrefix, lines2);
                    
                    linesPrefix = null;
                    lines2 = null;
                }
                
                if (linesPrefix == null)
                {
                    linesPrefix = prefix;
                    lines2 = prefixLines.get(prefix);
                    if (lines2 == null)
                    {
                        lines2 = new ArrayList<String>();
                    }
                }
                
                // A line such as "a." that ends in its separator leaves an empty remainder.
                // Nothing is added for it, but the prefix is still registered, so an empty sub
                // store survives the round trip.
                if (line.length() > 0)
                {
                    lines2.add(line);
                }
            }
        }
        
        if (linesPrefix != null)
        {
            prefixLines.put(linesPrefix, lines2);
            
            linesPrefix = null;
            lines2 = null;
        }
        
        // HashMap iteration order is unspecified. This does not matter for the result, because
        // setStore places each address in the sorted address list regardless of insertion order.
        for (String prefix : prefixLines.keySet())
        {
            lines2 = prefixLines.get(prefix);
            
            PbStore subStore = new PbStore();
            decodeFromStringList(subStore, lines2, stackDepth + 1);
            
            // A prefix that also carried a value keeps that value, since setStore only adds the
            // address when it is missing.
            store.setStore(prefix, subStore);
        }
    }
    
    /**
     * Tries to deserialise all address-value pairs (including address-store pairs for subobjects)
     * from the decoding stream <paramref>decoder</paramref>
     * into <paramref>store</paramref>.
     *
     * @param store
     *            The store instance to decode.
     * @param decoder
     *            The decoder giving the string-value pairs.
     * @throws ParsingException
     */
    private void decodeFromDecodingStream(final PbStore store, final PbDecoder decoder, long stackDepth)
            throws ParsingException
    {
        // Check stack depth:
        if (stackDepth == MAX_DECODING_DEPTH)
        {
            throw ParsingException.newInstance(BsExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached.");
        }
        
        // Decode length of this store:
        long storeLength = decoder.decodeLong();
        // A negative or out-of-range length means corrupt input and aborts decoding. Entries
        // already set on the store remain in place, which is why the constructors warn about
        // partial decoding.
        if (!Integers.isOk(storeLength) || storeLength < 0)
        {
            throw ParsingException.newInstance("Invalid " + BsExceptionStrings.value("store length", storeLength) + ".");
        }
        
        // Decode addresses and values:
        for (long i = 0; i < storeLength; ++i)
        {
            final String addressStr = decoder.decodeString();
            if (!StoreAddress.isOk(addressStr))
            {
                throw ParsingException.newInstance("Invalid address: " + addressStr);
            }
            
            final StoreAddress address = StoreAddress.newInstance(addressStr);
            
            // Decode and set corresponding value (if value is not null):
            String value = decoder.decodeOptionalString();
            if (value != null)
            {
                store.setValue(address, value);
            }
            
            // Decode and set corresponding store (if it exists):
            
            final boolean subStoreExists = decoder.decodeBool();
            if (subStoreExists)
            {
                final PbStore subStore = new PbStore();
                // The sub store is attached before its contents are decoded. If decoding fails
                // partway, the parent already holds the partly filled sub store.
                store.setStore(address, subStore);
                decodeFromDecodingStream(subStore, decoder, stackDepth + 1);
            }
        }
    }
    
    /**
     * Decodes a store from the stream according to the encodingType.
     * @throws IOException 
     * @throws ParsingException 
     */
    private void decodeFromStream(final PbStore store, final InputStream in, EncodingType encodingType)
            throws ParsingException, IOException
    {
        switch (encodingType)
        {
            case BINARY_ENCODING:
            {
                decodeFromDecodingStream(store, PbDecoder.newInstance(in), 0);
                break;
            }
                
            case TEXTUAL_ENCODING:
            {
                // The text format is read as UTF-8, matching encodeToStream. Lines are split by
                // readLine, so CR, LF and CRLF are all accepted.
                final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                final List<String> lines = new ArrayList<String>();
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    lines.add(line);
                }
                
                decodeFromStringList(store, lines, 0);
                break;
            }
                
            default:
            {
                throw new UnimplementedException(BsExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
            }
        }
    }
    
    /**
     * Decodes a store from the buffer according to the encodingType.
     * @throws IOException 
     * @throws ParsingException 
     */
    private void decodeFromBuffer(final PbStore store, final PbBuffer buffer, EncodingType encodingType) throws ParsingException,
            IOException
    {
        final PbBufferInputStream stream = new PbBufferInputStream(buffer);
        decodeFromStream(store, stream, encodingType);
    }
    
    // --[Deprecated: Encoding]---------------------------------------------------------------------
    
    /**
     * Encodes <paramref>store</paramref> to a String list. Each value is written as
     * <code>prefix address=value</code> with the value escaped; sub stores are written
     * recursively with <code>prefix address.</code> as new prefix. An empty sub store is
     * written as a single line consisting of its prefix.
     *
     * @param store
     *            The store to encode.
     * @param list
     *            The list to store the encoded String representation in.
     * @param prefix
     *            The prefix the address line must start with.
     */
    private void encodeToStringList(PbStore store, List<String> list, String prefix)
    {
        // All values are written before any sub store. The decoder does not depend on this order,
        // because it groups sub-store lines by prefix.
        for (StoreAddress address : store.addressesAsObject())
        {
            String value = store.value(address);
            if (value != null)
            {
                value = escape(value);
                list.add(prefix + address + '=' + value);
            }
        }
        
        for (StoreAddress address : store.addressesAsObject())
        {
            PbStore subStore = store.store(address);
            if (subStore != null)
            {
                String subStoreName = prefix + address + '.';
                
                // Without this line an empty sub store would produce no output and disappear on
                // decoding. The bare "prefix." line is what recreates it.
                if (subStore.length() == 0)
                {// If the sub store is empty store it so we don't loose that information:
                    list.add(subStoreName);
                }
                else
                {
                    encodeToStringList(subStore, list, subStoreName);
                }
            }
        }
    }
    
    public List<String> encodeToStringList()
    {
        List<String> result = new ArrayList<String>();
        encodeToStringList(this, result, "");
        
        return result;
    }
    
    /**
     * Tries to serialize this PbStore to the given encoding stream <paramref>out</paramref>
     *
     * @param out
     *            The stream to write to.
     *
     * @exception IllegalArgumentException
     *                <paramref>out</paramref> is <code>null</code>.
     * @exception IOException
     *                Writing the serialisation result to <paramref>out</paramref> failed.
     */
    public void encodeToEncodingStream(final PbEncoder out) throws IOException
    {
        if (out == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("out"));
        }
        
        // The binary layout is the count followed by, per address, the name, an optional value and
        // an optional sub store. decodeFromDecodingStream reads it in the same order.
        out.encodeLong(length());
        for (StoreAddress address : addresses)
        {
            String value = value(address);
            PbStore store = store(address);
            
            out.encodeString(address.toString());
            out.encodeOptionalString(value);
            out.encodeOptionalStore(store);
        }
    }
    
    /**
     * Writes the PbStore to <paramref>out</paramref> according to <paramref>encodingType</paramref>.
     * In the textual encoding each line ends with "\n". The given stream is not closed.
     *
     * @param out Stream to write the store to.
     * @param encodingType The encoding type to encode with.
     *
     * @exception IOException An output error occured.
     *
     */
    public void encodeToStream(final OutputStream out, final EncodingType encodingType) throws IOException
    {
        if (out == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("out"));
        }
        
        if (encodingType == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("encodingType"));
        }
        
        switch (encodingType)
        {
            case BINARY_ENCODING:
            {
                PbEncoder encoder = PbEncoder.newInstance(out); 
                encodeToEncodingStream(encoder);
                break;
            }
            
            case TEXTUAL_ENCODING:
            {
                final Writer writer;
                try
                {
                    writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new AssertionError(ex);
                }
                
                final List<String> list = encodeToStringList();
                for (String line : list)
                {
                    writer.write(line + "\n");
                }
                // The writer is flushed but not closed, so the caller's stream stays open.
                writer.flush();
                
                break;
            }
            
            default:
            {
                throw new UnimplementedException(BsExceptionStrings.enumValueNotImplemented("encodingType", encodingType));
            }
        }
    }
    
    /**
     * Writes this store to the given file according to the given encoding type.
     * @param file The file to write. 
     * @param encodingType The encoding type to encode with.
     * @throws IOException If writing fails.
     */
    public void encodeToFile(File file, EncodingType encodingType) throws IOException
    {
        if (file == null)
        {
            throw new IllegalArgumentException(BsExceptionStrings.objectNull("file"));
        }
        
        // The stream is closed even when encoding fails, which can leave a partly written file.
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try
        {
            encodeToStream(out, encodingType);
        }
        finally
        {
            out.close();
        }
    }
    
    /**
     * Encodes this PbStore into a Buffer according to the given encoding type.
     * @param encodingType Specifies the encoding to encode with.
     * @return Returns the encoded store in a buffer.
     */
    public PbBuffer encodeToBuffer(EncodingType encodingType)
    {
        PbBufferOutputStream stream = new PbBufferOutputStream();
        try
        {
            encodeToStream(stream, encodingType);
        }
        catch (IOException ex)
        {
            // This can never happen.
            throw new AssertionError(ex); 
        }
        
        return stream.getBuffer();
    }
    
    /**
     * Logs comparison of <tt>this</tt> and <tt>other</tt> at <tt>level</tt> to <tt>logger</tt>.
     * 
     * @param logger
     *            The {@link Logger} to log differences to.
     * @param level
     *            The {@link Level} to log differences to.
     * @param name
     *            The name of <tt>this</tt> store the differences will be
     *            printed.
     * @param other
     *            The other store to print out differences against.
     * @param otherName
     *            The name of the other store the differences will be
     *            printed.
     */
    public void logComparison(Logger logger, Level level, String name, PbStore other, String otherName)
    {
        if (logger.isLoggable(level))
        {
            ArrayList<String> result = new ArrayList<String>();
            logComparison(result, "", this, other);

            PbBufferOutputStream out = new PbBufferOutputStream();
            try
            {
                Writer writer = null;
                try
                {
                    try
                    {
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        throw new AssertionError(ex);
                    }
                    
                    try 
                    {
                        for (String line : result)
                        {
                            writer.write(line + "\n");
                        }
                        writer.flush();
                    }
                    catch (IOException ex)
                    {
                        throw new AssertionError(ex);
                    }
                }
                finally
                {
                    try
                    {
                        if (writer != null)
                        {
                            writer.close();
                        }
                    }
                    catch (IOException ex)
                    {
                        LOGGER.log(Level.WARNING, "Could not close writer.");
                    }
                }
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ex)
                    {
                        LOGGER.log(Level.WARNING, "Could not output stream.");
                    }
                }
            }
            
            // The buffer is passed as a log parameter, so it is rendered only when the record is
            // formatted.
            logger.log(level, "Compare stores (" + name + " <-> " + otherName + "): {0}", out.getBuffer());
        }
    }
    
    /**
     * Logs the store comparison to the result list.
     * @param result The result list to add the comparison to.
     * @param prefix The prefix of the addresses in the compared stores.
     * @param store1 The store to compare to <tt>store2</tt>.
     * @param store2 The store to compare to <tt>store1</tt>.
     */
    private void logComparison(List<String> result, final String prefix, final PbStore store1, final PbStore store2)
    {
        TreeSet<String> addresses = new TreeSet<String>();
        
        for (String address: store1.addresses())
        {
            addresses.add(address);
        }
        
        for (String address: store2.addresses())
        {
            addresses.add(address);
        }
        
        for (String address: addresses)
        {
            String value1 = store1.value(address);
            String value2 = store2.value(address);
            
            if (value1 != null)
            {
                if (value2 == null)
                {
                    result.add("(-) " + prefix + address + "=" + value1);
                }
                else if (value1.equals(value2))
                {
                    result.add("    " + prefix + address + "=" + value1);
                }
                else
                {
                    result.add("(*) " + prefix + address + "=" + value1);
                    result.add("new " + prefix + address + "=" + value2);
                }
            }
            else if (value2 != null)
            {
                result.add("(+) " + prefix + address + "=" + value2);
            }
            
            PbStore subStore1 = store1.store(address);
            PbStore subStore2 = store2.store(address);
            if (subStore1 == null && subStore2 == null)
            {
                continue;
            }
            else if (subStore1 == null)
            {
                // A missing side is replaced by an empty store, so the recursion reports every
                // entry of the other side as added or removed.
                result.add("(+) " + prefix + address + ".");
                subStore1 = new PbStore();
            }
            else if (subStore2 == null)
            {
                result.add("(-) " + prefix + address + ".");
                subStore2 = new PbStore();
            }
            
            logComparison(result, prefix + address + ".", subStore1, subStore2);
        }
    }
    
    // --[Deprecated: Address Management]----------------------------------------------------------
    
    private void addAddress(StoreAddress address)
    {
        // The address list is kept sorted so it can be binary searched. It relies on StoreAddress
        // ordering agreeing with the TreeMap keys, which gives both views the same order.
        int insertionPoint = java.util.Collections.binarySearch(addresses, address);
        
        // If insertionPoint is >= 0 then the address does already exist:
        if (insertionPoint >= 0)
        {
            // Callers add an address only after hasAddress returns false, so finding it here means
            // the list and the two maps have fallen out of step.
            throw new AssertionError(BsExceptionStrings.lt("insertionPoint", insertionPoint, "0", 0));
        }
        
        // binarySearch returns -(insertionPoint) - 1 for a missing key, for example -3 maps to
        // index 2.
        int index = -1 * (insertionPoint + 1);
        
        addresses.add(index, address);
    }
    
    private void removeAddress(StoreAddress address)
    {
        int index = java.util.Collections.binarySearch(addresses, address);
        
        // If index is < 0 then the address does not exist:
        if (index < 0)
        {
            // Callers remove an address only once neither map holds it, so a missing address
            // indicates the list and maps disagree.
            throw new AssertionError(BsExceptionStrings.gte("index", index, "0", 0));
        }
        
        addresses.remove(index);
    }
    
    // --[Diagnostics]-----------------------------------------------------------------------------
    
    public void log(final Logger logger, final Level logLevel, final String namePrefix)
    {
        if (logger.isLoggable(logLevel))
        {
            final List<String> list = encodeToStringList();
            for (String entry : list)
            {
                logger.log(logLevel, namePrefix + "." + entry);
            }
        }
    }
    
    @Override
    public int hashCode()
    {
        // The hash covers the address list as well as both maps. The list is derived from the
        // maps, so equal stores still hash equally.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.addresses == null) ? 0 : this.addresses.hashCode());
        result = prime * result + ((this.stores == null) ? 0 : this.stores.hashCode());
        result = prime * result + ((this.values == null) ? 0 : this.values.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final PbStore other = (PbStore)obj;
        if (this.addresses == null)
        {
            if (other.addresses != null)
            {
                return false;
            }
        }
        else if (!this.addresses.equals(other.addresses))
        {
            return false;
        }
        if (this.stores == null)
        {
            if (other.stores != null)
            {
                return false;
            }
        }
        else if (!this.stores.equals(other.stores))
        {
            return false;
        }
        if (this.values == null)
        {
            if (other.values != null)
            {
                return false;
            }
        }
        else if (!this.values.equals(other.values))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("PbStore [");
        
        final List<String> list = encodeToStringList();
        for (String entry : list)
        {
            sb.append("\n" + entry);
        }
        
        sb.append("\n]");
        
        return sb.toString();
    }
}
