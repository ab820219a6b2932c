/*
 * Merges a script saved as XML into the script already open in the shared ScriptEditor.
 * importScript parses the file and checks that its root syncId matches the editor's. It then runs
 * the readers in a fixed order: author fields, pending deletions, pruning, pages with their panels
 * and story items, labels and plot points. Existing pages, panels and items are matched first by
 * position and then by id, and for each field or position the copy with the strictly larger
 * timestamp wins, so ties keep the existing data. Registered SyncCallback listeners are told once
 * all merging has succeeded.
 */
package app.sync;

import app.documentfile.DocumentFile;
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

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton reached through getInstance that keeps no script state of its own; it reads and
 * changes everything through ScriptEditor.getInstance().
 */
public class ScriptImporter
{
  /**
   * SyncCallback objects notified after a successful import; addListener keeps out duplicates, so
   * each is called once per import.
   */
  private List listeners = new ArrayList();
  private static ScriptImporter instance;

  /**
   * Walks the three tree levels (pages, their panels, the panels' story items) and returns the
   * item node whose value is this exact object, compared by reference, or null when no node holds
   * it.
   */
  private TreeNode findNodeByItem(StoryItem item)
  {
    List pageList;
    List panelList;
    List childList;
    int nx;
    int ni;
    int nj;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	panelList = ((TreeNode)pageList.get(nx)).getChildren();
	for(ni = 0;ni < panelList.size();ni++)
	  {
	    childList = ((TreeNode)panelList.get(ni)).getChildren();
	    for(nj = 0;nj < childList.size();nj++)
	      {
		if(((TreeNode)childList.get(nj)).getValue() == item)
		  return((TreeNode)childList.get(nj));
	      }
	  }
      }
    return(null);
  }

  /**
   * Same walk as findNodeByItem but matches the item id with equals, so a deletion entry that
   * holds only an id can find its node; returns the first match in page, panel, item order, or
   * null.
   */
  private TreeNode findItemNodeById(String itemId)
  {
    List pageList;
    List panelList;
    List storyList;
    int nx;
    int ni;
    int nj;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	panelList = ((TreeNode)pageList.get(nx)).getChildren();
	for(ni = 0;ni < panelList.size();ni++)
	  {
	    storyList = ((TreeNode)panelList.get(ni)).getChildren();
	    for(nj = 0;nj < storyList.size();nj++)
	      {
		if(((StoryItem)((TreeNode)storyList.get(nj)).getValue()).getId().equals(itemId))
		  return((TreeNode)storyList.get(nj));
	      }
	  }
      }
    return(null);
  }

  /**
   * Returns a map with at most one entry, the page's index in the tree's page list mapped to the
   * Page, or an empty map if no page has this id. Callers read the single key to learn where the
   * existing page sits; for example, a match at the third page gives {2=page}.
   */
  private Map findPagesById(String pageId)
  {
    List pageList;
    Page pageNow;
    Map pageMap;
    int nx;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    pageMap = new HashMap();
    for(nx = 0;nx < pageList.size();nx++)
      {
        if(((Page)((TreeNode)pageList.get(nx)).getValue()).getId().equals(pageId))
          {
	    pageNow = (Page)((TreeNode)pageList.get(nx)).getValue();
            pageMap.put(nx, pageNow);
            break;
          }
      }
    return(pageMap);
  }

  /**
   * Searches the Page and Panel model lists rather than the tree and stops at the first item with
   * the id. The key is the item's index inside its own panel, not a global position, and that is
   * the value mergeItem compares with the imported index.
   */
  private Map findItemsById(String itemId)
  {
    List pageList;
    Page pageNow;
    Panel panelNow;
    StoryItem storyNow;
    Map storyMap;
    int nx;
    int ni;
    int nj;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    storyMap = new HashMap();
    for(nx = 0;nx < pageList.size();nx++)
      {
        pageNow = (Page)((TreeNode)pageList.get(nx)).getValue();
        for(ni = 0;ni < pageNow.getItemCount();ni++)
          {
            panelNow = (Panel)pageNow.getItem(ni);
            for(nj = 0;nj < panelNow.getChildCount();nj++)
              {
                storyNow = panelNow.getChild(nj);
                if(storyNow.getId().equals(itemId))
                  {
                    storyMap.put(nj, storyNow);
                    return(storyMap);
                 }
              }
          }
      }
    return(storyMap);
  }

  /**
   * Like findItemsById one level up: the key is the panel's index within its owning page, and the
   * map is empty when no panel on any page has the id.
   */
  private Map findPanelsById(String panelId)
  {
    List pageList;
    Page pageNow;
    Panel nowPanel;
    Map panelMap;
    int nx;
    int ni;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    panelMap = new HashMap();
    for(nx = 0;nx < pageList.size();nx++)
      {
        pageNow = (Page)((TreeNode)pageList.get(nx)).getValue();
        for(ni = 0;ni < pageNow.getItemCount();ni++)
          {
	    nowPanel = (Panel)pageNow.getItem(ni);
	    if(nowPanel.getId().equals(panelId))
	      {
		panelMap.put(ni, nowPanel);
		return(panelMap);
	      }
          }
      }
    return(panelMap);
  }

  /**
   * Reference match on page nodes; returns null if the page is not in the tree.
   */
  private TreeNode findPageNode(Page pageRef)
  {
    List pageList;
    int nx;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	if(((TreeNode)pageList.get(nx)).getValue() == pageRef)
	  return((TreeNode)pageList.get(nx));
      }
    return(null);
  }

  /**
   * Id match on page nodes, used when a deletion entry names a page; returns null when none
   * matches.
   */
  private TreeNode findPageNodeById(String pageId)
  {
    List pageList;
    int nx;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	if(((Page)((TreeNode)pageList.get(nx)).getValue()).getId().equals(pageId))
	  return((TreeNode)pageList.get(nx));
      }
    return(null);
  }

  /**
   * Reference match over the panel nodes of every page; mergePanel and readPanels use it to get
   * the tree node that wraps an existing Panel.
   */
  private TreeNode findPanelNode(Panel panelRef)
  {
    List pageList;
    List panelList;
    int nx;
    int ni;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	panelList = ((TreeNode)pageList.get(nx)).getChildren();
	for(ni = 0;ni < panelList.size();ni++)
	  {
	    if(((TreeNode)panelList.get(ni)).getValue() == panelRef)
	      return((TreeNode)panelList.get(ni));
	  }
      }
    return(null);
  }

  /**
   * Id match over panel nodes, used by pruneDeleted; returns the first panel with the id, or null.
   */
  private TreeNode findPanelNodeById(String panelId)
  {
    List pageList;
    List panelList;
    int nx;
    int ni;

    pageList = ScriptEditor.getInstance().getPageTree().getChildren();
    for(nx = 0;nx < pageList.size();nx++)
      {
	panelList = ((TreeNode)pageList.get(nx)).getChildren();
	for(ni = 0;ni < panelList.size();ni++)
	  {
	    if(((Panel)((TreeNode)panelList.get(ni)).getValue()).getId().equals(panelId))
	      return((TreeNode)panelList.get(ni));
	  }
      }
    return(null);
  }

  /**
   * Creates the importer on the first call and returns the same one afterwards, so callbacks
   * registered on it are the ones importScript notifies.
   */
  public static ScriptImporter getInstance()
  {
    if(instance == null)
      instance = new ScriptImporter();
    return(instance);
  }

  /**
   * nPage is parsed from the file and sits at nNum there; ePage is the existing page at eNum in
   * the tree. Only position and timestamp are merged here, and panels are merged afterwards by
   * readPanels on the returned node. The returned node is the one found at eNum, so the caller
   * gets the existing page's node whether or not it moved.
   */
  private TreeNode mergePage(Page nPage, Page ePage, int nNum, int eNum)
  {
    Object onPage;
    TreeNode moveNode;
    EditorView pageView;
    TreeNode pageTree;
    List pageList;
    long eTime;
    long nTime;

    eTime = ePage.getTimestamp();
    nTime = nPage.getTimestamp();
    pageTree = ScriptEditor.getInstance().getPageTree();
    pageList = pageTree.getChildren();
    // Fetched before any move, while the node is still at its old index.
    onPage = pageList.get(eNum);
    // The newer copy decides the page position
    if(nTime > eTime)
      {
	// Example: the existing page is at index 4 and the newer imported copy is at index 1, so the
	// node is taken out and reinserted at index 1, and the pages between shift down by one.
	if(nNum != eNum)
	  {
	    pageView = ScriptEditor.getInstance().getPageListView();
	    if(pageView != null)
	      {
		moveNode = (TreeNode)pageList.get(eNum);
		pageView.removeNode(moveNode);
		pageView.insertNode(pageTree, nNum, moveNode);
	      }
	    else
	      {
		onPage = pageList.remove(eNum);
		pageTree.insertChild(nNum, (TreeNode)onPage);
	      }
	  }
	// Adopting the newer timestamp means a later import of the same copy compares equal and leaves
	// the position alone.
	ePage.setTimestamp(nTime);
      }
    return((TreeNode)onPage);
  }

  /**
   * Merges an imported story item into the existing one it matched. nNum is the item's position
   * among the story items of its imported panel, and eNum is its index inside its existing panel.
   * A character's name and balloon each carry their own timestamp and are merged first,
   * independently of the item timestamp, which then decides position, owning panel and text.
   */
  private void mergeItem(StoryItem nItem, StoryItem eItem, int nNum, int eNum)
  {
    Panel nPanel;
    Panel panel;
    TreeNode oldPanel;
    CharacterElement eChar;
    CharacterElement nChar;
    long eTime;
    long nTime;
    EditorView pageView;
    TreeNode newPanel;
    TreeNode oldNode;

    if(nItem.getType() == StoryItem.ItemType.Character)
      {
	// eItem is cast as well, so it must also be a CharacterElement; otherwise a ClassCastException
	// ends the import through importScript's catch-all.
	eChar = (CharacterElement)eItem;
	nChar = (CharacterElement)nItem;
	eTime = eChar.getNameTimestamp();
	nTime = nChar.getNameTimestamp();
	if(nTime > eTime)
	  {
	    eChar.setName(nChar.getDisplayName());
	    eChar.setNameTimestamp(nChar.getNameTimestamp());
	  }
	eTime = eChar.getBalloonTimestamp();
	nTime = nChar.getBalloonTimestamp();
	if(nTime > eTime)
	  {
	    eChar.setBalloon(nChar.getBalloon());
	    eChar.setBalloonTimestamp(nChar.getBalloonTimestamp());
	  }
      }
    // readPanelItems sets the imported item's owner to the existing panel being filled, so
    // comparing owners tells whether the item stays in its panel or moves to another one.
    nPanel = (Panel)nItem.getOwner();
    panel = (Panel)eItem.getOwner();
    eTime = eItem.getTimestamp();
    nTime = nItem.getTimestamp();
    if(nTime > eTime)
      {
	pageView = ScriptEditor.getInstance().getPageListView();
	if(panel == nPanel)
	  {
	    if(nNum != eNum)
	      {
		// Both the tree node and the Panel's own child list are moved, so the model order stays
		// equal to the tree order.
		oldPanel = findPanelNode(panel);
		oldNode = findNodeByItem(eItem);
		if(pageView != null)
		  {
		    pageView.removeNode(oldNode);
		    pageView.insertNode(oldPanel, nNum, oldNode);
		  }
		else
		  {
		    oldPanel.removeChild(oldNode);
		    oldPanel.insertChild(nNum, oldNode);
		  }
	        panel.removeChild(eItem);
	        panel.insertChild(eItem, nNum);
	      }
          }
	else
	  {
	    // Across panels, the node is reinserted under the target panel's node at nNum, and the
	    // item is removed from the old panel's list and inserted into the target panel's list.
	    newPanel = findPanelNode(nPanel);
	    oldPanel = findPanelNode(panel);
	    oldNode = findNodeByItem(eItem);
	    if(pageView != null)
	      {
		pageView.removeNode(oldNode);
		pageView.insertNode(newPanel, nNum, oldNode);
	      }
	    else
	      {
		oldPanel.removeChild(oldNode);
		newPanel.insertChild(nNum, oldNode);
	      }
	    panel.removeChild(eItem);
	    nPanel.insertChild(eItem, nNum);
	}
	// Text is taken only when the imported item is newer; a tie keeps the existing text.
	eItem.setText(nItem.getText());
	eItem.setTimestamp(nTime);
      }
  }

  /**
   * Panel counterpart of mergeItem: the header has its own timestamp and is merged on its own,
   * while the panel timestamp decides position, owning page and text. oldNode is the caller's node
   * for ePanel and is returned unchanged unless a move looks it up again, so readPanels always
   * gets a node to fill with items.
   */
  private TreeNode mergePanel(Panel nPanel, Panel ePanel, int nNum, int eNum, TreeNode oldNode)
  {
    long eTime;
    long nTime;
    EditorView pageView;
    TreeNode newNode;
    TreeNode pageNode;
    Page nPage;
    Page page;

    eTime = ePanel.getHeaderTimestamp();
    nTime = nPanel.getHeaderTimestamp();
    if(nTime > eTime)
      {
	ePanel.setHeader(nPanel.getHeader());
	ePanel.setHeaderTimestamp(nTime);
      }
    // readPanels gives the imported panel the page being filled as its owner, so equal owners mean
    // the panel stays on its page.
    nPage = (Page)nPanel.getOwner();
    page = (Page)ePanel.getOwner();
    eTime = ePanel.getTimestamp();
    nTime = nPanel.getTimestamp();
    if(nTime > eTime)
      {
        pageView = ScriptEditor.getInstance().getPageListView();
	if(page == nPage)
	  {
	    if(nNum != eNum)
	      {
		pageNode = findPageNode(page);
		oldNode = findPanelNode(ePanel);
		if(pageView != null)
		  {
		    pageView.removeNode(oldNode);
		    pageView.insertNode(pageNode, nNum, oldNode);
		  }
		else
		  {
                    pageNode.removeChild(oldNode);
                    pageNode.insertChild(nNum, oldNode);
		  }
	        // The page's panel list is reordered along with the tree, so both hold ePanel at nNum.
	        page.removeItem(ePanel);
	        page.insertItem(ePanel, nNum);
	      }
	  }
	else
	  {
            // On a different page, the panel node moves under the target page's node and the panel
            // moves between the two pages' lists.
            newNode = findPageNode(nPage);
            pageNode = findPageNode(page);
	    oldNode = findPanelNode(ePanel);
	    if(pageView != null)
	      {
		pageView.removeNode(oldNode);
		pageView.insertNode(newNode, nNum, oldNode);
	      }
	    else
	      {
                pageNode.removeChild(oldNode);
                newNode.insertChild(nNum, oldNode);
	      }
	    page.removeItem(ePanel);
	    nPage.insertItem(ePanel, nNum);
	  }
        ePanel.setText(nPanel.getText());
        ePanel.setTimestamp(nTime);
      }
    return(oldNode);
  }

  /**
   * Reads title and author fields from the first author element and applies each one to the
   * editor's metadata only if its timestamp is strictly newer. A field missing from the file, or
   * present without a timestamp attribute, keeps timestamp 0 and so replaces nothing whose stored
   * timestamp is 0 or more.
   */
  private void readAuthor(NodeList list)
  {
    Node node;
    Element item;
    Element field;
    AuthorInfo info;
    int i;
    String title;
    long titleTime;
    String issue;
    long issueTime;
    String date;
    long dateTime;
    String name;
    long nameTime;
    String address;
    long addrTime;
    String phone;
    long phoneTime;
    String email;
    long emailTime;

    title = "";
    titleTime = 0;
    issue = "";
    issueTime = 0;
    date = "";
    dateTime = 0;
    name = "";
    nameTime = 0;
    address = "";
    addrTime = 0;
    phone = "";
    phoneTime = 0;
    email = "";
    emailTime = 0;
    // Only the first author element is read
    for(i = 0;i < list.getLength();i++)
      {
	node = list.item(i);
	if(node.getNodeType() != Node.ELEMENT_NODE)
	  continue;
	item = (Element)node;
	// getElementsByTagName searches all descendants, so the first matching element at any depth is
	// used. A timestamp that is not a number makes parseLong throw, which ends the import through
	// importScript's catch-all.
	if(item.getElementsByTagName("title").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("title").item(0);
	    title = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      titleTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("issue").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("issue").item(0);
	    issue = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      issueTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("date").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("date").item(0);
	    date = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      dateTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("name").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("name").item(0);
	    name = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      nameTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("address").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("address").item(0);
	    address = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      addrTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("phone").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("phone").item(0);
	    phone = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      phoneTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	if(item.getElementsByTagName("email").getLength() != 0)
	  {
	    field = (Element)item.getElementsByTagName("email").item(0);
	    email = field.getTextContent();
            if(field.hasAttribute("timestamp"))
	      emailTime = Long.parseLong(field.getAttribute("timestamp"));
	  }
	break;
      }
    // Each field is compared with its own stored timestamp, so a file can update the title while a
    // newer local email stays. Example: a stored title timestamp of 100 and an imported one of 150
    // replaces the title, while an imported 100 keeps it.
    info = ScriptEditor.getInstance().getMetaData();
    if(titleTime > info.getTitleTimestamp())
      {
	info.setTitle(title);
	info.setTitleTimestamp(titleTime);
      }
    if(issueTime > info.getIssueTimestamp())
      {
	info.setIssue(issue);
	info.setIssueTimestamp(issueTime);
      }
    if(dateTime > info.getDateTimestamp())
      {
	info.setDate(date);
	info.setDateTimestamp(dateTime);
      }
    if(nameTime > info.getNameTimestamp())
      {
	info.setName(name);
	info.setNameTimestamp(nameTime);
      }
    if(addrTime > info.getAddressTimestamp())
      {
	info.setAddress(address);
	info.setAddressTimestamp(addrTime);
      }
    if(phoneTime > info.getPhoneTimestamp())
      {
	info.setPhone(phone);
	info.setPhoneTimestamp(phoneTime);
      }
    if(emailTime > info.getEmailTimestamp())
      {
	info.setEmail(email);
	info.setEmailTimestamp(emailTime);
      }
  }

  /**
   * Collects the pending deletions recorded in the file so pruneDeleted can apply them. Only
   * direct children of the first Meta_Data element named exactly dtemp are read, case-sensitively
   * unlike most names in this class, and each goes into the editor's meta entry list through
   * PendingDeletion.addDeletion.
   */
  private void readMetaData(NodeList list)
  {
    ScriptEditor edit;
    List metaList;
    Node node;
    NodeList nList;
    Element item;
    PendingDeletion dTemp;
    long currTime;
    long timeLimit;
    int i;

    edit = ScriptEditor.getInstance();
    metaList = edit.getMetaEntries();
    currTime = edit.getCurrentTime();
    timeLimit = edit.getWeekInMillis();
    if(list.getLength() > 0)
      {
        nList = list.item(0).getChildNodes();
        for(i = 0;i < nList.getLength();i++)
          {
            node = nList.item(i);
            if((node.getNodeType() != Node.ELEMENT_NODE) || (node.getNodeName().equals("dtemp") == false))
              continue;
            item = (Element)node;
            dTemp = new PendingDeletion(item);
            // Entries whose age has reached the getWeekInMillis limit are dropped. Example: an
            // entry with timestamp T is kept while the current time is below T plus the limit, and
            // skipped from that moment on.
            if(currTime >= (dTemp.getTimestamp() + timeLimit))
	      continue;
            PendingDeletion.addDeletion(metaList, dTemp);
          }
      }
  }

  /**
   * Merges the story items of one imported Panel element into the panel held by pNode. iList holds
   * the element's direct child nodes, and only SFX and Character elements, matched
   * case-insensitively, become items. curr counts just those elements, which gives each item's
   * position in the imported panel.
   */
  private void readPanelItems(NodeList iList, TreeNode pNode)
  {
    Panel panel;
    Node node;
    Element item;
    StoryItem nowItem;
    StoryItem eItem;
    boolean isStoryItem;
    EditorView pageView;
    StoryItem oldItem;
    TreeNode itemNode;
    TreeNode nowNode;
    int curr;
    int i;
    Map backMap;
    Integer backNum;
    Set keyList;

    panel = (Panel)pNode.getValue();
    pageView = ScriptEditor.getInstance().getPageListView();
    // The current child is saved here and put back at the end, so the panel keeps the current
    // child it had before the merge.
    oldItem = panel.getCurrentChild();
    nowItem = null;
    curr = 0;
    for(i = 0;i < iList.getLength();i++)
      {
	node = iList.item(i);
	if(node.getNodeType() != Node.ELEMENT_NODE)
	  continue;
	item = (Element)node;
	isStoryItem = true;
	if(item.getNodeName().compareToIgnoreCase("SFX") == 0)
	  nowItem = new SoundEffect();
	else if(item.getNodeName().compareToIgnoreCase("Character") == 0)
	  nowItem = new CharacterElement();
	else
	  isStoryItem = false;
	if(isStoryItem == true)
	  {
	    // The owner must be set before merging, because mergeItem compares owners to decide
	    // whether an item changes panel.
	    nowItem.setOwner(panel);
	    nowItem.fromXml(item);
            eItem = null;
            // The existing child at index i is tried first, which avoids a full search when the
            // order already agrees.
            if(i < pNode.getChildCount())
              {
                nowNode = (TreeNode)pNode.getChildren().get(i);
                eItem = (StoryItem)nowNode.getValue();
              }
            if((eItem != null) && (eItem.getId().equals(nowItem.getId()) == true))
              mergeItem(nowItem, eItem, curr, i);
            else
              {
                // Otherwise the item is looked up by id across all pages. A hit may sit in another
                // panel, and mergeItem moves it here if the imported copy is newer.
                backMap = findItemsById(nowItem.getId());
                keyList = backMap.keySet();
                if(keyList.size() > 0)
                  {
                    backNum = (Integer)keyList.toArray()[0];
                    mergeItem(nowItem, (StoryItem)backMap.get(backNum), curr, backNum);
                  }
                else
                  {
                    // No existing item has this id, so a new node and a model entry are added at
                    // curr in both the tree and the panel.
                    itemNode = new TreeNode(nowItem);
                    if(pageView != null)
                      pageView.insertNode(pNode, curr, itemNode);
                    else
                      pNode.insertChild(curr, itemNode);
                    panel.insertChild(nowItem, curr);
                  }
              }
	    curr++;
	  }
      }
    panel.setCurrentChild(oldItem);
  }

  /**
   * Reads label colors and texts from the first label_data element and replaces the editor's label
   * data only if the file's timestamp is strictly newer. Labels are set by position, so label i in
   * the file overwrites slot i, and slots past the file's count keep their old values. With no
   * label_data element, nTime stays 0 and nothing is applied unless the stored timestamp is
   * negative.
   */
  private void readLabels(NodeList list)
  {
    Node lNode;
    NodeList nList;
    Node node;
    LabelData labelData;
    Element nElement;
    Element item;
    List colors;
    List texts;
    long nTime;
    String nColor;
    String nText;
    int i;
    int ni;

    colors = new ArrayList();
    texts = new ArrayList();
    nTime = 0;
    for(i = 0;i < list.getLength();i++)
      {
        node = list.item(i);
        if(node.getNodeType() != Node.ELEMENT_NODE)
          continue;
        nElement = (Element)node;
        if(nElement.getNodeName().compareToIgnoreCase("label_data") == 0)
          {
            // A timestamp attribute that is not a number makes parseLong throw, which ends the
            // import through importScript's catch-all.
            nTime = Long.parseLong(nElement.getAttribute("timestamp"));
            nList = nElement.getElementsByTagName("label");
            for(ni = 0;ni < nList.getLength();ni++)
              {
                lNode = nList.item(ni);
                if(lNode.getNodeType() != Node.ELEMENT_NODE)
                  continue;
                item = (Element)lNode;
                if(item.getNodeName().compareToIgnoreCase("label") == 0)
                  {
                    nColor = "ff" + item.getAttribute("color");
                    nText = item.getTextContent();
                    colors.add(nColor);
                    texts.add(nText);
                  }
              }
            break;
          }
      }
    labelData = ScriptEditor.getInstance().getLabelData();
    if(nTime <= labelData.getTimestamp())
      return;
    labelData.setTimestamp(nTime);
    for(i = 0;i < colors.size();i++)
      {
	labelData.setColor(i, (String)colors.get(i));
	labelData.setText(i, (String)texts.get(i));
      }
  }

  /**
   * Merges every Page element in the document, in document order, into the page tree. Because the
   * list comes from getElementsByTagName, every entry is a page element, so i is the page's
   * position in the file. Each page is matched first with the existing page at the same index,
   * then by id anywhere, and is otherwise inserted as new at i; its Panel elements are then merged
   * into the resulting node.
   */
  private void readPages(NodeList list)
  {
    Node node;
    Page nPage;
    Page pageNow;
    EditorView pageView;
    Element item;
    TreeNode pageTree;
    TreeNode nowPage;
    List pageList;
    Map pageMap;
    ScriptEditor edit;
    Set keyList;
    int selected;
    int i;
    int pageCount;
    Integer pageNum;

    edit = ScriptEditor.getInstance();
    pageView = edit.getPageListView();
    pageTree = ScriptEditor.getInstance().getPageTree();
    pageList = pageTree.getChildren();
    // The selection read here is clamped to the final page count at the end.
    selected = edit.getSelectedIndex();
    pageNow = null;
    for(i = 0;i < list.getLength();i++)
      {
	node = list.item(i);
	if(node.getNodeType() != Node.ELEMENT_NODE)
	  continue;
	item = (Element)node;
	if(item.getNodeName().compareToIgnoreCase("Page") == 0)
	  {
	    nPage = new Page(edit);
	    nPage.fromXml(item);
            pageNow = null;
            if(i < pageList.size())
              pageNow = (Page)((TreeNode)pageList.get(i)).getValue();
            if((pageNow != null) && (pageNow.getId().equals(nPage.getId()) == true))
              nowPage = mergePage(nPage, pageNow, i, i);
            else
              {
                pageMap = findPagesById(nPage.getId());
                keyList = pageMap.keySet();
                if(keyList.size() > 0)
                  {
                    pageNum = (Integer)keyList.toArray()[0];
                    nowPage = mergePage(nPage, (Page)pageMap.get(pageNum), i, pageNum);
                  }
                else
                  {
          	    nowPage = new TreeNode(nPage);
      	   	    if(pageView != null)
	      	      pageView.insertNode(pageTree, i, nowPage);
	            else
	              pageTree.insertChild(i, nowPage);
                  }
              }
	    // Called on the page element, getElementsByTagName returns all descendant Panel elements
	    // of this page in document order.
	    readPanels(item.getElementsByTagName("Panel"), nowPage);
	  }
      }
    // Example: a selection of -1 with 4 pages becomes 3, the last page; a selection of 6 with 4
    // pages also becomes 3; with no pages the result is -1.
    pageCount = pageTree.getChildren().size();
    if((selected < 0) && (pageCount > 0))
      selected = pageCount - 1;
    if(selected >= pageCount)
      selected = pageCount - 1;
    edit.setSelectedIndex(selected);
  }

  /**
   * Merges the Panel elements of one imported page into the page held by pNode the same way
   * readPages handles pages. It tries the same index first, then an id search over all pages, and
   * otherwise inserts a new panel at i in both the tree and the page's item list. The node that
   * ends up holding the panel is handed to readPanelItems for its story items.
   */
  private void readPanels(NodeList iList, TreeNode pNode)
  {
    Node node;
    EditorView pageView;
    Page page;
    StoryItem currItem;
    Element item;
    Panel nPanel;
    TreeNode nNode;
    Panel ePanel;
    int i;
    Map backMap;
    Set keyList;
    Integer backNum;

    pageView = ScriptEditor.getInstance().getPageListView();
    nNode = null;
    page = (Page)pNode.getValue();
    // The current item is saved and restored at the end, so the page keeps the current item it had
    // before the merge.
    currItem = page.getCurrent();
    for(i = 0;i < iList.getLength();i++)
      {
        node = iList.item(i);
        if(node.getNodeType() != Node.ELEMENT_NODE)
          continue;
        item = (Element)node;
        if(item.getNodeName().compareToIgnoreCase("Panel") == 0)
	  {
	    nPanel = new Panel();
	    nPanel.setOwner(page);
	    nPanel.fromXml(item);
	    ePanel = null;
	    if(i < pNode.getChildCount())
	      {
		nNode = (TreeNode)pNode.getChildren().get(i);
		ePanel = (Panel)(nNode.getValue());
	      }
	    if((ePanel != null) && (ePanel.getId().equals(nPanel.getId()) == true))
	      nNode = mergePanel(nPanel, ePanel, i, i, nNode);
	    else
	      {
		backMap = findPanelsById(nPanel.getId());
		keyList = backMap.keySet();
		if(keyList.size() > 0)
		  {
		    backNum = (Integer)keyList.toArray()[0];
		    // The existing node is looked up by reference, so mergePanel has a node to return even
		    // when the panel does not move.
		    nNode = mergePanel(nPanel, (Panel)backMap.get(backNum), i, backNum, findPanelNode((Panel)backMap.get(backNum)));
		  }
		else
		  {
		    nNode = new TreeNode(nPanel);
		    if(pageView != null)
		      pageView.insertNode(pNode, i, nNode);
		    else
		      pNode.insertChild(i, nNode);
		    page.insertItem(nPanel, i);
		  }
	      }
	    readPanelItems(item.getChildNodes(), nNode);
	  }
      }
    page.setCurrent(currItem);
  }

  /**
   * Merges plot_point elements into the editor's plot point list by id. A matched point takes the
   * imported timestamp, panel id, text and index only when the imported timestamp is strictly
   * newer, and an unmatched point is appended. When two imported points share an id, the second
   * merges into the first, which was appended before the second was looked up.
   */
  private void readPlotPoints(NodeList list)
  {
    List<PlotPoint> plotList;
    Node node;
    Element item;
    PlotPoint nPlot;
    boolean found;
    int i;

    plotList = ScriptEditor.getInstance().getPlotPoints();
    for(i = 0;i < list.getLength();i++)
      {
	node = list.item(i);
	if(node.getNodeType() != Node.ELEMENT_NODE)
	  continue;
	item = (Element)node;
	if(item.getNodeName().compareToIgnoreCase("plot_point") == 0)
	  {
            nPlot = new PlotPoint();
            nPlot.fromXml(item);
	    found = false;
	    for(PlotPoint ePlot : plotList)
	      {
		if(ePlot.getId().equals(nPlot.getId()) == true)
		  {
		    found = true;
		    if(nPlot.getTimestamp() > ePlot.getTimestamp())
		      {
			ePlot.setTimestamp(nPlot.getTimestamp());
			ePlot.setPanelId(nPlot.getPanelId());
			ePlot.setText(nPlot.getText());
			ePlot.setIndex(nPlot.getIndex());
		      }
		    break;
		  }
	      }
	    if(found == false)
	      plotList.add(nPlot);
	  }
      }
  }

  /**
   * Applies every pending deletion in the editor's meta entry list, both the older local ones and
   * those just read from the file. importScript calls it before readPages, so positional matching
   * there sees the tree without the deleted pages, panels and items.
   */
  private void pruneDeleted()
  {
    List<PendingDeletion> metaList;
    ScriptEditor edit;
    List<PlotPoint> plotList;
    TreeNode oldNode;
    EditorView pageView;
    Page page;
    Panel panel;

    edit = ScriptEditor.getInstance();
    pageView = edit.getPageListView();
    metaList = edit.getMetaEntries();
    for(PendingDeletion pTemp : metaList)
      {
	oldNode = null;
	StoryItem.ItemType mType = pTemp.getType();
	switch(mType)
	  {
          case Page:
	    // For a page, only the tree node is removed, further below.
	    oldNode = findPageNodeById(pTemp.getId());
	    break;
	  case Panel:
	    oldNode = findPanelNodeById(pTemp.getId());
	    // Panels and items are also taken out of their owner's model list, which is found through
	    // the tree parent, before the node itself is removed.
	    if(oldNode != null)
	      {
		page = (Page)oldNode.getParent().getValue();
		page.removeItem((Panel)oldNode.getValue());
	      }
	    break;
	  case PlotPoint:
	    plotList = edit.getPlotPoints();
	    for(PlotPoint iPlot : plotList)
	      {
		if(iPlot.getId().equals(pTemp.getId()) == true)
		  {
		    // Breaking straight after remove stops the for-each loop before it steps on the
		    // changed list, which would throw ConcurrentModificationException.
		    plotList.remove(iPlot);
		    break;
		  }
	      }
	    break;
	  default:
	    oldNode = findItemNodeById(pTemp.getId());
	    if(oldNode != null)
	      {
		panel = (Panel)oldNode.getParent().getValue();
		panel.removeChild((StoryItem)oldNode.getValue());
	      }
	    break;
	  }
        // oldNode stays null for plot points and for ids that were not found, so nothing is
        // removed from the tree in those cases.
        if(oldNode != null)
          {
    	    if(pageView != null)
              pageView.removeNode(oldNode);
            else
              oldNode.getParent().removeChild(oldNode);
          }
      }
    // Removals can drop the page count to or below the selected index, so the selection moves to
    // the last page, or to -1 when getPageCount is 0.
    if(edit.getSelectedIndex() >= edit.getPageCount())
      edit.setSelectedIndex(edit.getPageCount() - 1);
  }

  /**
   * Adds the callback only if it is not already registered, so it is called once per successful
   * import.
   */
  public void addListener(SyncCallback callback)
  {
    if(listeners.contains(callback) == false)
      listeners.add(callback);
  }

  /**
   * Reads the file behind item's Uri through the context's content resolver, parses it into a DOM
   * and merges it into the editor. Returns false when the root syncId differs from the editor's
   * sync id, in which case nothing is changed, or when any exception is thrown. A failure partway
   * keeps the changes made by readers that already ran, and listeners are notified only on
   * success.
   */
  public boolean importScript(DocumentFile item, Context ctx)
  {
    Document doc;
    DocumentBuilderFactory fact;
    DocumentBuilder bldr;
    Element nRoot;
    InputStream is;
    BufferedInputStream bis;
    String nId;

    fact = DocumentBuilderFactory.newInstance();
    // Refuse DOCTYPE declarations where the parser supports it
    try
      {
        // If the parser does not support this feature, the exception is swallowed and parsing goes
        // ahead without it.
        fact.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      }
    catch(ParserConfigurationException p)
      {
      }
    is = null;
    bis = null;
    try
      {
	is = ctx.getContentResolver().openInputStream(item.getUri());
        bis = new BufferedInputStream(is);
	bldr = fact.newDocumentBuilder();
	doc = bldr.parse(bis);
	nRoot = doc.getDocumentElement();
        if(nRoot.hasAttribute("syncId") == true)
          nId = nRoot.getAttribute("syncId");
        else
          nId = "";
        // Only files whose root syncId equals the editor's sync id are merged; a file without the
        // attribute is compared as an empty id.
        if(nId.equals(ScriptEditor.getInstance().getSyncId()) == true)
          {
            // Order matters: the file's deletions must be in the meta list before pruneDeleted
            // runs, and pruning must happen before pages are matched by position.
            readAuthor(doc.getElementsByTagName("author"));
            readMetaData(doc.getElementsByTagName("Meta_Data"));
            pruneDeleted();
	    readPages(doc.getElementsByTagName("Page"));
	    readLabels(doc.getElementsByTagName("label_data"));
	    readPlotPoints(doc.getElementsByTagName("plot_point"));
            for(Object callback : listeners)
              {
                ((SyncCallback)callback).onComplete();
              }
          }
        else
          return(false);
      }
    catch(ParserConfigurationException p)
      {
	return(false);
      }
    catch(SAXException s)
      {
	return(false);
      }
    catch(IOException i)
      {
	return(false);
      }
    catch(Exception e)
      {
	// The catch-all also covers runtime errors from the readers, such as a NumberFormatException
	// from a bad timestamp or a ClassCastException, and turns them into a false result.
	return(false);
      }
    finally
      {
        // Both streams are closed in finally, also after the early false returns, and close
        // failures are ignored so they cannot change the result.
        if(bis != null)
          {
            try
              {
                bis.close();
              }
            catch(IOException i)
              {
              }
          }
        if(is != null)
          {
            try
              {
                is.close();
              }
            catch(IOException i)
              {
              }
          }
      }
    return(true);
  }

  /**
   * Removes the callback if it is registered; a callback that was never added is ignored.
   */
  public void removeListener(SyncCallback callback)
  {
    listeners.remove(callback);
  }
}
