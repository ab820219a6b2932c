/*
 * Holds one comic script in memory as a tree of pages, panels and dialogue or sound-effect items,
 * and keeps that tree, the Page and Panel model lists, the on-screen rows and a sync queue in
 * step. Every add, delete and undo edits the model object and its TreeNode at the same index. The
 * tree change goes through the EditorView when one exists, and a JSON message is enqueued with
 * SocketSyncManager. selectedIndex picks the current page, and each Page and Panel tracks its own
 * current child; together these decide where new items are inserted and what refreshViews draws.
 * Scripts are loaded from and saved to an XML document, and the same page list feeds the text,
 * PDF, Final Draft and statistics exporters. The one shared instance is reached through
 * getInstance, and createEditorView must run before any method that touches views or the context.
 */
package app.editor;

import serialization.CharacterJson;
import serialization.DeleteJson;
import serialization.JsonEntity;
import serialization.PageJson;
import serialization.PanelJson;
import serialization.SfxJson;

import app.export.FinalDraftExporter;
import app.export.ScriptPdfWriter;
import app.export.ScriptStatsWriter;
import app.export.TextExporter;
import app.export.TextScriptWriter;
import app.fragments.ScriptListFragment;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.LabelData;
import app.script.Page;
import app.script.Panel;
import app.script.PendingDeletion;
import app.script.PlotPoint;
import app.script.SoundEffect;
import app.script.StoryItem;
import app.screenplay.ui.ScriptEditorFragment;
import app.search.AppResources;
import app.search.ItemViews;
import app.sync.SocketSyncManager;
import app.tree.TreeNode;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.atv.view.EditorView;
import com.github.johnkil.print.PrintView;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ScriptEditor {
    /**
     * Identifier written to and read from the root syncId attribute; empty after reset or when a
     * loaded file has none.
     */
    private String                 syncId;
    /**
     * When null, tree edits go straight to TreeNode methods; when set, they go through this view
     * so the displayed tree follows.
     */
    private EditorView             view;
    /**
     * Index of the current page among pageTree's children, or -1 when none is selected;
     * addElement, deletePage, undo, selectNode and moveSelection all change it.
     */
    private int                    selectedIndex;
    private ScrollView             scrollView;
    private Context                context;
    private LayoutInflater         inflater;
    /**
     * The rootView layout inside scrollView that refreshViews fills; null until createEditorView
     * runs.
     */
    private LinearLayout           container;
    /**
     * Set by every edit, and cleared only by a successful save or load; volatile, so a write on
     * one thread is visible to reads on another.
     */
    private volatile boolean       modified;
    /**
     * Deleted Page, Panel or item objects, newest last; undo pops from the end and reinserts that
     * object together with its contents.
     */
    private List<Object>           undoStack;
    private List<PlotPoint>        plotPoints;
    private ScriptEditorFragment   listener;
    /**
     * Built eagerly in the static initializer, so the constructor's resource lookup runs the first
     * time the class is used.
     */
    private static ScriptEditor    instance = new ScriptEditor();
    private LabelData              labelData;
    /**
     * Deletion records (id, type, time) saved under Meta_Data; on load they are kept only while
     * younger than a week.
     */
    private List<PendingDeletion>  metaEntries;
    /**
     * Distinct character names and balloon values gathered from the whole script to fill the
     * autocomplete drop-downs; rebuilt by collectCharacterSuggestions.
     */
    private final List<String>     nameSuggestions;
    private final List<String>     balloonSuggestions;
    /**
     * Distinct non-empty panel headers, used as drop-down values for screenplay-style panel
     * titles.
     */
    private final List<String>     panelTitleSuggestions;
    /**
     * ItemViews for every row refreshViews draws, in display order: the page row, then each panel
     * row followed by its item rows.
     */
    private final List<ItemViews>  rows;
    private final AuthorInfo       metaData;
    /**
     * Root whose children are page nodes; each page node's children are panel nodes, whose
     * children are item nodes, mirroring the Page and Panel lists.
     */
    private                        TreeNode        pageTree;

    /**
     * Outcome of saveXml; saveXml itself returns only Save_Success or Save_Fail.
     */
    public enum SaveResult {
        Saving,
        Save_Success,
        Save_Fail
    }

    /**
     * Starts with an empty tree and no selection; no page exists until reset, loadXml or
     * addElement creates one.
     */
    private ScriptEditor() {
        metaData = new AuthorInfo();
        rows = new ArrayList<>();
        selectedIndex = -1;
        nameSuggestions = new ArrayList<>();
        panelTitleSuggestions = new ArrayList<>();
        balloonSuggestions = new ArrayList<>();
        undoStack = new ArrayList<>();
        metaEntries = new ArrayList<>();
        plotPoints = new ArrayList<>();
        modified = false;
        syncId = "";
        pageTree = TreeNode.createRoot();
        labelData = new LabelData(
                AppResources.getInstance().getString(R.string.option_color)
        );
    }

    /**
     * Looks up the node holding target among the children of the panel's node, matching by
     * identity. Precondition: the panel is on the current page, since findPanelNode looks only
     * there.
     */
    private TreeNode findElementNode(final Panel pannel, final StoryItem target) {
        TreeNode panelNode = findPanelNode(pannel);
        TreeNode foundNode = null;
        for (final TreeNode element : panelNode.getChildren()) {
            if (element.getValue() == target) {
                foundNode = element;
                break;
            }
        }
        return foundNode;
    }

    /**
     * Identity search over the current page node's children; returns null if the panel is not
     * there, and requires a selected page.
     */
    private TreeNode findPanelNode(final Panel panel) {
        TreeNode result = null;
        TreeNode pageNode = getCurrentPageNode();
        for (final TreeNode element : pageNode.getChildren()) {
            if (element.getValue() == panel) {
                result = element;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the top-level node whose value is this exact Page object, or null.
     */
    private TreeNode findPageNode(Page page) {
        List<TreeNode> children = pageTree.getChildren();
        for (TreeNode node : children) {
            if (node.getValue() == page) {
                return node;
            }
        }
        return null;
    }

    /**
     * Searches every panel of every page for one whose getId equals name, returning the first
     * match in page-then-panel order, or null.
     */
    private Panel findPanelByName(String name) {
        List<TreeNode> nodes = pageTree.getChildren();
        for (TreeNode node : nodes) {
            Page page = (Page) node.getValue();
            int count = page.getItemCount();
            for (int i = 0; i < count; ++i) {
                Panel panel = (Panel) page.getItem(i);
                if (panel.getId().equals(name)) {
                    return panel;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first plot point linked to this exact panel object, or null; refreshViews uses
     * it to recolor the panel's note icon.
     */
    private PlotPoint findPlotPointForPanel(Panel target) {
        for (PlotPoint p : plotPoints) {
            if (p.getPanel() == target) {
                return p;
            }
        }
        return null;
    }

    /**
     * Unlike findPanelNode, scans the panel nodes of all pages, so undo can find a panel whose
     * page is not the selected one.
     */
    private TreeNode findNodeForPanel(Panel panel) {
        List<TreeNode> children = pageTree.getChildren();
        for (TreeNode node : children) {
            for (TreeNode element : node.getChildren()) {
                if (element.getValue() == panel) {
                    return element;
                }
            }
        }
        return null;
    }

    public static ScriptEditor getInstance() {
        return instance;
    }

    public AuthorInfo getMetaData() {
        return metaData;
    }

    /**
     * Null when nothing is selected or the tree is empty; otherwise assumes selectedIndex is in
     * range.
     */
    public Page getCurrentPage() {
        if (selectedIndex < 0 || pageTree.getChildren().size() == 0) {
            return null;
        }
        TreeNode node = pageTree.getChildren().get(selectedIndex);
        return (Page) node.getValue();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Checks only for -1, not for an empty tree, so callers rely on selectedIndex being reset
     * whenever the last page goes.
     */
    public TreeNode getCurrentPageNode() {
        if (selectedIndex < 0) {
            return null;
        }
        return pageTree.getChildren().get(selectedIndex);
    }

    /**
     * Finds the node of the current page's current panel by identity; getCurrentPage must not be
     * null, and the result is null when no panel node matches.
     */
    public TreeNode getCurrentPanelNode() {
        Page curPage = getCurrentPage();
        Panel currentPanel = (Panel) curPage.getCurrent();
        TreeNode currentNode = getCurrentPageNode();
        for (TreeNode panelNode : currentNode.getChildren()) {
            if (currentPanel == (Panel) panelNode.getValue()) {
                return panelNode;
            }
        }
        return null;
    }

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed in int arithmetic (below
     * Integer.MAX_VALUE) and then widened to long.
     */
    public long getWeekInMillis() {
        return 7 * 24 * 60 * 60 * 1000;
    }

    public List<PendingDeletion> getMetaEntries() {
        return metaEntries;
    }

    public List<ItemViews> getRows() {
        return rows;
    }

    public LabelData getLabelData() {
        return labelData;
    }

    public int getPageCount() {
        return pageTree.getChildCount();
    }

    /**
     * Position of the page among the tree's children, matched by identity; a page that is not
     * found yields 0.
     */
    public int indexOfPage(Page page) {
        int i = 0;
        for (final TreeNode node : pageTree.getChildren()) {
            Page current = (Page) node.getValue();
            if (current == page) {
                return i;
            }
            ++i;
        }
        return 0;
    }

    public List<PlotPoint> getPlotPoints() {
        return plotPoints;
    }

    public TreeNode getPageTree() {
        return pageTree;
    }

    public String getSyncId() {
        return syncId;
    }

    /**
     * Timestamp source for deletion records and restored items, so all of them share the same
     * wall-clock millisecond base.
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public EditorView getPageListView() {
        return view;
    }

    /**
     * Walks the whole subtree depth-first and empties the container of each node that already has
     * a view holder, leaving nodes without one untouched.
     */
    private void clearNodeViews(final TreeNode root) {
        if (root.getViewHolder() != null) {
            root.getViewHolder().getContainer().removeAllViews();
        }
        for (final TreeNode node : root.getChildren()) {
            clearNodeViews(node);
        }
    }

    /**
     * Shifts the selected page and clamps it into [0, pageCount-1]. For example, with 5 pages,
     * index 3 plus 4 gives 7 and becomes 4, and index 1 minus 10 becomes 0. Does nothing when no
     * page is selected or there are no pages.
     */
    public void moveSelection(int increment) {
        if (selectedIndex != -1 && pageTree.getChildCount() != 0) {
            final int maxIndex = pageTree.getChildCount();
            selectedIndex += increment;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else {
                if (selectedIndex >= maxIndex) {
                    selectedIndex = maxIndex - 1;
                }
            }
        }
    }

    /**
     * Hands the editable fields to AuthorInfo, which shows its title, issue, creation date and
     * contact values in them and reads them back.
     */
    public void setMetaDataFields(EditText title, EditText issue, EditText dateCreated,
                                  EditText name, EditText address, EditText phone, EditText email) {
        metaData.bindFields(title, issue, dateCreated, name, address, phone, email);
    }

    /**
     * Deselects first, then removes the first page node over and over until the tree is empty,
     * going through the view when present so on-screen nodes go too.
     */
    private void clearPages() {
        selectedIndex = -1;
        List<TreeNode> children = pageTree.getChildren();
        while (children.size() > 0) {
            if (view != null) {
                view.removeNode(children.get(0));
            } else {
                pageTree.removeChild(children.get(0));
            }
        }
    }

    /**
     * Must run before refreshViews, scrollTo, showPanelDialog and the exports that need a context,
     * since it stores the context, inflater, scroll view and rootView container. Old node views
     * are cleared first because the new EditorView is built over the same pageTree.
     */
    public EditorView createEditorView(Context context, ScrollView scrollView,
                                 LayoutInflater inflater) {
        clearNodeViews(pageTree);
        view = new EditorView(context, pageTree);
        view.setStyle(R.style.Screenplay_Basic);
        this.context = context;
        this.scrollView = scrollView;
        this.inflater = inflater;
        container = (LinearLayout) scrollView.findViewById(R.id.rootView);
        return view;
    }

    /**
     * Relinks every plot point to its panel by id; needed after loading, because the panels are
     * new objects.
     */
    public void updatePlotPoints() {
        for (PlotPoint p : plotPoints) {
            updatePlotPoint(p);
        }
    }

    /**
     * An empty panel id unlinks the plot point; an id that matches no panel also leaves it null,
     * through findPanelByName.
     */
    public void updatePlotPoint(PlotPoint target) {
        String panelName = target.getPanelId();
        if (!panelName.isEmpty()) {
            target.setPanel(findPanelByName(panelName));
        } else {
            target.setPanel(null);
        }
    }

    /**
     * Starts a new script. It clears the sync id, labels, plot points, name suggestions, author
     * defaults, undo history and deletion records, then removes all pages and adds one page with
     * one panel, each sent to sync. The result counts as modified.
     */
    public void reset() {
        syncId = "";
        labelData = new LabelData(
                AppResources.getInstance().getString(R.string.option_color)
        );
        plotPoints.clear();
        nameSuggestions.clear();
        metaData.initDefaults();
        undoStack.clear();
        metaEntries.clear();
        modified = true;
        clearPages();
        // Adding the page selects it, which the panel add that follows needs.
        addElement(StoryItem.ItemType.Page);
        addElement(StoryItem.ItemType.Panel);
    }

    /**
     * Inserts a new page, panel or item right after the current one, as chosen by selectedIndex
     * and the current page and panel. Missing parents are created first by recursive calls, so
     * adding a Character to an empty script yields a page, a panel and the character. Every added
     * object is sent to sync, and the script is marked modified.
     */
    public void addElement(StoryItem.ItemType type) {
        switch(type) {
            case Panel: {
                // No page yet: the recursive Page add creates one and sets selectedIndex to 0.
                if (selectedIndex == -1) {
                    addElement(StoryItem.ItemType.Page);
                }
                // Refreshed here so the title drop-down reflects all existing panel headers.
                collectPanelTitles();
                TreeNode newPanelNode = ElementFactory.getInstance()
                        .createElement(type);
                Page curPage = getCurrentPage();
                Panel curPanel = (Panel) curPage.getCurrent();
                // With no current panel, the new one is appended. Otherwise it goes right after
                // the current panel: a current panel at index 1 puts the new one at 2 and shifts
                // the old index-2 panel to 3. The Page list and the tree node get the same index,
                // so both orders stay aligned.
                if (curPanel == null) {
                    curPage.addItem((StoryItem) newPanelNode.getValue());
                    if (view != null) {
                        view.addNode(getCurrentPageNode(), newPanelNode);
                    } else {
                        getCurrentPageNode().addChild(newPanelNode);
                    }
                } else {
                    int indx = curPage.indexOf(curPanel) + 1;
                    curPage.insertItem((StoryItem) newPanelNode.getValue(), indx);
                    if (view != null) {
                        view.insertNode(getCurrentPageNode(), indx, newPanelNode);
                    } else {
                        getCurrentPageNode().insertChild(indx, newPanelNode);
                    }
                }
                final PanelJson panelJson = new PanelJson();
                final Panel addedPanel = (Panel) newPanelNode.getValue();
                // The index sent is read back from the page after insertion, so it matches the
                // final position.
                panelJson.fill(addedPanel, curPage.indexOf(addedPanel));
                SocketSyncManager.getInstance().enqueueUpdate(panelJson);
                break;
            }
            case Page: {
                TreeNode newPageNode = ElementFactory.getInstance()
                        .createObjectElement(this);
                // The first page goes to index 0. Later pages are inserted after the selected one
                // and become selected: with 3 pages and index 1 selected, the new page lands at 2
                // and selectedIndex becomes 2.
                if (pageTree.getChildCount() == 0) {
                    if (view != null) {
                        view.addNode(pageTree, newPageNode);
                    } else {
                        pageTree.addChild(newPageNode);
                    }
                    selectedIndex = 0;
                } else {
                    if (view != null) {
                        view.insertNode(pageTree, selectedIndex + 1, newPageNode);
                    } else {
                        pageTree.insertChild(selectedIndex + 1, newPageNode);
                    }
                    ++selectedIndex;
                }
                final PageJson pageJson = new PageJson();
                // Sent with the updated selectedIndex, which is the new page's position.
                pageJson.fill((Page) newPageNode.getValue(), selectedIndex);
                SocketSyncManager.getInstance().enqueueUpdate(pageJson);
                break;
            }
            // Covers Character and SFX items; suggestions are gathered from the script before this
            // item is added.
            default: {
                collectCharacterSuggestions();
                if (selectedIndex == -1) {
                    addElement(StoryItem.ItemType.Page);
                }
                final Page curPage = getCurrentPage();
                // A page without a current panel gets one first, so the item always has a parent.
                if (curPage.getCurrent() == null) {
                    addElement(StoryItem.ItemType.Panel);
                }
                TreeNode newPageElementNode = ElementFactory.getInstance()
                        .createElement(type);
                final Panel curPanel = (Panel) getCurrentPage().getCurrent();
                StoryItem currentItem = curPanel.getCurrentChild();
                // Same placement rule as for panels: appended when the panel has no current child,
                // else inserted after it, with the model list and tree node kept at the same
                // index.
                if (currentItem == null) {
                    curPanel.addChild((StoryItem) newPageElementNode.getValue());
                    if (view != null) {
                        view.addNode(getCurrentPanelNode(), newPageElementNode);
                    } else {
                        getCurrentPanelNode().addChild(newPageElementNode);
                    }
                } else {
                    int indx = curPanel.indexOf(currentItem) + 1;
                    curPanel.insertChild((StoryItem) newPageElementNode.getValue(), indx);
                    if (view != null) {
                        view.insertNode(getCurrentPanelNode(), indx, newPageElementNode);
                    } else {
                        getCurrentPanelNode().insertChild(indx, newPageElementNode);
                    }
                }
                JsonEntity entity;
                // Character items sync as CharacterJson; every other item type is treated as a
                // SoundEffect and sent as SfxJson.
                if (type == StoryItem.ItemType.Character) {
                    CharacterJson json = new CharacterJson();
                    CharacterElement elem = (CharacterElement) newPageElementNode.getValue();
                    json.fill(elem, curPanel.indexOf(elem));
                    entity = json;
                } else {
                    SfxJson json = new SfxJson();
                    SoundEffect sfx = (SoundEffect) newPageElementNode.getValue();
                    json.fill(sfx, curPanel.indexOf(sfx));
                    entity = json;
                }
                SocketSyncManager.getInstance().enqueueUpdate(entity);
                break;
            }
        }
        modified = true;
    }

    /**
     * Rebuilds the rows list and container for the current page only. Every checkbox click changes
     * the current page, panel or item and calls refreshViews again, so the screen is redrawn
     * rather than patched. Needs createEditorView to have set the inflater, context and container.
     */
    public void refreshViews() {
        clearViews();
        final Page page = getCurrentPage();
        // With no page, the container is simply left empty.
        if (page == null) {
            return;
        }
        View pageElement = inflater.inflate(R.layout.object_element, null);
        container.addView(pageElement);
        PrintView elementIcon = (PrintView) pageElement.findViewById(R.id.elementIcon);
        // The page row's icon deletes this page.
        elementIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePage(page);
            }
        });
        TextView elementLabel = (TextView) pageElement.findViewById(R.id.elementLabel);
        elementLabel.setText(page.toString());
        ItemViews views = new ItemViews(pageElement, page);
        rows.add(views);
        // Item rows are indented by 20dp converted to pixels, for example 60 px at 480 dpi.
        int margin = (int) dpToPx(20.0F, context);
        // The screenplay export option picks the panel layout and adds an editable title field
        // with header suggestions.
        final boolean screenplayStyle = SettingsManager.getInstance()
                .isExportOption(SettingsManager.ExportOption.Screenplay_Style);
        int itemCount = page.getItemCount();
        for (int i = 0; i < itemCount; ++i) {
            final Panel panel = (Panel) page.getItem(i);
            View pannelElement;
            if (screenplayStyle) {
                pannelElement = inflater.inflate(R.layout.screenplay_pannel_view, null);
            } else {
                pannelElement = inflater.inflate(R.layout.pannel_element, null);
            }
            container.addView(pannelElement);
            final CheckBox check = (CheckBox) pannelElement.findViewById(R.id.selectedItem);
            // Only the page's current panel is shown checked; clicking another makes it current
            // and redraws.
            check.setChecked(page.getCurrent() == panel);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.setCurrent(panel);
                    getInstance().refreshViews();
                }
            });
            PrintView btnDelete = (PrintView) pannelElement.findViewById(R.id.elementIcon);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance().deletePanel(panel);
                }
            });
            PrintView btnNote = (PrintView) pannelElement.findViewById(R.id.panelIcon);
            btnNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPanelDialog(panel);
                }
            });
            // Panels linked to a plot point show a map icon tinted with the label color for that
            // plot point's index.
            PlotPoint plotPoint = findPlotPointForPanel(panel);
            if (plotPoint != null) {
                btnNote.setIconTextRes(R.string.fa_map);
                btnNote.setIconColor(labelData.getColorValue(plotPoint.getIndex()));
            }
            TextView label = (TextView) pannelElement.findViewById(R.id.panelLabel);
            label.setText(panel.toString());
            EditText modifier = (EditText) pannelElement.findViewById(R.id.panelModifier);
            modifier.setText(panel.getText());
            // The panel itself listens to the description field, so typing writes straight into
            // the model.
            modifier.addTextChangedListener(panel);
            ItemViews pviews = new ItemViews(pannelElement, panel);
            pviews.setDescriptionView(modifier);
            rows.add(pviews);
            if (screenplayStyle) {
                String[] vals = new String[panelTitleSuggestions.size()];
                for (int idx = 0; idx < vals.length; ++idx) {
                    vals[idx] = panelTitleSuggestions.get(idx);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                        android.R.layout.simple_dropdown_item_1line, vals);
                AutoCompleteTextView txt = (AutoCompleteTextView) pannelElement
                        .findViewById(R.id.panelTitle);
                txt.setText(panel.getHeader());
                txt.addTextChangedListener(panel.getHeaderWatcher());
                txt.setAdapter(adapter);
                pviews.setTitleView(txt);
            }
            // Items are drawn directly under their panel. SFX rows use the panel layout with its
            // note icon hidden, and Character rows use the line layout with name and balloon
            // fields.
            int numElems = panel.getChildCount();
            for (int k = 0; k < numElems; ++k) {
                final StoryItem item = panel.getChild(k);
                View view;
                ItemViews iviews;
                final CheckBox btn;
                if (item.getType() == StoryItem.ItemType.SFX) {
                    view = inflater.inflate(R.layout.pannel_element, null);
                    TextView txt = (TextView) view.findViewById(R.id.panelLabel);
                    txt.setText(item.toString());
                    iviews = new ItemViews(view, item);
                    ((SoundEffect) item).setView(label);
                    btn = (CheckBox) view.findViewById(R.id.selectedItem);
                    PrintView imgBtn = (PrintView) view.findViewById(R.id.panelIcon);
                    imgBtn.setVisibility(View.GONE);
                } else {
                    view = inflater.inflate(R.layout.pannel_line_element, null);
                    iviews = new ItemViews(view, item);
                    bindCharacterFields(
                            view,
                            (CharacterElement) item,
                            label, iviews);
                    btn = (CheckBox) view.findViewById(R.id.selectedLine);
                }
                container.addView(view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.setMarginStart(margin);
                view.setLayoutParams(params);
                // An item is checked only when it is its panel's current child and that panel is
                // the page's current one.
                btn.setChecked(panel.getCurrentChild() == item && page.getCurrent() == panel);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking selects both the panel and the item, which sets where the next
                        // addElement inserts.
                        page.setCurrent(panel);
                        panel.setCurrentChild(item);
                        getInstance().refreshViews();
                    }
                });
                PrintView btnItemDelete = (PrintView) view.findViewById(R.id.elementIcon);
                btnItemDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteElement(item);
                    }
                });
                EditText text = (EditText) view.findViewById(R.id.panelModifier);
                text.setText(item.getText());
                text.addTextChangedListener(item);
                iviews.setDescriptionView(text);
                rows.add(iviews);
            }
        }
    }

    /**
     * Scrolls vertically only; the horizontal offset is fixed at 0.
     */
    public void scrollTo(final int scrollValue) {
        scrollView.scrollTo(0, scrollValue);
    }

    public void setMetaDataFlag(boolean flag) {
        metaData.setListening(flag);
    }

    /**
     * Builds a DOM under a Comic root with the author block, all pages in tree order, label data,
     * plot points and deletion records, then writes it indented through a buffered wrapper.
     * Synchronized, so concurrent calls on the instance run one at a time. Returns Save_Success
     * and clears modified only when the transform finishes; parser or transformer errors give
     * Save_Fail. Both streams are closed in every case.
     */
    public synchronized SaveResult saveXml(final OutputStream stream) {
        SaveResult retVal = SaveResult.Save_Fail;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document;
        OutputStream bufferedStream = null;
        try {
            builder = builderFactory.newDocumentBuilder();
            document = builder.newDocument();
            Element rootNode = document.createElement("Comic");
            document.appendChild(rootNode);
            // loadXml reads the syncId attribute back; it does not read format_version.
            rootNode.setAttribute("format_version", "1.0");
            rootNode.setAttribute("syncId", syncId);
            rootNode.appendChild(metaData.toXml(document));
            Element pageNode = document.createElement("Pages");
            rootNode.appendChild(pageNode);
            List<TreeNode> pages = pageTree.getChildren();
            for (final TreeNode node : pages) {
                Page page = (Page) node.getValue();
                Element pageElement = page.toXml(document);
                pageNode.appendChild(pageElement);
            }
            rootNode.appendChild(labelData.toXml(document));
            Element plotPointNode = document.createElement("Plot_Points");
            rootNode.appendChild(plotPointNode);
            for (PlotPoint point : plotPoints) {
                plotPointNode.appendChild(point.toXml(document));
            }
            Element meta = document.createElement("Meta_Data");
            rootNode.appendChild(meta);
            for (final PendingDeletion del : metaEntries) {
                Element delNode = del.toXml(document);
                meta.appendChild(delNode);
            }
            Transformer transformer;
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets a four-space indent through the output property key used by Apache-based
            // transformers.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource source = new DOMSource(document);
            bufferedStream = new BufferedOutputStream(stream);
            StreamResult result = new StreamResult(bufferedStream);
            transformer.transform(source, result);
            retVal = SaveResult.Save_Success;
            modified = false;
        } catch (ParserConfigurationException e) {
            retVal = SaveResult.Save_Fail;
        } catch (TransformerConfigurationException e) {
            retVal = SaveResult.Save_Fail;
        } catch (TransformerException e) {
            retVal = SaveResult.Save_Fail;
        } finally {
            // Closing the buffered wrapper first flushes its pending bytes to stream; stream is
            // then closed on its own as well, even when no wrapper was made.
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                }
            }
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return retVal;
    }

    /**
     * Rebuilds both suggestion lists from every item in the script, adding each Character's
     * display name and non-empty balloon once each. Every panel child is cast to SoundEffect
     * before the type check.
     */
    public void collectCharacterSuggestions() {
        List<TreeNode> nodes = pageTree.getChildren();
        nameSuggestions.clear();
        balloonSuggestions.clear();
        for (TreeNode node : nodes) {
            Page page = (Page) node.getValue();
            int count = page.getItemCount();
            for (int i = 0; i < count; ++i) {
                Panel curPanel = (Panel) page.getItem(i);
                int numItems = curPanel.getChildCount();
                for (int j = 0; j < numItems; ++j) {
                    SoundEffect curEffect = (SoundEffect) curPanel.getChild(j);
                    if (curEffect.getType() == StoryItem.ItemType.Character) {
                        CharacterElement elem = (CharacterElement) curEffect;
                        String balloon = elem.getBalloon();
                        // Empty balloons are skipped, but names are added even when empty.
                        if (!balloon.isEmpty() && !containsString(balloon, balloonSuggestions)) {
                            balloonSuggestions.add(balloon);
                        }
                        if (!containsString(elem.getDisplayName(), nameSuggestions)) {
                            nameSuggestions.add(elem.getDisplayName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the index with no range check; callers keep it within the page count or at -1.
     */
    public void setSelectedIndex(int newValue) {
        selectedIndex = newValue;
    }

    /**
     * Gathers each distinct non-empty panel header across all pages, in page-then-panel order.
     */
    public void collectPanelTitles() {
        List<TreeNode> nodes = pageTree.getChildren();
        panelTitleSuggestions.clear();
        for (TreeNode node : nodes) {
            Page curPage = (Page) node.getValue();
            int count = curPage.getItemCount();
            for (int i = 0; i < count; ++i) {
                Panel curPannel = (Panel) curPage.getItem(i);
                String panelTitle = curPannel.getHeader();
                if (!panelTitle.isEmpty() && !containsString(panelTitle, panelTitleSuggestions)) {
                    panelTitleSuggestions.add(panelTitle);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match through compareTo over a linear scan, so building a list costs
     * one pass per new value.
     */
    private boolean containsString(String value, List<String> suggestions) {
        boolean found = false;
        for (String str : suggestions) {
            if (str.compareTo(value) == 0) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sets selectedIndex to the position of this exact top-level node, or -1 when the node is not
     * a page node.
     */
    public void selectNode(final TreeNode node) {
        selectedIndex = -1;
        List<TreeNode> children = pageTree.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            if (node == children.get(i)) {
                selectedIndex = i;
                break;
            }
        }
    }

    public void setModified(boolean newValue) {
        modified = newValue;
    }

    /**
     * Needs the container to exist, so createEditorView must have run.
     */
    public void clearViews() {
        container.removeAllViews();
        rows.clear();
    }

    /**
     * A new sync id marks the script modified, so it is saved with the file.
     */
    public void setSyncId(final String newValue) {
        modified = true;
        syncId = newValue;
    }

    public void setListener(ScriptEditorFragment listener) {
        this.listener = listener;
    }

    /**
     * Scales dp by densityDpi / DENSITY_DEFAULT (160). At 420 dpi, 20 dp × 2.625 = 52.5 px, which
     * refreshViews truncates to 52.
     */
    public static float dpToPx(final float dp, final Context context) {
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Records the deletion with a timestamp, queues a DeleteJson, pushes the page on the undo
     * stack and removes the current page node. It then selects the page before the deleted one:
     * deleting index 2 selects 1, deleting index 0 selects 0 while pages remain, and -1 once none
     * are left. A listener must be set, and the undo button is refreshed before the rows are
     * redrawn.
     */
    public void deletePage(final Page page) {
        int index = indexOfPage(page);
        PendingDeletion.recordDeletion(metaEntries, page.getId(), StoryItem.ItemType.Page,
                getCurrentTime());
        final DeleteJson json = new DeleteJson();
        json.fill(StoryItem.ItemType.Page, page);
        SocketSyncManager.getInstance().enqueueUpdate(json);
        modified = true;
        undoStack.add(page);
        view.removeNode(getCurrentPageNode());
        int retVal = index - 1;
        if (retVal < 0 && pageTree.getChildCount() > 0) {
            retVal = 0;
        }
        selectedIndex = pageTree.getChildCount() != 0 ? retVal : -1;
        listener.refreshUndoButton();
        refreshViews();
    }

    public boolean isUndoEmpty() {
        return undoStack.isEmpty();
    }

    /**
     * Same sequence as deletePage for a panel of the current page: record, sync, push for undo,
     * remove from the Page list, then remove its tree node. If no node is found on the current
     * page, the undo button is still refreshed but the rows are not redrawn.
     */
    public void deletePanel(final Panel panel) {
        Page page = getCurrentPage();
        PendingDeletion.recordDeletion(metaEntries, panel.getId(), StoryItem.ItemType.Panel,
                getCurrentTime());
        final DeleteJson json = new DeleteJson();
        json.fill(StoryItem.ItemType.Panel, panel);
        SocketSyncManager.getInstance().enqueueUpdate(json);
        modified = true;
        undoStack.add(panel);
        page.removeItem(panel);
        TreeNode node = findPanelNode(panel);
        if (node == null) {
            listener.refreshUndoButton();
            return;
        }
        view.removeNode(node);
        listener.refreshUndoButton();
        refreshViews();
    }

    /**
     * Removes the plot point and records and syncs its deletion; it is not pushed for undo, so
     * undo cannot bring it back.
     */
    public void removePlotPoint(final PlotPoint point) {
        modified = true;
        plotPoints.remove(point);
        PendingDeletion.recordDeletion(metaEntries, point.getId(), StoryItem.ItemType.PlotPoint,
                getCurrentTime());
        final DeleteJson json = new DeleteJson();
        json.fill(StoryItem.ItemType.PlotPoint, point);
        SocketSyncManager.getInstance().enqueueUpdate(json);
    }

    /**
     * Pops the newest deleted object and reinserts it, building new tree nodes with
     * ElementFactory.wrapValue and stamping it with the current time. A Page goes to the end of
     * the tree and is selected, and its panels and items get fresh nodes and sync messages. A
     * Panel is appended to its owner page, an item to its owner panel, and the owner's page is
     * selected. Restored objects go to the end, not back to their old positions.
     */
    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        Object item = undoStack.remove(undoStack.size() - 1);
        TreeNode node = ElementFactory.getInstance().wrapValue(item);
        if (item instanceof Page) {
            if (view != null) {
                view.addNode(pageTree, node);
            } else {
                pageTree.addChild(node);
            }
            // The restored page is last, so it becomes the selected one.
            selectedIndex = pageTree.getChildCount() - 1;
            Page page = (Page)node.getValue();
            page.setTimestamp(getCurrentTime());
            // Every restored page, panel and item is re-sent, with indices matching their
            // positions, so the sync queue gets the whole subtree back.
            postElementEvent(StoryItem.ItemType.Page, page, selectedIndex);
            for (int i = 0; i < page.getItemCount(); ++i) {
                TreeNode pnode = ElementFactory.getInstance().wrapValue(
                        page.getItem(i));
                if (view != null) {
                    view.addNode(node, pnode);
                } else {
                    node.addChild(pnode);
                }
                postElementEvent(StoryItem.ItemType.Panel, page.getItem(i), i);
                Panel panel = (Panel)page.getItem(i);
                for (int j = 0; j < panel.getChildCount(); ++j) {
                    TreeNode eNode = ElementFactory.getInstance().wrapValue(panel.getChild(j));
                    if (view != null) {
                        view.addNode(pnode, eNode);
                    } else {
                        pnode.addChild(eNode);
                    }
                    postElementEvent(panel.getChild(j).getType(), panel.getChild(j), j);
                }
            }
        } else if (item instanceof Panel) {
            Panel panel = (Panel)item;
            panel.setTimestamp(getCurrentTime());
            // The panel keeps its owner reference while deleted, which is how the page to restore
            // it into is found.
            Page page = (Page)panel.getOwner();
            TreeNode pageNode = findPageNode(page);
            page.addItem(panel);
            selectedIndex = indexOfPage(page);
            if (view != null) {
                view.addNode(pageNode, node);
            } else {
                pageNode.addChild(node);
            }
            postElementEvent(StoryItem.ItemType.Panel, panel, page.indexOf(panel));
            for (int i = 0; i < panel.getChildCount(); ++i) {
                TreeNode eNode = ElementFactory.getInstance().wrapValue(panel.getChild(i));
                if (view != null) {
                    view.addNode(node, eNode);
                } else {
                    node.addChild(eNode);
                }
                postElementEvent(panel.getChild(i).getType(), panel.getChild(i), i);
            }
        } else {
            // Any entry that is neither page nor panel is handled as a SoundEffect, the same cast
            // used for characters elsewhere.
            SoundEffect effect = (SoundEffect) item;
            effect.setTimestamp(getCurrentTime());
            Panel panel = (Panel) effect.getOwner();
            panel.addChild(effect);
            TreeNode parentNode = findNodeForPanel(panel);
            Page page = (Page) panel.getOwner();
            selectedIndex = indexOfPage(page);
            if (view != null) {
                view.addNode(parentNode, node);
            } else {
                parentNode.addChild(node);
            }
            postElementEvent(effect.getType(), effect, panel.indexOf(effect));
        }
        modified = true;
    }

    /**
     * Builds the JSON message for one restored object and queues it. For pages the index comes
     * from indexOfPage, not from the argument; types other than Page, Panel, Character and SFX
     * send nothing.
     */
    private void postElementEvent(final StoryItem.ItemType type, final Object value, int index) {
        switch (type) {
            case Page:
                final PageJson pageJson = new PageJson();
                Page page = (Page)value;
                pageJson.fill(page, indexOfPage(page));
                SocketSyncManager.getInstance().enqueueUpdate(pageJson);
                break;
            case Panel:
                final PanelJson panelJson = new PanelJson();
                panelJson.fill((Panel)value, index);
                SocketSyncManager.getInstance().enqueueUpdate(panelJson);
                break;
            case Character:
                final CharacterJson characterJson = new CharacterJson();
                characterJson.fill((CharacterElement)value, index);
                SocketSyncManager.getInstance().enqueueUpdate(characterJson);
                break;
            case SFX:
                final SfxJson sfxJson = new SfxJson();
                sfxJson.fill((SoundEffect) value, index);
                SocketSyncManager.getInstance().enqueueUpdate(sfxJson);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes one item from its owner panel: record, sync, undo push, model removal, then its tree
     * node is found by identity and removed. The panel must be on the current page, because
     * findElementNode looks only there.
     */
    public void deleteElement(final StoryItem element) {
        Panel panel = (Panel) element.getOwner();
        PendingDeletion.recordDeletion(metaEntries, element.getId(), element.getType(),
                getCurrentTime());
        final DeleteJson json = new DeleteJson();
        json.fill(element.getType(), element);
        SocketSyncManager.getInstance().enqueueUpdate(json);
        modified = true;
        undoStack.add(element);
        panel.removeChild(element);
        // The tree node is still present here, since only the Panel's list was changed above.
        TreeNode node = findElementNode(panel, element);
        view.removeNode(node);
        listener.refreshUndoButton();
        refreshViews();
    }

    /**
     * Shows a dialog with only a close button, whose link views are set up by ScriptListFragment
     * for this panel.
     */
    private void showPanelDialog(final Panel panel) {
        androidx.appcompat.app.AlertDialog.Builder dlgBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
        View dlg = inflater.inflate(R.layout.dialog_edit_text, null);
        dlgBuilder.setView(dlg);
        dlgBuilder.setNegativeButton(R.string.close, null);
        androidx.appcompat.app.AlertDialog dialog = dlgBuilder.create();
        ScriptListFragment.setupLinkViews(dlg, context, panel, dialog);
        dialog.show();
    }

    /**
     * Fills a Character row. The balloon and name fields get drop-downs from the current
     * suggestion lists and write edits back through the character's watchers. The panel label
     * passed in is stored as the character's view, and the variable is then reused for the row's
     * charIcon label.
     */
    private void bindCharacterFields(View view,
                                     CharacterElement character,
                                     TextView panelDesc,
                                     ItemViews iviews) {
        String[] vals = new String[balloonSuggestions.size()];
        for (int idx = 0; idx < balloonSuggestions.size(); ++idx) {
            vals[idx] = balloonSuggestions.get(idx);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, vals);
        AutoCompleteTextView txt = (AutoCompleteTextView) view.findViewById(R.id.lineBalloon);
        txt.setText(character.getBalloon());
        txt.addTextChangedListener(character.getBalloonWatcher());
        txt.setAdapter(adapter);
        iviews.setBalloonView(txt);
        vals = new String[nameSuggestions.size()];
        for (int idx = 0; idx < vals.length; ++idx) {
            vals[idx] = nameSuggestions.get(idx);
        }
        adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_dropdown_item_1line, vals);
        txt = (AutoCompleteTextView) view.findViewById(R.id.lineCharacter);
        txt.setText(character.getDisplayName());
        txt.addTextChangedListener(character.getNameWatcher());
        txt.setAdapter(adapter);
        iviews.setNameView(txt);
        character.setView(panelDesc);
        panelDesc = (TextView) view.findViewById(R.id.charIcon);
        character.setLabel(panelDesc);
        panelDesc.setText(character.getLabelText());
    }

    /**
     * Replaces the script with the XML in stream: syncId, author, pages with panels and items,
     * labels, plot points and recent deletion records. Pages and items are rebuilt through
     * addElement, so each is also queued for sync. Returns false on any exception, and state
     * cleared before the failure stays cleared; both streams are always closed.
     */
    public boolean loadXml(final InputStream stream) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document;
        NodeList list;
        Node node;
        BufferedInputStream bufferedStream = null;
        try {
            builder = builderFactory.newDocumentBuilder();
            bufferedStream = new BufferedInputStream(stream);
            document = builder.parse(bufferedStream);
            Element root = document.getDocumentElement();
            if (!root.hasAttribute("syncId")) {
                syncId = "";
            } else {
                syncId = root.getAttribute("syncId");
            }
            list = document.getElementsByTagName("author");
            metaData.readFromNodes(list);
            undoStack.clear();
            metaEntries.clear();
            plotPoints.clear();
            list = document.getElementsByTagName("Page");
            // clearPages leaves selectedIndex at -1, so each Page add below goes after the
            // previous one and selects it, which keeps file order.
            clearPages();
            for (int idx = 0; idx < list.getLength(); ++idx) {
                node = list.item(idx);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element info = (Element)node;
                    if (info.getNodeName().compareToIgnoreCase("Page") == 0) {
                        addElement(StoryItem.ItemType.Page);
                        Page page = getCurrentPage();
                        page.fromXml(info);
                        // Panels are found among all descendants of the page element, while items
                        // below are read only from each panel's direct children.
                        NodeList panels = info.getElementsByTagName("Panel");
                        for (int idxPnl = 0; idxPnl < panels.getLength(); ++idxPnl) {
                            node = panels.item(idxPnl);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element panelInfo = (Element)node;
                                if (panelInfo.getNodeName().compareToIgnoreCase("Panel") == 0) {
                                    // The panel is read back as the page's current item, so
                                    // fromXml fills the one just added.
                                    addElement(StoryItem.ItemType.Panel);
                                    final Panel panel = (Panel)page.getCurrent();
                                    panel.fromXml(panelInfo);
                                    NodeList children = panelInfo.getChildNodes();
                                    for (int idxChld = 0; idxChld < children.getLength(); ++idxChld) {
                                        node = children.item(idxChld);
                                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                                            Element child = (Element) node;
                                            String name = child.getNodeName();
                                            if (name.compareToIgnoreCase("SFX") == 0) {
                                                // Each item is added after the current child and
                                                // read back as the current child before fromXml
                                                // fills it; child tags other than SFX and Character
                                                // are ignored.
                                                addElement(StoryItem.ItemType.SFX);
                                                SoundEffect effect = (SoundEffect)panel.getCurrentChild();
                                                effect.fromXml(child);
                                            } else if (name.compareToIgnoreCase("Character") == 0) {
                                                addElement(StoryItem.ItemType.Character);
                                                CharacterElement ce = (CharacterElement)panel.getCurrentChild();
                                                ce.fromXml(child);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            list = document.getElementsByTagName("label_data");
            labelData.loadLabels(list);
            // Plot points are read from anywhere in the document and are linked to panels by
            // updatePlotPoints only after all pages exist.
            list = document.getElementsByTagName("plot_point");
            for (int idx = 0; idx < list.getLength(); ++idx) {
                node = list.item(idx);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem = (Element)node;
                    int result = elem.getNodeName().compareToIgnoreCase("plot_point");
                    if (result == 0) {
                        PlotPoint point = new PlotPoint();
                        point.fromXml(elem);
                        plotPoints.add(point);
                    }
                }
            }
            // Example: a record stamped at time t is kept when loaded at t plus 3 days, since t +
            // 604,800,000 ms is still ahead, and dropped at t plus 8 days.
            final long currentTime = getCurrentTime();
            final long week = getWeekInMillis();
            list = document.getElementsByTagName("Meta_Data");
            if (list.getLength() > 0) {
                Node pNode = list.item(0);
                NodeList nodeList = pNode.getChildNodes();
                // Only direct dtemp children of the first Meta_Data element are read.
                for (int idx = 0; idx < nodeList.getLength(); ++idx) {
                    Node nextNode = nodeList.item(idx);
                    if (nextNode.getNodeType() == Node.ELEMENT_NODE &&
                            nextNode.getNodeName().equals("dtemp")) {
                        PendingDeletion deleted = new PendingDeletion((Element)nextNode);
                        // deletion records older than a week are dropped
                        if (currentTime < (deleted.getTimestamp() + week)) {
                            metaEntries.add(deleted);
                        }
                    }
                }
            }
            // Suggestions, titles and plot point links are rebuilt from the loaded tree. modified
            // is cleared last because the addElement calls above set it.
            collectCharacterSuggestions();
            collectPanelTitles();
            updatePlotPoints();
            modified = false;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                }
            }
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Each export works on a new list of the pages in tree order, built by getPageList.
     */
    public boolean exportDialogue(OutputStream stream) {
        TextExporter exporter = new TextExporter();
        return exporter.exportText(stream, getPageList());
    }

    /**
     * Needs the context stored by createEditorView.
     */
    public boolean exportFinalDraft(final OutputStream stream) {
        FinalDraftExporter exporter = new FinalDraftExporter(context);
        return exporter.exportTo(stream, getPageList(), metaData);
    }

    /**
     * New list of the page objects in display order; changing it does not change the tree.
     */
    private List<Page> getPageList() {
        List<TreeNode> children = pageTree.getChildren();
        List<Page> pages = new ArrayList<>();
        for (final TreeNode node : children) {
            pages.add((Page) node.getValue());
        }
        return pages;
    }

    /**
     * Also uses the stored context along with the author data.
     */
    public boolean exportFormatted(final OutputStream stream) {
        ScriptPdfWriter exporter = new ScriptPdfWriter();
        return exporter.write(stream, context, getPageList(), metaData);
    }

    public boolean exportDocument(final OutputStream stream) {
        TextScriptWriter writer = new TextScriptWriter();
        return writer.write(stream, getPageList(), metaData);
    }

    /**
     * Formats the title, then ", #" and the issue; a title "Night" with issue "3" gives "Night,
     * #3".
     */
    @Override
    public String toString() {
        String retVal = metaData.getTitle();
        retVal += ", #" + metaData.getIssue();
        return retVal;
    }

    /**
     * Passes only the page list; author data is not included.
     */
    public boolean exportStatistics(final OutputStream stream) {
        ScriptStatsWriter writer = new ScriptStatsWriter();
        return writer.export(stream, getPageList());
    }
}
