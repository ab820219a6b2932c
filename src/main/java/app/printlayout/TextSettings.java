/*
 * Holds formatting switches for four kinds of script text (page, panel, character and dialogue)
 * plus two dialogue indents, and maps them to a text element with one child per kind. toXml writes
 * the children page, panel, chara and dialogue, each carrying only its own attributes, and load
 * reads each one back by tag name. PageFormat calls both methods inside its own save and load.
 */
package app.printlayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TextSettings
		{
		/**
		 * These element and attribute names are shared by load and toXml; cap, bold, numeral and
		 * newline are reused across several children.
		 */
		private final String pageTag = "page";
		private final String panelTag = "panel";
		private final String charaTag = "chara";
		private final String dialogueTag = "dialogue";
		private final String capTag = "cap";
		private final String boldTag = "bold";
		private final String numeralTag = "numeral";
		private final String newlineTag = "newline";
		private final String linenumTag = "linenum";
		private final String dlgIndentTag = "dlg_indent";
		private final String nameIndentTag = "name_indent";

		// page
		private boolean pageCap = true;
		/**
		 * Defaults hold only until load, which overwrites every field, setting false for any
		 * absent boolean attribute.
		 */
		private boolean pageBold = false;
		private boolean pageNumeral = false;

		// panel
		private boolean panelCap = true;
		private boolean panelBold = false;
		private boolean panelNumeral = false;
		private boolean panelNewline = true;

		// character
		private boolean charaCap = false;
		private boolean charaLinenum = false;

		// dialogue
		private float dlgIndent = 0f;
		/**
		 * Both indents are written with Float.toString and read with Float.parseFloat; no unit
		 * conversion happens here.
		 */
		private float nameIndent = 0f;
		private boolean dialogueNewline = true;
		private boolean dialogueCap = false;

		public TextSettings()
			{

			}

		public void setPanelNewline(boolean panelNewline)
			{
			this.panelNewline = panelNewline;
			}

		public void setPanelNumeral(boolean panelNumeral)
			{
			this.panelNumeral = panelNumeral;
			}

		public void load(Element e)
			{
			// getElementsByTagName searches all descendants of the text element and takes the
			// first match. A missing child makes item(0) null, and the next getAttribute then
			// throws NullPointerException, which PageFormat.load catches.
			Element pg = (Element) e.getElementsByTagName(this.pageTag).item(0);
			// parseBoolean gives true only for "true" in any case; an absent attribute reads as an
			// empty string and so as false.
			this.pageCap = Boolean.parseBoolean(pg.getAttribute(this.capTag));
			this.pageBold = Boolean.parseBoolean(pg.getAttribute(this.boldTag));
			this.pageNumeral = Boolean.parseBoolean(pg.getAttribute(this.numeralTag));
			Element pn = (Element) e.getElementsByTagName(this.panelTag).item(0);
			this.panelCap = Boolean.parseBoolean(pn.getAttribute(this.capTag));
			this.panelBold = Boolean.parseBoolean(pn.getAttribute(this.boldTag));
			this.panelNumeral = Boolean.parseBoolean(pn.getAttribute(this.numeralTag));
			this.panelNewline = Boolean.parseBoolean(pn.getAttribute(this.newlineTag));
			Element ch = (Element) e.getElementsByTagName(this.charaTag).item(0);
			this.charaCap = Boolean.parseBoolean(ch.getAttribute(this.capTag));
			this.charaLinenum = Boolean.parseBoolean(ch.getAttribute(this.linenumTag));
			Element dlg = (Element) e.getElementsByTagName(this.dialogueTag).item(0);
			this.dialogueCap = Boolean.parseBoolean(dlg.getAttribute(this.capTag));
			this.dialogueNewline = Boolean.parseBoolean(dlg.getAttribute(this.newlineTag));
			// Unlike the booleans, an absent or non-numeric indent throws NumberFormatException,
			// after the earlier fields have already been updated.
			this.dlgIndent = Float.parseFloat(dlg.getAttribute(this.dlgIndentTag));
			this.nameIndent = Float.parseFloat(dlg.getAttribute(this.nameIndentTag));
			}

		public float getDlgIndent()
			{
			return dlgIndent;
			}

		public float getNameIndent()
			{
			return nameIndent;
			}

		public boolean isCharaCap()
			{
			return charaCap;
			}

		public boolean isCharaLinenum()
			{
			return charaLinenum;
			}

		public boolean isDialogueCap()
			{
			return dialogueCap;
			}

		public boolean isDialogueNewline()
			{
			return dialogueNewline;
			}

		public boolean isPageBold()
			{
			return pageBold;
			}

		public boolean isPageCap()
			{
			return pageCap;
			}

		public boolean isPageNumeral()
			{
			return pageNumeral;
			}

		public boolean isPanelBold()
			{
			return panelBold;
			}

		public boolean isPanelCap()
			{
			return panelCap;
			}

		public boolean isPanelNewline()
			{
			return panelNewline;
			}

		public boolean isPanelNumeral()
			{
			return panelNumeral;
			}

		public Element toXml(Document doc)
			{
			// Children are appended before their attributes are set; the order page, panel, chara,
			// dialogue is the order they appear in the file.
			Element txt = doc.createElement("text");
			Element pg = doc.createElement(this.pageTag);
			txt.appendChild(pg);
			pg.setAttribute(this.capTag, Boolean.toString(this.pageCap));
			pg.setAttribute(this.boldTag, Boolean.toString(this.pageBold));
			pg.setAttribute(this.numeralTag, Boolean.toString(this.pageNumeral));
			Element pn = doc.createElement(this.panelTag);
			txt.appendChild(pn);
			pn.setAttribute(this.capTag, Boolean.toString(this.panelCap));
			pn.setAttribute(this.boldTag, Boolean.toString(this.panelBold));
			pn.setAttribute(this.numeralTag, Boolean.toString(this.panelNumeral));
			pn.setAttribute(this.newlineTag, Boolean.toString(this.panelNewline));
			Element ch = doc.createElement(this.charaTag);
			txt.appendChild(ch);
			// The chara element carries only cap and linenum, so characters have no bold, numeral
			// or newline setting.
			ch.setAttribute(this.capTag, Boolean.toString(this.charaCap));
			ch.setAttribute(this.linenumTag, Boolean.toString(this.charaLinenum));
			Element dlg = doc.createElement(this.dialogueTag);
			txt.appendChild(dlg);
			// dialogue has no bold or numeral attribute, but it adds the two indents.
			dlg.setAttribute(this.capTag, Boolean.toString(this.dialogueCap));
			dlg.setAttribute(this.newlineTag, Boolean.toString(this.dialogueNewline));
			// Float.toString writes 0.0 for the default indent, which parseFloat reads back as 0.
			dlg.setAttribute(this.dlgIndentTag, Float.toString(this.dlgIndent));
			dlg.setAttribute(this.nameIndentTag, Float.toString(this.nameIndent));
			return (txt);
			}

		public void setCharaCap(boolean charaCap)
			{
			this.charaCap = charaCap;
			}

		public void setCharaLinenum(boolean charaLinenum)
			{
			this.charaLinenum = charaLinenum;
			}

		public void setDialogueCap(boolean dialogueCap)
			{
			this.dialogueCap = dialogueCap;
			}

		public void setDlgIndent(float dlgIndent)
			{
			this.dlgIndent = dlgIndent;
			}

		public void setDialogueNewline(boolean dialogueNewline)
			{
			this.dialogueNewline = dialogueNewline;
			}

		public void setNameIndent(float nameIndent)
			{
			this.nameIndent = nameIndent;
			}

		public void setPageBold(boolean pageBold)
			{
			this.pageBold = pageBold;
			}

		public void setPageCap(boolean pageCap)
			{
			this.pageCap = pageCap;
			}

		public void setPageNumeral(boolean pageNumeral)
			{
			this.pageNumeral = pageNumeral;
			}

		public void setPanelBold(boolean panelBold)
			{
			this.panelBold = panelBold;
			}

		public void setPanelCap(boolean panelCap)
			{
			this.panelCap = panelCap;
			}
		}
