// Stand-in for the RADIUS client library's AttributeList: the attributes of a request or of a server's
// answer, kept as TinyRadius attributes.
package com.theorem.radius3;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.tinyradius.attribute.IntegerAttribute;
import org.tinyradius.attribute.IpAttribute;
import org.tinyradius.attribute.RadiusAttribute;
import org.tinyradius.attribute.StringAttribute;

public class AttributeList {

    final List<RadiusAttribute> attributes = new ArrayList<>();

    public void addAttribute(int type, String value) {
        attributes.add(new StringAttribute(type, value));
    }

    public void addAttribute(int type, int value) {
        attributes.add(new IntegerAttribute(type, value));
    }

    public void addAttribute(int type, InetAddress address) {
        byte[] b = address.getAddress();
        attributes.add(address instanceof Inet4Address ? new IpAttribute(type, ((b[0] & 0xFFL) << 24) | ((b[1] & 0xFFL) << 16) | ((b[2] & 0xFFL) << 8) | (b[3] & 0xFFL)) : new RadiusAttribute(type, b));
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (RadiusAttribute a : attributes) {
            sb.append(a).append('\n');
        }
        return sb.toString();
    }
}
