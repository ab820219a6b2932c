/*
 * Models a panel made of description text, an uppercase header and ordered StoryItem children, and
 * saves it as a "Panel" XML element. The panel itself is the text watcher for the description,
 * while headerWatcher handles the header field and keeps its own header timestamp. Each edit
 * restamps, flags the editor as modified and queues a PanelJson carrying the panel's index in its
 * owning Page, so the owner must be a Page before any edit arrives. Children follow the same
 * current-selection rules as items on a Page.
 */
package app.script;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import app.editor.ScriptEditor;
import app.search.AppResources;
import app.sync.SocketSyncManager;
import serialization.PanelJson;

/**
 * Panel with a header and SoundEffect children
 */
public final class Panel extends StoryItem
{
	private final List children;
	private StoryItem currentChild;
	private String header;
	private long headerTimestamp = 0;
	private TextWatcher headerWatcher;
	
	public Panel()
	{
		children = new LinkedList();
		header = "";
		
		headerWatcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// setHeader runs before the snapshot is built, so the stored header is already
				// uppercased when it is filled.
				setHeader(s.toString());
				headerTimestamp = ScriptEditor.getInstance().getCurrentTime();
				ScriptEditor.getInstance().setModified(true);
				
				PanelJson json = new PanelJson();
				json.fill(Panel.this, ((Page)owner).indexOf(Panel.this));
				SocketSyncManager.getInstance().enqueueUpdate(json);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}			
		};
	}
	
	public void setHeader(String header)
	{
		// Every header is uppercased on entry, whether it comes from the watcher or from fromXml.
		this.header = header.toUpperCase();
	}
	
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// The base method stores the text and restamps the description before the snapshot is
		// built.
		super.afterTextChanged(s);
		
		PanelJson json = new PanelJson();
		json.fill(this, ((Page)owner).indexOf(this));
		SocketSyncManager.getInstance().enqueueUpdate(json);
	}
	
	public void fromXml(Element element)
	{
		if (element.hasAttribute("id")) id = element.getAttribute("id");
		// getElementsByTagName searches all descendants, and only the first HeaderInfo and the
		// first Description are used; children are not read here.
		NodeList nodes = element.getElementsByTagName("HeaderInfo");
		if (nodes.getLength() != 0)
		{
			Element e = (Element)nodes.item(0);
			setHeader(e.getTextContent());
			if (e.hasAttribute("timestamp"))
				headerTimestamp = Long.parseLong(e.getAttribute("timestamp"));
		}
		
		nodes = element.getElementsByTagName("Description");
		if (nodes.getLength() != 0)
		{
			Element e = (Element)nodes.item(0);
			super.setText(e.getTextContent());
			if (e.hasAttribute("timestamp"))
				timestamp = Long.parseLong(e.getAttribute("timestamp"));
		}		
	}
	
	@Override
	public ItemType getType()
	{
		return ItemType.Panel;
	}
	
	public Element toXml(Document document)
	{
		Element s = document.createElement("Panel");
		s.setAttribute("id", id);
	
		Element e = document.createElement("HeaderInfo");
		s.appendChild(e);
		Text text = document.createTextNode(header);
		e.appendChild(text);
		e.setAttribute("timestamp", Long.toString(headerTimestamp));
		
		e = document.createElement("Description");
		e.setAttribute("timestamp", Long.toString(timestamp));
		s.appendChild(e);
		text = document.createTextNode(super.text);
		e.appendChild(text);		
		
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			StoryItem item = (StoryItem)i.next();
			s.appendChild(item.toXml(document));
		}
		
		return s;
	}
	
	/**
	 * append child text
	 * @param parent the parent node whose matching children are appended
	 * @param tag the child element name to match
	 * @param stripPanelLabel true to strip a leading panel label up to its period from the first matching child
	 */
	public void appendText(Element parent, String tag, boolean stripPanelLabel)
	{
		String panelLabel = AppResources.getInstance().getString(R.string.rsrc_panel) ;
		// The text of every direct child whose name matches tag, ignoring case, is appended to the
		// description without changing its timestamp.
		NodeList nodes = parent.getChildNodes();
		// Only the first matching child is checked for a label, and only when stripPanelLabel is
		// true.
		boolean first = true;
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node child = nodes.item(i); 
			if (child.getNodeType() == Node.ELEMENT_NODE &&
					child.getNodeName().compareToIgnoreCase(tag) == 0)
			{
				
				String s = child.getTextContent();
				if (first && stripPanelLabel)
				{
					first = false;
					
					
					// The length check makes sure at least one character follows the period; text
					// that does not start with the label, or has no period, is appended whole.
					int n = s.indexOf('.');
					// With panelLabel "P", a first child "P 3. Rain" has its period at 3, so the text
					// from index 5, "Rain", is appended.
					if (s.startsWith(panelLabel) && n > -1 && s.length() > n + 1)
					{
						// skip the label, the period and the character after it
						super.text = super.text + s.substring(n + 2, s.length());
					}		
					else super.text = super.text + s;
				}
				else super.text = super.text + s;				
			}			
		}
		
	}
	
	public StoryItem getCurrentChild()
	{
		return currentChild;
	}
	
	public StoryItem getChild(int k)
	{
		return (StoryItem)children.get(k);
	}

	public int getChildCount()
	{
		return children.size();
	}

	/**
	 * Uses identity comparison and returns getChildCount() when the child is absent.
	 */
	public int indexOf(StoryItem child)
	{
		int k = 0;
		while (k < children.size())
		{
			if (child == children.get(k))
				break;
			k++;
		}
		
		return k;
	}
	
	public TextWatcher getHeaderWatcher()
	{
		return headerWatcher;
	}
	
	public long getHeaderTimestamp()
	{
		return headerTimestamp;
	}
	
	public String getHeader()
	{
		return header;
	}
	
	public String toString()
	{
		String s = AppResources.getInstance().getString(R.string.rsrc_panel);
		Page parent = (Page)owner;
		// The owner must be a Page; the panel number is its 1-based position on that page.
		StringBuilder sb = new StringBuilder(s + " ").append(parent.indexOf(this) + 1).append(" (");
		String words = AppResources.getInstance().getString(R.string.rsrc_words);
		sb.append(getWordCount()).append(" " + words).append(")");
		return sb.toString();
	}

	
	public int getWordCount()
	{
		int n = 0;
		// Every child is cast to SoundEffect, so a child of another type throws ClassCastException
		// here.
		for (Iterator i = children.iterator(); i.hasNext();)
		{
			SoundEffect item = (SoundEffect)i.next();
			n += item.getWordCount();
		}
		
		return n;
	}
	
	
	/**
	 * add a story item
	 * @param item
	 */
	public void addChild(StoryItem item)
	{
		item.setOwner(this);
		currentChild = item;
		children.add(item);
	}
	
	public void insertChild(StoryItem item, int at)
	{
		item.setOwner(this);
		currentChild = item;
		children.add(at, item);
	}
	
	public void removeChild(StoryItem child)
	{
		// As with Page.removeItem, selection goes to the previous child or to the new first child;
		// an absent child leaves the list unchanged and selects the last one.
		int n = indexOf(child);
		children.remove(child);
		if (children.isEmpty())
			currentChild = null;
		else
		{
			n = n - 1;
			if (n < 0) n = 0;
			currentChild = (StoryItem)children.get(n);
		}
	}
	
	public void setCurrentChild(StoryItem child)
	{
		currentChild = child;
	}
	
	public void setHeaderTimestamp(long t)
	{
		headerTimestamp = t;
	}
	
}
