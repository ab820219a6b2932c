/*
 * Renders a list of script scenes into a PDF with PDFBox and writes it to the caller's stream.
 * write picks a style from the settings and falls back to Generic when a custom format file is
 * missing or fails to load. It then loads fonts into the canvas and builds the matching
 * LayoutBuilder. After that it writes an optional title page and, through writePages, each scene
 * as layout items on pages that beginPage starts with header items. styleMode, layout and
 * customFormat are set by write and read by the page helpers, so those helpers only work after
 * write has set them.
 */
package app.export;

import app.documentfile.DocumentFile;
import app.editor.SettingsManager;
import app.editor.SettingsManager.ExportOption;
import app.printlayout.PageFormat;
import app.report.layout.DarkHorseLayout;
import app.report.layout.FormPageBuilder;
import app.report.layout.LayoutBuilder;
import app.report.layout.LayoutItem;
import app.report.layout.LayoutItem.ItemType;
import app.report.layout.PageCanvas;
import app.report.layout.PageCanvas.FontFamily;
import app.report.layout.Point;
import app.report.layout.StandardLayout;
import app.report.layout.TextPageLayout;
import app.script.AuthorInfo;
import app.script.Page;
import filebrowser.BackupManager;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDDocumentInformation;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class ScriptPdfWriter {
	
	/**
	 * Chosen in write from styleMode. In Custom mode it is always a FormPageBuilder, which
	 * createPage relies on when it casts.
	 */
	private LayoutBuilder layout;
	private PageCanvas canvas=new PageCanvas();
	private PageFormat customFormat;
	/**
	 * Read by createPage and beginPage. write may lower it from Custom to Generic before any page
	 * is made.
	 */
	private ExportOption styleMode;
	
	private PDPageContentStream nextPage (PDPageContentStream pg, PDDocument doc,
			AuthorInfo author) throws IOException{
		// The open content stream must leave text mode and be closed before the next page is
		// added. The new page gets the current page count, so its header numbering continues.
		pg.endText();
		pg.close();
		
		return beginPage(doc,author,doc.getNumberOfPages());
	}
	
	/**
	 * Every scene starts on a fresh page. A New_Page item closes the current page and begins
	 * another with the same page-header items. Header items use the bold font and all others the
	 * regular font.
	 */
	private void writePages (PDDocument doc, List<Page> scenes,
			AuthorInfo author) throws IOException {
		PDPageContentStream pg;
		
		for(Page scene: scenes){
			// Each scene begins with the header items from beginPage, and the stream stays in text
			// mode until the scene ends.
			pg=beginPage(doc,author,doc.getNumberOfPages());
			
			List<LayoutItem> items=layout.buildPages(scene);
			
			for(LayoutItem item: items){
				if(item.getType()==ItemType.New_Page)
					pg=nextPage(pg,doc,author);
				else{
					if(item.isHeader())
						pg.setFont(canvas.getBoldFont(),item.getFontSize());
					else 
						pg.setFont(canvas.getRegularFont(),item.getFontSize());
					
					writeText(pg,item.getText(),item.getPosition());
				}
			}
			
			// Ends the scene's last page, which may be one opened by a New_Page item.
			pg.endText();
			pg.close();
		}
	}
	
	
	private PDPage createPage(){
		PDPage page;
		
		// The cast holds because write builds a FormPageBuilder exactly when styleMode stays
		// Custom.
		if (styleMode==ExportOption.Custom)
			page=new PDPage(((FormPageBuilder) layout).getPageSize());
		else 
			page=new PDPage(PageCanvas.pageSize);
		
		return page;
	}
	
	// Start a new page with the specified page layout
	// and apply this page layout
	private PDPageContentStream beginPage(PDDocument doc,
			AuthorInfo author, Integer pageCount) throws IOException {
				
		PDPage page=createPage();
		doc.addPage(page);
		PDPageContentStream pg=new PDPageContentStream(doc,page);
		pg.beginText();
		
		// The header number is the count of pages already added, plus one in Custom mode without a
		// title page. So the first scene page gets 1 in every case: after a title page the count
		// is 1, and without one it is 0+1.
		Integer pageNumber=pageCount;
		
		if (styleMode==ExportOption.Custom && !customFormat.isTitleIncluded())
			pageNumber++;
		
		List<LayoutItem> pageItems=layout.buildPageHeader(pageNumber);
		
		for(LayoutItem item:pageItems){
			if(item.isHeader())
				pg.setFont(canvas.getBoldFont(),item.getFontSize());
			else
				pg.setFont(canvas.getRegularFont(),item.getFontSize());
			
			writeText(pg,item.getText(),item.getPosition());		
		}
		
		return pg;
	}
	
	private void writeTitlePage(PDDocument doc, AuthorInfo author) 
			throws IOException{
		PDPage page=createPage();
		doc.addPage(page);
		PDPageContentStream pg=new PDPageContentStream(doc,page);
		pg.beginText();
		
		List<LayoutItem> pageItems=layout.buildTitlePage();
		
		for(LayoutItem item: pageItems){
			if(item.isHeader())
				pg.setFont(canvas.getBoldFont(),item.getFontSize());
			else
				pg.setFont(canvas.getRegularFont(),item.getFontSize());
			
			writeText(pg,item.getText(),item.getPosition());		
		}
		
		pg.endText();
		pg.close();
	}
	
	
	private void writeText (PDPageContentStream stream, String s, Point position) 
			throws IOException {
		// Offsets are relative to the current line start, so moving there and back again keeps
		// every item's position measured from the same origin.
		stream.newLineAtOffset(position.x, position.y);
		
		try {
			stream.showText(s);
		}
		catch(Exception ex){
			stream.showText("*Unicode text not supported*");
		}
		
		stream.newLineAtOffset(-position.x, -position.y);
	}
	
	public boolean write (OutputStream outStream, Context context, 
			List<Page> scenes, AuthorInfo author){
				
		PDDocument pdfDoc=new PDDocument();
		customFormat=new PageFormat();
				
		boolean ok=true;
		
		PDDocumentInformation metadata=pdfDoc.getDocumentInformation();
		metadata.setTitle(author.getTitle());
		metadata.setCreator("ComicBook ScriptWriter");
		
		try {
			styleMode=SettingsManager.getInstance().getExportOption();

			// The format file is found by case-insensitive name among the files BackupManager
			// lists. If none matches, or load returns false, the export falls back to Generic.
			if(styleMode==ExportOption.Custom){
				List<DocumentFile> dfList= 
						BackupManager.getInstance().listCbwfFiles();
				DocumentFile formatFile=null;
				String filename=SettingsManager.getInstance().getFormatFile();
				
				for(DocumentFile df: dfList){
					if(df.getName().equalsIgnoreCase(filename)){
						formatFile=df;
						break;
					}
				}
				
				if (formatFile==null){
					styleMode=ExportOption.Generic;
				}
				else {
					InputStream is=context.getContentResolver().
							openInputStream(formatFile.getUri());
					
					if (!customFormat.load(is)){
						styleMode=ExportOption.Generic;
					}
				}
			}
				
			canvas.loadFonts(context, pdfDoc, FontFamily.Arial);
			
			// Generic, and any style without its own case, reaches StandardLayout through default.
			switch(styleMode){
			case Dark_Horse: 
				layout=new DarkHorseLayout(scenes, author, canvas);
				break;
				
			case Screenplay_Style:
				layout=new TextPageLayout(scenes,author,canvas);
				break;
				
			default: 
				layout=new StandardLayout(scenes, author, canvas);
				break;
				
			case Custom:
				layout=new FormPageBuilder(customFormat,
						author,scenes,canvas);
				break;
			}
			
			// The title page comes before the scenes, and in custom mode only when the format
			// includes a title.
			if(styleMode!=ExportOption.Custom)
				writeTitlePage(pdfDoc,author);
			else if (customFormat.isTitleIncluded())
				writeTitlePage(pdfDoc,author);

			
			writePages(pdfDoc,scenes,author);
			
			// The document is saved through a buffer, then the document, the buffer and the
			// caller's stream are closed in that order.
			OutputStream bufOutStream=new BufferedOutputStream(outStream);
			
	        pdfDoc.save(bufOutStream);
	        pdfDoc.close();
	        bufOutStream.close();
	        outStream.close();
	        
		} catch (IOException e) {
			// Only IOException is caught here. The result then becomes false, and the document and
			// stream are closed with any further error ignored.
			ok=false;
			try {pdfDoc.close(); outStream.close();} catch (IOException x) {}
		}
		
		return ok;
	}

}
