/*
 * Keeps a page's story items in order, along with a current selection, a random UUID id and an
 * editor timestamp, and writes them as a "Page" XML element. addItem and insertItem set the page
 * as the item's owner and make the item current, and removeItem moves the selection to a
 * neighbour. fromXml reads only the id and timestamp attributes; items are added through addItem
 * or insertItem.
 */
package app.script;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.editor.ScriptEditor;
import app.search.AppResources;

/**
 * Page abstraction
 */
public final class Page
{
	private final List items;
	private StoryItem current;
	private String pageId;
	private long timestamp = 0;
	private Object owner;
	
	public Page(Object owner)
	{
		items = new LinkedList();
		this.owner = owner;
		pageId = UUID.randomUUID().toString();
		timestamp = ScriptEditor.getInstance().getCurrentTime();
	}
	
	public void fromXml(Element element)
	{
		if (element.hasAttribute("id")) pageId = element.getAttribute("id");
		if (element.hasAttribute("timestamp"))
		{
			timestamp = Long.parseLong(element.getAttribute("timestamp"));
		}		
	}

	public StoryItem getCurrent()
	{
		return current;
	}

	public String getId()
	{
		return pageId;
	}
	
	public int getItemCount()
	{
		return items.size();
	}
	
	public StoryItem getItem(int k)
	{
		return (StoryItem)items.get(k);
	}
	
	public Object getOwner()
	{
		return owner;
	}

	public long getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Compares by identity and returns getItemCount() when the item is absent.
	 */
	public int indexOf(StoryItem item)
	{
		int k = 0;
		while (k < items.size())
		{
			if (item == items.get(k))
				break;
			k++;
		}
		
		return k;
	}
	
	/**
	 * add a story item
	 * @param item
	 */
	public void addItem(StoryItem item)
	{
		item.setOwner(this);
		current = item;
		items.add(item);
	}
	
	public void insertItem(StoryItem item, int at)
	{
		item.setOwner(this);
		current = item;
		items.add(at, item);
	}
	
	public void removeItem(Panel child)
	{
		// Selection moves to the item before the removed one, or to the new first item when index
		// 0 was removed: removing c from [a, b, c, d] makes b current. If child is absent nothing
		// is removed and the last item becomes current.
		int n = indexOf(child);
		items.remove(child);
		if (items.isEmpty()) current = null;
		else
		{
			n = n - 1;
			if (n < 0) n = 0;
			current = (StoryItem)items.get(n);
		}
	}
	
	public Element toXml(Document document)
	{
		Element element = document.createElement("Page");
		element.setAttribute("id", pageId);
		element.setAttribute("timestamp", Long.toString(timestamp));
		for (Iterator i = items.iterator(); i.hasNext();)
		{
			StoryItem item = (StoryItem)i.next();
			element.appendChild(item.toXml(document));
		}
		return element;
	}
	
	public void setCurrent(StoryItem item)
	{
		current = item;
	}

	public void setId(String id)
	{
		pageId = id;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public String toString()
	{
		// The owner must be a ScriptEditor here or the cast throws; the page number is
		// editor.indexOfPage(this) plus one.
		ScriptEditor editor =(ScriptEditor)owner;
		String s = AppResources.getInstance().getString(R.string.rsrc_page);
		return new StringBuilder(s + " ").append(editor.indexOfPage(this) + 1)
				.append(" (").append(items.size()).append(" " + AppResources.getInstance().getString(R.string.rsrc_beats)).append(")").toString();
	}		
}
