/*
 * Keeps one line's vertical position, alignment and inclusion flag, and round-trips them through a
 * line element; PageFormat keeps one of these per line field.
 */
package app.printlayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LineSettings
		{
		public enum Alignment
			{Left,
			Center,
			Right,
			}

		private final String lineTag = "line";
		private final String yTag = "y";
		private final String alignTag = "align";

		private boolean included = true;
		private Alignment alignment = Alignment.Left;
		private int y;

		public LineSettings(int y)
			{
			this.y = y;
			}

		public void load(Element e)
			{
			// Fields update in order, so if parsing the alignment throws, y and included already
			// hold their new values; an absent or non-integer y throws NumberFormatException.
			this.y = Integer.parseInt(e.getAttribute(this.yTag));
			this.included = Boolean.parseBoolean(e.getAttribute("include"));
			// valueOf needs the exact constant name that toXml writes with name(), such as
			// "Center"; any other text throws.
			this.alignment = Alignment.valueOf(e.getAttribute(this.alignTag));
			}

		public Alignment getAlignment()
			{
			return alignment;
			}

		public boolean isIncluded()
			{
			return included;
			}

		public int getY()
			{
			return y;
			}

		public Element toXml(Document doc)
			{
			Element line = doc.createElement(this.lineTag);
			line.setAttribute(this.yTag, Integer.toString(this.y));
			line.setAttribute("include", Boolean.toString(this.included));
			line.setAttribute(this.alignTag, this.alignment.name());
			return (line);
			}

		public void setAlignment(Alignment alignment)
			{
			this.alignment = alignment;
			}

		public void setIncluded(boolean included)
			{
			this.included = included;
			}

		public void setY(int y)
			{
			this.y = y;
			}
		}
