/*
 * Builds TreeNode wrappers for editor items through one eagerly created shared instance. Item
 * types map to a new Panel, CharacterElement or SoundEffect, while other values are wrapped in a
 * Page or stored directly.
 */
package app.editor;

import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.script.StoryItem;

import app.tree.TreeNode;

public class ElementFactory {

    private static final ElementFactory INSTANCE = new ElementFactory();

    public static ElementFactory getInstance() {
        return ElementFactory.INSTANCE;
    }

    public TreeNode createElement(StoryItem.ItemType type) {
        StoryItem item;
        switch (type) {
            case Panel -> item = new Panel();
            case Character -> item = new CharacterElement();
            case SFX -> item = new SoundEffect();
            // Any other ItemType still returns a TreeNode, but its item is null.
            default -> item = null;
        }
        return new TreeNode(item);
    }

    public TreeNode createObjectElement(Object value)
    {
        return new TreeNode(new Page(value));
    }

    public TreeNode wrapValue(Object value) {
        return new TreeNode(value);
    }

}
