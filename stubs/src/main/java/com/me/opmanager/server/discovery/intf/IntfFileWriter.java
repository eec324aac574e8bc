// Stand-in for the monitoring host's IntfFileWriter: appends lines to a bulk-load file, counting them in the
// counter it is given; its channel is closed when the file is complete.
package com.me.opmanager.server.discovery.intf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class IntfFileWriter {

    private final FileChannel channel;
    private final AtomicLong lineCounter;

    public IntfFileWriter(String fileName, AtomicLong lineCounter) throws IOException {
        this.channel = new FileOutputStream(fileName, true).getChannel();
        this.lineCounter = lineCounter;
    }

    public synchronized void write(String line) throws IOException {
        ByteBuffer b = ByteBuffer.wrap((line + "\n").getBytes(StandardCharsets.UTF_8));
        while (b.hasRemaining()) {
            channel.write(b);
        }
        lineCounter.incrementAndGet();
    }

    public FileChannel getChannel() {
        return channel;
    }
}
