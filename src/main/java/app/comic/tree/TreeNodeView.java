/*
 * Draws one row of the script tree for a page, panel or story item, and lets rows be dragged onto
 * one another to reorder them. createView must run first, because refresh, setExpanded and the
 * drop code use the views it stores in fields. On a drop, onDrag parses the dragged text as a node
 * id, and dropItem finds that node into droppedNode. It then calls movePage, movePanel or
 * moveItem, which move the node beside this row in both the tree view and the script model, then
 * queue a JSON update through SocketSyncManager. The resolve helpers map this row's value to the
 * page, panel, item or tree node the drop lands in.
 */
package app.comic.tree;

import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.script.StoryItem;

import serialization.CharacterJson;
import serialization.JsonEntity;
import serialization.PageJson;
import serialization.PanelJson;
import serialization.SfxJson;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;

import app.tree.TreeNode;

import app.sync.SocketSyncManager;

import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.atv.view.EditorView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.johnkil.print.PrintView;

import java.util.List;

public class TreeNodeView extends TreeNode.TreeNodeViewBase implements View.OnDragListener {

    private TextView titleView;
    private CheckBox checkBox;
    private PrintView errorIconView;
    private PrintView iconView;

    public TreeNodeView(Context context) {
        super(context);
    }

    /**
     * The checkbox is hidden first, so a refresh clears a stale mark. Panels and items walk up
     * their owners, so a panel's owner must be a Page and an item's owner a Panel, or the casts
     * fail.
     */
    private void updateCheckVisibility() {
        ScriptEditor editor = ScriptEditor.getInstance();
        // The checkbox is shown only for the currently selected page, panel or item
        checkBox.setVisibility(View.INVISIBLE);
        if (treeNode.getValue() instanceof Page) {
            if (editor.getCurrentPageNode() == treeNode)
                checkBox.setVisibility(View.VISIBLE);
        } else if (treeNode.getValue() instanceof Panel) {
            Panel panel = (Panel) treeNode.getValue();
            Page page = (Page) panel.getOwner();
            if (page == editor.getCurrentPage()) {
                // A panel counts only while its page is the editor's current page, so the current
                // panel of another page stays unmarked.
                if (page.getCurrent() == panel) {
                    checkBox.setVisibility(View.VISIBLE);
                }
            }
        } else if (treeNode.getValue() instanceof StoryItem) {
            StoryItem item = (StoryItem) treeNode.getValue();
            Panel panel = (Panel) item.getOwner();
            Page page = (Page) panel.getOwner();
            if (page == editor.getCurrentPage()) {
                if (page.getCurrent() == panel) {
                    if (item == panel.getCurrentChild())
                        checkBox.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View createView(TreeNode node, Object value) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.layout_tree_node, null, false);

        titleView = (TextView) view.findViewById(R.id.tree_node_title);
        titleView.setText(String.valueOf(value));

        checkBox = view.findViewById(R.id.tree_node_select);
        updateCheckVisibility();

        errorIconView = view.findViewById(R.id.tree_node_error);
        iconView = view.findViewById(R.id.tree_node_arrow);

        // Leaf rows hide the expand arrow; refresh checks this again when children change.
        if (node.isLeaf()) {
            iconView.setVisibility(View.INVISIBLE);
        }

        // Dark theme gets light grey for both arrow and title; other themes keep the layout's
        // colours.
        if (SettingsManager.getInstance().getTheme() == SettingsManager.Theme.Dark) {
            int color = Color.argb(255, 238, 238, 238);
            iconView.setIconColor(color);
            titleView.setTextColor(color);
        }

        // Every row is a drop target, so a drag can end on any page, panel or item.
        view.setOnDragListener(this);

        return view;
    }

    /**
     * Needs createView to have run, since iconView and titleView are only set there.
     */
    @Override
    public void refresh() {
        if (treeNode.isLeaf())
            iconView.setVisibility(View.INVISIBLE);
        else
            iconView.setVisibility(View.VISIBLE);

        titleView.setText(treeNode.getValue().toString());
        updateCheckVisibility();
    }

    @Override
    public void setExpanded(boolean expanded) {
        iconView.setIconText(context.getResources().getString(expanded ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    /**
     * Shared by findNodeById, dropItem and the move methods; dropItem clears it before each
     * search.
     */
    private TreeNode droppedNode;

    /**
     * Depth-first search that writes its result to droppedNode instead of returning it. If no
     * node has the id, droppedNode keeps its previous value.
     */
    private void findNodeById(final TreeNode root, final int id) {
        List<TreeNode> childList = root.getChildren();

        for (TreeNode child : childList) {
            if (child.getId() == id) {
                droppedNode = child;
                return;
            }
            // Returning from the recursive call does not stop this loop, so later siblings are
            // still searched; if ids repeat, the last match found wins.
            findNodeById(child, id);
        }
    }

    /**
     * Walks the owner chain up to the page; any value that is not a Page or Panel is cast as a
     * StoryItem.
     */
    private Page resolvePage(Object object) {
        if (object instanceof Page) {
            return (Page) object;
        }
        if (object instanceof Panel) {
            return (Page) ((Panel) object).getOwner();
        }
        return (Page) ((Panel) ((StoryItem) object).getOwner()).getOwner();
    }

    /**
     * Only a story item can be an anchor inside a panel; a drop onto a page or panel gets null,
     * which callers turn into index 0.
     */
    private StoryItem resolveItem(Object object) {
        if (object instanceof Page || object instanceof Panel) {
            return null;
        }
        return (StoryItem) object;
    }

    /**
     * Assumes the tree depth page, panel, item, and returns the tree node of the page that holds
     * this row.
     */
    private TreeNode resolveParentNode(Object object) {
        if (object instanceof Page) {
            return treeNode;
        }
        if (object instanceof Panel) {
            return treeNode.getParent();
        }
        return treeNode.getParent().getParent();
    }

    /**
     * Null for a page, which moveItem treats as a refused drop.
     */
    private Panel resolvePanel(Object object) {
        if (object instanceof Page) {
            return null;
        }
        if (object instanceof Panel) {
            return (Panel) object;
        }
        return (Panel) ((StoryItem) object).getOwner();
    }

    /**
     * For an item, the tree node of its panel; a page gives null, but moveItem stops before
     * reaching this for pages.
     */
    private TreeNode resolveTargetNode(Object object) {
        if (object instanceof Page) {
            return null;
        }
        if (object instanceof Panel) {
            return treeNode;
        }
        return treeNode.getParent();
    }

    /**
     * Only the tree is reordered here. The index is the target page's place in the editor, so
     * dropping on the page at index 2 inserts the dragged node at position 2 under the root.
     */
    private void movePage() {
        final Page page = resolvePage(treeNode.getValue());

        final EditorView treeView = droppedNode.getViewHolder().getTreeView();

        // The node is removed before it is inserted, so it never sits under two parents.
        treeView.removeNode(droppedNode);

        final int index = ((ScriptEditor) page.getOwner()).indexOfPage(page);
        treeView.insertNode(treeNode.getRoot(), index, droppedNode);

        final PageJson update = new PageJson();
        update.fill((Page) droppedNode.getValue(), index);
        SocketSyncManager.getInstance().enqueueUpdate(update);
    }

    private void movePanel() {
        final Panel panel = (Panel) droppedNode.getValue();
        ((Page) panel.getOwner()).removeItem(panel);

        final EditorView treeView = droppedNode.getViewHolder().getTreeView();
        treeView.removeNode(droppedNode);

        final TreeNode parentNode = resolveParentNode(treeNode.getValue());
        final Page page = (Page) parentNode.getValue();

        final Panel anchor = resolvePanel(treeNode.getValue());
        // A drop on the page row itself makes the panel the first one.
        final int index = (anchor != null) ? page.indexOf(anchor) : 0;

        treeView.insertNode(parentNode, index, droppedNode);
        // Tree and model both use the same index, so they stay in the same order.
        page.insertItem(panel, index);

        final PanelJson update = new PanelJson();
        update.fill((Panel) droppedNode.getValue(), index);
        SocketSyncManager.getInstance().enqueueUpdate(update);
    }

    private boolean moveItem() {
        final Panel parent = resolvePanel(treeNode.getValue());
        if (parent == null) {
            // Items cannot sit directly under a page, so the drop is refused and nothing is
            // changed or marked modified.
            showDropError();
            return false;
        }

        final ScriptEditor editor = ScriptEditor.getInstance();
        editor.setModified(true);

        final StoryItem child = (StoryItem) droppedNode.getValue();
        child.setTimestamp(editor.getCurrentTime());
        ((Panel) child.getOwner()).removeChild(child);

        final EditorView treeView = droppedNode.getViewHolder().getTreeView();
        treeView.removeNode(droppedNode);

        final TreeNode targetNode = resolveTargetNode(treeNode.getValue());
        final Panel targetParent = (Panel) targetNode.getValue();

        final StoryItem anchor = resolveItem(treeNode.getValue());
        final int index = (anchor != null) ? targetParent.indexOf(anchor) : 0;

        treeView.insertNode(targetNode, index, droppedNode);
        // parent comes from the model's owner chain, while index and the tree insert use the panel
        // node found through the tree.
        parent.insertChild(child, index);

        final JsonEntity update;
        // Every item type other than Character is cast to SoundEffect for the update.
        if (((StoryItem) droppedNode.getValue()).getType() == StoryItem.ItemType.Character) {
            final CharacterJson charUpdate = new CharacterJson();
            update = charUpdate;
            charUpdate.fill((CharacterElement) droppedNode.getValue(), index);
        } else {
            final SfxJson sfxUpdate = new SfxJson();
            update = sfxUpdate;
            sfxUpdate.fill((SoundEffect) droppedNode.getValue(), index);
        }
        SocketSyncManager.getInstance().enqueueUpdate(update);
        return true;
    }

    private void dropItem(int id) {
        ScriptEditor editor = ScriptEditor.getInstance();

        // Sets droppedNode, which the move methods below read.
        droppedNode = null;
        findNodeById(treeNode.getRoot(), id);

        // A number dragged from elsewhere may name no node. A node dropped onto a node inside it
        // stays where it is, as one dropped onto itself does.
        if (droppedNode == null) {
            return;
        }
        for (TreeNode node = treeNode; node != null; node = node.getParent()) {
            if (node == droppedNode) {
                return;
            }
        }

        final Object source = droppedNode.getValue();
        boolean moved = true;

        // Pages and panels are stamped and marked modified here, but items are handled inside
        // moveItem, after its page check, so a refused item drop leaves no mark.
        if (source instanceof Page) {
            ((Page) source).setTimestamp(editor.getCurrentTime());
            editor.setModified(true);
            movePage();
        } else if (source instanceof Panel) {
            ((Panel) source).setTimestamp(editor.getCurrentTime());
            editor.setModified(true);
            movePanel();
        } else {
            moved = moveItem();
        }

        if (!moved) {
            return;
        }

        // A moved page is selected itself; after a panel or item move, the selection goes to the
        // page node that holds the target row.
        editor.selectNode(source instanceof Page ? droppedNode : resolveParentNode(treeNode.getValue()));
        editor.refreshViews();
        treeNode.getViewHolder().getTreeView().refresh();
        // The views are refreshed before onItemDropped, so listeners see the tree in its new
        // state.
        treeNode.getViewHolder().getTreeView().onItemDropped(droppedNode, source);
    }

    /**
     * Shows the error icon for 1500 ms, then hides it on the main thread; each error posts its own
     * hide, and none are cancelled.
     */
    private void showDropError() {
        errorIconView.setVisibility(View.VISIBLE);

        final Handler handler = new Handler(Looper.getMainLooper());

        final Runnable hideErrorIcon = new Runnable() {
            @Override
            public void run() {
                errorIconView.setVisibility(View.INVISIBLE);
            }
        };

        handler.postDelayed(hideErrorIcon, 1500);
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Refusing drags that carry no plain text means this view gets no further events
                // for that drag.
                if (!event.getClipDescription().hasMimeType("text/plain")) {
                    return false;
                }
                return true;

            case DragEvent.ACTION_DROP:
                final String idText = event.getClipData().getItemAt(0).getText().toString();
                // Text that is not a number, such as text dragged from another app, is refused.
                int id;
                try {
                    id = Integer.parseInt(idText);
                } catch (NumberFormatException e) {
                    return false;
                }

                // A drop on its own row is ignored here; drops onto a descendant are refused
                // later, in dropItem.
                if (id != treeNode.getId()) {
                    dropItem(id);
                }
                break;

            default:
                break;
        }
        return true;
    }
}
