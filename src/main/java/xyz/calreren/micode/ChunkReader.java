/*
 * Abstract base holding a byte buffer and a position; subclasses implement single reads and bulk
 * reads.
 */
package xyz.calreren.micode;

public abstract class ChunkReader {
    public byte[] buffer;
    public int position;

    public abstract int read(int offset);

    public abstract boolean readBytes(byte[] data, int offset, int length, boolean block);
}
