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
            ProcessBuilder pb = new ProcessBuilder(java, "-cp", classPath, StubServer.class.getName(),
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

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
