/*
 * Keeps the app's settings in one shared in-memory object and persists them as an XML file in the
 * app's private files directory. initialize must run first: it stores the Context that both file
 * methods need and then loads the file. Getters and setters only touch memory, and nothing reaches
 * disk until saveSettings rewrites the whole file with every persisted key. loadSettings reads
 * those keys back by tag name and keeps current values for optional keys that are absent; the
 * flags array and firstRun are never stored.
 */
package app.editor;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SettingsManager {
    /**
     * Enum
     */
    public enum ExportOption { Generic, Dark_Horse, Screenplay_Style, Custom }

    /**
     * Theme and ExportOption values are saved by constant name, so renaming a constant stops a
     * saved value from matching valueOf on load.
     */
    public enum Theme {Light, Dark}

    /**
     * Singleton
     */
    private static SettingsManager instance;
    /**
     * Set only by initialize; loadSettings and saveSettings both call getFilesDir on it, so either
     * throws NullPointerException if it runs before initialize.
     */
    private Context context;

    /**
     * Settings file
     */
    private final String settingsFileName = "setting.xml";
    /**
     * Each tag name is used both to write and to read the XML, so renaming one leaves a value
     * saved under the old name unread by loadSettings.
     */
    private final String showDialogKey = "showDlg";
    private final String timesOpenedKey = "timesOpen";
    private final String adFreeAccountKey = "adFreeAccount";
    private final String exportOptionKey = "exportOption";
    private final String dialogueCapsKey = "dialogueCaps";
    private final String screenplayActionsAsPanelKey = "screenplayActionsAsPanel";
    private final String tutorialKey = "tutorial";
    private final String themeKey = "theme";
    private final String lastFileOpenedKey = "lastFileOpened";
    private final String gFileIdKey = "gFileId";
    private final String fromDriveKey = "fromDrive";
    private final String driveSaveIntervalKey = "gDriveSaveInterval";
    private final String formatFileKey = "formatFile";
    private final String savePathKey = "savePath";
    private final String serverAddressKey = "servAddr";

    /**
     * Default when NO settings file
     */
    private String serverUrl = "https://script-server.example";
    private String savePath = "";
    private String lastFile = "";
    private String formatFile = "";
    private String gFileId = "";
    private boolean fromDrive = false;
    /**
     * Held in minutes; getDriveSaveIntervalMillis converts, so the default 3 becomes 180000 ms.
     */
    private int driveSaveInterval = 3; //minute
    /**
     * Never written to or read from the settings file, so every flag is true again whenever a new
     * instance is created.
     */
    private boolean[] flags;
    /**
     * Fixes the array length, so setFlag and isFlagSet accept only indexes 0 to 5; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private final int flagCount = 6;

    /**
     * Settings Variables
     */
    private Boolean adFreeAccount = false;
    private Boolean showTutorial = true;
    /**
     * Raised only in memory by incrementTimesOpened and persisted only when saveSettings runs.
     */
    private Integer timesOpened = 0;
    private Boolean showDialog = true;
    private Boolean dialogueCaps = false;
    private Boolean screenplayActionsAsPanel = false;
    private ExportOption exportOption = ExportOption.Generic;

    private Theme theme = Theme.Light;
    /**
     * Kept only in memory; neither loadSettings nor saveSettings reads or writes it.
     */
    private boolean firstRun = false;

    /**
     * Constructor
     */
    private SettingsManager() {
        flags = new boolean[flagCount];
        for(int i = 0; i < flagCount; i++) {
            flags[i] = true;
        }
    }

    /**
     * Get instance
     */
    public static SettingsManager getInstance() {
        // The first call creates the instance that every later caller shares, and that instance
        // has no Context until initialize is called.
        if(instance == null) instance = new SettingsManager();
        return instance;
    }

    /**
     * Setter
     */
    public void setFormatFile(String path) {
        this.formatFile = path;
    }

    public void setGFileId(String id) {
        this.gFileId = id;
    }

    public void setAdFreeAccount(boolean adFreeAccount) {
        this.adFreeAccount = adFreeAccount;
    }

    public void setLastFile(String lastFile) {
        this.lastFile = lastFile;
    }

    public void setFromDrive(boolean fromDrive) {
        this.fromDrive = fromDrive;
    }

    public void setExportOption(ExportOption exportOption) {
        this.exportOption = exportOption;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setShowTutorial(boolean showTutorial) {
        this.showTutorial = showTutorial;
    }

    public void setDriveSaveInterval(int driveSaveInterval) {
        this.driveSaveInterval = driveSaveInterval;
    }

    /**
     * Getters
     */
    public int getTimesOpened() {
        return timesOpened;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean getShowDialog() {
        return showDialog;
    }

    public boolean getShowTutorial() {
        return showTutorial;
    }

    public Theme getTheme() {
        return theme;
    }

    public String getFormatFile() {
        return formatFile;
    }

    public String getGFileId() {
        return gFileId;
    }

    public String getLastFile() {
        return lastFile;
    }

    public ExportOption getExportOption() {
        return exportOption;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getDriveSaveInterval() {
        return driveSaveInterval;
    }

    public int getDriveSaveIntervalMillis() {
        // Multiplies minutes by 60000, so 3 gives 180000; an int holds the result only for
        // intervals up to 35791 minutes.
        return driveSaveInterval * 60000;
    }

    /**
     * Increment the amount the app was opened
     */
    public void incrementTimesOpened() {
        // Changes only the in-memory count; the new value reaches the file on the next
        // saveSettings.
        timesOpened = timesOpened+1;
    }

    /**
     * Must call this first to set the context
     */
    public void initialize(Context c) {
        // The context must be stored before loading because loadSettings needs it to find the
        // file; calling initialize again reloads and replaces unsaved in-memory values with the
        // ones in the file.
        context = c;

        loadSettings();
    }

    public Boolean getScreenplayActionsAsPanel() {
        return screenplayActionsAsPanel;
    }

    public Boolean getDialogueCaps() {
        return dialogueCaps;
    }

    public boolean isFlagSet(int index) {
        // index must lie in 0 to 5, the length set by flagCount.
        return flags[index];
    }

    public boolean isFromDrive() {
        return fromDrive;
    }

    public boolean isExportOption(ExportOption exportOption) {
        // Enum constants are compared by identity; a null argument matches only when exportOption
        // itself has been set to null.
        return this.exportOption == exportOption;
    }

    /**
     * Loads all settings. If file does not exist, it does not load anything
     */
    public void loadSettings() {
        // Same directory and file name that saveSettings writes to, so a save followed by a load
        // round-trips the values.
        File settingsFile = new File(context.getFilesDir(), settingsFileName); //Getting a file within the dir.

        // Without a file every field keeps its current in-memory value, which before any setter
        // call is its declared default.
        if(!settingsFile.exists())
            return;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        // The stream is closed even if parsing fails; a parser or IO failure is swallowed, so
        // values read before it stay applied and the rest stay unchanged.
        try (FileInputStream fis = new FileInputStream(settingsFile)) {
            db = dbf.newDocumentBuilder();
            Document doc = db.parse(fis);

            // showDialog and timesOpened are read without a presence check, so the file is
            // expected to contain both tags, as every file written by saveSettings does.
            Node el = doc.getElementsByTagName(showDialogKey).item(0);
            // parseBoolean gives true only for the text "true" in any case; any other text,
            // including an empty tag, reads as false.
            showDialog = Boolean.parseBoolean(el.getTextContent());

            el = doc.getElementsByTagName(timesOpenedKey).item(0);
            timesOpened = Integer.parseInt(el.getTextContent());

            // From here on each tag is applied only if present, so a missing one leaves the field
            // as it was.
            NodeList nodeList = doc.getElementsByTagName(savePathKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                savePath = el.getTextContent();
            }

            /*
             * Not all items may be in the settings document, so sometimes we
             * are not able to access the data using straightforward textContent.
             *
             */
            nodeList = doc.getElementsByTagName(adFreeAccountKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                adFreeAccount = Boolean.parseBoolean(el.getTextContent());
            }

            nodeList = doc.getElementsByTagName(exportOptionKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                // The text must exactly match a constant name, the form saveSettings writes with
                // name(); for example "Dark_Horse" gives ExportOption.Dark_Horse.
                exportOption = SettingsManager.ExportOption.valueOf(el.getTextContent());
            }

            nodeList = doc.getElementsByTagName(themeKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                // Same rule as the export option: "Dark" gives Theme.Dark.
                theme = SettingsManager.Theme.valueOf(el.getTextContent());
            }

           nodeList = doc.getElementsByTagName(dialogueCapsKey);
           if(nodeList.getLength() != 0) {
               el = nodeList.item(0);
               dialogueCaps = Boolean.parseBoolean(el.getTextContent());
           }

            nodeList = doc.getElementsByTagName(screenplayActionsAsPanelKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                screenplayActionsAsPanel = Boolean.parseBoolean(el.getTextContent());
            }

            nodeList = doc.getElementsByTagName(tutorialKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                showTutorial = Boolean.parseBoolean(el.getTextContent());
            }

            nodeList = doc.getElementsByTagName(lastFileOpenedKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                lastFile = el.getTextContent();
            }

            nodeList = doc.getElementsByTagName(fromDriveKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                fromDrive = Boolean.parseBoolean(el.getTextContent());
            }
            nodeList = doc.getElementsByTagName(driveSaveIntervalKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                // Read as minutes, the same unit saveSettings writes.
                driveSaveInterval = Integer.parseInt(el.getTextContent());
            }
            nodeList = doc.getElementsByTagName(gFileIdKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                gFileId = el.getTextContent();
            }

            nodeList = doc.getElementsByTagName(formatFileKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                formatFile = el.getTextContent();
            }

            nodeList = doc.getElementsByTagName(serverAddressKey);
            if(nodeList.getLength() != 0) {
                el = nodeList.item(0);
                serverUrl = el.getTextContent();
            }

            fis.close();

        } catch (ParserConfigurationException | IOException | SAXException ignored) {}
    }

    /**
     * This method saves all settings to file. File will be created if it does not exist
     */
    public void saveSettings() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
            Document doc = db.newDocument();
            // The root holds one child per key; loadSettings looks each one up by tag name, so the
            // order of the children does not matter.
            Node root = doc.createElement("setting");
            doc.appendChild(root);

            /**
             * Insertion
             */
            Node node = doc.createElement(showDialogKey);
            // Boolean.toString writes "true" or "false", the text parseBoolean reads back.
            node.appendChild(doc.createTextNode(showDialog.toString()));
            root.appendChild(node);

            node = doc.createElement(timesOpenedKey);
            node.appendChild(doc.createTextNode(timesOpened.toString()));
            root.appendChild(node);

            node = doc.createElement(savePathKey);
            node.appendChild(doc.createTextNode(savePath));
            root.appendChild(node);

            node = doc.createElement(adFreeAccountKey);
            node.appendChild(doc.createTextNode(adFreeAccount.toString()));
            root.appendChild(node);

            node = doc.createElement(exportOptionKey);
            // name() writes the constant name that valueOf parses on load.
            node.appendChild(doc.createTextNode(exportOption.name()));
            root.appendChild(node);

            node = doc.createElement(themeKey);
            node.appendChild(doc.createTextNode(theme.name()));
            root.appendChild(node);

            node = doc.createElement(dialogueCapsKey);
            node.appendChild(doc.createTextNode(dialogueCaps.toString()));
            root.appendChild(node);

            node = doc.createElement(screenplayActionsAsPanelKey);
            node.appendChild(doc.createTextNode(screenplayActionsAsPanel.toString()));
            root.appendChild(node);

            node = doc.createElement(tutorialKey);
            node.appendChild(doc.createTextNode(showTutorial.toString()));
            root.appendChild(node);

            node = doc.createElement(lastFileOpenedKey);
            node.appendChild(doc.createTextNode(lastFile));
            root.appendChild(node);

            node = doc.createElement(fromDriveKey);
            node.appendChild(doc.createTextNode(Boolean.toString(fromDrive)));
            root.appendChild(node);

            node = doc.createElement(driveSaveIntervalKey);
            node.appendChild(doc.createTextNode(Integer.toString(driveSaveInterval)));
            root.appendChild(node);

            node = doc.createElement(gFileIdKey);
            node.appendChild(doc.createTextNode(gFileId));
            root.appendChild(node);

            node = doc.createElement(formatFileKey);
            node.appendChild(doc.createTextNode(formatFile));
            root.appendChild(node);

            node = doc.createElement(serverAddressKey);
            node.appendChild(doc.createTextNode(serverUrl));
            root.appendChild(node);


            /**
             * Transform and save
             */
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Output is indented only for readability; loadSettings reads each value by tag name.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

            DOMSource source = new DOMSource(doc);

            File settingFile = new File(context.getFilesDir(), settingsFileName);
            // Passing false as the append flag truncates the file, so each save replaces the whole
            // previous content rather than adding to it.
            try (FileOutputStream output = new FileOutputStream(settingFile, false)) {
                StreamResult res = new StreamResult(output);

                transformer.transform(source, res);
                output.close();
            }

        } catch (ParserConfigurationException | TransformerException ignore) {

        } catch (FileNotFoundException e) {
            // A failure to open or write the file is printed and otherwise ignored, and the
            // in-memory settings stay as they were.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setScreenplayActionsAsPanel(boolean screenplayActionsAsPanel) {
        this.screenplayActionsAsPanel = screenplayActionsAsPanel;
    }

    public void setDialogueCaps(boolean dialogueCaps) {
        this.dialogueCaps = dialogueCaps;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setFlag(int index, boolean val) {
        // Changes memory only; flags are not part of the saved file.
        flags[index] = val;
    }
}
