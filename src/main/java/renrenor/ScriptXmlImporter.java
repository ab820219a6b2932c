/*
 * Reads an XML script whose Paragraph elements carry a Type attribute and rebuilds it as a Comic
 * XML document of pages and panels, written to a backup obtained from BackupManager. importFile
 * parses the input, looks for an ElementSettings of type Panel, and picks one of two walkers:
 * parsePanelParagraphs when pages and panels are marked explicitly, parseSceneParagraphs
 * otherwise. Each walker keeps a running page, panel and last speaker or sound effect, so a
 * Dialogue paragraph extends whatever Character paragraph came before it. The finished Page list
 * is serialised under Pages and pretty-printed to the output.
 */
package renrenor;

import filebrowser.BackupManager;

import app.documentfile.DocumentFile;

import app.editor.SettingsManager;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.script.StoryItem;

import android.content.Context;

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
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ScriptXmlImporter extends CbwImporter {
    /**
     * Used only by the scene walker: once a page holds this many items, the next heading or action
     * opens a new page.
     */
    private final int maxPanelsPerPage = 14;

    /**
     * Joins the text of direct children named Text, in any case; other nodes and deeper
     * descendants are skipped, and no Text child gives an empty string.
     */
    private String collectText(NodeList paragraph) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int stepIndex = 0; stepIndex < paragraph.getLength(); stepIndex++) {
            Node child = paragraph.item(stepIndex);
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().compareToIgnoreCase("Text") == 0) {
                stringBuilder.append(child.getTextContent());
            }
        }
        return stringBuilder.toString();
    }

    private void parseSceneParagraphs(List<Page> pages, NodeList paragraphs) {
        // Decides whether each Action becomes its own panel and each Scene Heading a new page, or
        // whether actions merge into the current panel.
        boolean actionAsPanel = SettingsManager.getInstance().getScreenplayActionsAsPanel();
        // Running state across paragraphs: where new items go, and the last character or sound
        // effect, which a following Dialogue extends.
        Page page = null;
        Panel panel = null;
        StoryItem actionOrSound = null;
        for (int stepIndex = 0; stepIndex < paragraphs.getLength(); stepIndex++) {
            Node item = paragraphs.item(stepIndex);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) item;
                if (element.getNodeName().compareToIgnoreCase("Paragraph") == 0) {
                    String compareType = element.getAttribute("Type");
                    switch (compareType) {
                        case "Scene Heading":
                            if (actionAsPanel) {
                                // Action as panel -> start new page
                                page = new Page(null);
                                pages.add(page);
                                // Clearing panel drops the heading text and makes the next Action
                                // or Character start a fresh panel on this page.
                                panel = null;
                            } else {
                                panel = new Panel();
                                // The heading text becomes the panel header; later actions and
                                // speakers fill this panel until the next heading.
                                panel.setHeader(collectText(element.getChildNodes()));
                                // Panel per scene -> stay in same page until max capacity
                                if ((page == null) || (page.getItemCount() >= maxPanelsPerPage)) {
                                    // Create page
                                    page = new Page(null);
                                    pages.add(page);
                                }
                                page.addItem(panel);
                            }
                            break;
                        case "Action":
                            // Action is addable to last panel of a page
                            if ((page == null) || (page.getItemCount() >= maxPanelsPerPage)) {
                                // A page opens when none exists yet or the current one has reached
                                // maxPanelsPerPage items.
                                page = new Page(null);
                                pages.add(page);
                            }
                            // A new panel is made for every action in panel mode; otherwise only
                            // when none exists yet, so consecutive actions after a heading all go
                            // into that heading's panel.
                            if (actionAsPanel || panel == null) {
                                panel = new Panel();
                                page.addItem(panel);
                            }
                            panel.appendText(element, "Text", actionAsPanel);
                            break;
                        case "Character":
                            String rawContent = collectText(element.getChildNodes());
                            CharacterElement characterElement = new CharacterElement();
                            // A name starting with SFX, in any case, becomes a sound effect
                            // instead of a character.
                            if (rawContent.toUpperCase().startsWith("SFX")) {
                                actionOrSound = new SoundEffect();
                            } else {
                                // Example: 'ANNA (whisper)' gives name 'ANNA ' with its trailing
                                // space kept and balloon 'whisper'; with no ')' only the name is
                                // set.
                                int bpos = rawContent.indexOf('(');
                                if (bpos > -1) {
                                    characterElement.setName(rawContent.substring(0, bpos));
                                    int epos = rawContent.indexOf(')');
                                    if (epos > -1) {
                                        String balloon = rawContent.substring(bpos + 1, epos);
                                        characterElement.setBalloon(balloon);
                                    }
                                } else {
                                    characterElement.setName(rawContent);
                                }
                                actionOrSound = characterElement;
                            }
                            if (panel == null) {
                                // A line before any panel of the page starts one
                                if (page == null) {
                                    page = new Page(null);
                                    pages.add(page);
                                }
                                panel = new Panel();
                                page.addItem(panel);
                            }
                            // Speakers and sounds are children of the current panel, so several
                            // lines stack in one panel until a new panel starts.
                            panel.addChild(actionOrSound);
                            break;
                        case "Dialogue":
                            // Text is in the child "Text"
                            String dialog = actionOrSound.getText() + collectText(element.getChildNodes());
                            // Consecutive Dialogue paragraphs are joined onto the same item with
                            // no separator.
                            actionOrSound.setText(dialog);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Walker for scripts that mark structure: Page and Scene Heading paragraphs open pages, Panel
     * paragraphs open panels, and no page capacity applies.
     */
    private void parsePanelParagraphs(List<Page> pages, NodeList paragraphs) {
        boolean actionAsPanel = SettingsManager.getInstance().getScreenplayActionsAsPanel();
        Page page = null;
        Panel panel = null;
        StoryItem actionOrSound = null;
        // True only between a Panel paragraph and the next Character, Dialogue or page break;
        // Action text is kept only while it holds, so actions after dialogue are dropped.
        boolean isPanelStarted = false;
        for (int stepIndex = 0; stepIndex < paragraphs.getLength(); stepIndex++) {
            Node item = paragraphs.item(stepIndex);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) item;
                if (element.getNodeName().compareToIgnoreCase("Paragraph") == 0) {
                    String compareType = element.getAttribute("Type");
                    switch (compareType) {
                        case "Scene Heading":
                        case "Page":
                            // New Page
                            page = new Page(null);
                            pages.add(page);
                            // With panel cleared, a Character before the next Panel paragraph
                            // creates a header-less panel on the new page.
                            panel = null;
                            isPanelStarted = false;
                            break;
                        case "Panel":
                            // New Panel
                            panel = new Panel();
                            panel.setHeader(collectText(element.getChildNodes()));
                            // The description text is always the header; only in panel mode is it
                            // also added to the panel's text.
                            if (actionAsPanel) {
                                // Append panel description text to the panel editor text
                                panel.appendText(element, "Text", actionAsPanel);
                            }
                            if (page == null) {
                                page = new Page(null);
                                pages.add(page);
                            }
                            page.addItem(panel);
                            isPanelStarted = true;
                            break;
                        case "Action":
                            // Each kept action is appended to the panel text with no separator.
                            if (isPanelStarted) {
                                // Append action as panel description text
                                panel.setText(panel.getText() + collectText(element.getChildNodes()));
                            }
                            break;
                        case "Character":
                            isPanelStarted = false;
                            String rawContent = collectText(element.getChildNodes());
                            CharacterElement characterElement = new CharacterElement();
                            if (rawContent.toUpperCase().startsWith("SFX")) {
                                actionOrSound = new SoundEffect();
                            } else {
                                int bpos = rawContent.indexOf('(');
                                // Special case where balloons have parenthesis inside
                                int colonPos = rawContent.indexOf(':');
                                // The parenthesis marks a balloon only if it comes before the
                                // colon; without a colon colonPos is -1, so such names always take
                                // the split branch. Example: 'BOB (off): Hi' gives name 'BOB ' and
                                // balloon 'off'.
                                if (bpos > -1 && bpos < colonPos) {
                                    characterElement.setName(rawContent.substring(0, bpos));
                                    int epos = rawContent.indexOf(')');
                                    if (epos > -1) {
                                        String balloon = rawContent.substring(bpos + 1, epos);
                                        characterElement.setBalloon(balloon);
                                    }
                                } else {
                                    // Example: 'BOB: Hi (loud)' splits into 'BOB' and ' Hi
                                    // (loud)', giving name 'BOB' and balloon 'loud'; 'BOB (off)'
                                    // with no colon keeps the whole text as name.
                                    String[] split = rawContent.split(":");
                                    if ((split != null) & (split.length > 0)) {
                                        characterElement.setName(split[0]);
                                        if (split.length > 1) {
                                            bpos = split[1].indexOf('(');
                                            int epos = split[1].indexOf(')');
                                            if (bpos > -1 && epos > -1) {
                                                String balloon = split[1].substring(bpos + 1, epos);
                                                characterElement.setBalloon(balloon);
                                            }
                                        }
                                    } else {
                                        // Reached only when the text consists of colons alone,
                                        // such as ':', for which split returns an empty array.
                                        characterElement.setName(rawContent);
                                    }
                                }
                                actionOrSound = characterElement;
                            }
                            if (panel == null) {
                                // A line before any panel of the page starts one
                                if (page == null) {
                                    page = new Page(null);
                                    pages.add(page);
                                }
                                panel = new Panel();
                                page.addItem(panel);
                            }
                            panel.addChild(actionOrSound);
                            break;
                        case "Dialogue":
                            // Dialogue also ends the panel's description phase, so later Action
                            // paragraphs are ignored until a new Panel.
                            isPanelStarted = false;
                            // Text is in the child "Text"
                            String dialog = actionOrSound.getText() + collectText(element.getChildNodes());
                            actionOrSound.setText(dialog);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the output skeleton (Comic root, author info, empty Pages), parses the input with the
     * same builder, fills Pages from the chosen walker and writes the result; returns true on
     * success and false on any parse, I/O or transform failure.
     */
    @Override
    public boolean importFile(InputStream stream, String name, Context c) {
        BackupManager backupManager = BackupManager.getInstance();
        DocumentFile document = null;
        DocumentBuilderFactory documentBuilderFactory =
                DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null;
        OutputStream outputStream = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.newDocument();
            Element comicElement = doc.createElement("Comic");
            doc.appendChild(comicElement);
            AuthorInfo authorInfo = new AuthorInfo();
            comicElement.appendChild(authorInfo.toXml(doc));
            Element pagesElement = doc.createElement("Pages");
            comicElement.appendChild(pagesElement);
            List<Page> pageList = new ArrayList<>();
            BufferedInputStream bis = new BufferedInputStream(stream);
            // The whole input is parsed into memory before any output is opened, so a malformed
            // file fails here without touching the backup.
            Document fdxDocument = documentBuilder.parse(bis);
            NodeList settingsNodeList = fdxDocument.getElementsByTagName("ElementSettings");
            boolean hasPanelElement=false;
            // Foreach ElementSettings
            for (int i = 0; i < settingsNodeList.getLength(); i++) {
                Node node = settingsNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) node;
                    if (element.getNodeName().compareToIgnoreCase("ElementSettings") == 0) {
                        String compareType = element.getAttribute("Type");
                        // One ElementSettings of Type Panel, in any case, is enough to choose the
                        // panel walker; the loop stops at the first match.
                        if (compareType.compareToIgnoreCase("Panel") == 0) {
                            hasPanelElement = true;
                            break;
                        }
                    }
                }
            }
            // Every Paragraph in document order at any depth, the order the walkers rely on for
            // their running state.
            NodeList paragraphList = fdxDocument.getElementsByTagName("Paragraph");
            
            if(hasPanelElement) parsePanelParagraphs(pageList, paragraphList);
            else parseSceneParagraphs(pageList, paragraphList);
            for(Page page : pageList){
                pagesElement.appendChild(page.toXml(doc));
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // add pretty-print
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT only turns indentation on; this transformer-specific key sets its width to 4.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource source = new DOMSource(doc);
            // The backup is fetched or created only after parsing succeeded; mode 'wt' truncates
            // old content so a shorter document leaves no tail.
            document = backupManager.getOrCreateBackup(name);
            outputStream = c.getContentResolver().openOutputStream(document.getUri(), "wt");
            BufferedOutputStream bufferedOut = new BufferedOutputStream(outputStream);
            StreamResult result = new StreamResult(bufferedOut);
            transformer.transform(source, result);
            // The buffered wrapper is closed first so its pending bytes reach the content stream.
            bufferedOut.close();
            outputStream.close();
            bis.close();
            // The caller's stream is closed on success and on failure, so the caller must not
            // reuse it.
            stream.close();
            return true;
        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            try {
                stream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException x) {}
            return false;
        }
    }

}
