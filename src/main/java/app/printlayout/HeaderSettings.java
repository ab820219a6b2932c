/*
 * Holds the on/off switches for a page header and carries them to and from one XML element whose
 * attribute names match the tag fields. PageFormat.load passes the header element to load and
 * PageFormat.save appends the element that toXml builds, so the attribute names written and read
 * must stay the same.
 */
package app.printlayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HeaderSettings
		{
		/**
		 * These attribute names are shared by load and toXml; renaming one changes the file
		 * format, and files written before the change then read that switch as false.
		 */
		public final String titleTag = "title";
		public final String issueTag = "issue";
		public final String nameTag = "name";
		public final String pageNumTag = "pageNum";
		public final String nameNewlineTag = "nameNewline";

		private boolean included = true;
		private boolean showTitle = true;
		private boolean showIssue = true;
		private boolean showName = true;
		private boolean showPageNum = true;
		private boolean nameNewline = true;

		public HeaderSettings()
			{

			}

		public void load(Element e)
			{
			// getAttribute returns an empty string for an absent attribute, and parseBoolean turns
			// anything but a case-insensitive "true" into false, so a missing attribute switches
			// the item off instead of keeping the default of true.
			this.included = Boolean.parseBoolean(e.getAttribute("include"));
			this.showTitle = Boolean.parseBoolean(e.getAttribute(titleTag));
			this.showIssue = Boolean.parseBoolean(e.getAttribute(issueTag));
			this.showName = Boolean.parseBoolean(e.getAttribute(nameTag));
			this.showPageNum = Boolean.parseBoolean(e.getAttribute(pageNumTag));
			this.nameNewline = Boolean.parseBoolean(e.getAttribute(nameNewlineTag));
			}

		public boolean isIncluded()
			{
			return included;
			}

		public boolean isShowIssue()
			{
			return showIssue;
			}

		public boolean isShowName()
			{
			return showName;
			}

		public boolean isNameNewline()
			{
			return nameNewline;
			}

		public boolean isShowPageNum()
			{
			return showPageNum;
			}

		public boolean isShowTitle()
			{
			return showTitle;
			}

		public Element toXml(Document doc)
			{
			Element hdr = doc.createElement("header");
			hdr.setAttribute("include", Boolean.toString(this.included));
			hdr.setAttribute(this.titleTag, Boolean.toString(this.showTitle));
			hdr.setAttribute(this.issueTag, Boolean.toString(this.showIssue));
			hdr.setAttribute(this.nameTag, Boolean.toString(this.showName));
			hdr.setAttribute(this.pageNumTag, Boolean.toString(this.showPageNum));
			hdr.setAttribute(this.nameNewlineTag, Boolean.toString(this.nameNewline));
			return (hdr);
			}

		public void setIncluded(boolean included)
			{
			this.included = included;
			}

		public void setShowIssue(boolean showIssue)
			{
			this.showIssue = showIssue;
			}

		public void setShowName(boolean showName)
			{
			this.showName = showName;
			}

		public void setNameNewline(boolean nameNewline)
			{
			this.nameNewline = nameNewline;
			}

		public void setShowPageNum(boolean showPageNum)
			{
			this.showPageNum = showPageNum;
			}

		public void setShowTitle(boolean showTitle)
			{
			this.showTitle = showTitle;
			}
		}
