/*
 * Part of the stand-in servers (see StubServer): starts the stand-in server in a process of its own,
 * once per JVM, for the tests and the start command. The server ends with the JVM that started it.
 */
package com.elrinix.stubs.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class StubServerProcess {

    private static Process process;

    private StubServerProcess() {
    }

    public static synchronized void ensureRunning() {
        if (listening() ) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String classPath = System.getProperty("stub.server.classpath", System.getProperty("java.class.path"));
            // a small store: a small heap, so that several test JVMs with their servers fit in memory
            ProcessBuilder pb = new ProcessBuilder(java, "-Xmx256m", "-XX:+UseSerialGC", "-cp", classPath, StubServer.class.getName(),
                    System.getProperty("stub.server.seed", "stubs/server/seed.json"),
                    System.getProperty("stub.server.keystore", "target/stub-server.p12"));
            pb.redirectErrorStream(true);
            process = pb.start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                if (line.contains("stub server ready")) {
                    break;
                }
                System.err.println("[stub server] " + line);
            }
            Thread drain = new Thread(() -> {
                try {
                    String l;
                    while ((l = out.readLine()) != null) {
                        System.err.println("[stub server] " + l);
                    }
                } catch (Exception ignored) {
                }
            });
            drain.setDaemon(true);
            drain.start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Starts the server if needed and brings its data back to the seed (for tests that change data). */
    public static void reset() {
        ensureRunning();
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.app.example/__reset").openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 204) {
                throw new IllegalStateException("reset answered " + c.getResponseCode());
            }
            c.disconnect();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("stub server did not reset", e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
