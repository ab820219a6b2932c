/*
 * Records that an item with a given id and type was deleted at a given time, and keeps lists of
 * these records with at most one per id when they are added through addDeletion or recordDeletion.
 * Those two helpers merge by id, keeping the later time. outlivesDeletion compares an item's
 * timestamp against its record to decide whether the item should survive. Records can be written
 * as JSON or as a dtemp XML element and rebuilt from that element.
 */
package app.script;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.script.StoryItem.ItemType;

public class PendingDeletion {
   private String id;
   private long timestamp;
   private ItemType type;

   public PendingDeletion(String id, ItemType type, long timestamp) {
      this.id = id;
      this.timestamp = timestamp;
      this.type = type;
   }

   /**
    * Merges by id. If a record already exists, only its timestamp is raised when the new one is
    * later, and the existing record's type is kept. Otherwise the given object itself is appended.
    */
   public static void addDeletion(List<PendingDeletion> deletions, PendingDeletion del) {
      boolean found = false;
      for (PendingDeletion deletion : deletions) {
         if (del.getId().equals(deletion.getId())) {
            found = true;
            if (deletion.getTimestamp() < del.getTimestamp()) {
               deletion.setTimestamp(del.getTimestamp());
            }
            break;
         }
      }

      if (!found) {
         deletions.add(del);
      }
   }

   /**
    * Same merge as addDeletion, but builds a new record only when no entry with this id exists.
    */
   public static void recordDeletion(List<PendingDeletion> deletions, String id, ItemType type,
                                     long timestamp) {
      boolean found = false;
      for (PendingDeletion deletion : deletions) {
         if (deletion.getId().equals(id)) {
            found = true;
            if (timestamp > deletion.getTimestamp()) {
               deletion.setTimestamp(timestamp);
            }
            break;
         }
      }

      if (!found) {
         PendingDeletion del = new PendingDeletion(id, type, timestamp);
         deletions.add(del);
      }
   }

   /**
    * Returns false when the id has a record at or after the given time, so ties favour deletion.
    * Example: record at 100 → item at 100 gives false, item at 101 gives true. With no record for
    * the id, it returns true.
    */
   public static boolean outlivesDeletion(List<PendingDeletion> deletions, String id, long timestamp) {
      for (int i = 0; i < deletions.size(); i++) {
         PendingDeletion deletion = deletions.get(i);
         if (deletion.getId().equals(id)) {
            if (deletion.getTimestamp() >= timestamp) {
               // Okay to delete this item
               return false;
            }

            return true;
         }
      }

      return true;
   }

   public String getId() {
      return id;
   }

   /**
    * A JSONException is only printed, and the object is returned with whatever keys were added
    * before it.
    */
   public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      try {
         obj.put("id", id);
         obj.put("timestamp", timestamp);
         obj.put("delete_type", type.name());
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return obj;
   }

   public long getTimestamp() {
      return timestamp;
   }

   public ItemType getType() {
      return type;
   }

   /**
    * Stores everything as attributes of an empty dtemp element, the form the Element constructor
    * reads back.
    */
   public Element toXml(Document doc) {
      Element element = doc.createElement("dtemp");

      element.setAttribute("id", id);
      element.setAttribute("timestamp", Long.toString(timestamp));
      element.setAttribute("delete_type", type.name());

      return element;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   /**
    * Prefers delete_type and falls back to a type attribute. A value that names no ItemType
    * constant throws IllegalArgumentException, and a missing or non-numeric timestamp throws
    * NumberFormatException.
    */
   public PendingDeletion(Element element) {
      this.id = element.getAttribute("id");
      this.timestamp = Long.parseLong(element.getAttribute("timestamp"));
      if (element.hasAttribute("delete_type")) {
         this.type = ItemType.valueOf(element.getAttribute("delete_type"));
      }
      else {
         this.type = ItemType.valueOf(element.getAttribute("type"));
      }
   }
}
