/*
 * Holds a whole binary file in memory as a list of bytes, and lets callers find byte patterns and
 * read, overwrite, insert or delete little-endian numbers at byte offsets. readSav loads the file
 * into savContent, and every search, get, put, add and remove method then works on that list, so
 * readSav must run first. writeSav copies the file still on disk to a timestamped backup and then
 * writes savContent over the original. The static helpers convert between numbers, hex strings,
 * boxed and primitive arrays, and byte orders; the search methods use them to build their
 * patterns.
 */
package ku.hao.fun.app.soft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

final class OperateSav {
    
    /**
     * The backup name is fixed when the object is built, so a second writeSav on the same instance
     * replaces that backup with the file the first call wrote.
     */
    private File savFile, bakFile;
    /**
     * Null until readSav runs, and replaced with a fresh list on each readSav; offsets taken from
     * it go stale after any add or remove.
     */
    private ArrayList<Byte> savContent;

    OperateSav(File file) {
        this.savFile = file;
        // The suffix is the current four-digit year, then two-digit month, day, hour, minute and
        // second, then three-digit milliseconds, between a dot and ".bak".
        this.bakFile = new File(savFile + String.format(".%tY%<tm%<td%<tH%<tM%<tS%<tL.bak", Calendar.getInstance()));
    }

    void readSav() throws Exception {
        try (BufferedInputStream bufIn = new BufferedInputStream(new FileInputStream(savFile))) {
            // The file length is only a capacity hint; the loop below decides the real size.
            savContent = new ArrayList<>((int) savFile.length());
            while (true) {
                // read returns 0 to 255 for a byte and -1 at end of stream; the cast below stores
                // values above 127 as negative bytes.
                final int data = bufIn.read();
                if (data == -1)
                    return;
                savContent.add((byte) data);
            }
        }
    }

    void writeSav() throws Exception {
        // Opening this stream creates the backup file or truncates an existing one.
        try (FileChannel fc = new FileOutputStream(bakFile).getChannel();
                FileChannel in = new FileInputStream(savFile).getChannel()) {
            // copy the original file to the backup before overwriting it
            fc.transferFrom(in, 0, savFile.length());
            // Opening savFile for output truncates it, so the copy into the backup must finish
            // before this line.
            try (BufferedOutputStream bufOut = new BufferedOutputStream(new FileOutputStream(savFile))) {
                savContent.trimToSize();
                // Each Byte unboxes and widens to a sign-extended int, and write keeps only its
                // low 8 bits, so a byte such as 0xFF is written back unchanged.
                for (final int b : savContent) {
                    bufOut.write(b);
                }
                bufOut.flush();
            }
        }
    }

    //-----------------------------------------------------------查找数据

    int[] indexesOf(String hex) throws Exception {
        // The parsed bytes are boxed because Arrays.asList on a byte[] would give a one-element
        // list holding the array, which could never match the Byte elements.
        List<Byte> target = Arrays.asList(wrap(toByteArray(hex)));
        List<Integer> index = new ArrayList<>();
        int size = savContent.size(), length = target.size(), temp;
        // After a hit the loop jumps past the whole match, so hits never overlap: in 01 01 01,
        // searching for 01 01 gives only offset 0, because the rest after offset 2 is the single
        // byte 01.
        for (int i = 0; i < size; i += length) {
            temp = Collections.indexOfSubList(savContent.subList(i, size), target);
            if (temp == -1)
                break;
            // temp counts from the start of the sublist, so adding it to i turns it into an offset
            // in savContent.
            index.add(i += temp);
        }
        return unwrap(index.toArray(new Integer[0]));
    }

    int[] indexesOf(byte[] array) throws Exception {
        // Same search as the hex overload, with the pattern given as raw bytes.
        List<Byte> target = Arrays.asList(wrap(array));
        List<Integer> index = new ArrayList<>();
        int size = savContent.size(), length = target.size(), temp;
        for (int i = 0; i < size; i += length) {
            temp = Collections.indexOfSubList(savContent.subList(i, size), target);
            if (temp == -1)
                break;
            index.add(i += temp);
        }
        return unwrap(index.toArray(new Integer[0]));
    }

    /**
     * The list's elements are compared to savContent's with equals, so the pattern needs Byte
     * elements to match anything.
     */
    int[] indexesOf(List<Byte> target) throws Exception {
        List<Integer> index = new ArrayList<>();
        int size = savContent.size(), length = target.size(), temp;
        for (int i = 0; i < size; i += length) {
            temp = Collections.indexOfSubList(savContent.subList(i, size), target);
            if (temp == -1)
                break;
            index.add(i += temp);
        }
        return unwrap(index.toArray(new Integer[0]));
    }

    //-----------------------------------------------------------读取数据
    
    byte getByte(int index) throws Exception {
        return savContent.get(index);
    }

    short getShort(int index) throws Exception {
        // Little-endian: the lower offset is the low byte. Masking with 0xFF stops sign extension,
        // so bytes 0x80, 0x00 give 0x0080 rather than 0xFFFFFF80 cut to a short.
        return (short) ((savContent.get(index) & 0xFF) | (savContent.get(index + 1) & 0xFF) << 8);
    }

    int getInteger(int index) throws Exception {
        return (savContent.get(index) & 0xFF) | (savContent.get(index + 1) & 0xFF) << 8 | (savContent.get(index + 2) & 0xFF) << 16 | (savContent.get(index + 3) & 0xFF) << 24;
    }

    long getLong(int index) throws Exception {
        // Masking with 0xFFL makes each shift a long shift; an int shift by 32 or more would wrap
        // around and land the byte in the wrong place.
        return (savContent.get(index) & 0xFFL) | (savContent.get(index + 1) & 0xFFL) << 8 | (savContent.get(index + 2) & 0xFFL) << 16 | (savContent.get(index + 3) & 0xFFL) << 24 | (savContent.get(index + 4) & 0xFFL) << 32 | (savContent.get(index + 5) & 0xFFL) << 40 | (savContent.get(index + 6) & 0xFFL) << 48 | (savContent.get(index + 7) & 0xFFL) << 56;
    }

    float getFloat(int index) throws Exception {
        // Reinterprets the four little-endian bytes as IEEE 754 float bits.
        return Float.intBitsToFloat(getInteger(index));
    }

    double getDouble(int index) throws Exception {
        return Double.longBitsToDouble(getLong(index));
    }

    byte[] getByte(int index, int length) throws Exception {
        byte[] array = new byte[length];
        for (int i = 0; i < length; i++) {
            array[i] = getByte(index + i);
        }
        return array;
    }

    short[] getShort(int index, int length) throws Exception {
        short[] array = new short[length];
        // length counts elements, not bytes: getShort(10, 3) reads bytes 10 to 15, and i / 2 maps
        // each byte step back to an array slot.
        for (int i = 0; i < length * 2; i += 2) {
            array[i / 2] = getShort(index + i);
        }
        return array;
    }

    int[] getInteger(int index, int length) throws Exception {
        int[] array = new int[length];
        for (int i = 0; i < length * 4; i += 4) {
            array[i / 4] = getInteger(index + i);
        }
        return array;
    }

    long[] getLong(int index, int length) throws Exception {
        long[] array = new long[length];
        for (int i = 0; i < length * 8; i += 8) {
            array[i / 8] = getLong(index + i);
        }
        return array;
    }

    float[] getFloat(int index, int length) throws Exception {
        float[] array = new float[length];
        for (int i = 0; i < length * 4; i += 4) {
            array[i / 4] = getFloat(index + i);
        }
        return array;
    }

    double[] getDouble(int index, int length) throws Exception {
        double[] array = new double[length];
        for (int i = 0; i < length * 8; i += 8) {
            array[i / 8] = getDouble(index + i);
        }
        return array;
    }

    String getHex(int index, int length) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Bytes come out in file order as two lowercase hex digits each, so this does not read a
        // number little-endian; subList throws if the range leaves the list.
        for (final byte b : savContent.subList(index, index + length)) {
            hex.append(toHex(b));
        }
        return hex.toString();
    }

    //-----------------------------------------------------------改变数据

    void putByte(int index, byte x) throws Exception {
        savContent.set(index, x);
    }

    void putShort(int index, short x) throws Exception {
        // Writes the low byte first; the cast keeps only the low 8 bits of each shift.
        // putInteger(0, 0x11223344) leaves 44 33 22 11.
        for (int i = 0; i < 2; i++)
            savContent.set(index + i, (byte) (x >> i * 8));
    }

    void putInteger(int index, int x) throws Exception {
        for (int i = 0; i < 4; i++)
            savContent.set(index + i, (byte) (x >> i * 8));
    }

    void putLong(int index, long x) throws Exception {
        for (int i = 0; i < 8; i++)
            savContent.set(index + i, (byte) (x >> i * 8));
    }

    void putFloat(int index, float x) throws Exception {
        // Raw bits keep a NaN's exact pattern instead of folding it into the standard NaN.
        putInteger(index, Float.floatToRawIntBits(x));
    }

    void putDouble(int index, double x) throws Exception {
        putLong(index, Double.doubleToRawLongBits(x));
    }

    void putByte(int index, byte[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            putByte(index + i, array[i]);
        }
    }

    void putShort(int index, short[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            // Each element starts two bytes after the previous one, matching getShort's array
            // layout.
            putShort(index + i * 2, array[i]);
        }
    }

    void putInteger(int index, int[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            putInteger(index + i * 4, array[i]);
        }
    }

    void putLong(int index, long[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            putLong(index + i * 8, array[i]);
        }
    }

    void putFloat(int index, float[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            putFloat(index + i * 4, array[i]);
        }
    }

    void putDouble(int index, double[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            putDouble(index + i * 8, array[i]);
        }
    }

    void putHex(int index, String hex) throws Exception {
        // Bytes go in string order with no reversal; pass the string through swap to store a hex
        // number little-endian.
        for (byte b : toByteArray(hex)) {
            savContent.set(index++, b);
        }
    }

    void addByte(int index, byte x) throws Exception {
        // Inserting shifts every later byte up by one and grows the file; set-based put methods
        // keep the size.
        savContent.add(index, x);
    }

    void addShort(int index, short x) throws Exception {
        for (int i = 0; i < 2; i++) {
            // Inserting at index + i puts each next byte after the one before, so the result is
            // little-endian like putShort.
            savContent.add(index + i, (byte) (x >> i * 8));
        }
    }

    void addInteger(int index, int x) throws Exception {
        for (int i = 0; i < 4; i++) {
            savContent.add(index + i, (byte) (x >> i * 8));
        }
    }

    void addLong(int index, long x) throws Exception {
        for (int i = 0; i < 8; i++) {
            savContent.add(index + i, (byte) (x >> i * 8));
        }
    }

    void addFloat(int index, float x) throws Exception {
        addInteger(index, Float.floatToRawIntBits(x));
    }

    void addDouble(int index, double x) throws Exception {
        addLong(index, Double.doubleToRawLongBits(x));
    }

    void addByte(int index, byte[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addByte(index + i, array[i]);
        }
    }

    void addShort(int index, short[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addShort(index + i * 2, array[i]);
        }
    }

    void addInteger(int index, int[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addInteger(index + i * 4, array[i]);
        }
    }

    void addLong(int index, long[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addLong(index + i * 8, array[i]);
        }
    }

    void addFloat(int index, float[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addFloat(index + i * 4, array[i]);
        }
    }

    void addDouble(int index, double[] array) throws Exception {
        for (int i = 0; i < array.length; i++) {
            addDouble(index + i * 8, array[i]);
        }
    }

    void addHex(int index, String hex) throws Exception {
        for (byte b : toByteArray(hex)) {
            savContent.add(index++, b);
        }
    }

    void removeByte(int index) throws Exception {
        // index is a primitive int, so this calls List.remove(int) by position, not remove(Object)
        // by value.
        savContent.remove(index);
    }

    void removeShort(int index) throws Exception {
        remove(index, 2);
    }

    void removeInteger(int index) throws Exception {
        remove(index, 4);
    }

    void removeLong(int index) throws Exception {
        remove(index, 8);
    }

    void remove(int index, int length) throws Exception {
        // Each removal shifts the next byte down to index, so removing at the same spot length
        // times deletes a contiguous run: remove(5, 3) drops the original bytes 5, 6 and 7.
        for (int i = 0; i < length; i++) {
            removeByte(index);
        }
    }

    //-----------------------------------------------------------转换数据

    static String toHex(byte x) throws Exception {
        // Formatter adds 2^8 to a negative Byte, so (byte) -1 becomes "ff" rather than a
        // sign-extended value.
        return String.format("%02x", x);
    }

    static String toHex(short x) throws Exception {
        return String.format("%04x", x);
    }

    static String toHex(int x) throws Exception {
        // Zero-padded to eight digits, most significant first, the opposite of the byte order in
        // the file.
        return String.format("%08x", x);
    }

    static String toHex(long x) throws Exception {
        return String.format("%016x", x);
    }

    static String toHex(float x) throws Exception {
        // Formats the float's raw IEEE 754 bits, most significant first.
        return String.format("%08x", Float.floatToRawIntBits(x));
    }

    static String toHex(double x) throws Exception {
        return String.format("%016x", Double.doubleToRawLongBits(x));
    }

    static String toHex(byte[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : array) {
            hex.append(toHex(b));
        }
        return hex.toString();
    }

    static String toHex(short[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final short s : array) {
            hex.append(toHex(s));
        }
        return hex.toString();
    }

    /**
     * Each element is written most significant digit first, so with file bytes 44 33 22 11,
     * toHex(getInteger(i)) gives "11223344" while getHex(i, 4) gives "44332211".
     */
    static String toHex(int[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final int i : array) {
            hex.append(toHex(i));
        }
        return hex.toString();
    }

    static String toHex(long[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final long l : array) {
            hex.append(toHex(l));
        }
        return hex.toString();
    }

    static String toHex(float[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final float f : array) {
            hex.append(toHex(f));
        }
        return hex.toString();
    }

    static String toHex(double[] array) throws Exception {
        final StringBuilder hex = new StringBuilder();
        for (final double d : array) {
            hex.append(toHex(d));
        }
        return hex.toString();
    }

    static byte toByte(String hex) throws Exception {
        // Parses the digits as a positive int and keeps the low 8 bits, so "ff" gives 255 and then
        // -1, the same bit pattern as the file byte.
        return (byte) Integer.parseInt(hex, 16);
    }

    static short toShort(String hex) throws Exception {
        return (short) Integer.parseInt(hex, 16);
    }

    static int toInteger(String hex) throws Exception {
        // The unsigned parse takes "ffffffff" as -1; Integer.parseInt would throw on it as out of
        // range.
        return Integer.parseUnsignedInt(hex, 16);
    }

    static long toLong(String hex) throws Exception {
        // The unsigned parse likewise covers all sixteen-digit patterns, including those with the
        // top bit set.
        return Long.parseUnsignedLong(hex, 16);
    }

    static float toFloat(String hex) throws Exception {
        return Float.intBitsToFloat(toInteger(hex));
    }

    static double toDouble(String hex) throws Exception {
        return Double.longBitsToDouble(toLong(hex));
    }

    static byte[] toByteArray(String hex) throws Exception {
        // Two hex digits per byte; an odd-length string makes the last substring run past the end
        // and throw StringIndexOutOfBoundsException.
        final byte[] array = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            array[i / 2] = toByte(hex.substring(i, i + 2));
        }
        return array;
    }

    static short[] toShortArray(String hex) throws Exception {
        // Four digits per element, and each element is parsed most significant digit first.
        final short[] array = new short[hex.length() / 4];
        for (int i = 0; i < hex.length(); i += 4) {
            array[i / 4] = toShort(hex.substring(i, i + 4));
        }
        return array;
    }

    static int[] toIntegerArray(String hex) throws Exception {
        final int[] array = new int[hex.length() / 8];
        for (int i = 0; i < hex.length(); i += 8) {
            array[i / 8] = toInteger(hex.substring(i, i + 8));
        }
        return array;
    }

    static long[] toLongArray(String hex) throws Exception {
        final long[] array = new long[hex.length() / 16];
        for (int i = 0; i < hex.length(); i += 16) {
            array[i / 16] = toLong(hex.substring(i, i + 16));
        }
        return array;
    }

    static float[] toFloatArray(String hex) throws Exception {
        final float[] array = new float[hex.length() / 8];
        for (int i = 0; i < hex.length(); i += 8) {
            array[i / 8] = toFloat(hex.substring(i, i + 8));
        }
        return array;
    }

    static double[] toDoubleArray(String hex) throws Exception {
        final double[] array = new double[hex.length() / 16];
        for (int i = 0; i < hex.length(); i += 16) {
            array[i / 16] = toDouble(hex.substring(i, i + 16));
        }
        return array;
    }

    //-----------------------------------------------------------转换数据II

    static Byte[] wrap(byte[] x) throws Exception {
        // Boxing lets primitive arrays become List views through Arrays.asList, which the search
        // methods need.
        final Byte[] X = new Byte[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static Short[] wrap(short[] x) throws Exception {
        final Short[] X = new Short[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static Integer[] wrap(int[] x) throws Exception {
        final Integer[] X = new Integer[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static Long[] wrap(long[] x) throws Exception {
        final Long[] X = new Long[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static Float[] wrap(float[] x) throws Exception {
        final Float[] X = new Float[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static Double[] wrap(double[] x) throws Exception {
        final Double[] X = new Double[x.length];
        for (int i = 0; i < x.length; i++) {
            X[i] = x[i];
        }
        return X;
    }

    static byte[] unwrap(Byte[] X) throws Exception {
        final byte[] x = new byte[X.length];
        for (int i = 0; i < X.length; i++) {
            // Unboxing throws NullPointerException if any element is null.
            x[i] = X[i];
        }
        return x;
    }

    static short[] unwrap(Short[] X) throws Exception {
        final short[] x = new short[X.length];
        for (int i = 0; i < X.length; i++) {
            x[i] = X[i];
        }
        return x;
    }

    static int[] unwrap(Integer[] X) throws Exception {
        final int[] x = new int[X.length];
        for (int i = 0; i < X.length; i++) {
            x[i] = X[i];
        }
        return x;
    }

    static long[] unwrap(Long[] X) throws Exception {
        final long[] x = new long[X.length];
        for (int i = 0; i < X.length; i++) {
            x[i] = X[i];
        }
        return x;
    }

    static float[] unwrap(Float[] X) throws Exception {
        final float[] x = new float[X.length];
        for (int i = 0; i < X.length; i++) {
            x[i] = X[i];
        }
        return x;
    }

    static double[] unwrap(Double[] X) throws Exception {
        final double[] x = new double[X.length];
        for (int i = 0; i < X.length; i++) {
            x[i] = X[i];
        }
        return x;
    }

    //-----------------------------------------------------------大小端转换
    
    static short swap(short x) throws Exception {
        // Reverses byte order, turning a value between little-endian and big-endian: 0x1234
        // becomes 0x3412.
        return Short.reverseBytes(x);
    }

    static char swap(char x) throws Exception {
        return Character.reverseBytes(x);
    }

    static int swap(int x) throws Exception {
        return Integer.reverseBytes(x);
    }

    static long swap(long x) throws Exception {
        return Long.reverseBytes(x);
    }

    static float swap(float x) throws Exception {
        // Reverses the bytes of the raw bit pattern, so the result is a float made from the
        // swapped bits.
        return Float.intBitsToFloat(Integer.reverseBytes(Float.floatToRawIntBits(x)));
    }

    static double swap(double x) throws Exception {
        return Double.longBitsToDouble(Long.reverseBytes(Double.doubleToRawLongBits(x)));
    }

    static String swap(String hex) throws Exception {
        StringBuilder s = new StringBuilder();
        // Each pair is put in front of the others, reversing byte order: "44332211" builds "44",
        // "3344", "223344" and then "11223344".
        for (int i = 0; i < hex.length(); i += 2) {
            s.insert(0, hex.substring(i, i + 2));
        }
        return s.toString();
    }

}
