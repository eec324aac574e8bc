package com.adventnet.netflow.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * A tool's command line in a child JVM (the tools end with System.exit and keep their settings in
 * statics), plus the scratch database and server.home copy the tool tests run on.
 */
public final class ToolRun {

    /** The program's database: the one the url of home/conf/database_params.conf names. */
    public static final String PROGRAM_DB = programDb();

    public final int exit;
    public final String out;

    private ToolRun(int exit, String out) {
        this.exit = exit;
        this.out = out;
    }

    /** The JDK's keytool with args (e.g. a stand-in server's self-signed certificate); its output is the failure message. */
    public static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
    }

    /** java -cp (the test class path) javaArgs..., in dir, with input on standard input; output and errors merged. */
    public static ToolRun java(File dir, String input, String... javaArgs) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-Djava.awt.headless=true");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(List.of(javaArgs));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("CLASSPATH", System.getProperty("java.class.path")); // for the scripts a tool runs
        Process p = pb.start();
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] out = p.getInputStream().readAllBytes();
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("tool did not end: " + cmd);
        }
        return new ToolRun(p.exitValue(), new String(out, StandardCharsets.UTF_8));
    }

    private static String programDb() {
        try (java.io.Reader in = Files.newBufferedReader(Path.of("home", "conf", "database_params.conf"))) {
            java.util.Properties p = new java.util.Properties();
            p.load(in);
            String url = p.getProperty("url").trim();
            return url.substring(url.lastIndexOf('/') + 1);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs SQL on the server's maintenance database or on the named one. */
    public static void sql(String db, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + db, "postgres", "");
                Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /**
     * A copy of the repository's home/ (conf, troubleshooting, and logs as shipped: its placeholder only)
     * whose database_params.conf points at db, with the bin folder the tools are started from.
     */
    public static Path home(Path dir, String db) throws Exception {
        Path repoHome = Path.of("home");
        for (String sub : new String[] {"conf", "troubleshooting", "logs"}) {
            try (Stream<Path> files = Files.walk(repoHome.resolve(sub))) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    Path to = dir.resolve(repoHome.relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(to);
                    } else if (!sub.equals("logs") || f.endsWith(".keep")) { // not the logs of runs on home/
                        Files.copy(f, to);
                    }
                }
            }
        }
        Files.deleteIfExists(dir.resolve("troubleshooting/Info.log")); // left by an earlier DBInfo run on home/
        Files.createDirectories(dir.resolve("bin"));
        Path params = dir.resolve("conf/database_params.conf");
        Files.writeString(params, Files.readString(params).replace("5432/" + PROGRAM_DB, "5432/" + db));
        return dir;
    }
}
