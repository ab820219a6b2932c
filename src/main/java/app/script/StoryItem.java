/*
 * Base for script items that hold text: each starts with a random UUID id, empty text and a zero
 * timestamp, and subclasses supply XML reading and writing and their item type. afterTextChanged
 * stores the edit, restamps from the editor clock and flags the editor as modified; subclasses
 * call it first and then queue their own sync updates.
 */
package app.script;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.editor.ScriptEditor;

/**
 * Base class for objects that contain text
 */
public abstract class StoryItem implements TextWatcher
{
	public static enum ItemType
	{
		Panel,
		Character,
		SFX,
		Page,
		PlotPoint,
		LabelData,
	}
	
	/**
	 * Typed as Object; subclasses cast it to Page or Panel depending on where they were added.
	 */
	protected Object owner;
	protected String text;
	protected long timestamp;
	protected String id;
	
	public StoryItem()
	{
		timestamp = 0;
		text = "";		
		id = UUID.randomUUID().toString();
	}
	
	public void afterTextChanged(Editable s)
	{
		setText(s.toString());
		timestamp = ScriptEditor.getInstance().getCurrentTime();
		ScriptEditor.getInstance().setModified(true);
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	public abstract void fromXml(Element element);
	
	public String getId()
	{
		return id;
	}
	
	public Object getOwner()
	{
		return owner;
	}
	
	public String getText()
	{
		return text;
	}
	
	public long getTimestamp()
	{
		return timestamp;
	}


	public abstract ItemType getType();
	
	public void setId(String id)
	{
		this.id = id;
	}
	public void setOwner(Object owner)
	{
		this.owner = owner;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	public abstract Element toXml(Document document);
}
