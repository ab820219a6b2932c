/*
 * Gathers page layout settings (margins, page size, font size, per-line settings, header and text
 * options) and saves or loads them as one XML document. save builds a format root with page,
 * title, header and text children and hands the last three to the toXml methods of LineSettings,
 * HeaderSettings and TextSettings; load reads the same elements back and passes each to the
 * matching load method. Margins are always stored in centimeters. getMargin and setMargin convert
 * to and from inches when the metric flag is off, so that flag only changes how values are shown
 * and entered.
 */
package app.printlayout;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageFormat
		{
		public enum PageSize
			{
			Letter,
			Legal,
			A0,
			A1,
			A2,
			A3,
			A4,
			A5,
			A6,
			}

		public enum Side
			{Left,
			Right,
			Top,
			Bottom,}

		public enum LineField
			{Title,
			Issue,
			Date,
			Name,
			Address,
			Phone,
			Email,
			Max,
			}

		private final String formatTag = "format";
		private final String pageTag = "page";
		private final String titleTag = "title";
		private final String leftTag = "left";
		private final String rightTag = "right";
		private final String topTag = "top";
		private final String bottomTag = "bottom";
		private final String sizeTag = "size";
		private final String metricTag = "metric";
		private final String fontSizeTag = "fontSize";

		/**
		 * Margins are stored in centimeters whatever the metric flag says; 2.54 is one inch.
		 */
		private float leftMargin = 2.54f;
		private float topMargin = 2.54f;
		private float rightMargin = 2.54f;
		private float bottomMargin = 2.54f;

		private PageSize pageSize = PageSize.Letter;
		private int fontSize = 12;

		/**
		 * Holds one LineSettings per LineField before Max, indexed by ordinal; getLine and the
		 * load loop rely on this order.
		 */
		private List lines = new ArrayList();
		private TextSettings text = new TextSettings();
		private boolean metric = true;
		private boolean titleIncluded = true;
		private HeaderSettings header = new HeaderSettings();

		public PageFormat()
			{
			// Lines get consecutive y values: Title gets 5 and Email, the seventh, gets 11.
			int y = 5;
			for (int i = 0; i < LineField.Max.ordinal(); i++)
				{
				this.lines.add(new LineSettings(y));
				y++;
				}
			}

		/**
		 * Divides centimeters by 2.54 per inch, so 5.08 gives 2.
		 */
		public float toInches(float f)
			{
			return (f / 2.54f);
			}

		public boolean load(InputStream is)
			{
			boolean ok;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			Document doc;
			ok = false;
			// refuse DTDs so external entities cannot be resolved
			try
				{
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}
			catch (ParserConfigurationException ex)
				{
				// parser does not support the feature; keep its defaults
				}
			dbf.setExpandEntityReferences(false);
			try
				{
				db = dbf.newDocumentBuilder();
				doc = db.parse(is);
				Element format = doc.getDocumentElement();
				// getElementsByTagName searches all descendants, and the text element also holds a
				// page child; item(0) is the margin element only because save writes page before
				// text, so document order matters.
				Element page = (Element) format.getElementsByTagName(this.pageTag).item(0);
				this.leftMargin = Float.parseFloat(page.getAttribute(this.leftTag));
				this.rightMargin = Float.parseFloat(page.getAttribute(this.rightTag));
				this.topMargin = Float.parseFloat(page.getAttribute(this.topTag));
				this.bottomMargin = Float.parseFloat(page.getAttribute(this.bottomTag));
				this.metric = Boolean.parseBoolean(page.getAttribute(this.metricTag));
				this.pageSize = PageSize.valueOf(page.getAttribute(this.sizeTag));
				this.fontSize = Integer.parseInt(page.getAttribute(this.fontSizeTag));
				Element title = (Element) format.getElementsByTagName(this.titleTag).item(0);
				this.titleIncluded = Boolean.parseBoolean(title.getAttribute("include"));
				Element e;
				int i = 0;
				// Only element children count, so whitespace text nodes from indentation are
				// skipped. The n-th line element loads into the line whose LineField has ordinal
				// n, and an eighth element throws on the list index.
				NodeList nl = title.getChildNodes();
				for (int j = 0; j < nl.getLength(); j++)
					{
					if (nl.item(j).getNodeType() == Node.ELEMENT_NODE)
						{
						e = (Element) nl.item(j);
						((LineSettings) lines.get(i)).load(e);
						i++;
						}
					}
				Element hdr = (Element) format.getElementsByTagName("header").item(0);
				header.load(hdr);
				Element txt = (Element) format.getElementsByTagName("text").item(0);
				text.load(txt);
				ok = true;
				}
			catch (Exception ex)
				{
				}
			// ok becomes true only after every part loads. On any exception it stays false, and
			// fields assigned before the failure keep their new values.
			return (ok);
			}

		/**
		 * Prints up to two decimals with no trailing zeros. 2.54 gives "2.54", 1.0 gives "1",
		 * 0.333 gives "0.33", in every locale, so the length fields read it back.
		 */
		public String formatLength(float length)
			{
			String line;
			DecimalFormat df = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
			line = df.format(length);
			return (line);
			}

		public int getFontSize()
			{
			return fontSize;
			}

		public HeaderSettings getHeader()
			{
			return header;
			}

		/**
		 * Any side other than Left, Right or Top, null included, reads the bottom margin.
		 */
		public float getMargin(Side sd)
			{
			float f;
			if (sd == Side.Left)
				f = leftMargin;
			else if (sd == Side.Right)
				f = rightMargin;
			else if (sd == Side.Top)
				f = topMargin;
			else
				f = bottomMargin;
			// With inches chosen, a stored 2.54 is returned as 1.
			if (isMetric() == false)
				f = toInches(f);
			return (f);
			}

		public PageSize getPageSize()
			{
			return pageSize;
			}

		public TextSettings getText()
			{
			return text;
			}

		public LineSettings getLine(LineField ln)
			{
			// LineField.Max has ordinal 7, equal to the list size, so asking for it throws
			// IndexOutOfBoundsException.
			return (LineSettings) lines.get(ln.ordinal());
			}

		/**
		 * Multiplies inches by 2.54, the inverse of toInches; 2 gives 5.08.
		 */
		public float toCentimeters(float f)
			{
			return (f * 2.54f);
			}

		public boolean isTitleIncluded()
			{
			return titleIncluded;
			}

		public boolean isMetric()
			{
			return metric;
			}

		/**
		 * Closes the stream it is given once written. Returns false on a parser, transform or I/O
		 * error, when the file may be missing or cut short.
		 */
		public boolean save(OutputStream out)
			{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			Document doc;
			try
				{
				db = dbf.newDocumentBuilder();
				doc = db.newDocument();
				Element format = doc.createElement(formatTag);
				doc.appendChild(format);
				// load does not read this version attribute.
				format.setAttribute("format_version", "1.0");
				Element page = doc.createElement(pageTag);
				format.appendChild(page);
				// Writes the stored centimeter values, not getMargin output, so files hold
				// centimeters whatever the metric flag says.
				page.setAttribute(leftTag, Float.toString(this.leftMargin));
				page.setAttribute(rightTag, Float.toString(this.rightMargin));
				page.setAttribute(topTag, Float.toString(this.topMargin));
				page.setAttribute(bottomTag, Float.toString(this.bottomMargin));
				page.setAttribute(metricTag, Boolean.toString(this.metric));
				page.setAttribute(sizeTag, this.pageSize.name());
				page.setAttribute(fontSizeTag, Integer.toString(this.fontSize));
				Element title = doc.createElement(titleTag);
				format.appendChild(title);
				title.setAttribute("include", Boolean.toString(this.titleIncluded));
				// Lines are written in list order, which is the order load reads them back in.
				for (Object o : lines)
					{
					LineSettings ls = (LineSettings) o;
					Element line = ls.toXml(doc);
					title.appendChild(line);
					}
				Element hdr = header.toXml(doc);
				format.appendChild(hdr);
				Element txt = text.toXml(doc);
				format.appendChild(txt);
				TransformerFactory tf = TransformerFactory.newInstance();
				Transformer tf2 = tf.newTransformer();
				// The indent-amount key sets four spaces per nesting level on transformers that
				// recognize it.
				tf2.setOutputProperty(OutputKeys.INDENT, "yes");
				tf2.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				DOMSource ds = new DOMSource(doc);
				BufferedOutputStream bos = new BufferedOutputStream(out);
				StreamResult sr = new StreamResult(bos);
				tf2.transform(ds, sr);
				bos.close();
				out.close();
				}
			catch (ParserConfigurationException | TransformerException | IOException ex)
				{
				return (false);
				}
			return (true);
			}

		public void setFontSize(int fontSize)
			{
			this.fontSize = fontSize;
			}

		public void setTitleIncluded(boolean titleIncluded)
			{
			this.titleIncluded = titleIncluded;
			}

		/**
		 * With inches chosen, setMargin(Left, 1) stores 2.54; with metric on, f is stored as
		 * given. Any side other than Left, Right or Top sets the bottom margin.
		 */
		public void setMargin(Side sd, float f)
			{
			if (isMetric() == false)
				f = this.toCentimeters(f);
			if (sd == Side.Left)
				leftMargin = f;
			else if (sd == Side.Right)
				rightMargin = f;
			else if (sd == Side.Top)
				topMargin = f;
			else
				bottomMargin = f;
			}

		public void setPageSize(PageSize pageSize)
			{
			this.pageSize = pageSize;
			}

		/**
		 * Only changes how margins are shown and entered; stored centimeter values are not
		 * converted.
		 */
		public void setMetric(boolean metric)
			{
			this.metric = metric;
			}
		}
