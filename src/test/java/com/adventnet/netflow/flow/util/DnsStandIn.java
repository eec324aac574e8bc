/*
 * Answers reverse DNS queries over UDP for the tests. The constructor turns each address into its
 * reverse-lookup name, binds port 53 on the given address and starts a daemon thread that runs
 * serve. serve answers one datagram at a time, each reply built from the map, until close shuts
 * the socket.
 */
package com.adventnet.netflow.flow.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;

/** A DNS server on a loopback address that answers reverse (PTR) queries from a map, NXDOMAIN otherwise. */
final class DnsStandIn implements AutoCloseable {

    private final DatagramSocket socket;
    private final Map<Name, Name> ptr = new HashMap<>();

    DnsStandIn(String address, Map<String, String> hostByAddress) throws IOException {
        for (Map.Entry<String, String> e : hostByAddress.entrySet()) {
            ptr.put(ReverseMap.fromAddress(e.getKey()), Name.fromString(e.getValue()));
        }
        socket = new DatagramSocket(53, InetAddress.getByName(address));
        Thread t = new Thread(this::serve, "dns-stand-in");
        // A daemon thread never keeps the JVM alive once the tests end.
        t.setDaemon(true);
        t.start();
    }

    private void serve() {
        // 512 bytes is the size of a plain UDP DNS message. The same buffer is reused for every
        // packet.
        byte[] buf = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                // getData returns the whole buffer, so only the received length is parsed.
                Message query = new Message(Arrays.copyOf(p.getData(), p.getLength()));
                Record question = query.getQuestion();
                // The reply carries the query's ID so that the resolver can match it. QR marks it
                // as a response, and RA says recursion is available.
                Message answer = new Message(query.getHeader().getID());
                answer.getHeader().setFlag(Flags.QR);
                answer.getHeader().setFlag(Flags.RA);
                answer.addRecord(question, Section.QUESTION);
                Name host = ptr.get(question.getName());
                if (host != null) {
                    answer.addRecord(new PTRRecord(question.getName(), DClass.IN, 60, host), Section.ANSWER);
                } else {
                    // NXDOMAIN tells the resolver that the name does not exist, which the tests
                    // treat as unresolvable.
                    answer.getHeader().setRcode(Rcode.NXDOMAIN);
                }
                byte[] out = answer.toWire();
                socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a packet that is no DNS message
            }
        }
    }

    @Override
    public void close() {
        // Closing the socket makes the blocked receive throw, after which the isClosed check ends
        // the loop.
        socket.close();
    }
}
