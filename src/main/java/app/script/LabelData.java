/*
 * Holds a fixed set of label slots, six default colors and texts, and converts them to and from a
 * "label_data" XML element. Colors are kept as hex strings with a two-character prefix that
 * loadLabels adds and toXml strips. markChanged restamps the data from the editor clock, flags the
 * editor as modified and queues a JSON snapshot for socket sync.
 */
package app.script;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import app.editor.ScriptEditor;
import app.sync.SocketSyncManager;
import serialization.LabelDataJson;

/**
 * Label colors and texts with their XML form
 */
public class LabelData
{
	private List colors;
	private List texts;
	private long timestamp = 0;

	public LabelData(String baseName)
	{
		colors = new ArrayList();
		texts = new ArrayList();

		// The slot count is fixed here; loadLabels and the setters only overwrite existing slots
		// and never add any.
		String[] array = {"ff1eb5fa", "ff4fff1a", "fffc7210", "ff391aff", "ffffeb0f", "ffff0066", };
		for (int i = 0; i < 6; i++)
		{
			colors.add(array[i]);
			texts.add(baseName + (i + 1));
		}
	}

	public void loadLabels(NodeList nodeList)
	{
		for (int n = 0; n < nodeList.getLength(); n++)
		{
			Node node = nodeList.item(n);
			Element element;
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				element = (Element)node;
				if (element.getNodeName().compareToIgnoreCase("label_data") == 0)
				{
					// Only the first matching label_data element is read, because of the break
					// below; its timestamp attribute must parse as a long or parseLong throws.
					timestamp = Long.parseLong(element.getAttribute("timestamp"));

					NodeList nodes = element.getElementsByTagName("label");
					int k = 0;
					for (int i = 0; i < nodes.getLength(); i++)
					{
						Node nod = nodes.item(i);
						if (nod.getNodeType() == Node.ELEMENT_NODE)
						{
							Element e = (Element)nod;
							if (e.getNodeName().compareToIgnoreCase("label") == 0)
							{
								// Label elements past the slot count are skipped, and when there
								// are fewer labels the remaining slots keep their defaults.
								if (k < colors.size())
								{
									colors.set(k, "ff" + e.getAttribute("color"));
									texts.set(k, e.getTextContent());
								}
								k++;
							}
						}
					}

					break;
				}
			}
		}
	}

	public String getColor(int k)
	{
		return (String)colors.get(k);
	}

	/** get the android color literal **/
	public int getColorValue(int k)
	{
		// Parsed as a long because an eight-digit hex value with a high first byte overflows
		// Integer.parseInt; the cast keeps the low 32 bits, so "ff000010" gives 4278190096 and
		// then -16777200.
		return (int)Long.parseLong((String)colors.get(k), 16);
	}

	public int getCount()
	{
		return colors.size();
	}

	public long getTimestamp()
	{
		return timestamp;
	}
	
	public String getText(int k)
	{
		return (String)texts.get(k);
	}

	public void markChanged()
	{
		timestamp = ScriptEditor.getInstance().getCurrentTime();
		ScriptEditor.getInstance().setModified(true);

		LabelDataJson json = new LabelDataJson();
		json.fill(this);
		SocketSyncManager.getInstance().enqueueUpdate(json);
	}

	public Element toXml(Document document)
	{
		Element element = document.createElement("label_data");
		element.setAttribute("timestamp", Long.toString(timestamp));
		for (int i = 0; i < colors.size(); i++)
		{
			Element item = document.createElement("label");
			Text text = document.createTextNode((String)texts.get(i));
			item.appendChild(text);
			item.setAttribute("color", ((String)colors.get(i)).substring(2));
			element.appendChild(item);
		}

		return element;
	}

	/**
	 * The color must include the two-character prefix, since toXml drops the first two characters
	 * of every stored color.
	 */
	public void setColor(int k, String color)
	{
		colors.set(k, color);
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setText(int k, String text)
	{
		texts.set(k, text);
	}
}
