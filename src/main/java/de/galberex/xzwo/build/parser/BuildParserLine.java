/*
 * Holds one parser line as its argument words, together with its source file and line number, and
 * gives it value equality and a PbStore view. The store places the arguments as a nested store
 * under argv and the file and line as values, and toString prints that store. The hash code is
 * computed once and cached, and equals uses cached hashes as a quick mismatch test.
 */
package de.galberex.xzwo.build.parser;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.build.BuildFile;

public final class BuildParserLine {
    private final PbStringList argv;
    private final BuildFile<?, ?> file;
    private final int line;
    /**
     * Cached hash code; zero means not yet computed, so a hash that really comes out as zero is
     * recomputed on each call.
     */
    private int hash;

    public static BuildParserLine newInstance(PbStringList argv,
                                              BuildFile<?, ?> file,
                                              int line) {
        return new BuildParserLine(argv, file, line);
    }

    /**
     * Rejects a null or empty argument list, a null file and a line below 1, so every instance has
     * at least one word and a positive line.
     */
    private BuildParserLine(PbStringList argv,
                            BuildFile<?, ?> file,
                            int line) {
        PbArguments.checkNotNull(argv, "argv");
        PbArguments.checkGreater(argv.size(), "argv.size()", 0, "0");
        PbArguments.checkNotNull(file, "file");
        PbArguments.checkGreater(line, "line", 0, "0");
        this.argv = argv;
        this.file = file;
        this.line = line;
    }

    public PbStringList getArgv() {
        return argv;
    }

    public BuildFile<?, ?> getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.ARGV.getAddress(), argv.store());
        storeBuilder.setValue(Values.FILE.getAddress(), file);
        storeBuilder.setValueInt(Values.LINE.getAddress(), line);
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + argv.hashCode();
            result = prime * result + file.hashCode();
            result = prime * result + Integer.hashCode(line);
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BuildParserLine)) {
            return false;
        }
        BuildParserLine other = (BuildParserLine) obj;
        // Differing hashes prove inequality only when both are cached; an uncomputed zero says
        // nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!argv.equals(other.argv)) {
            return false;
        }
        if (!file.equals(other.file)) {
            return false;
        }
        if (line != other.line) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Store keys for plain values; their addresses are the strings file and line.
     */
    private enum Values
            implements PbStoreField {

        FILE("file"),

        LINE("line"),;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }    private enum Stores
            implements PbStoreField {

        /**
         * The single key under which the argument list is stored as a nested store rather than as
         * a value.
         */
        ARGV("argv"),;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }
}
