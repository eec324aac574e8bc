/*
 * Defines a class directly from a .class file under a given base directory. The whole file is read
 * into memory and its bytes are handed to defineClass. Classes it references are resolved through
 * this loader, which delegates to the parent.
 */
package com.calvodex.opmanager.server.servicepack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReloadableClassImpl extends ClassLoader
{

    public ReloadableClassImpl(final ClassLoader parent)
    {
        super(parent);
    }

    private File getFile(final String baseDir, final String className)
    {
        // Maps a dotted name to a relative path: base "/x" and name "a.b.C" give /x/a/b/C.class on
        // Unix.
        return new File(baseDir, className.replace('.', File.separatorChar) + ".class");
    }

    public Class loadClass(final String path, final String className) throws ClassNotFoundException
    {
        try {
            final File file = getFile(path, className);
            final InputStream input = new FileInputStream(file);
            final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                int data = input.read();
                while (data != -1) {
                    buffer.write(data);
                    data = input.read();
                }
            } finally {
                input.close();
            }
            final byte[] classData = buffer.toByteArray();
            // One loader instance can define a given name only once, and a repeat throws
            // LinkageError, so loading a changed file needs a new instance.
            return defineClass(className, classData, 0, classData.length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ClassNotFoundException(className, e);

        }
    }
}
