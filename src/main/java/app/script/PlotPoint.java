/*
 * Holds a note tied to a panel and an integer label index, with its own UUID id and timestamp, and
 * serializes it as a "plot_point" XML element. As a text watcher it copies each edit into text and
 * then calls markChanged, which restamps from the editor clock, flags the editor as modified and
 * queues a PlotPointJson for sync. The panel is held both as a reference and as panelId, and only
 * the id is written to XML.
 */
package app.script;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import app.editor.ScriptEditor;
import app.sync.SocketSyncManager;
import serialization.PlotPointJson;

/**
 * Text note tied to a panel and a label index
 */
public class PlotPoint implements TextWatcher
{
	private int index;
	private String text;
	private long timestamp;
	private String id;
	private String panelId;
	private Panel panel;	
	
	public PlotPoint()
	{
		index = 0;
		text = "";
		timestamp = 0;
		panelId = "";
		id = UUID.randomUUID().toString();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void afterTextChanged(Editable s)
	{
		setText(s.toString());
		markChanged();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Every attribute is read unconditionally, so timestamp and label_index must parse as numbers
	 * or this throws; the panel reference is left as it was.
	 */
	public void fromXml(Element element)
	{
		setText(element.getTextContent());
		id = element.getAttribute("id");
		timestamp = Long.parseLong(element.getAttribute("timestamp"));
		panelId = element.getAttribute("panelId");
		index = Integer.parseInt(element.getAttribute("label_index"));
	}
	
	public String getId()
	{
		return id;
	}

	public int getIndex()
	{
		return index;
	}
	
	public Panel getPanel()
	{
		return panel;
	}
	
	public String getPanelId()
	{
		return panelId;
	}
	
	public String getText()
	{
		return text;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}
	
	public void markChanged()
	{
		timestamp = ScriptEditor.getInstance().getCurrentTime();
		ScriptEditor.getInstance().setModified(true);

		PlotPointJson json = new PlotPointJson();
		json.fill(this);
		SocketSyncManager.getInstance().enqueueUpdate(json);
	}

	public Element toXml(Document document)
	{
		Element element = document.createElement("plot_point");
		Text text = document.createTextNode(this.text);
		element.appendChild(text);
		element.setAttribute("id", id);
		element.setAttribute("timestamp", Long.toString(timestamp));
		element.setAttribute("panelId", panelId);
		element.setAttribute("label_index", Integer.toString(index));		
		return element;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}
	
	/**
	 * Keeps panelId in step with the reference; a null panel gives an empty id.
	 */
	public void setPanel(Panel panel)
	{
		this.panel = panel;
		if (panel == null)
			panelId = "";
		else panelId = panel.getId();
	}
	
	/**
	 * Changes only the id, so a panel set earlier stays attached.
	 */
	public void setPanelId(String id)
	{
		panelId = id;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
}
