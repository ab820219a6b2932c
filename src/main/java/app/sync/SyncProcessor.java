/*
 * Applies incoming JSON sync messages to the ScriptEditor singleton's page tree, page and panel
 * item lists, author metadata, plot points and label data. process reads the message type and
 * hands the message to one handler; FullSync replays recorded deletions, then author data, then a
 * nested array of pages, panels and elements, then plot points and label data. Merges are decided
 * per item by timestamp: a newer incoming stamp replaces or moves the local item, a delete wins on
 * an equal stamp, and a new item is inserted only when PendingDeletion.outlivesDeletion allows it
 * and its index is in range. Tree changes go through the EditorView when one exists and otherwise
 * straight onto TreeNode children, and for panels and elements the Page and Panel lists are
 * changed alongside so tree and model stay in step.
 */
package app.sync;

import app.editor.ScriptEditor;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.LabelData;
import app.script.Page;
import app.script.Panel;
import app.script.PendingDeletion;
import app.script.PlotPoint;
import app.script.SoundEffect;
import app.script.StoryItem;
import app.tree.TreeNode;
import com.veltetor.mobile.comicbookscriptwriter.atv.view.EditorView;
import serialization.JsonEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncProcessor
{
	/**
	 * Names read from the message type key; process switches on them, and syncElement builds a
	 * CharacterElement for Character and a SoundEffect for any other type.
	 */
	public static enum MessageType
	{
		Panel,
		Character,
		SFX,
		Page,
		Author,
		Delete,
		SyncCheck,
		FullSync,
		PlotPoint,
		LabelData
	}

	/**
	 * Removes the page, panel, element or plot point with this id when the delete stamp is not
	 * older than the local one, then clamps the selected page. Model lists are changed inside the
	 * switch and tree nodes after it. Example: local stamp 100 with delete stamp 100 removes the
	 * item; delete stamp 99 keeps it.
	 */
	private void applyDelete(JSONObject dmsg) throws JSONException
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		EditorView pageListView = editor.getPageListView();
		StoryItem.ItemType type = StoryItem.ItemType.valueOf(dmsg.getString("delete_type"));
		String id = dmsg.getString("id");
		long stamp = dmsg.getLong("timestamp");
		TreeNode remove = null;
		long localStamp = 0;

		switch(type)
		{
			case Page:
				remove = findPageNodeById(id);
				if(remove != null)
					localStamp = ((Page)(remove.getValue())).getTimestamp();
				break;

			case Panel:
				remove = findPanelNodeById(id);
				if(remove != null)
					localStamp = ((Panel)(remove.getValue())).getTimestamp();

				// Unlinks the panel from its owning page's item list; its tree node is removed
				// after the switch.
				if(remove != null && stamp >= localStamp)
					((Page)(remove.getParent().getValue())).removeItem(((Panel)(remove.getValue())));
				break;

			case PlotPoint:
				List<PlotPoint> points = editor.getPlotPoints();
				for(PlotPoint point : points)
				{
					if(point.getId().equals(id) )
					{
						if(point.getTimestamp() <= stamp)
						{
							// The break right after this removal keeps the for-each iterator from
							// advancing over the changed list.
							points.remove(point);
						}
						break;
					}
				}
				break;

			// Any other type is looked up as a third-level element whose parent node holds a
			// Panel.
			default:
				remove = findElementNodeById(id);
				if(remove != null)
					localStamp = ((StoryItem)remove.getValue()).getTimestamp();
				if(remove != null && stamp >= localStamp)
					((Panel) remove.getParent().getValue()).removeChild(((StoryItem)remove.getValue()));
				break;
		}

		//only apply delete if the stamp on it is not older
		if(remove != null && stamp >= localStamp)
		{
			// Plot point deletes leave remove null and never get here; the view path is used when
			// present so the displayed list changes with the tree.
			if( pageListView != null )
				pageListView.removeNode(remove);
			else
				remove.getParent().removeChild(remove);
		}

		// A removed page can leave the selection past the end, e.g. 3 pages left and index 3
		// becomes 2; with no pages left this sets -1.
		if(editor.getSelectedIndex() >= editor.getPageCount())
			editor.setSelectedIndex(editor.getPageCount() - 1);		//go back to the last page
	}

	/**
	 * Identity (==) search of the third tree level (page, panel, element) for the node wrapping
	 * this exact object; null when absent.
	 */
	private TreeNode findElementNode(StoryItem element)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		List<TreeNode> panels;
		List<TreeNode> elements;
		for(int x = 0; x < pageList.size(); x++)
		{
			panels = pageList.get(x).getChildren();
			for(int y = 0; y < panels.size(); y++)
			{
				elements = panels.get(y).getChildren();
				for(int z = 0; z < elements.size(); z++)
				{
					if(elements.get(z).getValue() == element)
					{
						return elements.get(z);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same walk as findElementNode but matches by id, casting every third-level value to
	 * StoryItem.
	 */
	private TreeNode findElementNodeById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		List<TreeNode> panels;
		List<TreeNode> elements;
		StoryItem element;
		//search through pages
		for(int x = 0; x < pageList.size(); x++)
		{
			panels = pageList.get(x).getChildren();
			//search through panels
			for(int y = 0; y < panels.size(); y++)
			{
				elements = panels.get(y).getChildren();
				//search through panel elements
				for(int z = 0; z < elements.size(); z++)
				{
					element = (StoryItem) elements.get(z).getValue();

					if(element.getId().equals(id))
					{
						return elements.get(z);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns a map with at most one entry, the page's index among the page tree children mapped
	 * to the Page, or an empty map when no id matches; callers treat the single key as the page's
	 * current position.
	 */
	private Map findPageMapById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		Page page;
		TreeNode node;
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		Map pageMap = new HashMap();
		//search through pages
		for(int x = 0; x < pageList .size(); x++)
		{
			if(((Page)(pageList .get(x).getValue())).getId().equals(id))
			{
				node = pageList .get(x);
				page = (Page) node.getValue();
				pageMap.put(x, page);
				break;
			}
		}
		return pageMap;
	}

	/**
	 * Walks the Page and Panel item lists rather than tree nodes; the single key is the element's
	 * index inside its own panel, which mergeElement compares with the target position.
	 */
	private Map findElementMapById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		Page page;
		StoryItem element;
		Panel panel;
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		Map elementMap = new HashMap();
		//search through pages
		for(int x = 0; x < pageList.size(); x++)
		{

			page = (Page)(pageList.get(x).getValue());
			//search through panels
			for(int y = 0; y < page.getItemCount(); y++)
			{
				panel = (Panel) page.getItem(y);
				//search through panel children
				for(int z = 0; z < panel.getChildCount(); z++)
				{

					element = panel.getChild(z);

					if(element.getId().equals(id))
					{
						elementMap.put(z, element);
						return elementMap;
					}
				}
			}
		}


		return elementMap;
	}

	private TreeNode findPageNodeById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		List<TreeNode> pageList = editor.getPageTree().getChildren();

		//search through pages
		for(int x = 0; x < pageList.size(); x++)
		{
			if(((Page)(pageList.get(x).getValue())).getId().equals(id))
			{
				return pageList.get(x);
			}
		}

		return null;
	}

	/**
	 * Key is the panel's index within its page's item list; empty map when no panel has this id.
	 */
	private Map findPanelMapById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		Page page;
		StoryItem panel;
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		Map panelMap = new HashMap();
		//search through pages
		for(int x = 0; x < pageList.size(); x++)
		{
			page = ((Page)(pageList.get(x).getValue()));
			//search through panels
			for(int y = 0; y < page.getItemCount(); y++)
			{

				panel = page.getItem(y);

				if(panel.getId().equals(id))
				{
					panelMap.put(y, panel);
					return panelMap;
				}
			}
		}


		return panelMap;
	}

	/**
	 * Second-level tree search by id, casting each value at that level to Panel.
	 */
	private TreeNode findPanelNodeById(String id)
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		List<TreeNode> pageList = editor.getPageTree().getChildren();
		List<TreeNode> panels;
		//search through pages
		for(int x = 0; x < pageList.size(); x++)
		{
			panels = pageList.get(x).getChildren();
			//search through panels
			for(int y = 0; y < panels.size(); y++)
			{
				if(((Panel)(panels.get(y).getValue())).getId().equals(id))
				{
					return panels.get(y);
				}
			}
		}

		return null;
	}

	/**
	 * Identity match among page nodes; used to find the tree node for a Page taken from the model.
	 */
	private TreeNode findPageNode(Page page)
	{
		List<TreeNode> pageList = ScriptEditor.getInstance().getPageTree().getChildren();

		//search through pages for the node holding this page
		for(int x = 0; x < pageList.size(); x++)
		{
			if(pageList.get(x).getValue() == page)
			{
				return pageList.get(x);
			}
		}
		return null;
	}

	/**
	 * Identity match among panel nodes across all pages; null when the panel has no node.
	 */
	private TreeNode findPanelNode(Panel panel)
	{
		List<TreeNode> pageList = ScriptEditor.getInstance().getPageTree().getChildren();
		List<TreeNode> panels;
		//search through pages and panels for the node holding this panel
		for(int x = 0; x < pageList.size(); x++)
		{
			panels = pageList.get(x).getChildren();
			for(int y = 0; y < panels.size(); y++)
			{
				if(panels.get(y).getValue() == panel)
				{
					return panels.get(y);
				}
			}
		}
		return null;
	}

	/**
	 * Expected layout: dtemp array of deletions, author object, Pages array alternating a page
	 * object with an array that alternates a panel object with its element array, and optionally
	 * Plot_Points plus label_data. Example Pages: [page0, [panelA, [e1, e2], panelB, []], page1,
	 * []].
	 */
	private void applyFullSync(JSONObject full) throws JSONException
	{
		List entries = ScriptEditor.getInstance().getMetaEntries();

		JSONArray dtemps = full.getJSONArray("dtemp");
		for(int z = 0; z < dtemps.length(); z++)
		{
			JSONObject dtemp = dtemps.getJSONObject(z);
			String id = dtemp.getString("id");
			StoryItem.ItemType type = StoryItem.ItemType.valueOf(dtemp.getString("delete_type"));
			long timestamp = dtemp.getLong("timestamp");
			// Recording each deletion into the shared meta entries before the page loop lets the
			// outlivesDeletion checks later in this same pass see it.
			PendingDeletion.recordDeletion(entries, id, type, timestamp);
			applyDelete(dtemp);
		}

		JSONObject authorJson = full.getJSONObject("author");

		//apply author and title info
		applyAuthor(authorJson);

		JSONArray array = full.getJSONArray("Pages");

		JSONObject msg;
		JSONArray nested;
		JSONArray elements;

		//remaining items are in pairs containing page, panels and then the elements
		for(int x = 0; x < array.length(); x += 2)
		{
			// Each page is synced before its panels and each panel before its elements, because
			// syncPanel and syncElement look up their parent by id and give up when it is not
			// found.
			msg = array.getJSONObject(x);
			syncPage(msg);
			nested = array.getJSONArray(x+1);

			for(int y = 0; y < nested.length(); y+=2)
			{
				msg = nested.getJSONObject(y);
				syncPanel(msg);
				elements = nested.getJSONArray(y + 1);

				for(int z = 0; z < elements.length(); z++)
				{
					msg = elements.getJSONObject(z);
					syncElement(msg);
				}
			}


		}
		//apply plotpoint info
		if(!full.isNull("Plot_Points"))
		{
			// label_data is read only inside this branch, so it is skipped whenever Plot_Points is
			// missing or null.
			array = full.getJSONArray("Plot_Points");

			for(int x = 0; x < array.length(); x++)
			{
				msg = array.getJSONObject(x);
				syncPlotPoint(msg);
			}

			//apply label data
			applyLabelData(full.getJSONObject("label_data"));
		}
	}

	/**
	 * incoming is the page from the message and pageToUpdate the local one. position is the
	 * target index and index the current one. Only the order and the stamp are merged.
	 */
	private void mergePage(Page incoming, Page pageToUpdate, int position, int index)
	{
		long pageStamp = pageToUpdate.getTimestamp();
		long newStamp = incoming.getTimestamp();
		TreeNode ancestor = ScriptEditor.getInstance().getPageTree();
		List<TreeNode> pageKids = ancestor.getChildren();
		TreeNode toMove;
		EditorView pageListView;

		//Move page in page list
		if( newStamp > pageStamp )
		{
			// Only a strictly newer stamp moves the page. The bound is size - 1 because the page
			// is taken out before reinsertion: with 4 pages, position 3 is the last valid slot.
			if( position != index && isInsertIndex(position, pageKids.size() - 1) )
			{
				pageListView = ScriptEditor.getInstance().getPageListView();

				if( pageListView != null )
				{

					toMove = pageKids.get(index);
					pageListView.removeNode(toMove);
					pageListView.insertNode(ancestor, position, toMove);

				}
				else
				{
					// Removing first shifts every later page down one, which the size - 1 bound
					// above already allows for.
					toMove = pageKids.remove(index);

					ancestor.insertChild(position, toMove);
				}
			}

			pageToUpdate.setTimestamp(newStamp);
		}
	}

	/**
	 * Character name and balloon each merge on their own stamp, while position and text share the
	 * element stamp and change only when it is strictly newer. A move into another panel may
	 * target up to that panel's child count, since nothing leaves it first; a move within the same
	 * panel is bounded by count - 1.
	 */
	private void mergeElement(StoryItem incoming, StoryItem elementToUpdate, int position, int index)
	{
		if(incoming.getType() == StoryItem.ItemType.Character)
		{
			long nameStamp = ((CharacterElement)elementToUpdate).getNameTimestamp();
			if(((CharacterElement)incoming).getNameTimestamp() > nameStamp)
			{
				((CharacterElement)elementToUpdate).setName(((CharacterElement)incoming).getDisplayName());
				((CharacterElement)elementToUpdate).setNameTimestamp(((CharacterElement)incoming).getNameTimestamp());
			}
			long balloonStamp = ((CharacterElement)elementToUpdate).getBalloonTimestamp();
			if(((CharacterElement)incoming).getBalloonTimestamp() > balloonStamp)
			{
				((CharacterElement)elementToUpdate).setBalloon(((CharacterElement)incoming).getBalloon());
				((CharacterElement)elementToUpdate).setBalloonTimestamp(((CharacterElement)incoming).getBalloonTimestamp());
			}
		}

		Panel oldPanel = (Panel)elementToUpdate.getOwner();
		Panel newPanel = (Panel)incoming.getOwner();
		long currentStamp = elementToUpdate.getTimestamp();
		long newStamp = incoming.getTimestamp();
		TreeNode ancestor, toMove;
		EditorView pageListView;

		//move
		if( newStamp > currentStamp )
		{
			pageListView = ScriptEditor.getInstance().getPageListView();

			// e.g. a target panel holding 2 children accepts positions 0 to 2; an out-of-range
			// position skips the move but text and stamp are still taken.
			if(oldPanel != newPanel && isInsertIndex(position, newPanel.getChildCount()))
			{
				ancestor = findPanelNode(newPanel);
				TreeNode oldPanelNode = findPanelNode(oldPanel);
				toMove = findElementNode(elementToUpdate);

				if( pageListView != null )
				{
					pageListView.removeNode(toMove);
					pageListView.insertNode(ancestor, position, toMove);
				}
				else
				{
					oldPanelNode.removeChild(toMove);
					ancestor.insertChild(position, toMove);
				}

				// Tree nodes and Panel child lists are moved separately; both are needed or the
				// tree and the model disagree about the element's place.
				oldPanel.removeChild(elementToUpdate);
				newPanel.insertChild(elementToUpdate, position);
			}
			else if(oldPanel == newPanel && position != index && isInsertIndex(position, oldPanel.getChildCount() - 1))
			{
				//same panel but move within list
				ancestor = findPanelNode(oldPanel);
				toMove = findElementNode(elementToUpdate);

				if( pageListView != null )
				{
					pageListView.removeNode(toMove);
					pageListView.insertNode(ancestor, position, toMove);
				}
				else
				{
					ancestor.removeChild(toMove);
					ancestor.insertChild(position, toMove);
				}

				oldPanel.removeChild(elementToUpdate);
				oldPanel.insertChild(elementToUpdate, position);
			}
			// Runs whether or not a move happened, e.g. when position equals index.
			elementToUpdate.setText(incoming.getText());
			elementToUpdate.setTimestamp(newStamp);
		}
	}

	/**
	 * Same scheme as mergeElement one level up: the header merges on its own stamp, and a newer
	 * panel stamp moves the panel between or within pages and replaces its description text.
	 */
	private void mergePanel(Panel incoming, Panel panelToUpdate, int position, int index)
	{
		long headStamp = panelToUpdate.getHeaderTimestamp();
		if(incoming.getHeaderTimestamp() > headStamp)
		{
			panelToUpdate.setHeader(incoming.getHeader());
			panelToUpdate.setHeaderTimestamp(incoming.getHeaderTimestamp());
		}
		Page oldPage = (Page)panelToUpdate.getOwner();
		Page newPage = (Page)incoming.getOwner();
		long currentStamp = panelToUpdate.getTimestamp();
		long newStamp = incoming.getTimestamp();
		TreeNode ancestor, toMove;
		EditorView pageListView;

		//move
		if( newStamp > currentStamp )
		{
			pageListView = ScriptEditor.getInstance().getPageListView();

			// newPage comes from the parent id in the message, so a different owner means the
			// panel was moved to another page remotely.
			if(oldPage != newPage && isInsertIndex(position, newPage.getItemCount()))
			{
				//different page different posiiton
				//move panel to new page
				ancestor = findPageNode(newPage);
				TreeNode oldPageNode = findPageNode(oldPage);
				toMove = findPanelNode(panelToUpdate);

				if( pageListView != null )
				{
					pageListView.removeNode(toMove);
					pageListView.insertNode(ancestor, position, toMove);
				}
				else
				{
					oldPageNode.removeChild(toMove);
					ancestor.insertChild(position, toMove);
				}

				// The page's item list is changed after the tree so both hold the panel at the
				// same position.
				oldPage.removeItem(panelToUpdate);
				newPage.insertItem(panelToUpdate, position);
			}
			else if(oldPage == newPage && position != index && isInsertIndex(position, oldPage.getItemCount() - 1))
			{
				//same page different posiiton move panel in page
				ancestor = findPageNode(oldPage);
				toMove = findPanelNode(panelToUpdate);

				if( pageListView != null )
				{
					pageListView.removeNode(toMove);
					pageListView.insertNode(ancestor, position, toMove);
				}
				else
				{
					ancestor.removeChild(toMove);
					ancestor.insertChild(position, toMove);
				}

				oldPage.removeItem(panelToUpdate);
				oldPage.insertItem(panelToUpdate, position);

			}

			//update text whether moved or not
			panelToUpdate.setText(incoming.getText());
			panelToUpdate.setTimestamp(newStamp);
		}
	}

	/**
	 * Each of the seven author fields has its own stamp and is replaced only when the incoming
	 * stamp is strictly newer, so fields merge independently. A missing stamp key makes getLong
	 * throw JSONException, and a non-string field value throws ClassCastException at the cast.
	 */
	private void applyAuthor(JSONObject authorObj) throws JSONException
	{
		AuthorInfo author = ScriptEditor.getInstance().getMetaData();
		long stamp = authorObj.getLong("titleStamp");
		if(stamp > author.getTitleTimestamp())
		{
			author.setTitle((String)authorObj.get("title"));
			author.setTitleTimestamp(stamp);
		}

		stamp = authorObj.getLong("issueStamp");
		if(stamp > author.getIssueTimestamp())
		{
			author.setIssue((String)authorObj.get("issue"));
			author.setIssueTimestamp(stamp);
		}

		stamp = authorObj.getLong("nameStamp");
		if(stamp > author.getNameTimestamp())
		{
			author.setName((String)authorObj.get("name"));
			author.setNameTimestamp(stamp);
		}

		stamp = authorObj.getLong("dateStamp");
		if(stamp > author.getDateTimestamp())
		{
			author.setDate((String)authorObj.get("date"));
			author.setDateTimestamp(stamp);
		}
		stamp = authorObj.getLong("addressStamp");
		if(stamp > author.getAddressTimestamp())
		{
			author.setAddress((String)authorObj.get("address"));
			author.setAddressTimestamp(stamp);
		}
		stamp = authorObj.getLong("phoneStamp");
		if(stamp > author.getPhoneTimestamp())
		{
			author.setPhone((String)authorObj.get("phone"));
			author.setPhoneTimestamp(stamp);
		}
		stamp = authorObj.getLong("emailStamp");
		if(stamp > author.getEmailTimestamp())
		{
			author.setEmail((String)authorObj.get("email"));
			author.setEmailTimestamp(stamp);
		}
	}

	/**
	 * Builds a new item from the message, then merges it into the element with the same id or
	 * inserts it at index in the parent panel. Returns false only when no panel has the parent id;
	 * a new element that fails outlivesDeletion or has an out-of-range index is dropped but still
	 * returns true.
	 */
	private boolean syncElement(JSONObject emsg) throws JSONException
	{
		//decode message
		MessageType msgType = MessageType.valueOf(emsg.getString(JsonEntity.typeKey));
		String id = emsg.getString("id");
		int index = emsg.getInt(JsonEntity.indexKey);
		String parent = emsg.getString(JsonEntity.parentKey);
		long stamp = emsg.getLong("timestamp");

		Map panelMap = findPanelMapById(parent);
		Set keys = panelMap.keySet();
		if(keys.isEmpty())
			return false;
		// The map holds exactly one entry here; its key (the panel's index in its page) is used
		// only to fetch the panel.
		Integer key = (Integer)keys.toArray()[0];
		StoryItem element = null;
		Panel newPanel = (Panel)panelMap.get(key);

		//need to know type to know how to pack
		if( msgType == MessageType.Character )
		{
			element = new CharacterElement();
			element.setText(emsg.getString("Dialogue"));
			long nameStamp = emsg.getLong("NameTimestamp");
			((CharacterElement)element).setName(emsg.getString("Name"));
			((CharacterElement)element).setNameTimestamp(nameStamp);
			long balloonStamp = emsg.getLong("BalloonTimestamp");
			((CharacterElement)element).setBalloon(emsg.getString("Balloon"));
			((CharacterElement)element).setBalloonTimestamp(balloonStamp);
		}
		else
		{
			element = new SoundEffect();
			element.setText(emsg.getString("SFX"));
		}

		// Setting the owner to the target panel lets mergeElement compare it with the local
		// element's owner to detect a move between panels.
		element.setOwner(newPanel);
		element.setTimestamp(stamp);
		element.setId(id);

		Map elementMap = findElementMapById(element.getId());
		Set elementIndexes = elementMap.keySet();

		TreeNode parentNode, newNode;
		StoryItem oldElement;
		EditorView pageListView;

		if(elementIndexes.size() > 0)
		{
			Integer oldIndex = (Integer)elementIndexes.toArray()[0];
			oldElement = (StoryItem)elementMap.get(oldIndex);
			mergeElement(element, oldElement, index, oldIndex);
		}
		else
		{
			//otherwise add to position if not pending deletion
			List entries = ScriptEditor.getInstance().getMetaEntries();
			// isInsertIndex accepts index equal to the child count, so an element can be appended
			// at the end.
			if(PendingDeletion.outlivesDeletion(entries, id, stamp) && isInsertIndex(index, newPanel.getChildCount()))
			{
				newNode = new TreeNode(element);
				parentNode = findPanelNode(newPanel);
				pageListView = ScriptEditor.getInstance().getPageListView();
				if( pageListView != null )
					pageListView.insertNode(parentNode, index, newNode);
				else
					parentNode.insertChild(index, newNode);
				// The model list is updated after the tree node so both carry the element at the
				// same index.
				newPanel.insertChild(element, index);
			}

		}

		return true;
	}

	/**
	 * Labels arrive as a flat array alternating color and text, and pair n is written to slot n;
	 * e.g. [c0, t0, c1, t1] sets slots 0 and 1. The stamp is set without comparison, and an
	 * odd-length array throws JSONException after the earlier pairs are applied.
	 */
	private void applyLabelData(JSONObject labelMsg) throws JSONException
	{
		long stamp = labelMsg.getLong("timestamp");
		JSONArray labels = labelMsg.getJSONArray("label");
		int index = 0;
		String color, text;
		LabelData labelData = ScriptEditor.getInstance().getLabelData();
		labelData.setTimestamp(stamp);
		//labels come in pairs of color and text
		for(int z = 0; z < labels.length(); z += 2)
		{
			color = "ff" + labels.getString(z);
			labelData.setColor(index, color);
			text = labels.getString(z + 1);
			labelData.setText(index, text);
			index++;
		}
	}

	/**
	 * Reads only id, index and stamp: an existing page is reordered through mergePage, and an
	 * unknown one is inserted into the tree as a node holding an empty Page; its panels come from
	 * later Panel messages.
	 */
	private void syncPage(JSONObject pmsg) throws JSONException
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		TreeNode ancestor = editor.getPageTree();

		String id = pmsg.getString("id");
		int index = pmsg.getInt(JsonEntity.indexKey);
		long stamp = pmsg.getLong("timestamp");
		TreeNode newNode;
		Page page = new Page(editor);
		page.setTimestamp(stamp);
		page.setId(id);
		EditorView pageListView;

		Map pageMap = findPageMapById(id);
		Set keys = pageMap.keySet();
		int oldIndex;
		Page oldPage;
		if(keys.size() > 0)
		{
			oldIndex = (Integer)keys.toArray()[0];
			oldPage = (Page)pageMap.get(oldIndex);
			mergePage(page, oldPage, index, oldIndex);
		}
		else
		{
			List entries = ScriptEditor.getInstance().getMetaEntries();

			// Index may equal the current page count, which appends the page.
			if(PendingDeletion.outlivesDeletion(entries, id, stamp) && isInsertIndex(index, ancestor.getChildren().size()))
			{
				newNode = new TreeNode(page);
				pageListView = editor.getPageListView();

				if( pageListView != null )
				{
					pageListView.insertNode(ancestor, index, newNode);
				}
				else
				{
					ancestor.insertChild(index, newNode);
				}
			}

		}
	}

	/**
	 * Returns false when the parent page id is unknown; otherwise merges into the panel with the
	 * same id or inserts the new panel, and returns true even when the insert is refused.
	 */
	private boolean syncPanel(JSONObject panelMsg) throws JSONException
	{
		String id = panelMsg.getString("id");
		int index = panelMsg.getInt(JsonEntity.indexKey);
		String parent = panelMsg.getString(JsonEntity.parentKey);
		long stamp = panelMsg.getLong("timestamp");
		String description = panelMsg.getString("Description");
		long headStamp = panelMsg.getLong("HeaderTimestamp");
		String header = panelMsg.getString("HeaderInfo");
		TreeNode panelNode, parentNode;
		Panel panel;
		EditorView pageListView;

		Map pageMap = findPageMapById(parent);
		Set keys = pageMap.keySet();
		if(keys.isEmpty())
			return false;
		Integer key = (Integer)keys.toArray()[0];

		Page newPage = (Page)pageMap.get(key);

		panel = new Panel();
		panel.setOwner(newPage);
		panel.setTimestamp(stamp);
		panel.setText(description);
		panel.setId(id);
		panel.setHeaderTimestamp(headStamp);
		panel.setHeader(header);

		Map panelMap = findPanelMapById(id);
		Set panelKeys = panelMap.keySet();
		int oldIndex;
		Panel oldPanel;
		if(panelKeys.size() > 0)
		{
			oldIndex = (Integer)panelKeys.toArray()[0];
			oldPanel = (Panel)panelMap.get(oldIndex);
			mergePanel(panel, oldPanel, index, oldIndex);
		}
		else
		{
			//otherwise add to position if not pending deletion
			List entries = ScriptEditor.getInstance().getMetaEntries();
			// Insert is skipped when a recorded deletion is not outlived or the index exceeds the
			// page's item count.
			if(PendingDeletion.outlivesDeletion(entries, id, stamp) && isInsertIndex(index, newPage.getItemCount()))
			{
				parentNode = findPageNode(newPage);
				panelNode = new TreeNode(panel);
				pageListView = ScriptEditor.getInstance().getPageListView();

				if( pageListView != null )
					pageListView.insertNode(parentNode, index, panelNode);
				else
					parentNode.insertChild(index, panelNode);

				newPage.insertItem(panel, index);
			}
		}
		return true;
	}

	/**
	 * True for 0 through size inclusive, so the end slot counts; callers pass count - 1 when the
	 * item leaves the same list before reinsertion.
	 */
	private static boolean isInsertIndex(int index, int size)
	{
		return index >= 0 && index <= size;
	}

	/**
	 * Upserts by id with no timestamp comparison: a matching plot point is overwritten by any
	 * incoming message and an unknown one is appended; updatePlotPoint runs in both cases.
	 */
	private void syncPlotPoint(JSONObject msg) throws JSONException
	{
		ScriptEditor editor = ScriptEditor.getInstance();
		String id = msg.getString("id");
		long stamp = msg.getLong("timestamp");
		String content = msg.getString("Description");
		int labelIndex = msg.getInt("label_index");
		String panelId = msg.getString("panelId");
		boolean contains = false;
		PlotPoint plotPoint = null;
		List<PlotPoint> points = editor.getPlotPoints();
		for(PlotPoint point : points)
		{
			if(point.getId().equals(id))
			{
				contains = true;
				plotPoint = point;
				break;
			}
		}
		if(!contains)
		{
			plotPoint = new PlotPoint();
			points.add(plotPoint);
			plotPoint.setId(id);
		}
		plotPoint.setText(content);
		plotPoint.setTimestamp(stamp);
		plotPoint.setIndex(labelIndex);
		plotPoint.setPanelId(panelId);
		editor.updatePlotPoint(plotPoint);
	}

	/**
	 * Counts pages, panels, panel children and plot points and compares the sum with total.
	 * Example: 2 pages, 3 panels, 5 elements and 1 plot point give 11.
	 */
	private boolean verifyTotal(JSONObject toVerify) throws JSONException
	{
		List<TreeNode> pageList = ScriptEditor.getInstance().getPageTree().getChildren();
		int size = 0;
		Page page;
		int items;
		Panel panel;


		for(TreeNode pageNode : pageList)
		{
			page = (Page)(pageNode.getValue());
			items = page.getItemCount();
			size += items;

			//get panel and character counts
			for(int y = 0; y < items; y++)
			{
				panel = (Panel) page.getItem(y);
				size += panel.getChildCount();
			}
		}
		//add the pages themselves
		size += pageList.size();
		//get plot point size
		size += ScriptEditor.getInstance().getPlotPoints().size();

		return toVerify.getInt("total") == size;
	}

	/**
	 * Dispatches one message by type and returns the handler's result; only syncElement, syncPanel
	 * and verifyTotal can return false.
	 */
	public boolean process(JSONObject info)
	{
		MessageType msgType;
		boolean success;
		try
		{
			msgType = MessageType.valueOf(info.getString(JsonEntity.typeKey));

			switch( msgType )
			{
			case Character:
			case SFX:
				success = syncElement(info);
				break;

			case SyncCheck:
				success = verifyTotal(info);
				break;

			case FullSync:
				applyFullSync(info);
				success = true;
				break;

			case Page:
				syncPage(info);
				success = true;
				break;

			case Delete:
				applyDelete(info);
				success = true;
				break;

			case Panel:
				success = syncPanel(info);
				break;

			case Author:
				applyAuthor(info);
				success = true;
				break;

			case PlotPoint:
				syncPlotPoint(info);
				success = true;
				break;

			case LabelData:
				applyLabelData(info);
				success = true;
				break;

			default:
				success = true;
				break;
			}
		}
		catch (JSONException e)
		{
			// A JSONException from a missing or mistyped field is reported as success, so
			// malformed messages never produce false.
			success = true;
		}

		// The editor is marked modified after each handled message, including SyncCheck and ones
		// whose handler threw JSONException.
		ScriptEditor.getInstance().setModified(true);

		return success;
	}
}
