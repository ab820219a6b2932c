/*
 * Builds a script XML document with a FinalDraft root from a list of pages and author info, then
 * writes it indented to an output stream. exportTo reads the export option from SettingsManager,
 * creates the root, and appends six sections in a fixed order. The first section is content
 * paragraphs, made by running a layout builder over each page. The others are header and footer,
 * element settings, title page, SmartType name lists and mores settings, and four of those are
 * imported from XML assets picked by option. Every append method attaches to the root field, so
 * each one needs exportTo to have set it first.
 */
package app.export;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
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

import com.tom_roush.pdfbox.pdmodel.PDDocument;

import app.editor.SettingsManager;
import app.report.layout.DarkHorseLayout;
import app.report.layout.LayoutBuilder;
import app.report.layout.LayoutItem;
import app.report.layout.PageCanvas;
import app.report.layout.StandardLayout;
import app.report.layout.TextPageLayout;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;

public class FinalDraftExporter {
    private Context      context;
    /**
     * Root element of the document being built. exportTo replaces it on every call, so two exports
     * running at once on one instance would share and overwrite it.
     */
    private Element      root;
    /**
     * Tag that appendTitlePage looks up in the title page asset.
     */
    private final String titlePageTag = "TitlePage";
    private final String headerFooterTag = "HeaderAndFooter";
    private final String elementSettingsTag = "ElementSettings";
    private final String moresTag = "MoresAndContinueds";

    public FinalDraftExporter(Context context) {
        this.context = context;
    }

    /**
     * Expects the Header element to hold at least two Paragraph descendants, each with a Text
     * child, because NodeList.item returns null past the end and the next call on it would fail.
     * The first Text gets "title, issue" and the second gets the author name.
     */
    private void fillHeader(Element elem, AuthorInfo info) {
        NodeList nlParas = elem.getElementsByTagName("Paragraph");
        Element  el = (Element)nlParas.item(0);
        NodeList nlText = el.getElementsByTagName("Text");
        String sTitleIssue = info.getTitle() + ", " + info.getIssue();
        Node node = nlText.item(0);
        // With title "Moon" and issue "3" the text becomes "Moon, 3" followed by a tab and a
        // space.
        node.setTextContent(sTitleIssue + "\t ");
    
        el = (Element)nlParas.item(1);
        nlText = el.getElementsByTagName("Text");
        node = nlText.item(0);
        node.setTextContent(info.getName());
    }

    /**
     * Turns a finished run of text into one paragraph whose Type depends on the run's kind.
     * Character and SFX text become Dialogue. Panel text becomes Panel under Dark_Horse and Action
     * otherwise. Any other kind adds nothing.
     */
    private void addParagraphByKind(LayoutItem.ItemType kind, Document doc, Element contentNode, String sText, SettingsManager.ExportOption option) {
        switch(kind) {
            case CharacterText:
                appendParagraph(doc, contentNode, "Dialogue", sText);
                break;
            case DarkHorsePanelText:
            case PanelText:
                switch(option) {
                    case Dark_Horse:
                        appendParagraph(doc, contentNode, "Panel", sText);
                        break;

                    default:
                        appendParagraph(doc, contentNode, "Action", sText);
                        break;
                }
                break;

            case SFXText:
                appendParagraph(doc, contentNode, "Dialogue", sText);
                break;
        }
    }

    /**
     * Keeps values in first-seen order with no repeats, using a linear equals scan, so building a
     * list of n names costs on the order of n squared comparisons.
     */
    private void addUnique(List list, String s) {
        Iterator iter = list.iterator();
        while(iter.hasNext()) {
            String test = (String)iter.next();
            if (test.equals(s))
                return;
        }
        list.add(s);
    }

    /**
     * Adds a Paragraph with the given Type attribute and a single Text child to the end of
     * contentNode. Callers ignore the element it returns.
     */
    private Element appendParagraph(Document doc, Element contentNode, String style, String sText) {
        Element paraNode = doc.createElement("Paragraph");
        contentNode.appendChild(paraNode);
        paraNode.setAttribute("Type", style);

        Node textNode = doc.createElement("Text");
        paraNode.appendChild(textNode);
        textNode.setTextContent(sText);
        return paraNode;
    }

    /**
     * Fills only Text nodes 0 and 3 of the first Paragraph and leaves nodes 1 and 2 as the
     * template has them, so the template must hold at least four Text nodes there. Text 0 gets
     * "title, issue " and Text 3 gets the name padded with a space on each side.
     */
    private void fillDarkHorseHeader(Element elem, AuthorInfo info) {
        NodeList nlParas = elem.getElementsByTagName("Paragraph");
        Element  el = (Element)nlParas.item(0);
        NodeList nlText = el.getElementsByTagName("Text");
        String sTitleIssue = info.getTitle() + ", " + info.getIssue();
        Node node = nlText.item(0);
        node.setTextContent(sTitleIssue + " ");
        nlText = el.getElementsByTagName("Text");
        node = nlText.item(3);
        node.setTextContent(" " + info.getName() + " ");
    }

    /**
     * Adds the Content element as the root's first child. It then converts each page's layout
     * items into paragraphs, joining adjacent text items of the same kind into a single paragraph.
     */
    private void appendContent(Document doc, SettingsManager.ExportOption option, List pages, AuthorInfo info) throws IOException {
        Element contentNode = doc.createElement("Content");
        root.appendChild(contentNode);

        // The PDF document and canvas exist here only so the layout builder can measure text.
        // Courier is used for Screenplay_Style and Dark_Horse, Arial for every other option.
        PDDocument pageDocument = new PDDocument();
        PageCanvas canvas = new PageCanvas();
        switch(option) {
            case Screenplay_Style:
            case Dark_Horse:
                canvas.loadFonts(context, pageDocument, PageCanvas.FontFamily.Courier);
                break;
            default:
                canvas.loadFonts(context, pageDocument, PageCanvas.FontFamily.Arial);
                break;
        }
        
        LayoutBuilder builder = null;
        switch(option) {
                case Dark_Horse:
                    builder = new DarkHorseLayout(pages, info, canvas);
                    break;

                case Screenplay_Style:
                    builder = new TextPageLayout(pages, info, canvas);
                    break;

                default:
                    builder = new StandardLayout(pages, info, canvas);
                    break;
        }

        Iterator iter = pages.iterator();
        while (iter.hasNext()) {
            Page page = (Page) iter.next();
            List items = builder.buildPages(page);
            // Each page's first layout item always becomes a Scene Heading whatever its type, so
            // buildPages must return at least one item or get(0) throws.
            LayoutItem item = (LayoutItem)items.get(0);
            appendParagraph(doc, contentNode, "Scene Heading", item.getText());
            // The buffer starts fresh for each page, so a run of text never carries across pages.
            StringBuilder text = new StringBuilder();
            int nItems = items.size();
            for (int i = 1; i < nItems; ++i) {
                LayoutItem layoutItem = (LayoutItem) items.get(i);
                LayoutItem.ItemType kind = layoutItem.getType();
                String sText = layoutItem.getText();

                switch (kind) {
                    // Unknown and New_Page items add no paragraph.
                    case Unknown:
                        {

                        }
                        break;

                    case New_Page:
                        break;

                    case PageHeader:
                        appendParagraph(doc, contentNode, "Scene Heading", sText);
                        break;

                    case PanelHeader:
                        // Under Screenplay_Style a panel header becomes a Scene Heading. Every
                        // other option keeps it as a Panel paragraph.
                        if (option != SettingsManager.ExportOption.Screenplay_Style) {

                            appendParagraph(doc, contentNode, "Panel", sText);
                        }
                        else {
                            appendParagraph(doc, contentNode, "Scene Heading", sText);
                        }
                        break;

                    case CharacterHeader:
                        appendParagraph(doc, contentNode, "Character", sText);

                        break;
                    case CharacterText:
                        // The text kinds only add to the buffer here. The paragraph is written by
                        // the check below, once the run of that kind ends.
                        text.append(sText);
                        break;

                    case SFXHeader:
                        // convert this to a character cue
                        appendParagraph(doc, contentNode, "Character", sText);
                        break;

                    case SFXText:
                        text.append(sText);
                        break;

                    case PanelText:
                        text.append(sText);
                        break;

                    case DarkHorsePanelText:
                        text.append(sText);
                        break;

                }
                // A run is flushed when the next item has a different type or the page ends. For
                // example, CharacterText "Hi " then CharacterText "there" then a PanelHeader gives
                // one Dialogue paragraph "Hi there", since the parts are joined with no separator.
                if (text.length() > 0) {
                    if ((i + 1) < nItems) {
                        LayoutItem nextItem = (LayoutItem) items.get(i + 1);
                        if (nextItem.getType() != kind) {
                            // a run of text just occurred, this is last part of the text
                            addParagraphByKind(kind, doc, contentNode, text.toString(), option);
                            text = new StringBuilder();
                        }
                    }
                    else {
                        // there are no more items
                        addParagraphByKind(kind, doc, contentNode, text.toString(), option);
                    }
                }
            }
        }
    }

    /**
     * Copies every ElementSettings element from the option's asset under the root. If the asset
     * cannot be opened or parsed, the exception is caught, the section is left out, and the export
     * still goes on.
     */
    private void appendElementSettings(Document doc, SettingsManager.ExportOption option) {
        try {
            AssetManager assets = context.getAssets();
            String sFileName = null;
            switch(option) {
                case Screenplay_Style:
                    sFileName = "fdTemplate/screen_play/comic_element_setting.xml";
                    break;
                case Dark_Horse:
                    sFileName = "fdTemplate/dark_horse/comic_element_setting.xml";
                    break;
                default:
                    sFileName = "fdTemplate/fd/comic_element_setting.xml";
                    break;
            }
            InputStream elemSettingsStream = assets.open(sFileName);
            DocumentBuilderFactory rootFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder rootBuilder = rootFactory.newDocumentBuilder();
            Document docRoot = rootBuilder.parse(elemSettingsStream);
            elemSettingsStream.close();
            NodeList nl = docRoot.getElementsByTagName("ElementSettings");
            for(int j=0; j < nl.getLength(); ++j) {
                Node elem = nl.item(j);
                // importNode makes a deep copy owned by doc. A node from the parsed asset document
                // cannot be appended directly to a different document.
                elem = doc.importNode(elem, true);
                root.appendChild(elem);
            }

        }
        catch(IOException e) {}
        catch(ParserConfigurationException e) {}
        catch(org.xml.sax.SAXException se) {}
    }

    /**
     * Picks the header and footer asset by option and imports only its first HeaderAndFooter
     * element. I/O and parse errors leave the section out without stopping the export.
     */
    private void appendHeaderAndFooter(Document doc, SettingsManager.ExportOption option, AuthorInfo info) {
        String sFileName = null;
        switch(option) {
            case Screenplay_Style:
                sFileName = "fdTemplate/screen_play/comic_header_footer.xml";
                break;
            case Dark_Horse:
                sFileName = "fdTemplate/dark_horse/comic_header_footer.xml";
                break;
            default:
                sFileName = "fdTemplate/fd/comic_header_footer.xml";
                break;
        }

        try {
            AssetManager assets = context.getAssets();
            InputStream headerStream = assets.open(sFileName);
            DocumentBuilderFactory rootFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder rootBuilder = rootFactory.newDocumentBuilder();
            Document docRoot = rootBuilder.parse(headerStream);
            headerStream.close();
            NodeList nl = docRoot.getElementsByTagName("HeaderAndFooter");
            Element elem = (Element)nl.item(0);
            elem = (Element)doc.importNode(elem, true);
            root.appendChild(elem);
            // From here elem is the imported Header, not HeaderAndFooter. Screenplay_Style keeps
            // the template text, Dark_Horse fills it through fillDarkHorseHeader, and other options
            // through fillHeader.
            elem = (Element)elem.getElementsByTagName("Header").item(0);
            switch(option) {
                case Screenplay_Style:
                    break;

                case Dark_Horse:
                    fillDarkHorseHeader(elem, info);
                    break;

                default:
                    fillHeader(elem, info);
                    break;
            }
        }
        catch(IOException e) {}
        catch(ParserConfigurationException e) {}
        catch(org.xml.sax.SAXException se) {}
    }

    /**
     * One asset serves every option. Only Screenplay_Style changes the imported copy, turning the
     * three DialogueBreaks attributes to Yes. Other options keep the template's values.
     */
    private void appendMoresAndContinueds(Document doc, SettingsManager.ExportOption option) {
        try {
            AssetManager assets = context.getAssets();
            InputStream moresStream = assets.open("fdTemplate/MoresAndContinueds.xml");
            DocumentBuilderFactory rootFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder rootBuilder = rootFactory.newDocumentBuilder();
            Document docRoot = rootBuilder.parse(moresStream);
            moresStream.close();
            NodeList nl = docRoot.getElementsByTagName("MoresAndContinueds");
            Element elem = (Element)nl.item(0);
            elem = (Element)doc.importNode(elem, true);
            root.appendChild(elem);
            if (option == SettingsManager.ExportOption.Screenplay_Style) {
                elem = (Element)elem.getElementsByTagName("DialogueBreaks").item(0);
                elem.setAttribute("AutomaticCharacterContinueds", "Yes");
                elem.setAttribute("BottomOfPage", "Yes");
                elem.setAttribute("TopOfNext", "Yes");
            }
        }
        catch(IOException e) {}
        catch(ParserConfigurationException e) {}
        catch(org.xml.sax.SAXException se) {}
    }

    /**
     * Walks every panel child of every page and collects distinct character display names and
     * non-empty balloon values, in the order they are first seen. It writes them as Character and
     * Extension entries under SmartType.
     */
    private void appendSmartType(Document doc, SettingsManager.ExportOption option, List pages) {
        Element smartType = doc.createElement("SmartType");
        root.appendChild(smartType);

        Element characters = doc.createElement("Characters");
        smartType.appendChild(characters);

        Element extensions = doc.createElement("Extensions");
        smartType.appendChild(extensions);

        List charList = new ArrayList();
        List extsList = new ArrayList();

        Iterator pageIter = pages.iterator();
        while(pageIter.hasNext()) {
            Page page = (Page)pageIter.next();

            int nPanels = page.getItemCount();
            for(int i=0; i < nPanels; ++i) {
                Panel panel = (Panel)page.getItem(i);
                int nItems = panel.getChildCount();
                for(int j=0; j < nItems; ++j) {
                    // Every panel child is cast to SoundEffect, so any other child type throws
                    // ClassCastException. Only CharacterElement children add names.
                    SoundEffect sfx = (SoundEffect)panel.getChild(j);
                    if (sfx instanceof CharacterElement) {
                        CharacterElement character = (CharacterElement)sfx;
                        addUnique(charList, character.getDisplayName());
                        String ext = character.getBalloon();
                        // getBalloon must not return null here, since isEmpty is called on it.
                        if (!ext.isEmpty()) {
                            addUnique(extsList, ext);
                        }
                    }
                }
            }
        }

        Iterator iter = charList.iterator();
        while(iter.hasNext()) {
            String name = (String)iter.next();
            Node characterName = doc.createElement("Character");
            characters.appendChild(characterName);
            // Duplicates are removed before the colon is added. Outside Screenplay_Style, "BOB" is
            // written as "BOB:".
            if (option != SettingsManager.ExportOption.Screenplay_Style) {
                name += ":";
            }
            characterName.setTextContent(name);
        }

        iter = extsList.iterator();
        while(iter.hasNext()) {
            String name = (String)iter.next();
            Node extension = doc.createElement("Extension");
            extensions.appendChild(extension);
            // A balloon value "whisper" is written as "(whisper)".
            name = "(" + name + ")";
            extension.setTextContent(name);
            
        }
    }

    private void appendTitlePage(Document doc, AuthorInfo info, SettingsManager.ExportOption option) {
        try {
            AssetManager assets = context.getAssets();
            InputStream titlePageStream;

            // Unlike the other asset choices, only Generic picks the fd template here. Every
            // option other than Dark_Horse and Generic gets the screen_play title page.
            if (option == SettingsManager.ExportOption.Dark_Horse)
                titlePageStream = assets.open("fdTemplate/dark_horse/comic_title_page.xml");
            else if (option == SettingsManager.ExportOption.Generic)
                titlePageStream = assets.open("fdTemplate/fd/comic_title_page.xml");
            else
                titlePageStream = assets.open("fdTemplate/screen_play/comic_title_page.xml");

            DocumentBuilderFactory rootFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder rootBuilder = rootFactory.newDocumentBuilder();
            Document docRoot = rootBuilder.parse(titlePageStream);
            titlePageStream.close();
            NodeList nl = docRoot.getElementsByTagName(titlePageTag);
            Element templateElem = (Element)nl.item(0);
            Element elem = (Element)doc.importNode(templateElem, true);
            root.appendChild(elem);
            // The author info fills the imported copy, so the parsed template itself is left
            // unchanged.
            info.fillTextNodes(option, elem);
        }
        catch(IOException e) {}
        catch(ParserConfigurationException e) {}
        catch(org.xml.sax.SAXException se) {}
    }

    /**
     * Returns true only when building, transforming and closing all finish without a caught
     * exception. A parser, transformer or I/O failure makes it return false. The stream is closed
     * on success.
     */
    public boolean exportTo(OutputStream out, List pages, AuthorInfo info) {
        boolean bSuccessful = false;
        SettingsManager settings = SettingsManager.getInstance();
        SettingsManager.ExportOption option = settings.getExportOption();

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder dBuilder;
            dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.newDocument();

            root = doc.createElement("FinalDraft");
            doc.appendChild(root);
            root.setAttribute("DocumentType", "Script");
            root.setAttribute("Template", "No");
            root.setAttribute("Version", "3");

            // The call order fixes the order of the root's children in the output, with Content
            // first and MoresAndContinueds last.
            appendContent(doc, option, pages, info);
            appendHeaderAndFooter(doc, option, info);
            appendElementSettings(doc, option);
            appendTitlePage(doc, info, option);
            appendSmartType(doc, option, pages);
            appendMoresAndContinueds(doc, option);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets a four-space indent through the namespaced property key. OutputKeys.INDENT
            // alone does not give the width.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource source = new DOMSource(doc);
            OutputStream bufferedOut = new BufferedOutputStream(out);
            StreamResult result = new StreamResult(bufferedOut);
            transformer.transform(source, result);
            // Closing the buffered stream flushes the written XML and also closes out. The second
            // close on out follows it.
            bufferedOut.close();
            out.close();
            bSuccessful = true;
        }
        catch(ParserConfigurationException pce){}
        catch(TransformerException te) {}
        catch(IOException ioe) {}

        return bSuccessful;
    }
}
