// Replacement of the app's backend server for local runs and tests: start/stop on a loopback port.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Command line: {@code java server.BackendServer PORT [SEED_FILE]} (PORT 0 = any free port); prints
 * the port as the first line of stdout and serves until killed. From a test:
 * {@code BackendServer s = BackendServer.start(0); ... s.getBaseUrl() ... s.stop();}.
 * The seed file is found as: the argument, system property "backend.seed", then
 * stubs/server/seed.json in the working directory or a parent of it.
 */
public final class BackendServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private BackendServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, findSeed());
    }

    public static BackendServer start(int port, File seed) throws IOException {
        return start(port, seed, Boolean.getBoolean("backend.log"));
    }

    static BackendServer start(int port, File seed, boolean log) throws IOException {
        Store store = Store.fromSeed(readSeed(seed));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new ApiHandler(store, log));
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new BackendServer(server, executor, store);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The prefix to put in the app's debug preference, e.g. "http://127.0.0.1:41234/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    Store getStore() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File seed = args.length > 1 ? new File(args[1]) : findSeed();
        BackendServer s = start(port, seed, true);
        System.out.println(s.getPort());
        System.out.flush();
    }

    static File findSeed() throws IOException {
        String prop = System.getProperty("backend.seed");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/seed.json");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        throw new IOException("seed file stubs/server/seed.json not found (set -Dbackend.seed=FILE)");
    }

    private static Map<String, Object> readSeed(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // whole-line // comments are allowed in the seed file
        String text = sb.toString().replaceAll("(?m)^\\s*//.*$", "");
        Map<String, Object> seed = Json.parseObject(text);
        if (seed == null) {
            throw new IOException("seed file is not a JSON object: " + file);
        }
        return seed;
    }
}
