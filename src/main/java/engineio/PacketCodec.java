/*
 * Converts engine packets to and from wire text: a text packet is its type number followed by its
 * data, binary data inside a payload is 'b' plus Base64, and a payload joins packets with U+001E.
 * Decoding passes each packet to a DecodeCallback, which can stop the loop by returning false, and
 * encoding passes the result to an EncodeCallback. Both directions use one name-to-number table
 * and its reverse, and bad input yields one shared error packet.
 */
package engineio;

import io.socket.engineio.parser.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PacketCodec {
	private static final Map packetTypes = new HashMap() {
		{
			put("open", 0);
			put("close", 1);
			put("ping", 2);
			put("pong", 3);
			put("message", 4);
			put("upgrade", 5);
			put("noop", 6);
		}
	};

	/**
	 * Number-to-name reverse of packetTypes; decodeTextPacket bounds its lookups by this map's
	 * size, which works because the numbers run 0 to 6 with no gaps.
	 */
	private static final Map packetTypeNames = new HashMap();

	static {
		for (Map.Entry e : (Set<Map.Entry>) packetTypes.entrySet()) {
			packetTypeNames.put(e.getValue(), e.getKey());
		}
	}

	private static final Packet errorPacket = new Packet("error", "parser error");

	/**
	 * Decodes a packet.
	 *
	 * @param data encoded packet
	 * @return decoded packet
	 */
	public static Packet decodePacket(String data) {
		if (data==null) return errorPacket;
		if (!data.isEmpty() && data.charAt(0) == 'b') {
			return new Packet("message", Base64.decode(data.substring(1), Base64.DEFAULT));
		} else {
			return decodeTextPacket(data);
		}
	}
	
	public static Packet decodeTextPacket(String data) {
		if (data==null) return errorPacket;
		int type = 0;
		try {
			// A non-digit gives -1 and an empty string throws, so both reach the range check as
			// -1; '7' parses but fails it because only 7 types exist.
			type = Character.getNumericValue(data.charAt(0));
		} catch (IndexOutOfBoundsException e) {
			type = -1;
		}
		if (type < 0 || type >= packetTypeNames.size()) return errorPacket;
		if (data.length() > 1)
			return new Packet((String)packetTypeNames.get(type), data.substring(1));
		else
			return new Packet((String)packetTypeNames.get(type));
	}

	public static Packet binaryPacket(byte[] buffer) {
		return new Packet("message", buffer);
	}

	public static void decodePayload(String data, DecodeCallback callback ) {
		if (data == null||data.length()==0) {
			callback.onPacket(errorPacket, 0, 1);
			return;
		}
		String[] packets = data.split(String.valueOf('\u001e'));

		for (int i = 0, l = packets.length; i < l; i++) {
			Packet p = decodePacket(packets[i]);
			// One bad entry ends the payload and reports the error as packet 0 of 1, after any
			// earlier packets were already delivered.
			if (errorPacket.type.equals(p.type)&&errorPacket.data.equals(p.data)) {
				callback.onPacket(errorPacket, 0, 1);
				return;
			}
			if (!callback.onPacket(p, i, l)) {
				return;
			}
		}
	}

	public static void encodePacket( Packet packet, EncodeCallback callback ) {
		// Raw bytes are passed through unchanged; only encodePacketBase64 wraps them as text.
		if( packet.data instanceof byte[] ) {
			callback.onData( packet.data );
		} else {
			String encoded = String.valueOf(packetTypes.get( packet.type )) + ( packet.data != null ? String.valueOf(packet.data) : "");
			callback.onData( encoded );
		}
	}

	private static void encodePacketBase64( final Packet packet, final EncodeCallback callback ) {
		if( packet.data instanceof byte[] ) {
			callback.onData( "b" + Base64.encodeToString( (byte[])packet.data, Base64.DEFAULT) );
		} else {
			encodePacket( packet, callback );
		}
	}

	public static void encodePayload( Packet[] packets, final EncodeCallback callback ) {
		if( packets.length == 0 ) {
			callback.onData( "0:" );
			return;
		}

		final StringBuilder r = new StringBuilder();

		for( int i = 0, l = packets.length; i < l; i++ ) {
			// The separator follows every packet but the last, so packets a and b give a, U+001E,
			// b.
			final boolean last = i == (l-1);

			encodePacketBase64( packets[i], new EncodeCallback(){
				@Override
				public void onData( Object data ) { write( (String)data ); }

				public void write( String message ) {
					r.append( message );
					if( !last ) r.append('\u001e');
				}
			});
		}

		callback.onData( r.toString() );
	}
	
	public static interface DecodeCallback {
		public boolean onPacket( Packet packet, int index, int total );
	}

	public static interface EncodeCallback {
		public void onData( Object data );
	}

}
