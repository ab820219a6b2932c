/*
 * A plain tree model in which each node holds a value, an ordered child list, a link to its parent
 * and an optional view holder. Ids come from a static counter bumped in the constructor, so every
 * node made in the process gets a distinct, rising id. addChild and insertChild set the child's
 * parent link, and setViewHolder links the holder back to its node. getRoot follows parent links
 * up to the node that has none.
 */
package app.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.veltetor.mobile.comicbookscriptwriter.atv.view.EditorView;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the script tree: the root, a page, a panel or an item. Ids are unique in the whole
 * tree, so a dragged node can be found again from its id.
 */
public class TreeNode {

    public interface DropListener {
        void onItemDropped(TreeNode node, Object userObject);
    }

    /**
     * The row of one node in an EditorView. EditorView sets treeNode before createView runs.
     */
    public abstract static class TreeNodeViewBase {
        /**
         * Set by TreeNode.setViewHolder.
         */
        protected TreeNode treeNode;
        protected Context context;
        private EditorView treeView;
        private View view;
        private ViewGroup container;

        public TreeNodeViewBase(Context context) {
            this.context = context;
        }

        public abstract View createView(TreeNode node, Object value);

        /**
         * Empty hooks that subclasses override to redraw or to show the expanded state.
         */
        public void refresh() {
        }

        public void setExpanded(boolean expanded) {
        }

        /**
         * Called by the EditorView that made this holder: view holds the row and container, the
         * container holds the children's views.
         */
        public void attach(EditorView treeView, View view, ViewGroup container) {
            this.treeView = treeView;
            this.view = view;
            this.container = container;
        }

        public EditorView getTreeView() {
            return treeView;
        }

        public View getView() {
            return view;
        }

        public ViewGroup getContainer() {
            return container;
        }
    }

    private static int lastId;

    private final int id;
    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;
    private TreeNodeViewBase viewHolder;

    public TreeNode(Object value) {
        this.value = value;
        // Pre-increment of a counter that starts at 0, so the first node gets id 1, and ids are
        // never reused.
        id = ++lastId;
    }

    public static TreeNode createRoot() {
        // The root is the one node made with a null value.
        return new TreeNode(null);
    }

    public Object getValue() {
        return value;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    public void insertChild(int index, TreeNode child) {
        child.parent = this;
        children.add(index, child);
    }

    public void removeChild(TreeNode child) {
        // Only the list entry goes; the child's parent link is left as it was.
        children.remove(child);
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * A node with no parent is its own root.
     */
    public TreeNode getRoot() {
        TreeNode node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    public int getId() {
        return id;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public TreeNodeViewBase getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(TreeNodeViewBase holder) {
        // The back link lets the holder reach its node once it is attached.
        holder.treeNode = this;
        viewHolder = holder;
    }
}
