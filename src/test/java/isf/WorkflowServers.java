/*
 * Launches an RMI registry and the workflow, activity-manager and workflow-manager servers as
 * separate JVM processes that share the test class path, waits until they answer, and ends them in
 * reverse start order. start polls the registry before it launches the servers, then polls a
 * system tester until it reports OK. Processes are kept by name in start order, so stop can end
 * one and close can end all of them. java, run and properties also let a test launch another main
 * class, optionally in front of a rewritten workflow.properties, and capture its exit code and
 * output.
 */
package isf;

import isf.domain.gcws.GcwsWorkFlowSystemConstants;
import isf.domain.gcws.GcwsWorkFlowSystemTester;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Starts the RMI registry and the three servers as the README does, each in its own process, with
 * the tests' class path and so the tests' workflow.properties (port 41099) and database.
 */
public final class WorkflowServers implements AutoCloseable {

    public static final String WORKFLOW_SERVER = "isf.domain.gcws.GcwsWorkFlowServerImp";
    public static final String ACTIVITY_MANAGER = "isf.domain.gcwa.GcwaActivityManagerServerImp";
    public static final String WORKFLOW_MANAGER = "isf.domain.gcwm.GcwmWorkflowManagerServerImp";

    /** The port of the tests' workflow.properties. */
    private static final int PORT = 41099;

    /**
     * Each process writes stdout and stderr together to a file in this folder, named after the
     * process.
     */
    private static final File LOGS = new File("target/test-logs");

    /**
     * Insertion order is start order; close walks it backwards, so the servers end before the
     * registry.
     */
    private final Map<String, Process> processes = new LinkedHashMap<String, Process>();

    private WorkflowServers() {
    }

    public static WorkflowServers start() throws Exception {
        WorkflowServers servers = new WorkflowServers();
        LOGS.mkdirs();
        ProcessBuilder registry = new ProcessBuilder(System.getProperty("java.home") + "/bin/rmiregistry", Integer.toString(PORT));
        // The registry gets the test class path through the CLASSPATH variable, so it can resolve
        // the same classes as the servers.
        registry.environment().put("CLASSPATH", System.getProperty("java.class.path"));
        servers.processes.put("rmiregistry", output(registry, "rmiregistry").start());
        // The registry must answer list() before any server starts; a refused connection throws
        // and counts as not ready yet.
        servers.waitFor("the registry", () -> LocateRegistry.getRegistry(PORT).list() != null);
        for (String server : new String[] {WORKFLOW_SERVER, ACTIVITY_MANAGER, WORKFLOW_MANAGER}) {
            servers.processes.put(server, java(null, server).start());
        }
        // Readiness of all three servers is judged together, by the tester's result reaching OK.
        servers.waitFor("the servers", () -> new GcwsWorkFlowSystemTester().getResult() == GcwsWorkFlowSystemConstants.OK);
        return servers;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private void waitFor(String what, Condition condition) throws Exception {
        // 300 attempts 100 ms apart allow about 30 seconds. On timeout every process started so
        // far is stopped before the exception is thrown.
        for (int i = 0; i < 300; i++) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(100);
        }
        close();
        throw new IllegalStateException(what + " did not start; see " + LOGS);
    }

    private static ProcessBuilder output(ProcessBuilder builder, String name) {
        return builder.redirectErrorStream(true).redirectOutput(new File(LOGS, name + ".out"));
    }

    /**
     * A java process of the main class with the tests' class path, behind the folder of another
     * workflow.properties when it is not null.
     */
    public static ProcessBuilder java(File properties, String mainClass, String... args) {
        String classPath = System.getProperty("java.class.path");
        List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
            properties == null ? classPath : properties.getPath() + File.pathSeparator + classPath, mainClass));
        command.addAll(Arrays.asList(args));
        // The log is named after the simple class name; for example
        // isf.domain.gcws.GcwsWorkFlowServerImp logs to GcwsWorkFlowServerImp.out.
        return output(new ProcessBuilder(command), mainClass.substring(mainClass.lastIndexOf('.') + 1));
    }

    /** Runs the java process to its end; returns its exit code and its output. */
    public static Object[] run(File properties, String mainClass) throws Exception {
        // The pipe replaces the log-file redirect so the caller receives the output. readAllBytes
        // blocks until the process closes its output; waitFor then gives the exit code.
        Process process = java(properties, mainClass).redirectOutput(ProcessBuilder.Redirect.PIPE).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new Object[] {Integer.valueOf(process.waitFor()), output};
    }

    /** A folder holding the tests' workflow.properties with the key set to the value, or removed when the value is null. */
    public static File properties(String folder, String key, String value) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = WorkflowServers.class.getResourceAsStream("/isf/domain/gcws/workflow.properties")) {
            properties.load(in);
        }
        if (value == null) {
            // Removing the key lets a test launch a main class whose configuration lacks that key
            // entirely.
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        // The file is placed under target/<folder>/isf/domain/gcws/, matching its resource path,
        // and the root folder is returned so it can be passed as java's properties argument.
        File root = new File("target", folder);
        File file = new File(root, "isf/domain/gcws/workflow.properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            properties.store(out, null);
        }
        return root;
    }

    public void stop(String name) throws Exception {
        // The name must belong to a process that is still held; remove returns null otherwise, and
        // destroy then throws.
        Process process = processes.remove(name);
        process.destroy();
        process.waitFor();
    }

    public void close() throws Exception {
        List<String> names = new ArrayList<String>(processes.keySet());
        // Walking backwards stops the three servers before the registry, which was started first.
        for (int i = names.size() - 1; i >= 0; i--) {
            stop(names.get(i));
        }
    }
}
