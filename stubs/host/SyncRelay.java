// Replacement for the live-sync server (the app's own socket.io server is not served here): a relay
// on loopback, on the served netty-socketio, that the app's real socket.io client reaches through
// servAddr in setting.xml. A socket joins a topic with subscribeToTopic and leaves it with
// unsubscribeToTopic; fileUpdate, requestFullSync and userUploaded go on, unchanged, to the other
// sockets of the topic their payload names. Any auth token is accepted.
package host;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

public final class SyncRelay {
    private static final String[] RELAYED = {"fileUpdate", "requestFullSync", "userUploaded"};

    private final SocketIOServer server;
    private final int port;

    /** Starts the relay on a free port of 127.0.0.1. */
    public SyncRelay() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("subscribeToTopic", String.class,
                (client, topic, ack) -> client.joinRoom(topic));
        server.addEventListener("unsubscribeToTopic", String.class,
                (client, topic, ack) -> client.leaveRoom(topic));
        for (String event : RELAYED) {
            server.addEventListener(event, Map.class, (client, data, ack) ->
                    server.getRoomOperations(String.valueOf(data.get("topic"))).sendEvent(event, client, data));
        }
        server.start();
    }

    /** The address to put in servAddr. */
    public String address() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop();
    }
}
