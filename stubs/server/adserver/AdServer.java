/*
 * Stand-in for the app's ad host (http://ads.example/), which can't be had here. okhttp3's
 * MockWebServer serves the files of one folder by name (stubs/server for the app: its
 * ad_information.json and ad image), and the JVM's http.proxyHost and http.proxyPort point at it,
 * so the app's own URL stays and its plain-http requests reach this machine.
 */
package adserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class AdServer {

    private AdServer() {
    }

    public static MockWebServer start(final File folder) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getRequestLine().split(" ")[1];
                File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                if (!file.isFile())
                    return new MockResponse().setResponseCode(404);
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }
}
