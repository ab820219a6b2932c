/*
 * Checks that a Handshake built from an open-packet JSON body exposes the session id, the upgrade
 * list and both ping timings as fields.
 */
package app.socket.handshake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;

public class HandshakeTest {
    @Test
    public void openPacketBodyIsParsed() throws JSONException {
        Handshake handshake = new Handshake(
                "{\"sid\":\"s1\",\"upgrades\":[\"websocket\"],\"pingInterval\":25000,\"pingTimeout\":20000}");

        assertEquals("s1", handshake.sessionId);
        assertArrayEquals(new String[]{"websocket"}, handshake.upgrades);
        assertEquals(25000, handshake.pingInterval);
        assertEquals(20000, handshake.pingTimeout);
        // A body that lacks pingInterval and pingTimeout must make construction fail with
        // JSONException.
        assertThrows(JSONException.class, () -> new Handshake("{\"sid\":\"s1\",\"upgrades\":[]}"));
    }
}
