/*
 * Holds a set of generic parameters keyed by SipsnToken name in an immutable sorted map, so
 * iteration, encode, toArray and compareTo all see the parameters in name order. decode walks the
 * input with SipsnSkip, cutting out one parameter after each semicolon, turns each slice into a
 * SipsnGenericParam, and hands the set to copyOf, which builds the map. Each name keeps at most
 * one parameter. An empty collection gives the shared empty instance. encode writes a ';' before
 * each parameter, so an empty set encodes to "".
 */
package de.galberex.xzwo.sipsn;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public final class SipsnGenericParams implements Iterable<SipsnGenericParam>, Comparable<SipsnGenericParams> {

    /**
     * Shared instance for the no-parameter case; copyOf returns it for any empty collection,
     * including the result of decoding "".
     */
    private static final SipsnGenericParams EMPTY_INSTANCE = new SipsnGenericParams(ImmutableSortedMap.<SipsnToken, SipsnGenericParam>of());

    private final ImmutableSortedMap<SipsnToken, SipsnGenericParam> paramsMap;

    /* PUBLIC_STATIC_METHODS_AND_CONSTRUCTORS_BY_ALPHA */

    public static SipsnGenericParams getEmptyInstance() {

        return EMPTY_INSTANCE;
    }

    public static SipsnGenericParams copyOf(final Collection<SipsnGenericParam> params) {

        PbArguments.checkNotNull(params, "params");

        // getEmptyInstance
        if (params.isEmpty()) {
            return getEmptyInstance();
        }

        // Twice the size keeps the builder from resizing. With duplicate names the last put wins,
        // so the order of the collection decides which parameter survives; for the HashSet built
        // by decode that order is not specified.
        final Map<SipsnToken, SipsnGenericParam> paramsMapBuilder = new HashMap<SipsnToken, SipsnGenericParam>(2 * params.size());
        for (SipsnGenericParam param : params) {
            paramsMapBuilder.put(param.getName(), param);
        }
        // ImmutableSortedMap.copyOf orders the keys by the natural order of SipsnToken, which
        // fixes the order seen by every method below.
        return new SipsnGenericParams(ImmutableSortedMap.copyOf(paramsMapBuilder));
    }

    public final static SipsnGenericParams decode(final String params) throws PbParsingException {

        // skipSemi
        // skipGenericParam
        // SipsnGenericParam.decode
        final int[] src = PbStrings.getCodePoints(params);
        // A HashSet drops parameters that are equal under SipsnGenericParam.equals before the name
        // map is built.
        final Set<SipsnGenericParam> resultBuilder = new HashSet<SipsnGenericParam>();
        int pos = 0;
        int i = 0;
        // Each round must consume a semicolon and then one parameter; if either skip consumes
        // nothing, the loop stops and pos marks how far parsing got.
        while (pos != src.length) {

            i = SipsnSkip.skipSemi(src, pos);
            if (i == pos) {
                break;
            }
            pos = i;

            i = SipsnSkip.skipGenericParam(src, pos);
            if (i == pos) {
                break;
            }
            // The String(int[], offset, count) constructor rebuilds the parameter text from the
            // code points between pos and i.
            final SipsnGenericParam param = SipsnGenericParam.decode(new String(src, pos, i - pos));
            resultBuilder.add(param);
            pos = i;
        }

        // Any unconsumed input, such as text that does not start with a semicolon, fails the whole
        // decode instead of being dropped.
        if (pos != src.length) {
            throw PbParsingException.newInstance("Invalid remaining chars.");
        }

        return copyOf(resultBuilder);
    }

    /* PRIVATE_CONSTRUCTORS_BY_ALPHA */

    private SipsnGenericParams(final ImmutableSortedMap<SipsnToken, SipsnGenericParam> paramsMap) {

        PbArguments.checkNotNull(paramsMap, "paramsMap");

        this.paramsMap = paramsMap;
    }

    /* IMPLEMENT_INTERFACES */

    // Iterable
    @Override
    public Iterator<SipsnGenericParam> iterator() {

        // The values of a sorted map iterate in key order, so parameters come out sorted by name.
        return paramsMap.values().iterator();
    }

    /* PUBLIC_METHODS_BY_ALPHA */

    public boolean isEmpty() {

        return paramsMap.isEmpty();
    }

    public int size() {

        return paramsMap.size();
    }

    public boolean containsName(final SipsnToken name) {

        return paramsMap.containsKey(name);
    }

    public boolean containsParam(final SipsnGenericParam param) {

        // containsValue has to scan the values, unlike the key lookup in containsName.
        return paramsMap.containsValue(param);
    }

    public boolean containsAllNames(final Collection<SipsnToken> names) {

        PbArguments.checkNotNull(names, "names");

        return paramsMap.keySet().containsAll(names);
    }

    public boolean containsAllParams(final Collection<SipsnGenericParam> params) {

        PbArguments.checkNotNull(params, "params");

        return paramsMap.values().containsAll(params);
    }

    public SipsnGenericParam getParam(final SipsnToken name) {

        PbArguments.checkNotNull(name, "name");

        // Returns null when no parameter has this name.
        return paramsMap.get(name);
    }

    public SortedSet<SipsnToken> getNames() {

        // The returned key set and the values collection below are views of the immutable map, so
        // callers cannot change them.
        return paramsMap.keySet();
    }

    public Collection<SipsnGenericParam> getParams() {

        return paramsMap.values();
    }

    public String encode() {

        // append(';')
        // append(param.encode())
        final StringBuilder builder = new StringBuilder();
        for (SipsnGenericParam param : this) {
            // Writes the same leading-semicolon form that decode reads, one ';' before each
            // parameter.
            builder.append(';').append(param.encode());
        }

        return builder.toString();
    }

    public SipsnGenericParam[] toArray() {

        return paramsMap.values().toArray(new SipsnGenericParam[size()]);
    }

    @Override
    public int hashCode() {

        return paramsMap.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SipsnGenericParams)) {
            return false;
        }

        final SipsnGenericParams other = (SipsnGenericParams)obj;
        if (!paramsMap.equals(other.paramsMap)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // encode
        return encode();
    }

    @Override
    public int compareTo(final SipsnGenericParams other) {

        // iterator
        final Iterator<SipsnGenericParam> itA = iterator();
        final Iterator<SipsnGenericParam> itB = other.iterator();
        while (itA.hasNext() && itB.hasNext()) {
            // Parameters are compared pairwise in name order, and the first non-zero result
            // decides.
            final int result = itA.next().compareTo(itB.next());
            if (result != 0) {
                return result;
            }
        }

        // If every shared position ties, the longer set is greater: with params {a} against {a,
        // b}, the loop ends after a, itB still has b, so the result is -1.
        if (itA.hasNext()) {
            if (itB.hasNext()) {
                // should not happen
                throw new AssertionError();
            } else {
                return 1;
            }
        } else {
            if (itB.hasNext()) {
                return -1;
            } else {
                return 0;
            }
        }
    }


}
