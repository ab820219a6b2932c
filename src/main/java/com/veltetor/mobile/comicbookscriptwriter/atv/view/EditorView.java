/*
 * Each node becomes a vertical LinearLayout with its row on top and a children container under it,
 * and its subtree is built recursively when the node is first shown. getView builds the root's
 * children once. After that, insertNode and removeNode change the model and also change the rows,
 * but only where this view has already built the parent's container. Each node's TreeNodeView
 * holder is attached to this view. getContainer and refresh use that link to tell which rows
 * belong here.
 */
package com.veltetor.mobile.comicbookscriptwriter.atv.view;

import android.content.ClipData;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.comic.tree.TreeNodeView;
import app.tree.TreeNode;

/**
 * The script tree of the navigation drawer: a TreeNodeView row for each node, with the node's
 * children in a container below it that a click on the row shows or hides. A long press starts
 * dragging the node, with its id as the text; TreeNodeView moves it where it is dropped. Adding,
 * inserting and removing change the model tree and the rows.
 */
public class EditorView {
    private final Context context;
    private final TreeNode root;
    private final LinearLayout rootContainer;
    private ScrollView view;
    /**
     * Passed as the defStyleRes of every children container, so a change reaches only rows built
     * afterwards; 0 means no style.
     */
    private int style;
    private TreeNode.DropListener dropListener;

    public EditorView(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
        rootContainer = new LinearLayout(context);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The style of the children containers, applied when the rows are built.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void setDropListener(TreeNode.DropListener listener) {
        dropListener = listener;
    }

    /**
     * Called by TreeNodeView once it has moved the dropped node; the listener does not move it.
     */
    public void onItemDropped(TreeNode node, Object value) {
        if (dropListener != null) {
            dropListener.onItemDropped(node, value);
        }
    }

    /**
     * Builds the rows of the whole tree the first time it is called.
     */
    public View getView() {
        // The root itself gets no row, only its children; model changes made after this point
        // reach the rows only through insertNode and removeNode.
        if (view == null) {
            view = new ScrollView(context);
            view.addView(rootContainer);
            for (TreeNode child : root.getChildren()) {
                rootContainer.addView(createNodeView(child));
            }
        }
        return view;
    }

    public void addNode(TreeNode parent, TreeNode child) {
        // Appends: with 3 children the index is 3, so the child goes after the last one.
        insertNode(parent, parent.getChildCount(), child);
    }

    public void insertNode(TreeNode parent, int index, TreeNode child) {
        // The model is changed first, and the same index is used for the container, which keeps
        // rows and children in the same order as long as every change goes through these methods.
        parent.insertChild(index, child);
        ViewGroup container = getContainer(parent);
        // Null before getView has built the rows, or when the parent's holder is attached to
        // another view; then only the model changes, and a later getView builds the row from the
        // model.
        if (container != null) {
            container.addView(createNodeView(child), index);
        }
    }

    public void removeNode(TreeNode node) {
        // The parent is read before the node is removed from it, and is used for both the
        // container lookup and the removal.
        TreeNode parent = node.getParent();
        ViewGroup container = getContainer(parent);
        if (container != null) {
            container.removeView(node.getViewHolder().getView());
        }
        parent.removeChild(node);
    }

    public void refresh() {
        refresh(root);
    }

    /**
     * Depth-first over the whole model; it keeps recursing below nodes whose holder belongs
     * elsewhere, so attached descendants deeper down are still refreshed.
     */
    private void refresh(TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            TreeNode.TreeNodeViewBase holder = child.getViewHolder();
            if (holder != null && holder.getTreeView() == this) {
                holder.refresh();
            }
            refresh(child);
        }
    }

    /**
     * The view group holding the rows of the node's children, or null while no rows are built.
     */
    private ViewGroup getContainer(TreeNode node) {
        // The root has no holder, so its container is rootContainer, which counts as built only
        // once getView has created the scroll view.
        if (node == root) {
            return view != null ? rootContainer : null;
        }
        TreeNode.TreeNodeViewBase holder = node.getViewHolder();
        return holder != null && holder.getTreeView() == this ? holder.getContainer() : null;
    }

    private View createNodeView(final TreeNode node) {
        final TreeNodeView holder = new TreeNodeView(context);
        // Replaces any holder the node had before, so from now on the node's rows are the ones
        // built here.
        node.setViewHolder(holder);
        final View row = holder.createView(node, node.getValue());

        final LinearLayout children = new LinearLayout(context, null, 0, style);
        children.setOrientation(LinearLayout.VERTICAL);
        // Children start collapsed, but their rows are built now anyway, so the whole subtree
        // exists even while hidden.
        children.setVisibility(View.GONE);
        for (TreeNode child : node.getChildren()) {
            children.addView(createNodeView(child));
        }

        LinearLayout nodeView = new LinearLayout(context);
        nodeView.setOrientation(LinearLayout.VERTICAL);
        nodeView.addView(row);
        nodeView.addView(children);
        // Attaching is what makes getContainer and refresh treat this node's rows as belonging to
        // this view.
        holder.attach(this, nodeView, children);

        row.setOnClickListener(v -> {
            // Toggles: a hidden container gives expand true and becomes VISIBLE; a visible one
            // gives false and becomes GONE.
            boolean expand = children.getVisibility() != View.VISIBLE;
            children.setVisibility(expand ? View.VISIBLE : View.GONE);
            holder.setExpanded(expand);
        });
        // The listener returns startDrag's result, so the long press counts as handled only when a
        // drag actually started; the clip's text is the node's id as a string.
        row.setOnLongClickListener(v -> v.startDrag(
                ClipData.newPlainText("node", String.valueOf(node.getId())),
                new View.DragShadowBuilder(v), null, 0));
        return nodeView;
    }
}
