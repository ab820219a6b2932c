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
	
	private LayoutBuilder layout;
	private PageCanvas fonts=new PageCanvas();
	private PageFormat customFonts;
	private ExportOption styleMode;
	
	private PDPageContentStream nextPage (PDPageContentStream pg, PDDocument doc,
			AuthorInfo author) throws IOException{
		pg.endText();
		pg.close();
		
		return beginPage(doc,author,doc.getNumberOfPages());
	}
	
	/**
	 * Every scene starts on a fresh page. A New_Page item closes the current page and begins
	 * another with the same detail items. Header items use the bold font and all others the
	 * regular font.
	 */
	private void writePages (PDDocument doc, List<Page> scenes,
			AuthorInfo author) throws IOException {
		PDPageContentStream pg;
		
		for(Page scene: scenes){
			pg=beginPage(doc,author,doc.getNumberOfPages());
			
			List<LayoutItem> pages=layout.buildPages(scene);
			
			for(LayoutItem item: pages){
				if(item.getType()==ItemType.New_Page)
					pg=nextPage(pg,doc,author);
				else{
					if(item.isHeader())
						pg.setFont(fonts.getBoldFont(),item.getFontSize());
					else 
						pg.setFont(fonts.getRegularFont(),item.getFontSize());
					
					writeText(pg,item.getText(),item.getPosition());
				}
			}
			
			pg.endText();
			pg.close();
		}
	}
	
	
	/**
	 * Must run after layout is assigned. In Custom mode the cast relies on write having made
	 * layout a FormPageBuilder.
	 */
	private PDPage createFont(){
		PDPage p4Font;
		
		if (styleMode==ExportOption.Custom)
			p4Font=new PDPage(((FormPageBuilder) layout).getPageSize());
		else 
			p4Font=new PDPage(PageCanvas.pageSize);
		
		return p4Font;
	}
	
	// Start a new page with the specified page layout
	// and apply this page layout
	private PDPageContentStream beginPage(PDDocument doc,
			AuthorInfo author, Integer pageCount) throws IOException {
				
		PDPage p4Font=createFont();
		doc.addPage(p4Font);
		PDPageContentStream pg=new PDPageContentStream(doc,p4Font);
		pg.beginText();
		
		Integer pageNumber=pageCount;
		
		// In custom mode without a title page, the count passed to the layout is one higher.
		if (styleMode==ExportOption.Custom && !customFonts.isTitleIncluded())
			pageNumber++;
		
		List<LayoutItem> pageItems=layout.buildDetailPages(pageNumber);
		
		for(LayoutItem item:pageItems){
			if(item.isHeader())
				pg.setFont(fonts.getBoldFont(),item.getFontSize());
			else
				pg.setFont(fonts.getRegularFont(),item.getFontSize());
			
			writeText(pg,item.getText(),item.getPosition());		
		}
		
		return pg;
	}
	
	private void writeSummary(PDDocument doc, AuthorInfo author) 
			throws IOException{
		PDPage p4Font=createFont();
		doc.addPage(p4Font);
		PDPageContentStream pg=new PDPageContentStream(doc,p4Font);
		pg.beginText();
		
		List<LayoutItem> pageItems=layout.buildSummaryPages();
		
		for(LayoutItem item: pageItems){
			if(item.isHeader())
				pg.setFont(fonts.getBoldFont(),item.getFontSize());
			else
				pg.setFont(fonts.getRegularFont(),item.getFontSize());
			
			writeText(pg,item.getText(),item.getPosition());		
		}
		
		pg.endText();
		pg.close();
	}
	
	
	private void writeText (PDPageContentStream stream, String s, Point position) 
			throws IOException {
		stream.newLineAtOffset(position.x, position.y);
		
		try {
			stream.showText(s);
		}
		catch(Exception ex){
			stream.showText("*Unicode text not supported*");
		}
		
		stream.newLineAtOffset(-position.x, -position.y);
	}
	
	/**
	 * Custom mode falls back to Generic when no backup file name matches the configured one
	 * (ignoring case) or the format fails to load. Generic then gets the default layout. Returns
	 * false only on IOException; other exceptions propagate.
	 */
	public boolean write (OutputStream outStream, Context context, 
			List<Page> scenes, AuthorInfo author){
				
		PDDocument pdfDoc=new PDDocument();
		// A new format object is made on every write so a format loaded earlier does not carry
		// over.
		customFonts=new PageFormat();
				
		boolean ok=true;
		
		PDDocumentInformation metadata=pdfDoc.getDocumentInformation();
		metadata.setTitle(author.getTitle());
		metadata.setCreator("ComicBook ScriptWriter");
		
		try {
			styleMode=SettingsManager.getInstance().getExportOption();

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
					
					if (!customFonts.load(is)){
						styleMode=ExportOption.Generic;
					}
				}
			}
				
			fonts.loadFonts(context, pdfDoc, FontFamily.Arial);
			
			// The order of labels does not matter: Generic and any other option not listed get
			// StandardLayout.
			switch(styleMode){
			case Dark_Horse: 
				layout=new DarkHorseLayout(scenes, author, fonts);
				break;
				
			case Screenplay_Style:
				layout=new TextPageLayout(scenes,author,fonts);
				break;
				
			default: 
				layout=new StandardLayout(scenes, author, fonts);
				break;
				
			case Custom:
				layout=new FormPageBuilder(customFonts,
						author,scenes,fonts);
				break;
			}
			
			// The summary page comes before the scenes, and in custom mode only when the format
			// includes a title.
			if(styleMode!=ExportOption.Custom)
				writeSummary(pdfDoc,author);
			else if (customFonts.isTitleIncluded())
				writeSummary(pdfDoc,author);

			
			writePages(pdfDoc,scenes,author);
			
			OutputStream bufOutStream=new BufferedOutputStream(outStream);
			
	        pdfDoc.save(bufOutStream);
	        pdfDoc.close();
	        bufOutStream.close();
	        outStream.close();
	        
		} catch (IOException e) {
			ok=false;
			try {pdfDoc.close(); outStream.close();} catch (IOException x) {}
		}
		
		return ok;
	}

}
