/*
 * A mutable engine packet: a type name plus an optional payload.
 */
package engineio;

public class Packet {

	public String type;
	public Object data;
	
	public Packet(String type) {
		this(type, null);
	}
	
	public Packet( final String type, final Object data ) {
		this.type = type;
		this.data = data;
	}
}
