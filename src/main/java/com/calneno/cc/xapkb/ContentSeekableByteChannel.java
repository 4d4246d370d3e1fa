/*
 * Adapts a content URI to a read-only SeekableByteChannel over a forward-only InputStream. The
 * constructor reads the stream once to learn its length, then reopens it at offset 0. position
 * moves forward with skip and moves backward by reopening and skipping from the start, so a
 * backward seek costs a re-read. read advances pos together with the buffer; truncate and write
 * only print an exception, and I/O errors are printed rather than thrown.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

public class ContentSeekableByteChannel implements SeekableByteChannel {
    public Context context;
    public Uri uri;
    public InputStream is;
    /**
     * Byte count found in the constructor; stays 0 when the URI can't be opened.
     */
    public long size = 0;
    /**
     * Offset of the next byte to be read, kept in step with the counts skip and read return.
     */
    public long pos = 0;
    public boolean isOpen = false;

    public ContentSeekableByteChannel(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;

        try {
            is = context.getContentResolver().openInputStream(this.uri);
            if (is != null) {
                // The full length, counted through the stream once: available() is only the count
                // readable without blocking.
                byte[] buffer = new byte[8192];
                for (int n; (n = is.read(buffer)) != -1; ) {
                    size += n;
                }
                is.close();
                is = context.getContentResolver().openInputStream(this.uri);
                // isOpen becomes true only when the first open returned a stream.
                isOpen = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isOpen = false;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public long position() {
        return pos;
    }

    @Override
    public SeekableByteChannel position(long position) {
        // skip may move fewer bytes than asked, so pos adds the actual count: moving from 100 to
        // 500 when skip covers 300 leaves pos at 400.
        if (position >= pos) {
            try {
                pos += is.skip(position - pos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                is = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    // On a fresh stream the skipped count is itself the new absolute position.
                    pos = is.skip(position);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }

    @Override
    public int read(ByteBuffer bb) {
        int read = 0;
        try {
            // Fills the backing array from the buffer's position up to its limit, so an
            // array-backed buffer is required. The cast to Buffer avoids the covariant
            // ByteBuffer.position(int) overload that older runtimes lack.
            read = is.read(bb.array(), bb.arrayOffset() + bb.position(), bb.remaining());
            // At end of stream read returns -1, which is passed back unchanged and leaves pos and
            // the buffer as they were.
            if (read > 0) {
                pos += read;
                ((Buffer) bb).position(bb.position() + read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return read;
    }

    @Override
    public long size() {
        return size;
    }

    @Override
    public SeekableByteChannel truncate(long size) {
        try {
            throw new IOException("Unsupported truncate operation");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int write(ByteBuffer bb) {
        try {
            throw new IOException("Unsupported write operation");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
