/*
 * A sound-effect story item stored as an "SFX" element whose text node holds its content, with a
 * word count that the owning Panel sums. Each edit updates the base text and timestamp, refreshes
 * a bound TextView with the owner's label and queues an SfxJson.
 */
package app.script;

import android.text.Editable;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

import app.search.AppResources;
import app.sync.SocketSyncManager;
import serialization.SfxJson;

/**
 * SFX abstraction
 */
public class SoundEffect extends StoryItem
{	
	protected TextView view;
	
	@Override
	public void fromXml(Element element)
	{
		super.setText(element.getTextContent());
		if (element.hasAttribute("id")) id = element.getAttribute("id");
		if (element.hasAttribute("timestamp"))
			timestamp = Long.parseLong(element.getAttribute("timestamp"));
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		super.afterTextChanged(s);
		// The view must be set through setView first; it shows owner.toString(), which for a Panel
		// includes the refreshed word count.
		view.setText(owner.toString());
		
		SfxJson json = new SfxJson();
		json.fill(this, ((Panel)owner).indexOf(this));
		// Subclasses that return another type from getType skip this queue.
		if (getType() == ItemType.SFX) SocketSyncManager.getInstance().enqueueUpdate(json);
	}
	
	@Override
	public ItemType getType()
	{
		return ItemType.SFX;
	}
	
	public Element toXml(Document document)
	{
		Element element = document.createElement("SFX");
		Text text = document.createTextNode(super.text);
		element.appendChild(text);
		element.setAttribute("id", id);
		element.setAttribute("timestamp", Long.toString(timestamp));
		return element;
	}
	
	public String getDisplayName()
	{
		return AppResources.getInstance().getString(R.string.rsrc_sfx);
	}
	
	public int getWordCount()
	{
		// Lines are split on newlines and words on single spaces, and empty lines are skipped:
		// "big bang\n\nboom" counts 2 + 0 + 1 = 3.
		if (text.isEmpty()) return 0;
		String s[] = text.split("\n");
		int n = 0;
		
		for (int i = 0; i < s.length; i++)
		{
			String line = s[i];
			if (line.isEmpty()) continue;
			String w[] = line.split(" ");
			n += w.length;
		}
		
		return n;
	}
	
	public void setView(TextView view)
	{
		this.view = view;
	}
	
	@Override
	public String toString()
	{
		return AppResources.getInstance().getString(R.string.rsrc_sfx);
	}
}
