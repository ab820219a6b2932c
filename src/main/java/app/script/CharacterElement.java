/*
 * Models a character entry in a panel: an upper-cased name, a dialogue text kept by the inherited
 * SoundEffect state, and an upper-cased balloon text, each with its own timestamp. Separate
 * watchers for the name and balloon widgets, and the inherited afterTextChanged for the dialogue,
 * store edits, stamp times, mark the script modified and queue a CharacterJson update. That update
 * carries the element's current index in its owning Panel. fromXml and toXml round-trip the Name,
 * Dialogue and Balloon children with their timestamps, and the label text and toString report the
 * word count.
 */
package app.script;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.editor.ScriptEditor;
import app.search.AppResources;
import app.sync.SocketSyncManager;
import serialization.CharacterJson;

public final class CharacterElement extends SoundEffect {
   private String balloonText;
   private String name;
   /**
    * Name and balloon edit times, separate from the inherited timestamp that the dialogue uses;
    * both start at 0.
    */
   private long nameTimestamp;
   private long balloonTimestamp;
   /**
    * Must be set through setLabel before any dialogue edit, because afterTextChanged writes to it.
    */
   private TextView label;
   private NameWatcher nameWatcher;
   private BalloonWatcher balloonWatcher;

   /**
    * Inner, non-static class so the callback can reach the enclosing element's name, timestamps
    * and owner; it can only be created here.
    */
   public class NameWatcher implements TextWatcher {
      private NameWatcher() {
      }

      @Override
      public void afterTextChanged(Editable s) {
         // setName normalizes the text, so the stored name can differ from what the widget shows
         // (lower case or line breaks stay in the widget).
         CharacterElement.this.setName(s.toString());
         nameTimestamp = ScriptEditor.getInstance().getCurrentTime();
         ScriptEditor.getInstance().setModified(true);

         CharacterJson json = new CharacterJson();
         // The index is looked up at each edit, so it follows any reordering. This requires owner
         // to be a Panel that contains this element.
         int index = ((Panel)owner).indexOf(CharacterElement.this);
         json.fill(CharacterElement.this, index);
         SocketSyncManager.getInstance().enqueueUpdate(json);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         // Nothing to do
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         // Nothing to do
      }
   }

   /**
    * Mirrors NameWatcher for the balloon widget, stamping balloonTimestamp instead.
    */
   public class BalloonWatcher implements TextWatcher {
      private BalloonWatcher() {
      }

      @Override
      public void afterTextChanged(Editable s) {
         CharacterElement.this.setBalloon(s.toString());
         balloonTimestamp = ScriptEditor.getInstance().getCurrentTime();
         ScriptEditor.getInstance().setModified(true);

         CharacterJson json = new CharacterJson();
         int index = ((Panel)owner).indexOf(CharacterElement.this);
         json.fill(CharacterElement.this, index);
         SocketSyncManager.getInstance().enqueueUpdate(json);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         // Nothing to do
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         // Nothing to do
      }
   }

   /**
    * Both watchers are built once, so the same instances can be handed out by the getters and
    * later removed from their widgets.
    */
   public CharacterElement() {
      super();

      balloonText = "";
      name = "";
      nameTimestamp = 0;
      balloonTimestamp = 0;
      nameWatcher = new NameWatcher();
      balloonWatcher = new BalloonWatcher();
   }

   public void setNameTimestamp(long nameTimestamp) {
      this.nameTimestamp = nameTimestamp;
   }

   /**
    * Reads the Name, Dialogue and Balloon children by tag, matching at any depth and using the
    * first match of each. A missing child or attribute leaves the current value, so the same
    * instance can be updated in place.
    */
   @Override
   public void fromXml(Element element) {
      if (element.hasAttribute("id")) {
         id = element.getAttribute("id");
      }

      NodeList charNode = element.getElementsByTagName("Name");
      if (charNode.getLength() != 0) {
         Element charItem = (Element)charNode.item(0);
         setName(charItem.getTextContent());

         if (charItem.hasAttribute("timestamp")) {
            nameTimestamp = Long.parseLong(charItem.getAttribute("timestamp"));
         }
      }

      charNode = element.getElementsByTagName("Dialogue");
      if (charNode.getLength() != 0) {
         Element charItem = (Element)charNode.item(0);
         // Dialogue goes through the inherited setText and its time into the inherited timestamp
         // field.
         setText(charItem.getTextContent());

         if (charItem.hasAttribute("timestamp")) {
            timestamp = Long.parseLong(charItem.getAttribute("timestamp"));
         }
      }

      charNode = element.getElementsByTagName("Balloon");
      if (charNode.getLength() != 0) {
         Element charItem = (Element)charNode.item(0);
         setBalloon(charItem.getTextContent());

         if (charItem.hasAttribute("timestamp")) {
            // A non-numeric timestamp throws NumberFormatException after the earlier fields are
            // already set.
            balloonTimestamp = Long.parseLong(charItem.getAttribute("timestamp"));
         }
      }
   }

   /**
    * After the inherited handling of the dialogue edit, refreshes the label with the new word
    * count and queues a character update carrying the panel index.
    */
   @Override
   public void afterTextChanged(Editable s) {
      super.afterTextChanged(s);

      label.setText(getLabelText());

      CharacterJson json = new CharacterJson();
      int index = ((Panel)owner).indexOf(this);
      json.fill(this, index);
      SocketSyncManager.getInstance().enqueueUpdate(json);
   }

   @Override
   public ItemType getType() {
      return ItemType.Character;
   }

   /**
    * Writes the id attribute and three children in the order Name, Dialogue, Balloon, each with
    * its timestamp, the layout fromXml reads back.
    */
   @Override
   public Element toXml(Document doc) {
      Element element = doc.createElement("Character");
      element.setAttribute("id", id);

      Element charElement = doc.createElement("Name");
      charElement.setAttribute("timestamp", Long.toString(nameTimestamp));
      element.appendChild(charElement);
      charElement.appendChild(doc.createTextNode(name));

      charElement = doc.createElement("Dialogue");
      charElement.setAttribute("timestamp", Long.toString(timestamp));
      element.appendChild(charElement);
      charElement.appendChild(doc.createTextNode(text));

      charElement = doc.createElement("Balloon");
      charElement.setAttribute("timestamp", Long.toString(balloonTimestamp));
      element.appendChild(charElement);
      charElement.appendChild(doc.createTextNode(balloonText));

      return element;
   }

   @Override
   public String getDisplayName() {
      return name;
   }

   public String getBalloon() {
      return balloonText;
   }

   public BalloonWatcher getBalloonWatcher() {
      return balloonWatcher;
   }

   public long getBalloonTimestamp() {
      return balloonTimestamp;
   }

   /**
    * Always starts with the localized character word, whatever the name, for example "<character>
    * (12 <words>)" when getWordCount returns 12.
    */
   public String getLabelText() {
      StringBuilder builder = new StringBuilder(AppResources.getInstance().getString(R.string.character));
      builder.append(" (");
      builder.append(getWordCount());
      builder.append(" " + AppResources.getInstance().getString(R.string.words));
      builder.append(")");

      return builder.toString();
   }

   /**
    * With name "BOB" and 12 words this gives "BOB (12 <words>)". An empty name gives just the
    * localized character word, with no count.
    */
   @Override
   public String toString() {
      if (name.length() > 0) {
         StringBuilder builder = new StringBuilder(name);

         builder.append(" (");
         builder.append(getWordCount());
         builder.append(" " + AppResources.getInstance().getString(R.string.words));
         builder.append(")");

         return builder.toString();
      }
      else {
         return AppResources.getInstance().getString(R.string.character);
      }
   }

   public NameWatcher getNameWatcher() {
      return nameWatcher;
   }

   public long getNameTimestamp() {
      return nameTimestamp;
   }

   public void setBalloon(String balloon) {
      // Newlines become spaces and the text is upper-cased, so "hi\nthere" is stored as "HI
      // THERE"; a null argument throws.
      balloonText = balloon.replaceAll("\n", " ").toUpperCase();
   }

   public void setBalloonTimestamp(long timestamp) {
      balloonTimestamp = timestamp;
   }

   public void setLabel(TextView label) {
      this.label = label;
   }

   public void setName(String name) {
      // Same normalization as setBalloon: "bob\nsmith" becomes "BOB SMITH".
      this.name = name.replaceAll("\n", " ").toUpperCase();
   }
}
