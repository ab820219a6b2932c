/*
 * Round-trips one text packet and one binary packet through PacketCodec.encodePayload into a
 * single string, then back through decodePayload, checking their order, type and data.
 */
package engineio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PacketCodecTest {
    @Test
    public void textAndBinaryPacketsComeBackFromAPayload() {
        final StringBuilder payload = new StringBuilder();
        PacketCodec.encodePayload(new Packet[]{new Packet("message", "hello"), new Packet("message", new byte[]{1, 2, 3})},
                data -> payload.append(data));
        final List<Packet> packets = new ArrayList<>();

        PacketCodec.decodePayload(payload.toString(), (packet, index, total) -> packets.add(packet));

        assertEquals(2, packets.size());
        assertEquals("message", packets.get(0).type);
        assertEquals("hello", packets.get(0).data);
        // The binary packet's data must come back as a byte array equal to the one sent.
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) packets.get(1).data);
    }
}
