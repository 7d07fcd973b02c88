package jp.lorvavo.arouse.resta.android;

import java.io.IOException;

import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.server.ReStaServer;

/**
 * Test helper: starts the replacement server (stubs/server) in-process on a free port, once per
 * class loader, and points APIDefine.BASE_URL at it through the system property resta.baseUrl.
 * Call it before anything loads APIDefine (e.g. in @Before); the server's state lives as long as
 * the test run.
 */
public final class TestServer {

    private static ReStaServer server;

    private TestServer() {
    }

    /** Null when resta.baseUrl was given from outside: the app then uses that server (Launcher).
     * Robolectric loads the test classes anew in each of its sandboxes (e.g. one per graphics
     * mode), so a sandbox whose classes find the URL set by another's server starts its own. */
    public static synchronized ReStaServer get() {
        if (server == null && (System.getProperty("resta.baseUrl") == null || System.getProperty("resta.inProcess") != null)) {
            try {
                server = ReStaServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("resta.inProcess", "true");
            System.setProperty("resta.baseUrl", "http://127.0.0.1:" + server.port());
            if (!APIDefine.BASE_URL.equals(System.getProperty("resta.baseUrl"))) {
                throw new IllegalStateException("APIDefine was loaded before TestServer.get()");
            }
        }
        return server;
    }
}
