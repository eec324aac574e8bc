// Stand-in for the monitoring host's ITOMObjectInputStream: an ObjectInputStream that, once setClassName
// has named the expected classes, refuses to deserialize any other class (an array passes when its element
// class is named).
package com.adventnet.me.itom.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ITOMObjectInputStream extends ObjectInputStream {

    private Set<String> allowed;

    public ITOMObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    public void setClassName(String[] classNames) {
        allowed = new HashSet<String>(Arrays.asList(classNames));
    }

    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (allowed != null) {
            String name = desc.getName();
            String element = name.replaceFirst("^\\[+L(.*);$", "$1");
            if (!allowed.contains(name) && !allowed.contains(element)) {
                throw new InvalidClassException(name, "not an expected class");
            }
        }
        return super.resolveClass(desc);
    }
}
