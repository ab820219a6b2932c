/*
 * Holds the seven fields of a script's author block (title, issue, date, name, address, phone,
 * email), each paired with a last-edit timestamp, and keeps them in step with seven bound EditText
 * widgets. Once setListening(true) is called, an edit in any widget runs that field's TextWatcher.
 * The watcher stores the text, stamps the field's timestamp from the editor clock, marks the
 * script modified and queues a full AuthorJson snapshot on the sync manager. toXml and
 * readFromNodes save and load the same tag names with their timestamps. fillTextNodes copies the
 * values into fixed positions of a page template's Text nodes for export.
 */
package app.script;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.search.AppResources;
import app.sync.SocketSyncManager;
import serialization.AuthorJson;

public class AuthorInfo {
   /**
    * Text values start empty; the constructor's call to initDefaults then replaces the title with
    * the localized default.
    */
   private String title;
   private String issue;
   private String date;
   private String name;
   private String address;
   private String phone;
   private String email;

   /**
    * Per-field edit times. They stay 0 until a watcher stamps them, a setter sets them or
    * readFromNodes loads them, and they go out as the timestamp attribute of each XML child.
    */
   private long titleTimestamp;
   private long issueTimestamp;
   private long dateTimestamp;
   private long nameTimestamp;
   private long addressTimestamp;
   private long phoneTimestamp;
   private long emailTimestamp;

   /**
    * While true, the watchers are attached and the public setters echo new values into the bound
    * widgets.
    */
   private boolean listening;

   /**
    * These stay null until bindFields runs, so setListening and any setter called while listening
    * depend on it having run first.
    */
   private EditText titleField;
   private EditText issueField;
   private EditText dateField;
   private EditText nameField;
   private EditText addressField;
   private EditText phoneField;
   private EditText emailField;

   public long getAddressTimestamp() {
      return addressTimestamp;
   }

   public String getDate() {
      return date;
   }

   public long getDateTimestamp() {
      return dateTimestamp;
   }

   public String getEmail() {
      return email;
   }

   public long getEmailTimestamp() {
      return emailTimestamp;
   }

   public String getIssue() {
      return issue;
   }

   public long getIssueTimestamp() {
      return issueTimestamp;
   }

   public String getName() {
      return name;
   }

   public long getNameTimestamp() {
      return nameTimestamp;
   }

   public String getPhone() {
      return phone;
   }

   public long getPhoneTimestamp() {
      return phoneTimestamp;
   }

   public String getTitle() {
      return title;
   }

   public long getTitleTimestamp() {
      return titleTimestamp;
   }

   /**
    * While listening, setText fires addressWatcher, which stores the widget text, stamps
    * addressTimestamp, marks the script modified and queues a sync. The assignment below then
    * stores the argument. When not listening, only the value changes and the timestamp is left
    * alone.
    */
   public void setAddress(String address) {
      if (listening) {
         addressField.setText(address);
      }

      this.address = address;
   }

   /**
    * Sets the time only; it neither touches the widget nor queues a sync.
    */
   public void setAddressTimestamp(long timestamp) {
      addressTimestamp = timestamp;
   }

   /**
    * Same echo-through-watcher behaviour as setAddress, for the date.
    */
   public void setDate(String date) {
      if (listening) {
         dateField.setText(date);
      }

      this.date = date;
   }

   public void setDateTimestamp(long timestamp) {
      dateTimestamp = timestamp;
   }

   /**
    * Same echo-through-watcher behaviour as setAddress, for the email.
    */
   public void setEmail(String email) {
      if (listening) {
         emailField.setText(email);
      }

      this.email = email;
   }

   public void setEmailTimestamp(long timestamp) {
      emailTimestamp = timestamp;
   }

   /**
    * Same echo-through-watcher behaviour as setAddress, for the issue.
    */
   public void setIssue(String issue) {
      if (listening) {
         issueField.setText(issue);
      }

      this.issue = issue;
   }

   public void setIssueTimestamp(long timestamp) {
      issueTimestamp = timestamp;
   }

   /**
    * Same echo-through-watcher behaviour as setAddress, for the name.
    */
   public void setName(String name) {
      if (listening) {
         nameField.setText(name);
      }

      this.name = name;
   }

   public void setNameTimestamp(long timestamp) {
      nameTimestamp = timestamp;
   }

   /**
    * Same echo-through-watcher behaviour as setAddress, for the phone.
    */
   public void setPhone(String phone) {
      if (listening) {
         phoneField.setText(phone);
      }

      this.phone = phone;
   }

   public void setPhoneTimestamp(long timestamp) {
      phoneTimestamp = timestamp;
   }

   /**
    * One watcher per widget, created once in the constructor so setListening can attach and detach
    * the same instances.
    */
   private TextWatcher emailWatcher;
   private TextWatcher titleWatcher;
   private TextWatcher issueWatcher;
   private TextWatcher dateWatcher;
   private TextWatcher nameWatcher;
   private TextWatcher addressWatcher;
   private TextWatcher phoneWatcher;

   public AuthorInfo() {
      title = "";
      issue = "";
      date = "";
      name = "";
      address = "";
      phone = "";
      email = "";

      listening = false;

      // Only afterTextChanged does work, so each edit is handled once it is complete; the other
      // two callbacks are empty.
      titleWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            // Reads the widget rather than the Editable argument; both hold the same text here,
            // and the private update skips the widget echo a public setter would cause.
            updateTitle(titleField.getText().toString());
            titleTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            // The JSON is filled from the whole object, so every update carries all seven values
            // and timestamps, not just the edited one.
            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the issue field and issueTimestamp.
      issueWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updateIssue(issueField.getText().toString());
            issueTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the date field and dateTimestamp.
      dateWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updateDate(dateField.getText().toString());
            dateTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the name field and nameTimestamp.
      nameWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updateName(nameField.getText().toString());
            nameTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the address field and addressTimestamp.
      addressWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updateAddress(addressField.getText().toString());
            addressTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the phone field and phoneTimestamp.
      phoneWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updatePhone(phoneField.getText().toString());
            phoneTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };
      // Same steps as the title watcher, applied to the email field and emailTimestamp.
      emailWatcher = new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
            updateEmail(emailField.getText().toString());
            emailTimestamp = ScriptEditor.getInstance().getCurrentTime();
            ScriptEditor.getInstance().setModified(true);

            AuthorJson json = new AuthorJson();
            json.fill(AuthorInfo.this);
            SocketSyncManager.getInstance().enqueueUpdate(json);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                                       int after) {

         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before,
                                   int count) {

         }
      };

      // Runs after the empty-string assignments, so a new instance ends with the resource default
      // title and six empty strings.
      initDefaults();
   }

   /**
    * These private updates only assign the value. The watchers and readFromNodes use them so that
    * storing text never writes back into a widget or re-fires a watcher.
    */
   private void updateAddress(String address) {
      this.address = address;
   }

   private void updateDate(String date) {
      this.date = date;
   }

   private void updateEmail(String email) {
      this.email = email;
   }

   private void updateIssue(String issue) {
      this.issue = issue;
   }

   private void updateName(String name) {
      this.name = name;
   }

   private void updatePhone(String phone) {
      this.phone = phone;
   }

   private void updateTitle(String title) {
      this.title = title;
   }

   public String getAddress() {
      return address;
   }

   /**
    * Resets only the text values. Timestamps and bound widgets are not touched, so a listening
    * widget keeps showing its old text after this call.
    */
   public void initDefaults() {
      this.title = AppResources.getInstance().getString(R.string.default_title);
      this.issue = "";
      this.date = "";
      this.name = "";
      this.address = "";
      this.phone = "";
      this.email = "";

   }

   /**
    * Builds an author element with seven children in a fixed order. Each child holds the value as
    * a text node and its timestamp as a decimal attribute, matching what readFromNodes expects.
    */
   public Element toXml(Document doc) {
      Element element = doc.createElement("author");

      Element title = doc.createElement("title");
      element.appendChild(title);
      title.appendChild(doc.createTextNode(getTitle()));
      title.setAttribute("timestamp", Long.toString(titleTimestamp));

      Element issue = doc.createElement("issue");
      element.appendChild(issue);
      issue.appendChild(doc.createTextNode(getIssue()));
      issue.setAttribute("timestamp", Long.toString(issueTimestamp));

      Element date = doc.createElement("date");
      element.appendChild(date);
      date.appendChild(doc.createTextNode(getDate()));
      date.setAttribute("timestamp", Long.toString(dateTimestamp));

      Element name = doc.createElement("name");
      element.appendChild(name);
      name.appendChild(doc.createTextNode(getName()));
      name.setAttribute("timestamp", Long.toString(nameTimestamp));

      Element address = doc.createElement("address");
      element.appendChild(address);
      address.appendChild(doc.createTextNode(getAddress()));
      address.setAttribute("timestamp", Long.toString(addressTimestamp));

      Element phone = doc.createElement("phone");
      element.appendChild(phone);
      phone.appendChild(doc.createTextNode(getPhone()));
      phone.setAttribute("timestamp", Long.toString(phoneTimestamp));

      Element email = doc.createElement("email");
      element.appendChild(email);
      email.appendChild(doc.createTextNode(getEmail()));
      email.setAttribute("timestamp", Long.toString(emailTimestamp));

      return element;
   }

   /**
    * Stores references only; no text is copied and no watcher is attached until
    * setListening(true).
    */
   public void bindFields(EditText title, EditText issue, EditText date, EditText name, EditText address,
                          EditText phone, EditText email) {
      titleField = title;
      issueField = issue;
      dateField = date;
      nameField = name;
      addressField = address;
      phoneField = phone;
      emailField = email;
   }

   public void setTitle(String title) {
      if (listening) {
         titleField.setText(title);
      }
      this.title = title;
   }

   public void setTitleTimestamp(long timestamp) {
      titleTimestamp = timestamp;
   }

   /**
    * Switches between syncing the widgets live and leaving them detached.
    */
   public void setListening(boolean listening) {
      this.listening = listening;
      if (listening) {
         // The widgets are filled before the watchers are attached, so loading the current values
         // does not stamp timestamps, mark the script modified or queue sync updates.
         titleField.setText(title);
         issueField.setText(issue);
         dateField.setText(date);
         nameField.setText(name);
         addressField.setText(address);
         phoneField.setText(phone);
         emailField.setText(email);

         // Each call to setListening(true) adds the watchers again without first removing them,
         // and a later false removes the listeners that were added.
         titleField.addTextChangedListener(titleWatcher);
         issueField.addTextChangedListener(issueWatcher);
         dateField.addTextChangedListener(dateWatcher);
         nameField.addTextChangedListener(nameWatcher);
         addressField.addTextChangedListener(addressWatcher);
         phoneField.addTextChangedListener(phoneWatcher);
         emailField.addTextChangedListener(emailWatcher);
      }
      else {
         // Detached widgets keep their text, and later setter calls no longer reach them.
         titleField.removeTextChangedListener(titleWatcher);
         issueField.removeTextChangedListener(issueWatcher);
         dateField.removeTextChangedListener(dateWatcher);
         nameField.removeTextChangedListener(nameWatcher);
         addressField.removeTextChangedListener(addressWatcher);
         phoneField.removeTextChangedListener(phoneWatcher);
         emailField.removeTextChangedListener(emailWatcher);
      }
   }

   /**
    * Writes the author values into Text elements of an export page template, chosen by position.
    * The position table depends on the export style: screenplay style puts the name in the header
    * group; the other styles put it above the address block.
    */
   public void fillTextNodes(SettingsManager.ExportOption scriptOption, Element scriptPage) {
      boolean screenplay = scriptOption == SettingsManager.ExportOption.Screenplay_Style;
      Element content;

      // Only the first Content element of the page is used.
      content = (Element)scriptPage.getElementsByTagName("Content").item(0);

      // Indices below count into this document-order list of every Text element under Content, so
      // the template must keep that element count and order.
      NodeList nodes = content.getElementsByTagName("Text");

      if (scriptOption != SettingsManager.ExportOption.Screenplay_Style) {
         // Title, Issue, Date
         for (int i = 0; i < 3; i++) {
            // Gives positions 14, 16 and 18 for title, issue and date.
            int index = 14 + i * 2;
            Element node = (Element)nodes.item(index);
            switch (i) {
               case 0:
                  node.setTextContent(title);
                  break;
               case 1:
                  node.setTextContent(issue);
                  break;
               case 2:
                  // The date is written only for the Generic style; other non-screenplay styles
                  // leave that node as the template has it.
                  if (scriptOption == SettingsManager.ExportOption.Generic) {
                     node.setTextContent(date);
                  }
            }
         }
      }
      else {
         for (int i = 0; i < 3; i++) {
            // Gives 17 for the title and 19 for the issue; the third step is forced to 24 and
            // writes the name, not the date.
            int index = 17 + i * 2;
            if (i == 2) {
               index = 24;
            }
            Element node = (Element) nodes.item(index);
            switch (i) {
               case 0:
                  node.setTextContent(title);
                  break;
               case 1:
                  node.setTextContent(issue);
                  break;
               case 2:
                  node.setTextContent(name);
                  break;
            }
         }
      }

      // split drops trailing empty strings, so a trailing newline does not add a row, and an
      // address of line breaks alone gives no rows at all.
      String[] addresses = address.split("\n");
      // Base row of the name/address/phone block: 36 by default, 38 for Dark_Horse, 52 for
      // screenplay style.
      int row = 36;
      if (scriptOption == SettingsManager.ExportOption.Dark_Horse) {
         row = 38;
      }
      else if (scriptOption == SettingsManager.ExportOption.Screenplay_Style) {
         row = 52;
      }

      // Multi-line addresses start higher so the block ends at the same row
      if (addresses.length > 0 && !address.isEmpty()) {
         // Example: Generic with address "A\nB\nC" gives 3 lines, so row = 36 + 1 - 3 = 34. A
         // one-line address leaves the row unchanged.
         row += 1 - addresses.length;
      }

      // Continuing the example: with a non-empty name, the name goes to 34 and the address lines
      // to 35, 36 and 37.
      Element node = (Element)nodes.item(row);
      // In screenplay style the name is already at 24, so the address starts at row itself.
      if (!screenplay) {
         // An empty name writes nothing and does not advance the row, so the first address line
         // takes the name's slot.
         if (!name.isEmpty()) {
            node.setTextContent(name);

            row++;
         }
         // When the name is empty, row is unchanged and this re-reads the same node.
         node = (Element)nodes.item(row);
      }

      // Guarded again, so an empty address writes nothing and leaves the row where the name ended.
      if (addresses.length > 0 && !address.isEmpty()) {
         node.setTextContent(addresses[0]);

         row++;

         // Each further line gets the next node in sequence, with no upper bound check against the
         // list length.
         if (addresses.length > 1) {
            for (int i = 1; i < addresses.length; i++) {
               node = (Element)nodes.item(row);
               node.setTextContent(addresses[i]);
               row++;
            }
         }
      }

      // The phone goes on the row after the last written line, which is 38 in the example, and is
      // skipped when empty.
      if (!phone.isEmpty()) {
         node = (Element)nodes.item(row);
         node.setTextContent(phone);
      }
   }

   /**
    * Loads from the first element node in the list, searching its descendants for each of the
    * seven tags. A missing tag leaves that field and its timestamp as they are, and a missing
    * timestamp attribute keeps the old time.
    */
   public void readFromNodes(NodeList nodes) {
      for (int i = 0; i < nodes.getLength(); i++) {
         Node node = nodes.item(i);

         // Text nodes such as whitespace between tags are skipped, so they cannot be taken as the
         // author element.
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)node;

            // getElementsByTagName searches all descendants, not just direct children, and only
            // the first match is used.
            if (element.getElementsByTagName("title").getLength() != 0) {
               Element title = (Element)element.getElementsByTagName("title").item(0);
               updateTitle(title.getTextContent());

               if (title.hasAttribute("timestamp")) {
                  // A timestamp attribute that is not a decimal long throws NumberFormatException,
                  // which stops the load part way with earlier fields already updated.
                  titleTimestamp = Long.parseLong(title.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("issue").getLength() != 0) {
               Element issue = (Element)element.getElementsByTagName("issue").item(0);
               updateIssue(issue.getTextContent());

               if (issue.hasAttribute("timestamp")) {
                  issueTimestamp = Long.parseLong(issue.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("date").getLength() != 0) {
               Element date = (Element)element.getElementsByTagName("date").item(0);
               updateDate(date.getTextContent());

               if (date.hasAttribute("timestamp")) {
                  dateTimestamp = Long.parseLong(date.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("name").getLength() != 0) {
               Element name = (Element)element.getElementsByTagName("name").item(0);
               updateName(name.getTextContent());

               if (name.hasAttribute("timestamp")) {
                  nameTimestamp = Long.parseLong(name.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("address").getLength() != 0) {
               Element address = (Element)element.getElementsByTagName("address").item(0);
               updateAddress(address.getTextContent());

               if (address.hasAttribute("timestamp")) {
                  addressTimestamp = Long.parseLong(address.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("phone").getLength() != 0) {
               Element phone = (Element)element.getElementsByTagName("phone").item(0);
               updatePhone(phone.getTextContent());

               if (phone.hasAttribute("timestamp")) {
                  phoneTimestamp = Long.parseLong(phone.getAttribute("timestamp"));
               }
            }

            if (element.getElementsByTagName("email").getLength() != 0) {
               Element email = (Element)element.getElementsByTagName("email").item(0);
               updateEmail(email.getTextContent());

               if (email.hasAttribute("timestamp")) {
                  emailTimestamp = Long.parseLong(email.getAttribute("timestamp"));
               }
            }
            // Stops after the first element node, so any later author elements in the list are
            // ignored.
            break;
         }
      }
   }
}
