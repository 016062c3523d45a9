/*
 * Holds a tree of addressed elements, each either a string-backed value or a nested store, kept in
 * one of two storage forms: managed, where elements sit at positions, or unmanaged, where they are
 * keyed by address. A PbStore keeps hints, storage and an optional location in final fields and
 * caches its hash lazily, while every change goes through Builder. Builder switches the storage
 * between the two forms when an operation needs it, and rebuilds each nested store along a path
 * because sub-stores are held as built PbStore objects. The legacy text form writes one line per
 * value, prefixed by the dotted chain of enclosing addresses and followed by percent-escaped text
 * after '='. Decoding groups lines by their first address and recurses one level at a time. Binary
 * encoding is handed to PbEncoder and PbDecoder, and logComparison walks two stores side by side
 * to report their differences line by line.
 */
package de.galberex.pb;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.base.JsonObject;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.io.PbLocation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public final class PbStore extends PbStoreElement implements Iterable<PbStoreEntry> {

    public static final PbName SORT = PbName.newInstance("PB_STORE");

    /**
     * Null arguments are rejected before construction; a missing location must be passed as an
     * empty PbOptional, never as null.
     */
    public static PbStore newInstance(PbStoreManaged managed, PbOptional<PbLocation> location) {
        PbArguments.checkNotNull(managed, "managed");
        PbArguments.checkNotNull(location, "location");
        return new PbStore(managed, location);
    }

    /**
     * The unmanaged variant starts with no hints, so a store made here never reports ARRAY, even
     * if its addresses look like indexes.
     */
    public static PbStore newInstance(PbStoreUnmanaged unmanaged, PbOptional<PbLocation> location) {
        PbArguments.checkNotNull(unmanaged, "unmanaged");
        PbArguments.checkNotNull(location, "location");
        return new PbStore(unmanaged, location);
    }

    /**
     * Every caller gets the same object, an unmanaged store with no hints and no location; equals
     * still matches any other store with those same empty fields.
     */
    public static PbStore getEmptyInstance() {
        //Safe, because PbStore is immutable.
        return EMPTY_INSTANCE;
    }

    /**
     * Differs from getEmptyInstance in its hints and storage kind, so equals tells the two empty
     * instances apart: hints are compared before any entry.
     */
    public static PbStore getEmptyArrayInstance() {
        //Safe, because PbStore is immutable.
        return EMPTY_ARRAY_INSTANCE;
    }

    /**
     * Same as {@link #logComparison(PbStringList.Builder, String, PbStore, PbStore)}, appending the
     * lines to a list.
     */
    @GwtIncompatible
    public static void logComparison(java.util.List<String> result, String prefix, PbStore store1, PbStore store2) {
        // The comparison is collected in a fresh builder and copied afterwards, so result is only
        // touched once the whole comparison has finished; an exception midway leaves result as it
        // was.
        PbArguments.checkNotNull(result, "result");
        PbStringList.Builder lines = PbStringList.Builder.newInstance();
        logComparison(lines, prefix, store1, store2);
        for (String line : lines.build()) {
            result.add(line);
        }
    }

    /**
     * Walks the sorted union of both stores' addresses and writes one or two lines per address,
     * recursing into pairs of sub-stores with the prefix extended by the address and a dot.
     * Example: store1 {a=1, b=2} against store2 {a=1, b=3, c=4} gives an equal line for a, a
     * changed pair (old, then new) for b and an added line for c.
     */
    @GwtIncompatible
    public static void logComparison(PbStringList.Builder result, String prefix, PbStore store1, PbStore store2) {
        PbArguments.checkNotNull(result, "result");
        PbArguments.checkNotNull(prefix, "prefix");
        PbArguments.checkNotNull(store1, "store1");
        PbArguments.checkNotNull(store2, "store2");

        // The TreeSet merges the addresses of both stores into one sorted set without duplicates,
        // so each address is reported exactly once, in order.
        TreeSet<PbStoreAddress> addresses = new TreeSet<PbStoreAddress>();
        for (PbStoreAddress address : store1.addresses()) {
            addresses.add(address);
        }
        for (PbStoreAddress address : store2.addresses()) {
            addresses.add(address);
        }
        for (PbStoreAddress address : addresses) {
            // orElse(null) turns absence into null, so the branches below can test presence with
            // plain null checks.
            PbStoreElement element1 = store1.getElement(address).orElse(null);
            PbStoreElement element2 = store2.getElement(address).orElse(null);
            if (element1 != null) {
                if (element2 != null) {
                    if (element1 instanceof PbStoreValue) {
                        PbStoreValue value1 = (PbStoreValue) element1;
                        if (element2 instanceof PbStoreValue) {
                            PbStoreValue value2 = (PbStoreValue) element2;
                            if (value1.equals(value2)) {
                                // Line markers: four spaces mean equal, "(*)" then "new" mean
                                // changed, "(-)" means only in store1, "(+)" means only in store2.
                                // A trailing "." marks a sub-store instead of a value.
                                result.add("    " + prefix + address + "=" + value1);
                            } else {
                                result.add("(*) " + prefix + address + "=" + value1);
                                result.add("new " + prefix + address + "=" + value2);
                            }
                        } else {
                            // A value replaced by a sub-store is shown as the old value plus a
                            // bare "new address." line; the contents of the new sub-store are not
                            // listed.
                            result.add("(*) " + prefix + address + "=" + value1);
                            result.add("new " + prefix + address + ".");
                        }
                    } else {
                        // The cast relies on every element being either a PbStoreValue or a
                        // PbStore; any other PbStoreElement subtype would throw ClassCastException
                        // here.
                        PbStore subStore1 = (PbStore) element1;
                        if (element2 instanceof PbStoreValue) {
                            PbStoreValue value2 = (PbStoreValue) element2;
                            result.add("(*) " + prefix + address + ".");
                            result.add("new " + prefix + address + "=" + value2);
                        } else {
                            PbStore subStore2 = (PbStore) element2;
                            // When both sides are sub-stores, no line is written for the address
                            // itself, only the nested comparison's lines, so two equal sub-stores
                            // show up as their equal-marked leaves.
                            logComparison(result, prefix + address + ".", subStore1, subStore2);
                        }
                    }
                } else {
                    if (element1 instanceof PbStoreValue) {
                        // This branch prints the raw getValue() string, while the other branches
                        // print the PbStoreValue object itself.
                        result.add("(-) " + prefix + address + "=" + ((PbStoreValue) element1).getValue());
                    } else {
                        PbStore subStore1 = (PbStore) element1;
                        result.add("(-) " + prefix + address + ".");
                        // A sub-store that was removed is compared against the empty store, so
                        // every line inside it is listed as removed; line 117 does the same for
                        // added sub-stores.
                        logComparison(result, prefix + address + ".", subStore1, getEmptyInstance());
                    }
                }
            } else {
                if (element2 != null) {
                    if (element2 instanceof PbStoreValue) {
                        PbStoreValue value2 = (PbStoreValue) element2;
                        result.add("(+) " + prefix + address + "=" + value2);
                    } else {
                        PbStore subStore2 = (PbStore) element2;
                        result.add("(+) " + prefix + address + ".");
                        // Comparing against the empty store marks every nested line as added.
                        logComparison(result, prefix + address + ".", getEmptyInstance(), subStore2);
                    }
                } else {
                    // Every address in the set came from one of the two stores, so at least one
                    // element is present.
                    throw new PbUnreachableCodeError();
                }
            }
        }
    }

    /**
     * Opens the file, delegates to decodeLegacyTextFromStream and then closes the buffered stream
     * itself. The stream method has already closed it through its reader, and a second close on a
     * BufferedInputStream has no effect.
     */
    @Deprecated
    @GwtIncompatible
    public static PbStore decodeLegacyTextFile(File file) throws PbException {
        // The stream is opened outside the try so that close in the finally block is only
        // attempted on a stream that was actually created.
        InputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            // FileInputStream also throws FileNotFoundException for a directory or a file that
            // cannot be opened; all of these are reported as PbIOException.
            throw PbIOException.newInstance("Creating input stream failed.", e);
        }
        PbStore store;
        try {
            store = decodeLegacyTextFromStream(in);
        } finally {
            // If decoding throws and close also throws, the exception from close replaces the one
            // from decoding.
            try {
                in.close();
            } catch (IOException e) {
                throw PbIOException.newInstance("Closing input stream failed.", e);
            }
        }
        return store;
    }

    /**
     * Reads every line into memory first and decodes the complete list afterwards, so a
     * nesting-depth error surfaces only after the whole stream is read. The stream is closed
     * through the reader whether or not reading succeeds.
     */
    @Deprecated
    @GwtIncompatible
    public static PbStore decodeLegacyTextFromStream(InputStream in) throws PbException {
        PbArguments.checkNotNull(in, "in");
        PbStringList.Builder lines = PbStringList.Builder.newInstance();
        // The text format is always read as UTF-8, whatever the platform's default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            // readLine strips "\n", "\r" and "\r\n", so files with either line ending decode the
            // same way.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw PbIOException.newInstance("Reading from input stream reader failed.", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                throw PbIOException.newInstance("Closing input stream reader failed.", e);
            }
        }
        // Decoding starts at depth 0; each recursive call for a nested prefix adds one.
        return decodeFromStringList(lines.build(), 0);
    }

    /**
     * Recursive worker that uses only its arguments, never this. It appends one line per value,
     * prefixed by the dotted addresses of the enclosing sub-stores, and recurses into non-empty
     * sub-stores. Example, with addresses printing as their names: {x=1, s={y=a%b}} yields "x=1"
     * and "s.y=a%%b".
     */
    private void encodeToStringList(PbStore store, PbStringList.Builder list, String prefix) {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(list, "list");
        PbArguments.checkNotNull(prefix, "prefix");

        for (PbStoreEntry entry : store) {
            // A value line is the address, '=' and the escaped value. Decoding splits at the first
            // '=' or '.', which falls right after the address as long as the address text contains
            // neither, so '=' and '.' inside values survive.
            if (entry.getElement() instanceof PbStoreValue) {
                String escapedValue = escape(((PbStoreValue) entry.getElement()).getValue());
                // Capacity is the exact final length: prefix, address, one '=' and the escaped
                // value. For example, "a." + "b" + "=" + "x" gives 5.
                StringBuilder line = new StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1 + escapedValue.length());
                line.append(prefix).append(entry.getAddress()).append('=').append(escapedValue);
                list.add(line.toString());
            } else {
                PbAsserts.assertTrue(entry.getElement() instanceof PbStore, "entry.getElement() instanceof PbStore");
                PbStore subStore = (PbStore) entry.getElement();
                StringBuilder newPrefix = new StringBuilder(prefix.length() + entry.getAddress().toString().length() + 1);
                newPrefix.append(prefix).append(entry.getAddress()).append('.');
                // An empty sub-store produces no lines of its own when recursed into, so it is
                // written as the bare prefix "addr." to keep it in the output; the decoder reads
                // that line back as an empty sub-store.
                if (subStore.isEmpty()) {
                    list.add(newPrefix.toString());
                } else {
                    encodeToStringList(subStore, list, newPrefix.toString());
                }
            }
        }
    }

    /**
     * toString, encodeToImmutableBuffer and the legacy stream encoder all take their lines from
     * here, so all three produce the same text apart from line endings.
     */
    private PbStringList encodeToStringList(PbStore store) {
        PbArguments.checkNotNull(store, "store");
        // The initial capacity of length() only covers the top level; nested entries grow the list
        // beyond it.
        PbStringList.Builder result = PbStringList.Builder.newInstance(store.length());
        encodeToStringList(store, result, "");
        return result.build();
    }

    /**
     * Decodes a flat list of lines one level at a time: "addr=value" lines become values at this
     * level, while "addr.rest" lines are grouped by addr and their rest is handed to a recursive
     * call that builds the sub-store. Example: "a=1", "b.c=2", "b.d=3" give the value a=1, plus a
     * group for b holding "c=2" and "d=3" that is decoded into a sub-store and set at b.
     */
    private static PbStore decodeFromStringList(PbStringList list, int stackDepth) throws PbException {
        PbArguments.checkNotNull(list, "list");
        // Maps each sub-store address to the lines gathered for it so far; only the current run of
        // lines is held in linesPrefix and lines until the prefix changes.
        Map<String, PbStringList.Builder> prefixLines = new HashMap<>();
        String linesPrefix = null;
        PbStringList.Builder lines = null;
        // The depth counter grows by one per nested prefix level, so input nested deeper than
        // MAX_DECODING_DEPTH levels fails with an exception instead of recursing without bound.
        if (stackDepth == MAX_DECODING_DEPTH) {
            // The check runs before any line is read, so even an empty list fails once recursion
            // reaches the limit.
            throw PbException.newInstance("Maximum decoding depth reached.");
        }
        // The decoded store starts from Builder.newInstance, so it is unmanaged with no hints and
        // no location; the text form carries none of these.
        Builder builder = Builder.newInstance();
        for (String line : list) {
            // Lines with no '=' or '.' at all, the empty line included, leave separator at zero
            // and are dropped.
            char separator = 0;
            String prefix = null;
            // Only the first '=' or '.' on a line is examined. If the text before it is not a
            // valid address, the line is skipped entirely, because separator stays zero and
            // neither branch below runs.
            search:
            for (int j = 0; j < line.length(); j++) {
                if (line.charAt(j) == '=' || line.charAt(j) == '.') {
                    // The prefix is trimmed, so spaces around the address are ignored; the text
                    // after the separator is kept exactly as written.
                    prefix = line.substring(0, j).trim();
                    if (PbStoreAddress.isOk(prefix)) {
                        separator = line.charAt(j);
                        // From here on, line holds only the text after the separator: the raw
                        // escaped value for '=', or the remaining dotted path for '.'.
                        line = line.substring(j + 1);
                    } else {
                        prefix = null;
                    }
                    break  search;
                }
            }
            if (separator == '=') {
                // Values are unescaped only at the level where their '=' is found, so a nested
                // line passes its escapes down unchanged until the recursion reaches that level.
                line = unescape(line);
                builder.setValue(prefix, line);
            } else if (separator == '.') {
                // Lines for one sub-store are gathered while consecutive lines share a prefix.
                // When the prefix changes, the gathered lines are parked in prefixLines, and a
                // later return to the same prefix resumes that same builder, so non-adjacent lines
                // still merge into one sub-store.
                if (linesPrefix != null && !linesPrefix.equals(prefix)) {
                    // Example: for "a.x=1", "b.y=2", "a.z=3", group a is parked when b starts, b
                    // is parked when a comes back, and a's parked builder is fetched again, so a
                    // ends up with "x=1" and "z=3".
                    prefixLines.put(linesPrefix, lines);
                    linesPrefix = null;
                    lines = null;
                }
                if (linesPrefix == null) {
                    linesPrefix = prefix;
                    // Fetching the parked builder, rather than starting a new one, is what joins
                    // separate runs of the same prefix.
                    lines = prefixLines.get(prefix);
                    if (lines == null) {
                        lines = PbStringList.Builder.newInstance();
                    }
                }
                // A line such as "a." has nothing after the dot. It adds no line but still
                // registers the prefix, so an empty sub-store is created for "a"; this is how the
                // encoder writes empty sub-stores.
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        }
        // The last open group is never flushed inside the loop, so it has to be stored here or its
        // lines would be lost.
        if (linesPrefix != null) {
            prefixLines.put(linesPrefix, lines);
            linesPrefix = null;
            lines = null;
        }
        // Sub-stores are set in HashMap key order rather than file order. If an address also had a
        // value line, the value set earlier is replaced here by the sub-store.
        for (String prefix : prefixLines.keySet()) {
            lines = prefixLines.get(prefix);
            // Each group is decoded one level deeper; a PbException from any depth propagates
            // unchanged to the caller.
            PbStore subStore = decodeFromStringList(lines.build(), stackDepth + 1);
            builder.setStore(prefix, subStore);
        }
        return builder.build();
    }

    /**
     * Covers the C0 range 0 to 31, including tab and newline, and the C1 range 127 to 159. These
     * are escaped because a raw newline would split one value across two lines in the text format.
     */
    private static boolean isOtherControl(int codePoint) {
        return ((codePoint >= 0) && (codePoint <= 31)) || ((codePoint >= 127) && (codePoint <= 159));
    }

    /**
     * Control code points become '%' followed by six hex digits; for example a newline (10)
     * becomes "%00000a". A literal '%' is doubled to "%%" so unescape can tell it apart from an
     * escape. Everything else is copied as is, supplementary code points included.
     */
    private static final String escape(String stringToEscape) {
        // Capacity starts at the input length, which is exact when nothing needs escaping; each
        // escaped control character and each doubled '%' grows the output beyond it.
        StringBuilder sb = new StringBuilder(stringToEscape.length());
        PbCodePointIterator it = PbCodePointIterator.newInstance(stringToEscape);
        while (it.hasNext()) {
            int codePoint = it.next();
            if (isOtherControl(codePoint)) {
                sb.append("%");
                // Six digits is the width unescape reads back; changing it on one side only would
                // break decoding of existing text.
                sb.append(PbIntegers.toHexString(codePoint, 6));
            } else if (codePoint == '%') {
                sb.append('%');
                sb.append('%');
            } else {
                sb.append(Character.toChars(codePoint));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses escape. "%%" becomes '%'. '%' plus six hex digits becomes that code point if
     * PbChars accepts it. Any other '%' is kept literally, so malformed input never fails.
     */
    private static final String unescape(String stringToUnescape) {
        // Scans by char rather than by code point; surrogate pairs that are not part of an escape
        // are copied as two chars and so come out unchanged.
        StringBuilder sb = new StringBuilder(stringToUnescape.length());
        for (int i = 0; i < stringToUnescape.length(); i++) {
            if (stringToUnescape.charAt(i) == '%') {
                // "%%" is checked first, so "%%000041" decodes to "%000041" and not to a '%'
                // followed by 'A'.
                if (i < stringToUnescape.length() - 1 && stringToUnescape.charAt(i + 1) == '%') {
                    sb.append('%');
                    i++;
                    continue;
                }
                // The test is strict, so at least seven characters must follow the '%'. An escape
                // that ends the string exactly, such as "%00000a" at the very end, is not decoded
                // and stays literal.
                if (i < stringToUnescape.length() - 6) {
                    try {
                        // The six characters right after the '%' are parsed as hex.
                        // Integer.parseInt also accepts a leading '+' or '-' there, and the
                        // resulting number is then judged by PbChars.isCodePointOk.
                        int codePoint = Integer.parseInt(stringToUnescape.substring(i + 1, i + 1 + 6), 16);
                        // For a code point PbChars rejects, the '%' is emitted literally below,
                        // and the six digits are then copied as ordinary characters on the
                        // following iterations.
                        if (PbChars.isCodePointOk(codePoint)) {
                            sb.append(Character.toChars(codePoint));
                            // Skips the six hex digits; the loop's own i++ then steps past the
                            // last of them.
                            i += 6;
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        // Not an escape sequence, the '%' is kept literally.
                    }
                }
                // Reached for a lone '%', an unparsable or rejected sequence, or too few
                // characters left; only the '%' is written here, and the characters after it are
                // handled one by one.
                sb.append('%');
            } else {
                sb.append(stringToUnescape.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * These views are created once per store; each one reads managedOrUnmanaged whenever it is
     * used, so none of them needs refreshing.
     */
    private final ValueStringsIterable valueStringsIterable = new ValueStringsIterable();

    private final EntriesCollection entriesCollection = new EntriesCollection();

    private final ValuesCollection valuesCollection = new ValuesCollection();

    private final StoresCollection storesCollection = new StoresCollection();

    /**
     * A managed store always carries the ARRAY and ARRAY_MANAGED hints, matching what
     * Builder.newArrayInstance sets.
     */
    private PbStore(PbStoreManaged managed, PbOptional<PbLocation> location) {
        this.hints = PbFlagSet.of(PbStoreHints.ARRAY, PbStoreHints.ARRAY_MANAGED);
        this.managedOrUnmanaged = managed;
        this.location = location;
    }

    private PbStore(PbStoreUnmanaged unmanaged, PbOptional<PbLocation> location) {
        this.hints = PbFlagSet.getEmptyInstance();
        this.managedOrUnmanaged = unmanaged;
        this.location = location;
    }

    /**
     * Takes hints and location as they are and builds the storage from the builder's storage
     * builder; hash stays 0 until hashCode first runs.
     */
    private PbStore(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.hints = builder.hints;
        this.managedOrUnmanaged = builder.managedOrUnmanaged.build();
        this.location = builder.location;
    }

    public PbFlagSet<PbStoreHints> getHints() {
        return hints;
    }

    public PbStoreManagedOrUnmanaged asManagedOrUnmanaged() {
        return managedOrUnmanaged;
    }

    /**
     * Counts top-level entries only; entries inside sub-stores are not included.
     */
    public int length() {
        return managedOrUnmanaged.length();
    }

    public boolean isEmpty() {
        return managedOrUnmanaged.isEmpty();
    }

    @Override
    public Iterator<PbStoreEntry> iterator() {
        return managedOrUnmanaged.entries().iterator();
    }

    /**
     * The entries in address order, each an address with a value or a sub-store.
     */
    public Collection<Entry> entries() {
        return entriesCollection;
    }

    public Iterable<PbStoreAddress> addresses() {
        return managedOrUnmanaged.addresses();
    }

    public Iterable<PbStoreElement> elements() {
        return managedOrUnmanaged.elements();
    }

    /**
     * The values as strings, in address order; same elements as {@link #valueStrings()}.
     */
    public Collection<String> values() {
        return valuesCollection;
    }

    public Iterable<String> valueStrings() {
        return valueStringsIterable;
    }

    /**
     * The sub-stores in address order.
     */
    public Collection<PbStore> stores() {
        return storesCollection;
    }

    public Iterable<PbStoreEntry> descendingEntries() {
        return managedOrUnmanaged.descendingEntries();
    }

    public Iterable<PbStoreAddress> descendingAddresses() {
        return managedOrUnmanaged.descendingAddresses();
    }

    public Iterable<PbStoreElement> descendingElements() {
        return managedOrUnmanaged.descendingElements();
    }

    public Iterable<PbStoreValue> descendingValues() {
        return managedOrUnmanaged.descendingValues();
    }

    public Iterable<String> descendingValueStrings() {
        // Unlike valueStrings, this creates a new iterable on every call; its iterator reads
        // descendingValues when iteration starts.
        return new DescendingValueStringsIterable();
    }

    public Iterable<PbStore> descendingStores() {
        return managedOrUnmanaged.descendingStores();
    }

    public boolean hasAddress(PbStoreAddress address) {
        return managedOrUnmanaged.hasAddress(address);
    }

    public boolean hasAddress(String address) {
        // The string is parsed into an address first, and any exception from
        // PbStoreAddress.newInstance propagates instead of giving false; the other String
        // overloads work the same way.
        return hasAddress(PbStoreAddress.newInstance(address));
    }

    /**
     * An empty path gives false here, whereas getElement and getValue reject an empty path with an
     * argument error.
     */
    public boolean hasAddress(PbStorePath path) {
        // Resolves all but the last address as sub-stores, then asks that sub-store about the last
        // address. Example: for the path a.b.c, sub-stores must exist at a and then b; if a holds
        // a value, the result is false.
        PbArguments.checkNotNull(path, "path");
        if (path.isEmpty()) {
            return false;
        }
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().hasAddress(path.getLastAddress());
        } else {
            return false;
        }
    }

    public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
        return managedOrUnmanaged.getElement(address);
    }

    public PbOptional<PbStoreElement> getElement(String address) {
        return getElement(PbStoreAddress.newInstance(address));
    }

    public PbOptional<PbStoreElement> getElement(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        // The empty path is rejected because it has no last address to look up; a missing or
        // non-store step along the way gives an empty result, not an error.
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getElement(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    public boolean hasValue(PbStoreAddress address) {
        // True only for a value; an address holding a sub-store gives false, just like a missing
        // one.
        PbOptional<PbStoreElement> element = getElement(address);
        return element.isPresent() && element.get() instanceof PbStoreValue;
    }

    public boolean hasValue(String address) {
        return hasValue(PbStoreAddress.newInstance(address));
    }

    public boolean hasValue(PbStorePath path) {
        PbOptional<PbStoreElement> element = getElement(path);
        return element.isPresent() && element.get() instanceof PbStoreValue;
    }

    /**
     * A sub-store at the address yields empty, the same as no entry at all; getElement tells these
     * two cases apart.
     */
    public PbOptional<String> getValue(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return PbOptional.of(value.getValue());
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<String> getValue(String address) {
        return getValue(PbStoreAddress.newInstance(address));
    }

    public PbOptional<String> getValue(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getValue(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * False both for a missing address and for a sub-store, so false does not prove that a
     * non-null value is present.
     */
    public boolean isValueNull(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return value.isNull();
        } else {
            return false;
        }
    }

    public boolean isValueNull(String address) {
        return isValueNull(PbStoreAddress.newInstance(address));
    }

    /**
     * Conversion is left to PbStoreValue.getBool; this method only filters out missing addresses
     * and sub-stores.
     */
    public PbOptional<Boolean> getValueBool(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return value.getBool();
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Boolean> getValueBool(String address) {
        return getValueBool(PbStoreAddress.newInstance(address));
    }

    public PbOptional<Boolean> getValueBool(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getValueBool(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Long> getValueLong(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return value.getLong();
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Long> getValueLong(String address) {
        return getValueLong(PbStoreAddress.newInstance(address));
    }

    public PbOptional<Long> getValueLong(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getValueLong(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * The typed getters share one shape: element lookup, a check that the element is a value, then
     * the PbStoreValue conversion, whose empty result passes through unchanged.
     */
    public PbOptional<Integer> getValueInt(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return value.getInt();
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Integer> getValueInt(String address) {
        return getValueInt(PbStoreAddress.newInstance(address));
    }

    public PbOptional<Integer> getValueInt(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getValueInt(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Double> getValueDouble(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStoreValue) {
            PbStoreValue value = (PbStoreValue) element.get();
            return value.getDouble();
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<Double> getValueDouble(String address) {
        return getValueDouble(PbStoreAddress.newInstance(address));
    }

    public PbOptional<Double> getValueDouble(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
        PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
        if (subStore.isPresent()) {
            return subStore.get().getValueDouble(path.getLastAddress());
        } else {
            return PbOptional.empty();
        }
    }

    public boolean hasStore(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        return element.isPresent() && element.get() instanceof PbStore;
    }

    public boolean hasStore(String address) {
        return hasStore(PbStoreAddress.newInstance(address));
    }

    public boolean hasStore(PbStorePath path) {
        PbOptional<PbStoreElement> element = getElement(path);
        return element.isPresent() && element.get() instanceof PbStore;
    }

    /**
     * The single-address lookup that all path methods build on; a value at the address counts as
     * no store.
     */
    public PbOptional<PbStore> getStore(PbStoreAddress address) {
        PbOptional<PbStoreElement> element = getElement(address);
        if (element.isPresent() && element.get() instanceof PbStore) {
            return PbOptional.of((PbStore) element.get());
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<PbStore> getStore(String address) {
        return getStore(PbStoreAddress.newInstance(address));
    }

    /**
     * An empty path returns this store itself. Any address that misses or holds a value makes the
     * result empty.
     */
    public PbOptional<PbStore> getStore(PbStorePath path) {
        PbArguments.checkNotNull(path, "path");
        PbOptional<PbStore> subStore = PbOptional.of(this);
        for (PbStoreAddress address : path) {
            // currentStore is always present here, because the loop returns as soon as a step
            // misses, so get() never runs on an empty optional.
            PbOptional<PbStore> currentStore = subStore;
            subStore = currentStore.get().getStore(address);
            if (!subStore.isPresent()) {
                return PbOptional.empty();
            }
        }
        return subStore;
    }

    public boolean isSubsetOf(PbStore other) {
        PbArguments.checkNotNull(other, "other");
        // Each entry must be present in other at the same address with a matching kind. Values
        // must be equal; sub-stores are checked recursively, so other may hold extra entries at
        // any depth. Hints and location are not compared.
        for (PbStoreEntry entry : this) {
            // Example: {a=1, s={x=2}} is a subset of {a=1, b=5, s={x=2, y=3}} but not of {a=1,
            // s=3}, because s is a sub-store on one side and a value on the other.
            PbOptional<PbStoreElement> otherElement = other.getElement(entry.getAddress());
            if (!otherElement.isPresent()) {
                return false;
            }
            PbStore subStore = null;
            if (entry.getElement() instanceof PbStore) {
                subStore = (PbStore) entry.getElement();
            }
            PbStore otherSubStore = null;
            if (otherElement.get() instanceof PbStore) {
                otherSubStore = (PbStore) otherElement.get();
            }
            if (subStore != null && (otherSubStore == null || !subStore.isSubsetOf(otherSubStore))) {
                return false;
            }
            PbStoreValue value = null;
            if (entry.getElement() instanceof PbStoreValue) {
                value = (PbStoreValue) entry.getElement();
            }
            PbStoreValue otherValue = null;
            if (otherElement.get() instanceof PbStoreValue) {
                otherValue = (PbStoreValue) otherElement.get();
            }
            if (value != null && (otherValue == null || !value.equals(otherValue))) {
                return false;
            }
        }
        return true;
    }

    public PbOptional<PbLocation> getLocation() {
        return location;
    }

    /**
     * Returns this unchanged when nothing had to be removed, so callers may get the same instance
     * back.
     */
    public PbStore removeAllLocationsAndHints() {
        // Works on a copy made by newBuilder; the builder's report covers its hints, its location
        // and whatever its storage reports, so a new store is built whenever any of these had
        // something to remove.
        Builder builder = newBuilder();
        if (!builder.removeAllLocationsAndHints()) {
            return this;
        }
        return builder.build();
    }

    @Deprecated
    @GwtIncompatible
    public void encodeLegacyTextToStream(OutputStream out) throws PbException {
        PbArguments.checkNotNull(out, "out");
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
        try {
            // Flushing inside the inner try means a write failure is reported as a write error,
            // not later as a close error.
            try {
                PbStringList list = encodeToStringList(this);
                for (String line : list) {
                    // Lines always end in "\n", never in the platform separator, so output is the
                    // same on every system.
                    writer.write(line + "\n");
                }
                writer.flush();
            } catch (IOException e) {
                throw PbIOException.newInstance("Writing to output stream writer failed.", e);
            }
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                throw PbIOException.newInstance("Closing output stream writer failed.", e);
            }
        }
    }

    @Deprecated
    @GwtIncompatible
    public void encodeLegacyTextToFile(File file) throws PbException {
        PbArguments.checkNotNull(file, "file");
        // getParentFile is null for a bare file name, in which case no directories are created.
        File parent = file.getParentFile();
        if (parent != null) {
            try {
                Files.createDirectories(parent.toPath());
            } catch (IOException e) {
                throw PbIOException.newInstance("Creating directories failed.", e);
            }
        }
        OutputStream out;
        try {
            // Opening a FileOutputStream truncates any existing file at this path.
            out = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            throw PbIOException.newInstance("Creating output stream failed.", e);
        }
        try {
            encodeLegacyTextToStream(out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                throw PbIOException.newInstance("Closing output stream failed.", e);
            }
        }
    }

    /**
     * Encoding of a store as bytes: the legacy text form (one "address=value" line per value) or
     * the binary form of {@link PbEncoder#encodeStore(PbStore)}.
     */
    public enum EncodingType {
        TEXTUAL_ENCODING,
        BINARY_ENCODING,
    }

    /**
     * One entry of a store: an address with either a value or a sub-store. An entry made by the
     * caller may hold both, but a store takes only one of them per address (see
     * {@link Builder#set(Entry)}).
     */
    public static final class Entry implements Comparable<Entry> {

        private final PbStoreAddress address;

        /**
         * At least one of value and store is present, and an entry made by the caller may hold
         * both; only an entry with neither is rejected.
         */
        private final PbOptional<PbStoreValue> value;

        private final PbOptional<PbStore> store;

        public Entry(PbStoreAddress address, PbStore store) {
            this(address, null, store);
        }

        public Entry(PbStoreAddress address, String value) {
            this(address, value, null);
        }

        /**
         * At least one of value and store must be given; an entry with neither is rejected.
         */
        public Entry(PbStoreAddress address, String value, PbStore store) {
            // A null value string means no value, not a null value; a null store likewise means no
            // sub-store.
            this(address, (value != null) ? PbOptional.of(PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty())) : PbOptional.<PbStoreValue>empty(), PbOptional.ofNullable(store));
        }

        private Entry(PbStoreAddress address, PbOptional<PbStoreValue> value, PbOptional<PbStore> store) {
            PbArguments.checkNotNull(address, "address");
            if (!value.isPresent() && !store.isPresent()) {
                throw new IllegalArgumentException("value and store are null.");
            }
            this.address = address;
            this.value = value;
            this.store = store;
        }

        private static Entry fromStoreEntry(PbStoreEntry entry) {
            // Passes the store entry's optional value and optional sub-store through unchanged.
            return new Entry(entry.getAddress(), entry.getValue(), entry.getStore());
        }

        public PbStoreAddress getAddress() {
            return address;
        }

        public boolean hasValue() {
            return value.isPresent();
        }

        /**
         * Returns the value, or {@code null} if the entry holds a sub-store.
         */
        public String getValue() {
            return value.isPresent() ? value.get().getValue() : null;
        }

        public PbOptional<String> getOptionalValue() {
            return value.isPresent() ? PbOptional.of(value.get().getValue()) : PbOptional.<String>empty();
        }

        /**
         * The whole value must read as the type; otherwise, or without a value, the result is
         * empty.
         */
        public PbOptional<Boolean> getValueAsBool() {
            return value.isPresent() ? value.get().getBool() : PbOptional.<Boolean>empty();
        }

        public PbOptional<Long> getValueAsLong() {
            return value.isPresent() ? value.get().getLong() : PbOptional.<Long>empty();
        }

        public PbOptional<Integer> getValueAsInt() {
            return value.isPresent() ? value.get().getInt() : PbOptional.<Integer>empty();
        }

        public PbOptional<Double> getValueAsDouble() {
            return value.isPresent() ? value.get().getDouble() : PbOptional.<Double>empty();
        }

        public boolean hasStore() {
            return store.isPresent();
        }

        /**
         * Returns the sub-store, or {@code null} if the entry holds a value.
         */
        public PbStore getStore() {
            return store.orElse(null);
        }

        public PbOptional<PbStore> getOptionalStore() {
            return store;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + address.hashCode();
            // The value is hashed through getOptionalValue, the same text-only view equals uses,
            // so two values with equal text but different locations count as equal.
            result = prime * result + getOptionalValue().hashCode();
            result = prime * result + store.hashCode();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry other = (Entry) obj;
            // Values are compared as text via getOptionalValue, while sub-stores are compared with
            // PbStore.equals, hints and location included.
            return address.equals(other.address) && getOptionalValue().equals(other.getOptionalValue()) && store.equals(other.store);
        }

        /**
         * Orders by address first; the value and then the sub-store only break ties.
         */
        @Override
        public int compareTo(Entry other) {
            int result = address.compareTo(other.address);
            if (result != 0) {
                return result;
            }
            result = PbOptional.compare(getOptionalValue(), other.getOptionalValue());
            if (result != 0) {
                return result;
            }
            return PbOptional.compare(store, other.store);
        }

        @Override
        public String toString() {
            return "PbStore.Entry [address=" + address + ", value=" + getOptionalValue() + ", store=" + store + "]";
        }
    }

    /**
     * Binary counterpart of decodeFromTextBuffer; malformed input surfaces as PbParsingException
     * from PbDecoder rather than as an argument error.
     */
    public static PbStore decodeFromBuffer(PbBuffer buffer) throws PbParsingException {
        PbArguments.checkNotNull(buffer, "buffer");
        return PbDecoder.newInstance(buffer).decodeStore();
    }

    /**
     * Decodes the legacy text form (UTF-8, lines ended by "\n", "\r" or "\r\n").
     *
     * @throws IllegalArgumentException if the text is nested deeper than the decoder allows.
     */
    public static PbStore decodeFromTextBuffer(PbBuffer buffer) {
        PbArguments.checkNotNull(buffer, "buffer");
        // The limit of -1 keeps trailing empty strings, so blank lines inside the text survive as
        // lines; "\r\n" is tried first, so a Windows line end counts as one break, not two.
        String[] pieces = buffer.readUtf8String().split("\r\n|\r|\n", -1);
        // A final line ending leaves an empty last piece, which is no line.
        int count = (pieces.length > 0 && pieces[pieces.length - 1].isEmpty()) ? pieces.length - 1 : pieces.length;
        // Example: "a=1\n" splits into "a=1" and "", giving a count of 1.
        PbStringList.Builder lines = PbStringList.Builder.newInstance(count);
        for (int i = 0; i < count; i++) {
            lines.add(pieces[i]);
        }
        try {
            return decodeFromStringList(lines.build(), 0);
        } catch (PbException e) {
            // The depth limit is the PbException that decodeFromStringList raises itself, so this
            // wrapping is how text nested too deeply reaches callers.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the value at the address, or {@code null} if there is none.
     */
    public String value(PbStoreAddress address) {
        return getValue(address).orElse(null);
    }

    /**
     * Returns the value at the address as an int, or {@code null} if there is none or it is no
     * int.
     */
    public Integer valueInt(PbStoreAddress address) {
        return getValueInt(address).orElse(null);
    }

    /**
     * Returns the sub-store at the address, or {@code null} if there is none.
     */
    public PbStore store(PbStoreAddress address) {
        return getStore(address).orElse(null);
    }

    /**
     * Returns the sub-store of the entry at the index (in address order), if that entry holds one.
     */
    public PbOptional<PbStore> getStoreAt(int idx) {
        // Walks the iterator idx steps, so the cost grows with the index; out-of-range indexes are
        // rejected before iteration. Example: idx 2 on a store of length 3 skips two entries and
        // returns the third entry's sub-store.
        PbIndices.checkIndexOutOfBounds(idx, "idx", length(), "length()");
        Iterator<PbStoreEntry> it = iterator();
        for (int i = 0; i < idx; i++) {
            it.next();
        }
        return it.next().getStore();
    }

    /**
     * Converts the store to a JSON object: a value becomes a string member, a sub-store an object
     * member.
     */
    public JsonObject toJsonObject() {
        // Recursion follows the sub-store tree; every value, numeric text included, is written as
        // a JSON string member.
        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        for (PbStoreEntry e : this) {
            if (e.hasValue()) {
                // Relies on each entry holding either a value or a sub-store: hasValue picks the
                // branch, so the optional read in that branch is expected to be present.
                jsonBuilder.putString(e.getAddress().toString(), e.getValueString().get());
            } else {
                jsonBuilder.putObject(e.getAddress().toString(), e.getStore().get().toJsonObject());
            }
        }
        return jsonBuilder.build();
    }

    public PbBuffer encodeToImmutableBuffer(EncodingType type) {
        PbArguments.checkNotNull(type, "type");
        // The textual branch ends every line with '\n', the same text encodeLegacyTextToStream
        // writes, and decodeFromTextBuffer reads it back; a null type is rejected before the
        // switch.
        switch (type) {
            case BINARY_ENCODING:
                return PbEncoder.newInstance().encodeStore(this).toBuffer();
            case TEXTUAL_ENCODING:
                StringBuilder sb = new StringBuilder();
                for (String line : encodeToStringList(this)) {
                    sb.append(line).append('\n');
                }
                return PbBuffer.fromStringUtf8(sb.toString());
            default:
                // Runs only for an EncodingType constant that the cases above do not handle.
                throw new UnimplementedEnumError(type);
        }
    }

    @GwtIncompatible
    public void encodeToFile(File file, EncodingType encodingType) throws IOException {
        PbArguments.checkNotNull(file, "file");
        File parent = file.getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        encodeToImmutableBuffer(encodingType).toFile(file);
    }

    public Builder newBuilder() {
        // The builder starts from this store's hints and location and a builder derived from its
        // storage.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is cached lazily in a non-final field. Zero means "not computed yet", so a
        // store whose hash really is 0 is recomputed on each call. Concurrent callers at worst
        // compute the same value twice.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Mixes hints, then each entry in iteration order, then location, the same fields
            // equals compares, so equal stores hash alike; the isEmpty check only skips creating
            // an iterator.
            result = prime * result + hints.hashCode();
            if (!managedOrUnmanaged.isEmpty()) {
                for (PbStoreEntry entry : managedOrUnmanaged.entries()) {
                    result = prime * result + entry.hashCode();
                }
            }
            result = prime * result + location.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PbStore)) {
            return false;
        }
        PbStore other = (PbStore) obj;
        // Compares cached hashes only when both have already been computed, as a quick rejection;
        // zero means not computed, so it cannot be used.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!hints.equals(other.hints)) {
            return false;
        }
        if (managedOrUnmanaged.length() != other.managedOrUnmanaged.length()) {
            return false;
        }
        // Entries are compared pairwise in iteration order, so two stores with the same entries in
        // a different order are not equal. The length check above guarantees the other iterator
        // does not run out first.
        Iterator<PbStoreEntry> otherIt = other.managedOrUnmanaged.entries().iterator();
        for (PbStoreEntry entry : managedOrUnmanaged.entries()) {
            PbAsserts.assertTrue(otherIt.hasNext(), "otherIt.hasNext()");
            PbStoreEntry otherEntry = otherIt.next();
            if (!entry.equals(otherEntry)) {
                return false;
            }
        }
        if (!location.equals(other.location)) {
            return false;
        }
        return true;
    }


    public int compareTo(PbStore other) {
        PbArguments.checkNotNull(other, "other");
        // Hints are the primary key, so two stores with different hints are ordered by hints
        // alone, whatever their storage kind.
        int result = PbObjects.compare(hints, other.hints);
        if (result == 0) {
            // When the hints are equal, every unmanaged store sorts before every managed one.
            // Stores of the same kind are compared by their own contents.
            if (managedOrUnmanaged instanceof PbStoreUnmanaged) {
                if (other.managedOrUnmanaged instanceof PbStoreUnmanaged) {
                    PbStoreUnmanaged unmanaged = (PbStoreUnmanaged) managedOrUnmanaged;
                    PbStoreUnmanaged otherUnmanaged = (PbStoreUnmanaged) other.managedOrUnmanaged;
                    result = PbObjects.compare(unmanaged, otherUnmanaged);
                } else {
                    PbAsserts.assertTrue(other.managedOrUnmanaged instanceof PbStoreManaged, "other.managedOrUnmanaged instanceof PbStoreManaged");
                    result = -1;
                }
            } else {
                PbAsserts.assertTrue(managedOrUnmanaged instanceof PbStoreManaged, "managedOrUnmanaged instanceof PbStoreManaged");
                if (other.managedOrUnmanaged instanceof PbStoreUnmanaged) {
                    result = 1;
                } else {
                    PbAsserts.assertTrue(other.managedOrUnmanaged instanceof PbStoreManaged, "other.managedOrUnmanaged instanceof PbStoreManaged");
                    PbStoreManaged managed = (PbStoreManaged) managedOrUnmanaged;
                    PbStoreManaged otherManaged = (PbStoreManaged) other.managedOrUnmanaged;
                    result = PbObjects.compare(managed, otherManaged);
                }
            }
        }
        // Location breaks the tie only when the earlier comparisons gave 0; this assumes
        // PbObjects.compare(result, ...) passes a nonzero result through unchanged.
        result = PbObjects.compare(result, location, other.location);
        return result;
    }

    @Override
    public String toString() {
        // Joins the encoded lines with '\n' and no final line end, so the textual buffer encoding
        // differs only by that trailing '\n'; an empty store gives the empty string.
        StringBuilder sb = new StringBuilder();
        PbStringList list = encodeToStringList(this);
        for (String entry : list) {
            if (sb.length() != 0) {
                sb.append('\n');
            }
            sb.append(entry);
        }
        return sb.toString();
    }

    private final PbFlagSet<PbStoreHints> hints;
    /**
     * Holds either a PbStoreManaged or a PbStoreUnmanaged; compareTo asserts one of these two.
     */
    private final PbStoreManagedOrUnmanaged managedOrUnmanaged;
    private final PbOptional<PbLocation> location;
    private int hash;

    /**
     * The top level decodes at depth 0 and each nested prefix level one deeper, so text with up to
     * 99 nested sub-store levels decodes, and one level more fails.
     */
    private static final int MAX_DECODING_DEPTH = 100;
    /**
     * The shared empty instances are built from fresh builders: one unmanaged with no hints, one
     * managed array with ARRAY and ARRAY_MANAGED set.
     */
    private final static PbStore EMPTY_INSTANCE = new PbStore(Builder.newInstance());
    private final static PbStore EMPTY_ARRAY_INSTANCE = new PbStore(Builder.newArrayInstance());

    /**
     * Mutable counterpart of PbStore: it holds hints, a storage builder and a location, converts
     * the storage between managed and unmanaged as operations require, and produces a new PbStore
     * on each build. Writes and deletes along a path copy each sub-store on the path into a new
     * Builder and write the rebuilt store back.
     */
    public final static class Builder implements Iterable<PbStoreEntry> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(PbFlagSet<PbStoreHints> hints) {
            return new Builder(hints, PbOptional.<Integer>empty());
        }

        public static Builder newInstance(PbFlagSet<PbStoreHints> hints, PbOptional<Integer> initialCapacity) {
            return new Builder(hints, initialCapacity);
        }

        public static Builder newArrayInstance(PbOptional<Integer> initialCapacity) {
            return new Builder(PbFlagSet.of(PbStoreHints.ARRAY, PbStoreHints.ARRAY_MANAGED), initialCapacity);
        }

        public static Builder newArrayInstance() {
            return newArrayInstance(PbOptional.<Integer>empty());
        }

        public static Builder newArrayInstance(int initialCapacity) {
            return newArrayInstance(PbOptional.of(initialCapacity));
        }

        public static Builder copyOf(PbStore source) {
            return new Builder(source);
        }

        /**
         * The capacity has no effect here: empty hints mean unmanaged storage, which the
         * constructor creates without a capacity.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(PbFlagSet.<PbStoreHints>getEmptyInstance(), PbOptional.of(initialCapacity));
        }

        public static Builder decodeFromBuffer(PbBuffer buffer) throws PbParsingException {
            return copyOf(PbStore.decodeFromBuffer(buffer));
        }

        /**
         * Decodes into a PbStore and copies it into a builder; the intermediate store is only used
         * for that copy.
         */
        public static Builder decodeFromTextBuffer(PbBuffer buffer) {
            return copyOf(PbStore.decodeFromTextBuffer(buffer));
        }

        @GwtIncompatible
        public static Builder decodeFrom(File file, EncodingType encodingType) throws PbParsingException, IOException {
            PbArguments.checkNotNull(file, "file");
            PbArguments.checkNotNull(encodingType, "encodingType");
            PbBuffer buffer = PbBuffer.newInstance(file, Integer.MAX_VALUE);
            switch (encodingType) {
                case BINARY_ENCODING:
                    return decodeFromBuffer(buffer);
                case TEXTUAL_ENCODING:
                    try {
                        return decodeFromTextBuffer(buffer);
                    } catch (IllegalArgumentException e) {
                        // IllegalArgumentException from text decoding, the depth limit included,
                        // becomes PbParsingException, so both encodings report bad input with the
                        // same exception type.
                        throw PbParsingException.newInstance(e.getMessage(), e);
                    }
                default:
                    throw new UnimplementedEnumError(encodingType);
            }
        }

        private Builder() {
            this.hints = PbFlagSet.getEmptyInstance();
            // The no-argument builder starts unmanaged with empty hints and no location; text
            // decoding and the shared empty instance use this form.
            this.managedOrUnmanaged = PbStoreUnmanaged.Builder.newInstance();
            this.location = PbOptional.empty();
        }

        private Builder(PbFlagSet<PbStoreHints> hints, PbOptional<Integer> initialCapacity) {
            PbArguments.checkNotNull(hints, "hints");
            PbArguments.checkNotNull(initialCapacity, "initialCapacity");
            this.hints = hints;
            // Only ARRAY_MANAGED selects managed storage; ARRAY by itself leaves the storage
            // unmanaged, and initialCapacity is then ignored.
            if (hints.getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED)) {
                if (initialCapacity.isPresent()) {
                    this.managedOrUnmanaged = PbStoreManaged.Builder.newInstance(initialCapacity.get());
                } else {
                    this.managedOrUnmanaged = PbStoreManaged.Builder.newInstance();
                }
            } else {
                this.managedOrUnmanaged = PbStoreUnmanaged.Builder.newInstance();
            }
            this.location = PbOptional.empty();
        }

        private Builder(PbStore source) {
            PbArguments.checkNotNull(source, "source");
            this.hints = source.hints;
            // The cached hash is not carried over; a store built from this builder computes its
            // own.
            this.managedOrUnmanaged = source.managedOrUnmanaged.newBuilder();
            this.location = source.location;
        }

        public PbFlagSet<PbStoreHints> getHints() {
            return hints;
        }

        public Builder setHints(PbFlagSet<PbStoreHints> hints) {
            PbArguments.checkNotNull(hints, "hints");
            // Switching ARRAY_MANAGED converts the storage first, then the given hints replace the
            // current ones. The flags manage or unmanage set are overwritten by this assignment.
            if (this.hints.getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED) != hints.getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED)) {
                if (hints.getKnownFlags().contains(PbStoreHints.ARRAY_MANAGED)) {
                    manage();
                } else {
                    unmanage();
                }
            }
            // Example: on a managed builder with ARRAY and ARRAY_MANAGED, setHints with empty
            // hints first runs unmanage, which keeps ARRAY, and then this assignment drops ARRAY
            // as well.
            this.hints = hints;
            return this;
        }

        public int length() {
            return managedOrUnmanaged.length();
        }

        public boolean isEmpty() {
            return managedOrUnmanaged.isEmpty();
        }

        @Override
        public Iterator<PbStoreEntry> iterator() {
            return managedOrUnmanaged.entries().iterator();
        }

        public Iterable<PbStoreEntry> entries() {
            return managedOrUnmanaged.entries();
        }

        public Iterable<PbStoreAddress> addresses() {
            return managedOrUnmanaged.addresses();
        }

        public Iterable<PbStoreElement> elements() {
            return managedOrUnmanaged.elements();
        }

        public Iterable<PbStoreValue> values() {
            return managedOrUnmanaged.values();
        }

        public Iterable<String> valueStrings() {
            // Returns the Builder's own ValueStringsIterable, a different class from the PbStore
            // inner class with the same name.
            return valueStringsIterable;
        }

        public Iterable<PbStore> stores() {
            return managedOrUnmanaged.stores();
        }

        public boolean hasAddress(PbStoreAddress address) {
            return managedOrUnmanaged.hasAddress(address);
        }

        public boolean hasAddress(String address) {
            return hasAddress(PbStoreAddress.newInstance(address));
        }

        public boolean hasAddress(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            if (path.isEmpty()) {
                return false;
            }
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().hasAddress(path.getLastAddress());
            } else {
                return false;
            }
        }

        public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
            return managedOrUnmanaged.getElement(address);
        }

        public PbOptional<PbStoreElement> getElement(String address) {
            return getElement(PbStoreAddress.newInstance(address));
        }

        public PbOptional<PbStoreElement> getElement(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getElement(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public boolean hasValue(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            return element.isPresent() && element.get() instanceof PbStoreValue;
        }

        public boolean hasValue(String address) {
            return hasValue(PbStoreAddress.newInstance(address));
        }

        public boolean hasValue(PbStorePath path) {
            PbOptional<PbStoreElement> element = getElement(path);
            return element.isPresent() && element.get() instanceof PbStoreValue;
        }

        public PbOptional<String> getValue(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return PbOptional.of(value.getValue());
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<String> getValue(String address) {
            return getValue(PbStoreAddress.newInstance(address));
        }

        public PbOptional<String> getValue(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getValue(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public boolean isValueNull(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return value.isNull();
            } else {
                return false;
            }
        }

        public boolean isValueNull(String address) {
            return isValueNull(PbStoreAddress.newInstance(address));
        }

        public PbOptional<Boolean> getValueBool(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return value.getBool();
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Boolean> getValueBool(String address) {
            return getValueBool(PbStoreAddress.newInstance(address));
        }

        public PbOptional<Boolean> getValueBool(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getValueBool(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Long> getValueLong(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return value.getLong();
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Long> getValueLong(String address) {
            return getValueLong(PbStoreAddress.newInstance(address));
        }

        public PbOptional<Long> getValueLong(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getValueLong(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Integer> getValueInt(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return value.getInt();
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Integer> getValueInt(String address) {
            return getValueInt(PbStoreAddress.newInstance(address));
        }

        public PbOptional<Integer> getValueInt(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getValueInt(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Double> getValueDouble(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStoreValue) {
                PbStoreValue value = (PbStoreValue) element.get();
                return value.getDouble();
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<Double> getValueDouble(String address) {
            return getValueDouble(PbStoreAddress.newInstance(address));
        }

        public PbOptional<Double> getValueDouble(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            PbOptional<PbStore> subStore = getStore(path.getLeadingPath());
            if (subStore.isPresent()) {
                return subStore.get().getValueDouble(path.getLastAddress());
            } else {
                return PbOptional.empty();
            }
        }

        public boolean hasStore(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            return element.isPresent() && element.get() instanceof PbStore;
        }

        public boolean hasStore(String address) {
            return hasStore(PbStoreAddress.newInstance(address));
        }

        public boolean hasStore(PbStorePath path) {
            PbOptional<PbStoreElement> element = getElement(path);
            return element.isPresent() && element.get() instanceof PbStore;
        }

        public PbOptional<PbStore> getStore(PbStoreAddress address) {
            PbOptional<PbStoreElement> element = getElement(address);
            if (element.isPresent() && element.get() instanceof PbStore) {
                return PbOptional.of((PbStore) element.get());
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<PbStore> getStore(String address) {
            return getStore(PbStoreAddress.newInstance(address));
        }

        public PbOptional<PbStore> getStore(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            // Builds a full snapshot of the builder on every path lookup, so path reads on a
            // builder cost a copy of the whole store.
            PbOptional<PbStore> subStore = PbOptional.of(build());
            for (PbStoreAddress address : path) {
                PbOptional<PbStore> currentStore = subStore;
                subStore = currentStore.get().getStore(address);
                if (!subStore.isPresent()) {
                    return PbOptional.empty();
                }
            }
            return subStore;
        }

        /**
         * Same rule as PbStore.isSubsetOf, checked over this builder's current entries; the checks
         * inside sub-stores use PbStore.isSubsetOf.
         */
        public boolean isSubsetOf(PbStore other) {
            PbArguments.checkNotNull(other, "other");
            for (PbStoreEntry entry : this) {
                PbOptional<PbStoreElement> otherElement = other.getElement(entry.getAddress());
                if (!otherElement.isPresent()) {
                    return false;
                }
                PbStore subStore = null;
                if (entry.getElement() instanceof PbStore) {
                    subStore = (PbStore) entry.getElement();
                }
                PbStore otherSubStore = null;
                if (otherElement.get() instanceof PbStore) {
                    otherSubStore = (PbStore) otherElement.get();
                }
                if (subStore != null && (otherSubStore == null || !subStore.isSubsetOf(otherSubStore))) {
                    return false;
                }
                PbStoreValue value = null;
                if (entry.getElement() instanceof PbStoreValue) {
                    value = (PbStoreValue) entry.getElement();
                }
                PbStoreValue otherValue = null;
                if (otherElement.get() instanceof PbStoreValue) {
                    otherValue = (PbStoreValue) otherElement.get();
                }
                if (value != null && (otherValue == null || !value.equals(otherValue))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Sets the entry's value or sub-store at its address.
         *
         * @throws IllegalArgumentException if the entry holds both a value and a sub-store, as a
         *         store holds only one element per address.
         */
        public Builder set(Entry entry) {
            PbArguments.checkNotNull(entry, "entry");
            if (entry.hasValue() && entry.hasStore()) {
                throw new IllegalArgumentException("A store holds a value or a sub-store per address, not both: " + entry.getAddress());
            }
            if (entry.hasStore()) {
                return setStore(entry.getAddress(), entry.getStore());
            }
            // entry.value is read directly to keep the PbStoreValue object; getValue would yield
            // only its text.
            return setValue(entry.getAddress(), entry.value.get());
        }

        /**
         * Same as {@link #delElement(PbStoreAddress)}.
         */
        public Builder del(PbStoreAddress address) {
            return delElement(address);
        }

        public Builder setEntry(PbStoreEntry entry) {
            PbArguments.checkNotNull(entry, "entry");
            // Unlike set, this takes the store-side entry type and passes its element through
            // unchanged.
            return setElement(entry.getAddress(), entry.getElement());
        }

        /**
         * A managed builder stays managed only if addressToIndex accepts the address, -1 meaning
         * it does not. An index equal to length() appends. Any other address turns the builder
         * unmanaged, and elements keep their index-derived addresses.
         */
        public Builder setElement(PbStoreAddress address, PbStoreElement element) {
            if (managedOrUnmanaged instanceof PbStoreManaged.Builder) {
                PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
                int index = managed.addressToIndex(address, true);
                if (index != -1) {
                    if (index == managed.length()) {
                        managed.appendElement(element);
                    } else {
                        managed.setElement(index, element);
                    }
                    return this;
                }
            }
            // Reached for unmanaged builders and for addresses the managed storage does not
            // accept; unmanage does nothing when the builder is already unmanaged. Example: with
            // three managed elements, an address mapping to index 3 appends, while one mapping to
            // -1 re-keys all three by fromIndex(i, 3) before the new element is set.
            unmanage();
            PbStoreUnmanaged.Builder unmanaged = (PbStoreUnmanaged.Builder) managedOrUnmanaged;
            unmanaged.setElement(address, element);
            return this;
        }

        public Builder setElement(String address, PbStoreElement element) {
            return setElement(PbStoreAddress.newInstance(address), element);
        }

        /**
         * Works one address at a time: each level copies the existing sub-store into a new
         * Builder, sets the trailing path there, builds it and writes it back at the first
         * address. Example: setElement(a.b.c, v) on an empty builder creates {c=v} at b inside a
         * new store at a.
         */
        public Builder setElement(PbStorePath path, PbStoreElement element) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            if (managedOrUnmanaged instanceof PbStoreManaged.Builder) {
                PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
                int index = managed.addressToIndex(path.getFirstAddress(), true);
                if (index != -1) {
                    if (path.length() == 1) {
                        if (index == managed.length()) {
                            managed.appendElement(element);
                        } else {
                            managed.setElement(index, element);
                        }
                        return this;
                    }
                    // Setting a nested path changes the existing sub-store through a copy and
                    // rebuilds it. If the first address holds a value or nothing, a new sub-store
                    // replaces it.
                    PbStore newStore = null;
                    if (index != managed.length()) {
                        PbStoreElement currentElement = managed.getElement(index);
                        if (currentElement instanceof PbStore) {
                            // The copy keeps the sub-store's own hints and location, so only the
                            // element at the trailing path changes.
                            newStore = new Builder((PbStore) currentElement).setElement(path.getTrailingPath(), element).build();
                        }
                    }
                    if (newStore == null) {
                        // A fresh sub-store starts unmanaged with no hints, even when its parent
                        // is managed.
                        newStore = new Builder().setElement(path.getTrailingPath(), element).build();
                    }
                    if (index == managed.length()) {
                        managed.appendElement(newStore);
                    } else {
                        managed.setElement(index, newStore);
                    }
                    return this;
                }
            }
            unmanage();
            PbStoreUnmanaged.Builder unmanaged = (PbStoreUnmanaged.Builder) managedOrUnmanaged;
            if (path.length() == 1) {
                unmanaged.setElement(path.getFirstAddress(), element);
                return this;
            }
            PbStore newStore = null;
            // Reads the first address after unmanage, so an existing sub-store keeps its siblings
            // when a deeper element is set.
            PbOptional<PbStoreElement> currentElement = managedOrUnmanaged.getElement(path.getFirstAddress());
            if (currentElement.isPresent() && currentElement.get() instanceof PbStore) {
                newStore = new Builder((PbStore) currentElement.get()).setElement(path.getTrailingPath(), element).build();
            }
            if (newStore == null) {
                newStore = new Builder().setElement(path.getTrailingPath(), element).build();
            }
            unmanaged.setElement(path.getFirstAddress(), newStore);
            return this;
        }

        public Builder setValue(PbStoreAddress address, PbStoreValue value) {
            return setElement(address, value);
        }

        public Builder setValue(String address, PbStoreValue value) {
            return setValue(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValue(PbStorePath path, PbStoreValue value) {
            return setElement(path, value);
        }

        @Deprecated
        public Builder setValue(PbStoreAddress address, Object value) {
            // Null is rejected explicitly before toString is called.
            PbArguments.checkNotNull(value, "value");
            return setValue(address, value.toString());
        }

        @Deprecated
        public Builder setValue(String address, Object value) {
            return setValue(PbStoreAddress.newInstance(address), value);
        }

        @Deprecated
        public Builder setValue(PbStorePath path, Object value) {
            return setValue(path, PbStoreValue.newInstance(value.toString(), PbOptional.<PbLocation>empty()));
        }

        /**
         * String values get no location; the typed setters below likewise pass an empty location.
         */
        public Builder setValue(PbStoreAddress address, String value) {
            return setValue(address, PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValue(String address, String value) {
            return setValue(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValue(PbStorePath path, String value) {
            return setValue(path, PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueNull(PbStoreAddress address) {
            // Stores a null value rather than deleting: the address still holds a value element,
            // so hasValue stays true.
            return setValue(address, PbStoreValue.newInstanceNull(PbOptional.<PbLocation>empty()));
        }

        public Builder setValueNull(String address) {
            return setValueNull(PbStoreAddress.newInstance(address));
        }

        public Builder setValueNull(PbStorePath path) {
            return setValue(path, PbStoreValue.newInstanceNull(PbOptional.<PbLocation>empty()));
        }

        public Builder setValueBool(PbStoreAddress address, boolean value) {
            return setValue(address, PbStoreValue.newInstanceBool(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueBool(String address, boolean value) {
            return setValueBool(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValueBool(PbStorePath path, boolean value) {
            return setValue(path, PbStoreValue.newInstanceBool(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueLong(PbStoreAddress address, long value) {
            return setValue(address, PbStoreValue.newInstanceLong(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueLong(String address, long value) {
            return setValueLong(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValueLong(PbStorePath path, long value) {
            return setValue(path, PbStoreValue.newInstanceLong(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueInt(PbStoreAddress address, int value) {
            return setValue(address, PbStoreValue.newInstanceInt(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueInt(String address, int value) {
            return setValueInt(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValueInt(PbStorePath path, int value) {
            return setValue(path, PbStoreValue.newInstanceInt(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueDouble(PbStoreAddress address, double value) {
            return setValue(address, PbStoreValue.newInstanceDouble(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setValueDouble(String address, double value) {
            return setValueDouble(PbStoreAddress.newInstance(address), value);
        }

        public Builder setValueDouble(PbStorePath path, double value) {
            return setValue(path, PbStoreValue.newInstanceDouble(value, PbOptional.<PbLocation>empty()));
        }

        public Builder setStore(PbStoreAddress address, PbStore store) {
            return setElement(address, store);
        }

        public Builder setStore(String address, PbStore store) {
            return setStore(PbStoreAddress.newInstance(address), store);
        }

        public Builder setStore(PbStorePath path, PbStore store) {
            return setElement(path, store);
        }

        /**
         * Unlike setElement, deleting never changes the builder's mode. An address the managed
         * index does not accept is silently ignored.
         */
        public Builder delElement(PbStoreAddress address) {
            if (managedOrUnmanaged instanceof PbStoreManaged.Builder) {
                PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
                int index = managed.addressToIndex(address, false);
                if (index != -1) {
                    managed.delElement(index);
                }
                return this;
            }
            PbStoreUnmanaged.Builder unmanaged = (PbStoreUnmanaged.Builder) managedOrUnmanaged;
            unmanaged.delElement(address);
            return this;
        }

        public Builder delElement(String address) {
            return delElement(PbStoreAddress.newInstance(address));
        }

        public Builder delElement(PbStorePath path) {
            PbArguments.checkNotNull(path, "path");
            PbArguments.checkFalse(path.isEmpty(), "path.isEmpty()");
            if (managedOrUnmanaged instanceof PbStoreManaged.Builder) {
                PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
                int index = managed.addressToIndex(path.getFirstAddress(), false);
                if (index == -1) {
                    return this;
                }
                if (path.length() == 1) {
                    managed.delElement(index);
                    return this;
                }
                PbStoreElement currentElement = managed.getElement(index);
                // If the first address holds a value rather than a sub-store, a nested delete does
                // nothing.
                if (currentElement instanceof PbStore) {
                    // The copied sub-store is written back even when the nested delete found
                    // nothing, leaving a rebuilt store with the same contents.
                    PbStore newStore = new Builder((PbStore) currentElement).delElement(path.getTrailingPath()).build();
                    managed.setElement(index, newStore);
                }
                return this;
            }
            PbStoreUnmanaged.Builder unmanaged = (PbStoreUnmanaged.Builder) managedOrUnmanaged;
            if (path.length() == 1) {
                unmanaged.delElement(path.getFirstAddress());
                return this;
            }
            // If the first address is missing or holds a value, nothing changes.
            PbOptional<PbStoreElement> currentElement = unmanaged.getElement(path.getFirstAddress());
            if (currentElement.isPresent() && currentElement.get() instanceof PbStore) {
                PbStore newStore = new Builder((PbStore) currentElement.get()).delElement(path.getTrailingPath()).build();
                unmanaged.setElement(path.getFirstAddress(), newStore);
            }
            return this;
        }

        public Builder delValue(PbStoreAddress address) {
            // Checks the kind first, so a sub-store at the address is left in place; delElement on
            // its own would remove either kind.
            if (!hasValue(address)) {
                return this;
            }
            return delElement(address);
        }

        public Builder delValue(String address) {
            return delValue(PbStoreAddress.newInstance(address));
        }

        public Builder delValue(PbStorePath path) {
            if (!hasValue(path)) {
                return this;
            }
            return delElement(path);
        }

        public Builder delStore(PbStoreAddress address) {
            // Mirror of delValue: a value at the address is left untouched.
            if (!hasStore(address)) {
                return this;
            }
            return delElement(address);
        }

        public Builder delStore(String address) {
            return delStore(PbStoreAddress.newInstance(address));
        }

        public Builder delStore(PbStorePath path) {
            if (!hasStore(path)) {
                return this;
            }
            return delElement(path);
        }

        /**
         * Prepending, appending and inserting all switch the builder to managed mode and renumber
         * any existing unmanaged entries by position. Their former addresses are dropped.
         */
        public Builder prependElement(PbStoreElement element) {
            manage();
            PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
            managed.prependElement(element);
            return this;
        }

        public Builder prependValue(PbStoreValue value) {
            return prependElement(value);
        }

        public Builder prependValue(String value) {
            return prependElement(PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty()));
        }

        public Builder prependNull() {
            return prependElement(PbStoreValue.newInstanceNull(PbOptional.<PbLocation>empty()));
        }

        public Builder prependBool(boolean value) {
            return prependElement(PbStoreValue.newInstanceBool(value, PbOptional.<PbLocation>empty()));
        }

        public Builder prependLong(long value) {
            return prependElement(PbStoreValue.newInstanceLong(value, PbOptional.<PbLocation>empty()));
        }

        /**
         * This overload takes an int and stores an int value, despite the Long name;
         * appendLong(int) and insertLong(int, int) behave the same way.
         */
        public Builder prependLong(int value) {
            return prependElement(PbStoreValue.newInstanceInt(value, PbOptional.<PbLocation>empty()));
        }

        public Builder prependDouble(double value) {
            return prependElement(PbStoreValue.newInstanceDouble(value, PbOptional.<PbLocation>empty()));
        }

        public Builder prependStore(PbStore store) {
            return prependElement(store);
        }

        /**
         * This also switches to managed mode, so reserving capacity on an unmanaged builder
         * renumbers its entries and adds the ARRAY hints.
         */
        public Builder ensureCapacity(int minCapacity) {
            manage();
            PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
            managed.ensureCapacity(minCapacity);
            return this;
        }

        public Builder appendElement(PbStoreElement element) {
            manage();
            PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
            managed.appendElement(element);
            return this;
        }

        public Builder appendValue(PbStoreValue value) {
            return appendElement(value);
        }

        public Builder appendValue(String value) {
            return appendElement(PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty()));
        }

        public Builder appendNull() {
            return appendElement(PbStoreValue.newInstanceNull(PbOptional.<PbLocation>empty()));
        }

        public Builder appendBool(boolean value) {
            return appendElement(PbStoreValue.newInstanceBool(value, PbOptional.<PbLocation>empty()));
        }

        public Builder appendLong(long value) {
            return appendElement(PbStoreValue.newInstanceLong(value, PbOptional.<PbLocation>empty()));
        }

        public Builder appendLong(int value) {
            return appendElement(PbStoreValue.newInstanceInt(value, PbOptional.<PbLocation>empty()));
        }

        public Builder appendDouble(double value) {
            return appendElement(PbStoreValue.newInstanceDouble(value, PbOptional.<PbLocation>empty()));
        }

        public Builder appendStore(PbStore store) {
            return appendElement(store);
        }

        public Builder insertElement(int index, PbStoreElement element) {
            manage();
            PbStoreManaged.Builder managed = (PbStoreManaged.Builder) managedOrUnmanaged;
            managed.insertElement(index, element);
            return this;
        }

        public Builder insertValue(int index, PbStoreValue value) {
            return insertElement(index, value);
        }

        public Builder insertValue(int index, String value) {
            return insertElement(index, PbStoreValue.newInstance(value, PbOptional.<PbLocation>empty()));
        }

        public Builder insertNull(int index) {
            return insertElement(index, PbStoreValue.newInstanceNull(PbOptional.<PbLocation>empty()));
        }

        public Builder insertBool(int index, boolean value) {
            return insertElement(index, PbStoreValue.newInstanceBool(value, PbOptional.<PbLocation>empty()));
        }

        public Builder insertLong(int index, long value) {
            return insertElement(index, PbStoreValue.newInstanceLong(value, PbOptional.<PbLocation>empty()));
        }

        public Builder insertLong(int index, int value) {
            return insertElement(index, PbStoreValue.newInstanceInt(value, PbOptional.<PbLocation>empty()));
        }

        public Builder insertDouble(int index, double value) {
            return insertElement(index, PbStoreValue.newInstanceDouble(value, PbOptional.<PbLocation>empty()));
        }

        public Builder insertStore(int index, PbStore store) {
            return insertElement(index, store);
        }

        /**
         * Despite the name, values are appended after the existing elements and nothing is
         * replaced. The overflow check runs before the capacity is computed from length() +
         * size().
         */
        public Builder setValueList(PbStringList values) {
            PbArguments.checkNotNull(values, "values");
            PbIntegers.checkAddOk(length(), "length()", values.size(), "values.size()");
            ensureCapacity(length() + values.size());
            for (String value : values) {
                appendValue(value);
            }
            return this;
        }

        /**
         * Same as setValueList for any collection, turning each element into a string with
         * toString; a null element throws NullPointerException, and the values before it stay
         * appended.
         */
        public Builder setValueCollection(Collection<?> values) {
            PbArguments.checkNotNull(values, "values");
            PbIntegers.checkAddOk(length(), "length()", values.size(), "values.size()");
            ensureCapacity(length() + values.size());
            for (Object value : values) {
                appendValue(value.toString());
            }
            return this;
        }

        /**
         * Keys and values are turned into strings with toString, so a null key or null value
         * throws NullPointerException.
         */
        public Builder setValueMap(Map<?, ?> values) {
            PbArguments.checkNotNull(values, "values");
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                // Each key is parsed as an address and set through setElement, so on a managed
                // builder a key that the index lookup rejects turns the builder unmanaged; the
                // map's iteration order decides the order of the writes.
                setValue(entry.getKey().toString(), entry.getValue().toString());
            }
            return this;
        }

        public PbOptional<PbLocation> getLocation() {
            return location;
        }

        public Builder setLocation(PbOptional<PbLocation> location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        public Builder setLocation(PbLocation location) {
            return setLocation(PbOptional.of(location));
        }

        /**
         * Existing values, and type conflicts between a value and a sub-store, are replaced only
         * when override is true. Two sub-stores at the same address are merged recursively, and
         * addresses missing here are always added.
         */
        public Builder merge(PbStore other, boolean override) {
            PbArguments.checkNotNull(other, "other");
            for (PbStoreEntry otherEntry : other) {
                PbStoreAddress address = otherEntry.getAddress();
                // Looks only at this level; conflicts deeper down are resolved by the recursive
                // merge on a copy of the existing sub-store. Example: this {a=1, s={x=1}} merged
                // with {a=2, s={x=2, y=3}, b=4} gives {a=1, s={x=1, y=3}, b=4} without override,
                // and {a=2, s={x=2, y=3}, b=4} with it.
                PbOptional<PbStoreElement> element = getElement(address);
                PbStoreElement otherElement = otherEntry.getElement();
                if (element.isPresent()) {
                    if (element.get() instanceof PbStoreValue) {
                        if (override) {
                            setElement(address, otherElement);
                        }
                    } else {
                        PbAsserts.assertTrue(element.get() instanceof PbStore, "element.get() instanceof PbStore");
                        if (otherElement instanceof PbStoreValue) {
                            if (override) {
                                setElement(address, otherElement);
                            }
                        } else {
                            PbAsserts.assertTrue(otherElement instanceof PbStore, "otherElement instanceof PbStore");
                            PbStore newStore = ((PbStore) element.get()).newBuilder().merge((PbStore) otherElement, override).build();
                            setStore(address, newStore);
                        }
                    }
                } else {
                    // Missing addresses go through setElement, so on a managed builder an address
                    // outside its index range makes the builder unmanaged.
                    setElement(address, otherElement);
                }
            }
            return this;
        }

        /**
         * Returns true only if something was actually removed, which lets
         * PbStore.removeAllLocationsAndHints return the same instance when nothing changed.
         */
        public boolean removeAllLocationsAndHints() {
            boolean modified = false;
            if (!hints.isEmpty()) {
                hints = PbFlagSet.getEmptyInstance();
                modified = true;
            }
            if (location.isPresent()) {
                location = PbOptional.empty();
                modified = true;
            }
            if (managedOrUnmanaged.removeAllLocationsAndHints()) {
                modified = true;
            }
            return modified;
        }

        /**
         * Each call creates a new PbStore from the current state, and the builder stays usable
         * afterwards.
         */
        public PbStore build() {
            return new PbStore(this);
        }

        @Override
        public String toString() {
            // Builds a whole store just to render it, so each call costs a full build.
            return build().toString();
        }

        private void manage() {
            if (managedOrUnmanaged instanceof PbStoreManaged.Builder) {
                return;
            }
            // Elements are copied in iteration order; their addresses are dropped and become
            // positions.
            PbStoreManaged.Builder newManaged = PbStoreManaged.Builder.newInstance(managedOrUnmanaged.length());
            for (PbStoreElement element : managedOrUnmanaged.elements()) {
                newManaged.appendElement(element);
            }
            // Adds ARRAY and ARRAY_MANAGED to the existing hints, so other flags survive the
            // switch. Example: unmanaged {x=1, y=2} becomes managed [1, 2], in iteration order.
            this.hints = this.hints.addKnownFlags(PbStoreHints.ARRAY, PbStoreHints.ARRAY_MANAGED);
            managedOrUnmanaged = newManaged;
        }

        private void unmanage() {
            if (managedOrUnmanaged instanceof PbStoreUnmanaged.Builder) {
                return;
            }
            // Addresses are generated from positions, the reverse of manage, so a round trip
            // through manage and unmanage replaces the original addresses with index-based ones.
            PbStoreUnmanaged.Builder newManaged = PbStoreUnmanaged.Builder.newInstance();
            int index = 0;
            for (PbStoreElement element : managedOrUnmanaged.elements()) {
                // fromIndex is given the total length together with the index, so each address may
                // depend on the element count as well as the position.
                newManaged.setElement(PbStoreAddress.fromIndex(index, managedOrUnmanaged.length()), element);
                index++;
            }
            // Only ARRAY_MANAGED is cleared; ARRAY is kept as a hint.
            this.hints = this.hints.removeKnownFlags(PbStoreHints.ARRAY_MANAGED);
            managedOrUnmanaged = newManaged;
        }

        private PbFlagSet<PbStoreHints> hints;
        /**
         * Never mutated into the other kind: manage and unmanage replace it with a new storage
         * builder of the wanted form.
         */
        private PbStoreManagedOrUnmanaged.Builder managedOrUnmanaged;
        private PbOptional<PbLocation> location;
        private final ValueStringsIterable valueStringsIterable = new ValueStringsIterable();

        /**
         * Yields only value elements as strings, because it reads the storage's values() and never
         * its sub-stores.
         */
        private final class ValueStringsIterable implements Iterable<String> {

            @Override
            public Iterator<String> iterator() {
                return new Iterator<String>() {
                    // The underlying values iterator is taken when iteration starts, so it sees
                    // the builder's current storage even after manage or unmanage has replaced it.
                    private Iterator<PbStoreValue> it = managedOrUnmanaged.values().iterator();

                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public String next() {
                        return it.next().getValue();
                    }
                };
            }
        }
    }

    /**
     * Adapts the storage's entries to the public Entry type; size comes straight from length,
     * which counts values and sub-stores alike. The collection is read-only:
     * AbstractCollection.add and the iterator's default remove both throw
     * UnsupportedOperationException.
     */
    private final class EntriesCollection extends AbstractCollection<Entry> {

        @Override
        public Iterator<Entry> iterator() {
            return new Iterator<Entry>() {
                private final Iterator<PbStoreEntry> it = managedOrUnmanaged.entries().iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public Entry next() {
                    // A new Entry is made on each call, so two iterations give equal but distinct
                    // objects.
                    return Entry.fromStoreEntry(it.next());
                }
            };
        }

        @Override
        public int size() {
            return managedOrUnmanaged.length();
        }
    }

    private final class ValuesCollection extends AbstractCollection<String> {

        @Override
        public Iterator<String> iterator() {
            // Iteration reuses the store's ValueStringsIterable, so values() and valueStrings()
            // always yield the same strings in the same order.
            return valueStringsIterable.iterator();
        }

        @Override
        public int size() {
            // size walks every value on each call, so its cost grows with the number of values.
            int count = 0;
            for (PbStoreValue value : managedOrUnmanaged.values()) {
                count++;
            }
            return count;
        }
    }

    private final class StoresCollection extends AbstractCollection<PbStore> {

        @Override
        public Iterator<PbStore> iterator() {
            return managedOrUnmanaged.stores().iterator();
        }

        @Override
        public int size() {
            // Like ValuesCollection.size, this counts by a full walk of the sub-stores on every
            // call.
            int count = 0;
            for (PbStore store : managedOrUnmanaged.stores()) {
                count++;
            }
            return count;
        }
    }

    /**
     * Maps each stored value to its string text; valueStrings and ValuesCollection both share this
     * one instance.
     */
    private final class ValueStringsIterable implements Iterable<String> {

        @Override
        public Iterator<String> iterator() {
            return new Iterator<String>() {
                private Iterator<PbStoreValue> it = managedOrUnmanaged.values().iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public String next() {
                    return it.next().getValue();
                }
            };
        }
    }

    /**
     * Same mapping as ValueStringsIterable, but over descendingValues.
     */
    private final class DescendingValueStringsIterable implements Iterable<String> {

        @Override
        public Iterator<String> iterator() {
            return new Iterator<String>() {
                private Iterator<PbStoreValue> it = managedOrUnmanaged.descendingValues().iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public String next() {
                    return it.next().getValue();
                }
            };
        }
    }
}
