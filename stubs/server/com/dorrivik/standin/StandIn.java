/*
 * Starts the stand-in server (StandInServer) in a process of its own for the tests and the start,
 * reads its console, as the SMS gateway and the billing records would, and stops it.
 */
package com.dorrivik.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandIn implements AutoCloseable {

    private final Process process;
    private final Writer console;
    private final List<String> lines = new ArrayList<>();

    private StandIn(String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), StandInServer.class.getName()));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[stand-in] " + line);
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (Exception e) {
                // the process has ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the stand-in with the server's options and waits until it listens. */
    public static StandIn start(String... options) throws Exception {
        StandIn standIn = new StandIn(options);
        standIn.await("ready");
        return standIn;
    }

    /** Waits for the stand-in's next console line that starts with prefix and returns the rest of it. */
    public String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (lines) {
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).startsWith(prefix)) {
                        return lines.remove(i).substring(prefix.length()).trim();
                    }
                }
                if (!process.isAlive()) {
                    break;
                }
                lines.wait(100);
            }
        }
        throw new IllegalStateException("the stand-in printed no \"" + prefix + "\" line: " + lines);
    }

    /** The billing side's record of a payment: marks the phone as paid. */
    public void markPaid(String phone) throws Exception {
        console.write("paid " + phone + "\n");
        console.flush();
        await("paid " + phone);
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
