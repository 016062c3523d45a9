package de.galberex.pb.deprecated;

import de.galberex.pb.PbChars;
import de.galberex.pb.PbCodePointIterator;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStorePath;
import de.galberex.pb.PbStrings;
import de.galberex.base.UnimplementedException;
import de.galberex.pb.unicode.PbUnicode;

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
import de.galberex.base.Storable;
import de.galberex.base.deprecated.BsUnmodifiableIterator;
import de.galberex.base.deprecated.PbBufferInputStream;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;

/**
 * 
 * Key-value store with nested sub-stores.
 * 
 * 
 */
public class PbDeprecatedStore implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(PbDeprecatedStore.class.getName());

    private List<PbStoreAddress> addresses;
    private TreeMap<PbStoreAddress, String> values;
    private TreeMap<PbStoreAddress, PbDeprecatedStore> stores;

    /**
     * Initializes an new instance of PbStore without any content.
     */
    public PbDeprecatedStore() {
        super();
        addresses = new ArrayList<PbStoreAddress>();
        values = new TreeMap<PbStoreAddress, String>();
        stores = new TreeMap<PbStoreAddress, PbDeprecatedStore>();
    }

    /**
     * Initializes the store by cloning the given store.
     * 
     * @param store
     *            store containing addresses and values
     */
    public PbDeprecatedStore(PbDeprecatedStore store) {
        super();

        if (store == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
        }

        addresses = new ArrayList<PbStoreAddress>(store.addresses);

        values = new TreeMap<PbStoreAddress, String>();
        stores = new TreeMap<PbStoreAddress, PbDeprecatedStore>();
        for (PbStoreAddress address : addresses) {
            final String value = store.value(address);
            if (value != null) {
                values.put(address, value);
            }
            final PbDeprecatedStore subStore = store.store(address);
            if (subStore != null) {
                stores.put(address, new PbDeprecatedStore(subStore));
            }
        }
    }

    /**
     * Initializes an new instance of PbStore with the values found in a special string list
     * separated by newlines
     * 
     * @param list
     *            string list representing a store
     */
    public PbDeprecatedStore(List<String> list) {
        this();

        if (list == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("list"));
        }

        decodeFromStringList(this, list, 0);
    }

    /**
     * Initializes an new instance of PbStore with the values found in a special encoded buffer
     * 
     * @param decoder
     *            decoder representing a store
     * @throws PbParsingException
     *             if there is an error parsing the decoded data
     */
    public PbDeprecatedStore(PbDecoder decoder) throws PbParsingException {
        this();

        if (decoder == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("decoder"));
        }

        decodeFromDecodingStream(this, decoder, 0);
    }

    /**
     * Initializes an new instance of PbStore with the values found in the given input stream
     * 
     * @param in
     *            input stream representing a store
     * @param encodingType
     *            the EncodingType of the stream
     * @throws PbParsingException
     *             if there is an error parsing the stream
     * @throws IOException
     *             if there is an I/O error
     */
    public PbDeprecatedStore(InputStream in, EncodingType encodingType) throws PbParsingException, IOException {
        this();

        if (in == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("in"));
        }
        if (encodingType == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("encodingType"));
        }

        decodeFromStream(this, in, encodingType);
    }

    /**
     * Initializes an new instance of PbStore with the values found in the given file.
     * 
     * @param file
     *            file representing a store
     * @param encodingType
     *            the EncodingType of the file
     * @throws PbParsingException
     *             if there is an error parsing the file
     * @throws IOException
     *             if there is an I/O error
     */
    public PbDeprecatedStore(File file, EncodingType encodingType) throws PbParsingException, IOException {
        this();

        if (file == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("file"));
        }
        if (encodingType == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("encodingType"));
        }

        final InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            decodeFromStream(this, in, encodingType);
        }
        finally {
            in.close();
        }
    }

    /**
     * Initializes an new instance of PbStore with the values found in the given buffer.
     * 
     * @param buffer
     *            buffer representing a store
     * @param encodingType
     *            the EncodingType of the buffer
     * @throws PbParsingException
     *             if there is an error parsing the buffer
     * @throws IOException
     *             if there is an I/O error
     */
    public PbDeprecatedStore(PbBuffer buffer, EncodingType encodingType) throws PbParsingException, IOException {
        this();

        if (buffer == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("buffer"));
        }
        if (encodingType == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("encodingType"));
        }

        decodeFromBuffer(this, buffer, encodingType);
    }

    public static String exceptionAddressOk(String addressName, String address) {
        return "AddressOk(" + PbDeprecatedExceptionStrings.value(addressName, address) + ")";
    }

    /**
     * Clears all values and stores
     */
    public void clear() {
        addresses.clear();
        values.clear();
        stores.clear();
    }

    /**
     * Merges another store
     * 
     * @param other
     *            the other store
     * @param override
     *            override
     */
    public void merge(PbDeprecatedStore other, boolean override) {
        if (other == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("other"));
        }
        for (final PbStoreAddress srcAddress : other.addressesAsObject()) {
            // Merge values.
            final String srcValue = other.value(srcAddress);
            if (srcValue != null) {
                if (override || !hasValue(srcAddress)) {
                    setValue(srcAddress, srcValue);
                }
            }

            // Merge stores.
            final PbDeprecatedStore srcStore = other.store(srcAddress);
            if (srcStore != null) {
                PbDeprecatedStore destStore = store(srcAddress);
                if (destStore == null) {
                    // If store is not present then create an independent copy of the srcStore.
                    destStore = new PbDeprecatedStore(srcStore);
                    setStore(srcAddress, destStore);
                    continue;
                }
                destStore.merge(srcStore, override);

            }
        }
    }

    /**
     * Returns the length of the store
     * 
     * @return the store length
     */
    public int length() {
        return addresses.size();
    }

    private transient Iterable<String> addressesIterable = null;

    /**
     * Returns all addresses as {@link String}
     * 
     * @return iterable of addresses.
     */
    public Iterable<String> addresses() {
        if (addressesIterable == null) {
            addressesIterable = new Iterable<String>() {

                @Override
                public Iterator<String> iterator() {
                    return new Iterator<String>() {

                        private Iterator<PbStoreAddress> delegate = addressesAsObject().iterator();

                        @Override
                        public boolean hasNext() {
                            return delegate.hasNext();
                        }

                        @Override
                        public String next() {
                            return delegate.next().toString();
                        }

                        @Override
                        public void remove() {
                            delegate.remove();
                        }

                    };
                }
            };
        }
        return addressesIterable;
    }

    private transient Iterable<PbStoreAddress> addressesAsObjectIterable = null;

    /**
     * Returns all addresses as {@link PbStoreAddress}
     * 
     * @return iterable of addresses.
     */
    public Iterable<PbStoreAddress> addressesAsObject() {
        if (addressesAsObjectIterable == null) {
            addressesAsObjectIterable = new Iterable<PbStoreAddress>() {

                @Override
                public Iterator<PbStoreAddress> iterator() {
                    return new BsUnmodifiableIterator<PbStoreAddress>(addresses.iterator());
                }
            };
        }
        return addressesAsObjectIterable;
    }

    private transient Collection<String> unmodifiableValues = null;

    /**
     * Returns all values as {@link String}
     * 
     * @return an {@link Collection} of values
     */
    public Collection<String> values() {
        if (unmodifiableValues == null) {
            unmodifiableValues = Collections.unmodifiableCollection(values.values());
        }
        return unmodifiableValues;
    }

    private transient Collection<PbDeprecatedStore> unmodifiableStores = null;

    /**
     * Returns all stores as {@link PbDeprecatedStore}
     * 
     * @return an {@link Collection} of stores
     */
    public Collection<PbDeprecatedStore> stores() {
        if (unmodifiableStores == null) {
            unmodifiableStores = Collections.unmodifiableCollection(stores.values());
        }
        return unmodifiableStores;
    }

    /**
     * Returns the address at the given index
     * 
     * @param idx
     *            index of the address
     * @return address
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public PbStoreAddress addressAt(int idx) {
        if (idx < 0 || idx >= length()) {
            throw new IndexOutOfBoundsException(PbDeprecatedExceptionStrings.indexOutOfBounds("idx", idx, "0", 0, "length()", length()));
        }
        return addresses.get(idx);
    }

    /**
     * Returns the value for the given index as {@link String}
     * 
     * @param idx
     *            index of the value
     * @return value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public String valueAt(int idx) {
        return value(addressAt(idx));
    }

    /**
     * Returns iff there is a value with the given index
     * 
     * @param idx
     *            index of the value
     * @return {@code true} iff there is a value with the given index
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public boolean hasValueAt(int idx) {
        return hasValue(addressAt(idx));
    }

    /**
     * Sets a new value for the given index.
     * 
     * @param idx
     *            index of the value
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if value is null
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void setValueAt(int idx, String value) {
        setValue(addressAt(idx), value);
    }

    /**
     * Removes a value for the given index.
     * 
     * @param idx
     *            index of the value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void delValueAt(int idx) {
        delValue(addressAt(idx));
    }

    /**
     * Returns the value for the given index as {@link Boolean}
     * 
     * @param idx
     *            index of the value
     * @return value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public Boolean valueBoolAt(int idx) {
        return valueBool(addressAt(idx));
    }

    /**
     * Returns iff there is a value with the given index
     * 
     * @param idx
     *            index of the value
     * @return {@code true} iff there is a value with the given index
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public boolean hasValueBoolAt(int idx) {
        return hasValueBool(addressAt(idx));
    }

    /**
     * Sets a new value for the given index.
     * 
     * @param idx
     *            index of the value
     * @param value
     *            new value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void setValueBoolAt(int idx, boolean value) {
        setValueBool(addressAt(idx), value);
    }

    /**
     * Returns the value for the given index as {@link Long}
     * 
     * @param idx
     *            index of the value
     * @return value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public Long valueLongAt(int idx) {
        return valueLong(addressAt(idx));
    }

    /**
     * Returns iff there is a value with the given index
     * 
     * @param idx
     *            index of the value
     * @return {@code true} iff there is a value with the given index
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public boolean hasValueLongAt(int idx) {
        return hasValueLong(addressAt(idx));
    }

    /**
     * Sets a new value for the given index.
     * 
     * @param idx
     *            index of the value
     * @param value
     *            new value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void setValueLongAt(int idx, long value) {
        setValueLong(addressAt(idx), value);
    }

    /**
     * Returns the value for the given index as {@link Double}
     * 
     * @param idx
     *            index of the value
     * @return value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public Double valueDoubleAt(int idx) {
        return valueDouble(addressAt(idx));
    }

    /**
     * Returns iff there is a value with the given index
     * 
     * @param idx
     *            index of the value
     * @return {@code true} iff there is a value with the given index
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public boolean hasValueDoubleAt(int idx) {
        return hasValueDouble(addressAt(idx));
    }

    /**
     * Sets a new value for the given index.
     * 
     * @param idx
     *            index of the value
     * @param value
     *            new value
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void setValueDoubleAt(int idx, double value) {
        setValueDouble(addressAt(idx), value);
    }

    /**
     * Returns the store for the given index
     * 
     * @param idx
     *            index of the store
     * @return store
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public PbDeprecatedStore storeAt(int idx) {
        return store(addressAt(idx));
    }

    /**
     * Returns iff there is a store entry with the given index
     * 
     * @param idx
     *            index of the store
     * @return {@code true} iff there is a store entry with the given index
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public boolean hasStoreIntAt(int idx) {
        return hasStore(addressAt(idx));
    }

    /**
     * Sets a store entry for the given index
     * 
     * @param idx
     *            index of the store
     * @throws IllegalArgumentException
     *             if store is null
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void setStoreAt(int idx, PbDeprecatedStore store) {
        setStore(addressAt(idx), store);
    }

    /**
     * Removes a store for the given index
     * 
     * @param idx
     *            index of the store
     * @throws IndexOutOfBoundsException
     *             if idx < 0 || idx >= this.length
     */
    public void delStoreAt(int idx) {
        delStore(addressAt(idx));
    }

    /**
     * Returns iff given address exists
     * 
     * @param address
     * @return {@code true} iff given address exists
     * @throws IllegalArgumentException
     *             if address syntax is not OK
     */
    public boolean hasAddress(String address) {
        return hasAddress(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff given address exists
     * 
     * @param address
     * @return {@code true} if the provided address is present
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasAddress(PbStoreAddress address) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }
        return values.containsKey(address) || stores.containsKey(address);
    }

    /**
     * Returns iff given path exists
     * 
     * @param path
     *            path; if path is empty then there is no address given and not even 1 address
     *            only
     * @return {@code true} iff given path exists
     * @throws IllegalArgumentException
     *             if path is null
     */
    public boolean hasAddress(PbStorePath path) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            return false;
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null) {
            return subStore.hasAddress(path.getLastAddress());
        }

        return false;
    }

    /**
     * Returns the value for the given address as {@link String}
     * 
     * @param address
     * @return value for the given address as {@link String}
     * @see {@link #hasValue(String)} for how to determine whether there is a value with the given
     *      key
     * @throws IllegalArgumentException
     *             if address is null
     */
    public String value(String address) {
        return value(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns the value for the given address as {@link String}
     * 
     * @param address
     * @return value for the given address as {@link String}
     * @see {@link #hasValue(PbStoreAddress)} for how to determine whether there is a value with
     *      the given key
     * @throws IllegalArgumentException
     *             if address is null
     */
    public String value(PbStoreAddress address) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }
        return values.get(address);
    }

    /**
     * Returns the value for the given path as {@link String}
     * 
     * @param path
     * @return value for the given path as {@link String}
     * @see {@link #hasValue(PbStorePath)} for how to determine whether there is a value with the
     *      given path
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public String value(PbStorePath path) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            throw new IllegalArgumentException(PbStorePath.exceptionStringEmptyPath("path"));
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null) {
            return subStore.value(path.getLastAddress());
        }

        return null;
    }

    /**
     * Returns iff there is a value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a value with the given address
     * @see {@link #value(String)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValue(String address) {
        return hasValue(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff there is a value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a value with the given address
     * @see {@link #value(PbStoreAddress)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValue(PbStoreAddress address) {
        return value(address) != null;
    }

    /**
     * Returns iff there is a value with the given path
     * 
     * @param path
     * @return {@code true} iff there is a value with the given path
     * @see {@link #value(PbStorePath)}
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public boolean hasValue(PbStorePath path) {
        return value(path) != null;
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address or value is null
     */
    public void setValue(String address, String value) {
        setValue(PbStoreAddress.newInstance(address), value);
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address or value is null
     */
    public void setValue(PbStoreAddress address, String value) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }
        if (value == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("value"));
        }

        if (!hasAddress(address)) {
            addAddress(address);
        }
        values.put(address, value);
    }

    /**
     * Sets a new value for the given path. If address was not present before, the new entry will be
     * added.
     * 
     * @param path
     *            path of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if path is null or empty or value is null
     */

    public void setValue(PbStorePath path, String value) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            throw new IllegalArgumentException(PbStorePath.exceptionStringEmptyPath("path"));
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath(), true);
        subStore.setValue(path.getLastAddress(), value);
    }

    /**
     * Removes a value for the given address
     * 
     * @param address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public void delValue(String address) {
        delValue(PbStoreAddress.newInstance(address));
    }

    /**
     * Removes a value for the given address
     * 
     * @param address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public void delValue(PbStoreAddress address) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }

        if (values.remove(address) != null) {
            if (!stores.containsKey(address)) {
                removeAddress(address);
            }
        }
    }

    /**
     * Removes a value for the given path
     * 
     * @param path
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public void delValue(PbStorePath path) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            throw new IllegalArgumentException(PbStorePath.exceptionStringEmptyPath("path"));
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath(), false);
        if (subStore != null) {
            subStore.delValue(path.getLastAddress());
        }
    }

    /**
     * Returns the value for the given address as {@link Boolean}
     * 
     * @param address
     * @return the value for the given address as {@link Boolean}
     * @see {@link #hasValueBool(String)} for how to determine whether there is a valid bool value
     *      with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Boolean valueBool(String address) {
        return valueBool(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns the value for the given address as {@link Boolean}
     * 
     * @param address
     * @return the value for the given address as {@link Boolean}
     * @see {@link #hasValueBool(PbStoreAddress)} for how to determine whether there is a valid bool
     *      value with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Boolean valueBool(PbStoreAddress address) {
        final String value = value(address);
        if (value != null) {
            final PbStrings.ScanResult<Boolean> result = PbStrings.scanBool(value, false);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the value for the given path as {@link Boolean}
     * 
     * @param path
     * @return the value for the given path as {@link Boolean}
     * @see {@link #hasValueBool(PbStorePath)} for how to determine whether there is a valid bool
     *      value with the given path
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public Boolean valueBool(PbStorePath path) {
        final String value = value(path);
        if (value != null) {
            final PbStrings.ScanResult<Boolean> result = PbStrings.scanBool(value, false);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns iff there is a valid bool value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid bool value with the given address
     * @see {@link #valueBool(String)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueBool(String address) {
        return hasValueBool(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff there is a valid bool value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid bool value with the given address
     * @see {@link #valueBool(PbStoreAddress)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueBool(PbStoreAddress address) {
        return valueBool(address) != null;
    }

    /**
     * Returns iff there is a valid bool value with the given path
     * 
     * @param path
     * @return {@code true} iff there is a valid bool value with the given path
     * @see {@link #valueBool(PbStorePath)}
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public boolean hasValueBool(PbStorePath path) {
        return valueBool(path) != null;
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null or not OK
     */
    public void setValueBool(String address, boolean value) {
        setValueBool(PbStoreAddress.newInstance(address), value);
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null
     */
    public void setValueBool(PbStoreAddress address, boolean value) {
        if (value) {
            setValue(address, "true");
        }
        else {
            setValue(address, "false");
        }
    }

    /**
     * Sets a new value for the given path
     * 
     * @param path
     *            path of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public void setValueBool(PbStorePath path, boolean value) {
        if (value) {
            setValue(path, "true");
        }
        else {
            setValue(path, "false");
        }
    }

    /**
     * Returns the value for the given address as {@link Long}
     * 
     * @param address
     * @return the value for the given address as {@link Long}
     * @see {@link #hasValueLong(String)} for how to determine whether there is a valid long value
     *      with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Long valueLong(String address) {
        return valueLong(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns the value for the given address as {@link Long}
     * 
     * @param address
     * @return the value for the given address as {@link Long}
     * @see {@link #hasValueLong(PbStoreAddress)} for how to determine whether there is a valid long
     *      value with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Long valueLong(PbStoreAddress address) {
        final String value = value(address);
        if (value != null) {
            final PbStrings.ScanResult<Long> result = PbStrings.scanLong(value, -1);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the value for the given path as {@link Long}
     * 
     * @param path
     * @return the value for the given path as {@link Long}
     * @see {@link #hasValueLong(PbStorePath)} for how to determine whether there is a valid long
     *      value with the given path
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public Long valueLong(PbStorePath path) {
        final String value = value(path);
        if (value != null) {
            final PbStrings.ScanResult<Long> result = PbStrings.scanLong(value, -1);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns iff there is a valid long value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid long value with the given address
     * @see {@link #valueLong(String)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueLong(String address) {
        return hasValueLong(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff there is a valid long value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid long value with the given address
     * @see {@link #valueLong(PbStoreAddress)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueLong(PbStoreAddress address) {
        return valueLong(address) != null;
    }

    /**
     * Returns iff there is a valid long value with the given path
     * 
     * @param path
     * @return {@code true} iff there is a valid long value with the given path
     * @see {@link #valueLong(PbStorePath)}
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public boolean hasValueLong(PbStorePath path) {
        return valueLong(path) != null;
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null or not OK
     */
    public void setValueLong(String address, long value) {
        setValueLong(PbStoreAddress.newInstance(address), value);
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null
     */
    public void setValueLong(PbStoreAddress address, long value) {
        setValue(address, Long.toString(value));
    }

    /**
     * Sets a new value for the given path
     * 
     * @param path
     *            path of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public void setValueLong(PbStorePath path, long value) {
        setValue(path, Long.toString(value));
    }

    /**
     * Returns the value for the given address as {@link Double}
     * 
     * @param address
     * @return the value for the given address as {@link Double}
     * @see {@link #hasValueDouble(String)} for how to determine whether there is a valid double
     *      value with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Double valueDouble(String address) {
        return valueDouble(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns the value for the given address as {@link Double}
     * 
     * @param address
     * @return the value for the given address as {@link Double}
     * @see {@link #hasValueDouble(PbStoreAddress)} for how to determine whether there is a valid
     *      double value with the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public Double valueDouble(PbStoreAddress address) {
        final String value = value(address);
        if (value != null) {
            final PbStrings.ScanResult<Double> result = PbStrings.scanDouble(value, -1);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the value for the given path as {@link Double}
     * 
     * @param path
     * @return the value for the given path as {@link Double}
     * @see {@link #hasValueDouble(PbStorePath)} for how to determine whether there is a valid
     *      double value with the given path
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public Double valueDouble(PbStorePath path) {
        final String value = value(path);
        if (value != null) {
            final PbStrings.ScanResult<Double> result = PbStrings.scanDouble(value, -1);
            if (result != null && result.getCharsRead() == value.length()) {
                return result.getValue();
            }
        }
        return null;
    }

    /**
     * Returns iff there is a valid double value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid double value with the given address
     * @see {@link #valueDouble(String)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueDouble(String address) {
        return hasValueDouble(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff there is a valid double value with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid double value with the given address
     * @see {@link #valueDouble(PbStoreAddress)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasValueDouble(PbStoreAddress address) {
        return valueDouble(address) != null;
    }

    /**
     * Returns iff there is a valid double value with the given path
     * 
     * @param path
     * @return {@code true} iff there is a valid double value with the given path
     * @see {@link #valueDouble(PbStorePath)}
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public boolean hasValueDouble(PbStorePath path) {
        return valueDouble(path) != null;
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null or not OK
     */
    public void setValueDouble(String address, double value) {
        setValueDouble(PbStoreAddress.newInstance(address), value);
    }

    /**
     * Sets a new value for the given address
     * 
     * @param address
     *            address of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if address is null
     */
    public void setValueDouble(PbStoreAddress address, double value) {
        setValue(address, PbDeprecatedDouble.toString(value));
    }

    /**
     * Sets a new value for the given path
     * 
     * @param path
     *            path of the entry to be added
     * @param value
     *            new value
     * @throws IllegalArgumentException
     *             if path is null or empty
     */
    public void setValueDouble(PbStorePath path, double value) {
        setValue(path, PbDeprecatedDouble.toString(value));
    }

    /**
     * Returns the store for the given address
     * 
     * @param address
     * @return store for the given address
     * @throws IllegalArgumentException
     *             if address is null or not OK
     */
    public PbDeprecatedStore store(String address) {
        return store(address, false);
    }

    /**
     * Returns the store for the given address
     * 
     * @param address
     * @return store for the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public PbDeprecatedStore store(PbStoreAddress address) {
        return store(address, false);
    }

    /**
     * Returns the store for the given path
     * 
     * @param path
     * @return store for the given path or {@code null} if there is no store with the given path
     */
    public PbDeprecatedStore store(PbStorePath path) {
        return store(path, false);
    }

    /**
     * Returns the store for the given address
     * 
     * @param address
     * @param create
     *            determines if an new instance of {@link PbDeprecatedStore} with the given address
     *            should be created iff there is no store entry with the given address
     * @return store for the given address
     * @throws IllegalArgumentException
     *             if address is null or not OK
     */
    public PbDeprecatedStore store(String address, boolean create) {
        return store(PbStoreAddress.newInstance(address), create);
    }

    /**
     * Returns the store for the given address
     * 
     * @param address
     * @param create
     *            determines if an new instance of {@link PbDeprecatedStore} with the given address
     *            should be created iff there is no store entry with the given address
     * @return store for the given address
     * @throws IllegalArgumentException
     *             if address is null
     */
    public PbDeprecatedStore store(PbStoreAddress address, boolean create) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }
        PbDeprecatedStore result = stores.get(address);
        if (result == null && create) {
            result = new PbDeprecatedStore();
            setStore(address, result);
        }
        return result;
    }

    /**
     * Returns the store for the given path
     * 
     * @param path
     * @param create
     *            determines if an new instance of {@link PbDeprecatedStore} with each of the given
     *            addresses should be created iff there is no store entry with these addresses
     * @return store for the given path or {@code null} if there is no store with the given path
     */
    public PbDeprecatedStore store(PbStorePath path, boolean create) {
        PbDeprecatedStore result = this;
        for (final PbStoreAddress address : path) {
            PbDeprecatedStore nextResult = result.store(address);
            if (nextResult == null) {
                if (create) {
                    result.setStore(address, nextResult = new PbDeprecatedStore());
                }
                else {
                    result = null;
                    break;
                }
            }
            result = nextResult;
        }
        return result;
    }

    /**
     * Returns iff there is a valid store with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid store with the given address
     * @see {@link #store(String)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasStore(String address) {
        return hasStore(PbStoreAddress.newInstance(address));
    }

    /**
     * Returns iff there is a valid store with the given address
     * 
     * @param address
     * @return {@code true} iff there is a valid store with the given address
     * @see {@link #store(PbStoreAddress)}
     * @throws IllegalArgumentException
     *             if address is null
     */
    public boolean hasStore(PbStoreAddress address) {
        return store(address) != null;
    }

    /**
     * Returns iff there is a valid store with the given path
     * 
     * @param path
     * @return true iff there is a valid store with the given path
     * @see {@link #store(PbStorePath)}
     */
    public boolean hasStore(PbStorePath path) {
        return store(path) != null;
    }

    /**
     * Sets a store entry for the given address
     * 
     * @param address
     * @see PbDeprecatedStore
     * @throws IllegalArgumentException
     *             if address is null or not OK or store is null
     */
    public void setStore(String address, PbDeprecatedStore store) {
        setStore(PbStoreAddress.newInstance(address), store);
    }

    /**
     * Sets a store entry for the given address
     * 
     * @param address
     * @param store
     * @see PbDeprecatedStore
     * @throws IllegalArgumentException
     *             if address or store is null
     */
    public void setStore(PbStoreAddress address, PbDeprecatedStore store) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }
        if (store == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("store"));
        }
        if (!hasAddress(address)) {
            addAddress(address);
        }
        stores.put(address, store);
    }

    /**
     * Sets a store entry for the given path
     * 
     * @param path
     * @param store
     * @see PbDeprecatedStore
     * @throws IllegalArgumentException
     *             if path is null or empty or store is null
     */
    public void setStore(PbStorePath path, PbDeprecatedStore store) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            throw new IllegalArgumentException(PbStorePath.exceptionStringEmptyPath("path"));
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath(), true);
        subStore.setStore(path.getLastAddress(), store);
    }

    /**
     * Removes a store entry with the given address
     * 
     * @param address
     */
    public void delStore(String address) {
        delStore(PbStoreAddress.newInstance(address));
    }

    /**
     * Removes a store entry with the given address
     * 
     * @param address
     */
    public void delStore(PbStoreAddress address) {
        if (address == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("address"));
        }

        if (stores.remove(address) != null) {
            if (!values.containsKey(address)) {
                removeAddress(address);
            }
        }
    }

    /**
     * Removes a store entry with the given path
     * 
     * @param path
     */
    public void delStore(PbStorePath path) {
        if (path == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("path"));
        }

        if (path.isEmpty()) {
            throw new IllegalArgumentException(PbStorePath.exceptionStringEmptyPath("path"));
        }

        final PbDeprecatedStore subStore = store(path.getLeadingPath());
        if (subStore != null) {
            subStore.delStore(path.getLastAddress());
        }
    }

    /**
     * Sets all entries of the given source. All old entries with the same address will be
     * overwritten.
     * 
     * @param source
     *            store containing addresses and values
     * @param copy
     *            if set, all stores with same address will be copied (new instances will be
     *            created).
     * @throws IllegalArgumentException
     *             iff source is {@code null}
     */
    public void setAll(PbDeprecatedStore source, boolean copy) {
        if (source == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("source"));
        }

        for (final PbStoreAddress address : source.addressesAsObject()) {
            final String value = source.value(address);
            if (value != null) {
                setValue(address, value);
            }
            final PbDeprecatedStore subStore = source.store(address);
            if (subStore != null) {
                if (copy) {
                    setStore(address, new PbDeprecatedStore(subStore));
                }
                else {
                    setStore(address, subStore);
                }
            }
        }
    }

    /**
     * Adds all elements from the collection using Object.toString() as value
     * 
     * @param values
     *            collection of values
     */
    public void setValueCollection(Collection<?> values) {
        if (values == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("values"));
        }
        final int digitCount = PbDeprecatedStrings.getDigitCount(values.size());
        int i = 0;
        for (final Object value : values) {
            setValue(PbDeprecatedStrings.longToString(i, digitCount), value.toString());
            ++i;
        }
    }

    /**
     * Adds all key-value-pairs using key.toString() and value.toString() as values.
     * 
     * @param values
     *            map of values
     */
    public void setValueMap(Map<?, ?> values) {
        for (final Map.Entry<?, ?> entry : values.entrySet()) {
            setValue(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    /**
     * Sets all stores of the given collection. All old stores with the same address will be
     * overwritten.
     * 
     * @param stores
     *            collection of stores
     * @throws IllegalArgumentException
     *             iff stores is {@code null}
     */
    public void setStoreCollection(Collection<PbDeprecatedStore> stores) {
        if (stores == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("stores"));
        }
        final int digitCount = PbDeprecatedStrings.getDigitCount(stores.size());
        int i = 0;
        for (final PbDeprecatedStore store : stores) {
            setStore(PbDeprecatedStrings.longToString(i, digitCount), store);
            ++i;
        }
    }

    public void setStorableCollection(Collection<? extends Storable> storables, boolean includeDefaults, boolean includePrivateData) {
        if (storables == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("storables"));
        }
        final int digitCount = PbDeprecatedStrings.getDigitCount(storables.size());
        int i = 0;
        for (final Storable storable : storables) {
            setStore(PbDeprecatedStrings.longToString(i, digitCount),
                    storable.store(includeDefaults, includePrivateData));
            ++i;
        }
    }

    private String unescape(String stringToUnescape) {
        final StringBuilder sb = new StringBuilder(stringToUnescape.length());
        for (int i = 0; i < stringToUnescape.length(); ++i) {
            if (stringToUnescape.charAt(i) == '%') {
                if ((i < stringToUnescape.length() - 1) && (stringToUnescape.charAt(i + 1) == '%')) {
                    sb.appendCodePoint('%'); // Escape percent.
                    i++; // Don't process next character
                }
                else {
                    boolean ignore = true;
                    if (i < stringToUnescape.length() - 6) {
                        try {
                            final int codePoint = Integer
                                    .parseInt(stringToUnescape.substring(i + 1, i + 1 + 6), 16);
                            if (PbChars.isCodePointOk(codePoint)) {
                                sb.appendCodePoint(codePoint);
                                i += 6; // Don't process next 6 characters
                                ignore = false;
                            }
                        }
                        catch (NumberFormatException e) {
                            // Handled below as an invalid escaping.
                        }
                    }

                    if (ignore) {
                        if (LOGGER.isLoggable(Level.WARNING)) {
                            LOGGER.warning("Invalid "
                                    + PbDeprecatedExceptionStrings.value(
                                            "Escaping",
                                            stringToUnescape.substring(i + 1,
                                                    Math.min(i + 1 + 6, stringToUnescape.length())))
                                    + ".");
                        }
                        sb.appendCodePoint('%');
                    }
                }
            }
            else {
                sb.append(stringToUnescape.charAt(i));
            }
        }
        return sb.toString();
    }

    private String escape(String stringToEscape) {
        final StringBuilder sb = new StringBuilder(stringToEscape.length());
        final PbCodePointIterator it = PbCodePointIterator.newInstance(stringToEscape);
        while (it.hasNext()) {
            final int codePoint = it.next();
            if (PbUnicode.isOtherControl(codePoint)) {
                // Unicode escaping
                sb.append(String.format("%%%06x", codePoint));
            }
            else if (codePoint == '%') {
                // Double escaping (will be interpreted as a '%').
                sb.appendCodePoint('%');
                sb.appendCodePoint('%');
            }
            else {
                sb.appendCodePoint(codePoint);
            }
        }
        return sb.toString();
    }

    private void decodeFromStringList(PbDeprecatedStore store, List<String> list, long stackDepth) {
        Map<String, List<String>> prefixLines = new HashMap<String, List<String>>();
        String linesPrefix = null;
        List<String> lines = null;

        if (stackDepth == MAX_DECODING_DEPTH) {
            if (LOGGER.isLoggable(Level.WARNING)) {
                LOGGER.warning(PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached -> Abort decoding.");
            }
            return;
        }

        for (String line : list) {
            int j = 0;
            char separator = '\u0000';
            String prefix = null;
            while (j < line.length()) {
                if (line.charAt(j) == '=' || line.charAt(j) == '.') {
                    prefix = line.substring(0, j).trim(); // Remove spaces.
                    if (PbStoreAddress.isOk(prefix)) {
                        separator = line.charAt(j);
                        line = line.substring(j + 1);
                    }
                    else {
                        if (LOGGER.isLoggable(Level.WARNING)) {
                            LOGGER.warning("Invalid " + PbDeprecatedExceptionStrings.value("prefix", prefix) + " -> Ignore line.");
                        }
                        prefix = null;
                    }
                    break;
                }
                else {
                    ++j;
                }
            }
            if (separator == '=') {
                line = unescape(line);
                store.setValue(prefix, line);
            }
            else if (separator == '.') {
                if (linesPrefix != null && !linesPrefix.equals(prefix)) {
                    prefixLines.put(linesPrefix, lines);
                    linesPrefix = null;
                    lines = null;
                }
                if (linesPrefix == null) {
                    linesPrefix = prefix;
                    lines = prefixLines.get(prefix);
                    if (lines == null) {
                        lines = new ArrayList<String>();
                    }
                }
                if (line.length() > 0) {
                    lines.add(line);
                }
            }

        }
        if (linesPrefix != null) {
            prefixLines.put(linesPrefix, lines);
            linesPrefix = null;
            lines = null;
        }
        for (final String prefix : prefixLines.keySet()) {
            lines = prefixLines.get(prefix);
            final PbDeprecatedStore subStore = new PbDeprecatedStore();
            decodeFromStringList(subStore, lines, stackDepth + 1);
            store.setStore(prefix, subStore);
        }
    }

    private static final long MAX_DECODING_DEPTH = 100;

    private void decodeFromDecodingStream(PbDeprecatedStore store, PbDecoder decoder, long stackDepth)
            throws PbParsingException {
        if (stackDepth == MAX_DECODING_DEPTH) {
            throw PbParsingException.newInstance(PbDeprecatedExceptionStrings.value("MAX_DECODING_DEPTH", MAX_DECODING_DEPTH) + " reached.");
        }
        final long storeLength = decoder.decodeLong();
        if (!PbIntegers.isOk(storeLength) || storeLength < 0) {
            throw PbParsingException.newInstance("Invalid " + PbDeprecatedExceptionStrings.value("store length", storeLength) + ".");
        }
        else {
            for (long i = 0; i < storeLength; i += 1) {
                final String addressStr = decoder.decodeString();
                if (!PbStoreAddress.isOk(addressStr)) {
                    throw PbParsingException.newInstance("Invalid address: " + addressStr);
                }
                final PbStoreAddress address = PbStoreAddress.newInstance(addressStr);
                final String value = decoder.decodeOptionalString();
                if (value != null) {
                    store.setValue(address, value);
                }
                final boolean subStoreExists = decoder.decodeBool();
                if (subStoreExists) {
                    final PbDeprecatedStore subStore = new PbDeprecatedStore();
                    store.setStore(address, subStore);
                    decodeFromDecodingStream(subStore, decoder, stackDepth + 1);
                }
            }
        }
    }

    private void decodeFromStream(PbDeprecatedStore store, InputStream in, EncodingType encodingType) throws IOException,
            PbParsingException {

        switch (encodingType) {
        case BINARY_ENCODING:
            decodeFromDecodingStream(store, PbDecoder.newInstance(in), 0);
            break;
        case TEXTUAL_ENCODING:
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            List<String> lines = new ArrayList<String>();
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
            decodeFromStringList(store, lines, 0);
            break;
        default:
            throw new UnimplementedException(PbDeprecatedExceptionStrings.enumValueNotImplemented(
                    "encodingType", encodingType));
        }
    }

    private void decodeFromBuffer(PbDeprecatedStore store, PbBuffer buffer, EncodingType encodingType) throws IOException,
            PbParsingException {
        final PbBufferInputStream stream = new PbBufferInputStream(buffer);
        decodeFromStream(store, stream, encodingType);
    }

    private void encodeToStringList(PbDeprecatedStore store, List<String> list, String prefix) {
        for (final PbStoreAddress address : store.addressesAsObject()) {
            String value = store.value(address);
            if (value != null) {
                value = escape(value);
                list.add(prefix + address + "=" + value);
            }
        }
        for (final PbStoreAddress address : store.addressesAsObject()) {
            final PbDeprecatedStore subStore = store.store(address);
            if (subStore != null) {
                final String subStoreName = prefix + address + ".";
                if (subStore.length() == 0) {
                    list.add(subStoreName);
                }
                else {
                    encodeToStringList(subStore, list, subStoreName);
                }
            }
        }
    }

    /**
     * Returns this instance as a nice string list separated by newline
     * 
     * @return this instance as String list
     */
    public List<String> encodeToStringList() {
        List<String> result = new ArrayList<String>();
        encodeToStringList(this, result, "");
        return result;
    }

    /**
     * Encodes this instance with the given encoder
     * 
     * @param out
     *            encoder
     * @throws IOException
     *             if there is an error writing to the encoder
     */
    public void encodeToEncodingStream(PbEncoder out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("out"));
        }
        out.encodeLong(length());
        for (PbStoreAddress address : addresses) {
            String value = value(address);
            PbDeprecatedStore store = store(address);
            out.encodeString(address.toString());
            out.encodeOptionalString(value);
            out.encodeOptionalStore(store);
        }
    }

    public enum EncodingType {
        TEXTUAL_ENCODING, BINARY_ENCODING
    }

    /**
     * Encodes this PbStore with the given {@link EncodingType} into the given {@link OutputStream}
     * 
     * @param out
     *            {@link OutputStream} for encoding
     * @param encodingType
     *            the {@link EncodingType} of the encoding
     * 
     * @throws IOException
     */
    public void encodeToStream(OutputStream out, EncodingType encodingType) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("out"));
        }
        if (encodingType == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("encodingType"));
        }

        switch (encodingType) {
        case BINARY_ENCODING:
            encodeToEncodingStream(PbEncoder.newInstance(out));
            break;
        case TEXTUAL_ENCODING:
            Writer writer;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError(e); // Should not happen.
            }
            final List<String> list = encodeToStringList();
            for (String line : list) {
                writer.write(line + "\n");
            }
            writer.flush();
            break;
        default:
            throw new UnimplementedException(PbDeprecatedExceptionStrings.enumValueNotImplemented("encodingType",
                    encodingType));
        }
    }

    /**
     * Encodes this PbStore to a file
     * 
     * @param file
     *            File to write to
     * @param encodingType
     *            the {@link EncodingType} of the encoding
     * 
     * @throws IOException
     */
    public void encodeToFile(File file, EncodingType encodingType) throws IOException {
        if (file == null) {
            throw new IllegalArgumentException(PbDeprecatedExceptionStrings.objectNull("file"));
        }
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            encodeToStream(out, encodingType);
        }
        finally {
            out.close();
        }
    }

    /**
     * Encodes this PbStore with the {@link EncodingType} encodingType
     * 
     * @param encodingType
     *            the {@link EncodingType} of the encoding
     * @return byte buffer
     */
    public PbBuffer encodeToBuffer(EncodingType encodingType) {
        final PbDeprecatedBufferOutputStream stream = new PbDeprecatedBufferOutputStream();
        try {
            encodeToStream(stream, encodingType);
        }
        catch (IOException e) {
            throw new AssertionError(e);
        }
        return stream.getBuffer();
    }

    /**
     * Compares this store to another store and logs the difference of the encoded stores.
     * 
     * @param logger
     *            Logger to be used
     * @param level
     *            Level of logging
     * @param name
     *            Name of this store
     * @param other
     *            Store to compare to
     * @param otherName
     *            Name of other
     */
    public void logComparison(Logger logger, Level level, String name, PbDeprecatedStore other, String otherName) {
        if (logger.isLoggable(level)) {
            final ArrayList<String> result = new ArrayList<String>();
            logComparison(result, "", this, other);
            final PbDeprecatedBufferOutputStream out = new PbDeprecatedBufferOutputStream();

            try {
                Writer writer = null;
                try {
                    // Should not happen.
                    try {
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                    }
                    catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                    try {
                        for (final String line : result) {
                            writer.write(line + "\n");
                        }
                        writer.flush();
                    }
                    catch (IOException e) {
                        // Should not happen.
                        throw new AssertionError(e);
                    }
                }
                finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                    catch (IOException e) {
                        LOGGER.log(Level.WARNING, "Could not close writer.");
                    }
                }
            }
            finally {
                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        LOGGER.log(Level.WARNING, "Could not output stream.");
                    }
                }
            }
            logger.log(level, "Compare stores (" + name + " <-> " + otherName + "): {0}", out.getBuffer());
        }
    }

    private void logComparison(List<String> result, String prefix, PbDeprecatedStore store1, PbDeprecatedStore store2) {
        final TreeSet<String> addresses = new TreeSet<String>();

        for (final String address : store1.addresses()) {
            addresses.add(address);
        }

        for (final String address : store2.addresses()) {
            addresses.add(address);
        }

        for (final String address : addresses) {
            final String value1 = store1.value(address);
            final String value2 = store2.value(address);

            if (value1 != null) {
                if (value2 == null) {
                    result.add("(-) " + prefix + address + "=" + value1);
                }
                else if (value1.equals(value2)) {
                    result.add("    " + prefix + address + "=" + value1);
                }
                else {
                    result.add("(*) " + prefix + address + "=" + value1);
                    result.add("new " + prefix + address + "=" + value2);
                }
            }
            else {
                if (value2 != null) {
                    result.add("(+) " + prefix + address + "=" + value2);
                }
            }
            PbDeprecatedStore subStore1 = store1.store(address);
            PbDeprecatedStore subStore2 = store2.store(address);

            if ((subStore1 != null) || (subStore2 != null)) {
                if (subStore1 == null) {
                    result.add("(+) " + prefix + address + ".");
                    subStore1 = new PbDeprecatedStore();
                }
                if (subStore2 == null) {
                    result.add("(-) " + prefix + address + ".");
                    subStore2 = new PbDeprecatedStore();
                }
                logComparison(result, prefix + address + ".", subStore1, subStore2);
            }
        }
    }

    private void addAddress(PbStoreAddress address) {
        final int insertionPoint = Collections.binarySearch(addresses, address);
        if (insertionPoint >= 0) {
            throw new AssertionError(PbDeprecatedExceptionStrings.lt("insertionPoint", insertionPoint,
                    "0", 0));
        }
        int index = -1 * (insertionPoint + 1);
        addresses.add(index, address);
    }

    private void removeAddress(PbStoreAddress address) {
        int index = Collections.binarySearch(addresses, address);
        if (index < 0) {
            throw new AssertionError(PbDeprecatedExceptionStrings.gte("index", index, "0", 0));
        }
        addresses.remove(index);
    }

    /**
     * Logs this store using a given {@link Logger}.
     * 
     * @param logger
     *            the logger
     * @param logLevel
     *            the log level
     * @param namePrefix
     *            String prefix of the logged values' names.
     */
    public void log(Logger logger, Level logLevel, String namePrefix) {
        if (logger.isLoggable(logLevel)) {
            final List<String> list = encodeToStringList();
            for (String entry : list) {
                logger.log(logLevel, namePrefix + "." + entry);
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((addresses == null) ? 0 : addresses.hashCode());
        result = prime * result + ((stores == null) ? 0 : stores.hashCode());
        result = prime * result + ((values == null) ? 0 : values.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PbDeprecatedStore other = (PbDeprecatedStore) obj;
        if (addresses == null) {
            if (other.addresses != null) {
                return false;
            }
        }
        else if (!addresses.equals(other.addresses)) {
            return false;
        }
        if (stores == null) {
            if (other.stores != null) {
                return false;
            }
        }
        else if (!stores.equals(other.stores)) {
            return false;
        }
        if (values == null) {
            if (other.values != null) {
                return false;
            }
        }
        else if (!values.equals(other.values)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PbStore [");
        final List<String> list = encodeToStringList();
        for (final String entry : list) {
            sb.append("\n" + entry);
        }
        sb.append("\n]");
        return sb.toString();
    }
}
