/*
 * Writes a script as plain text: an author title block, then each scene with a page heading. Each
 * panel follows with its number or heading and its text, and each child element with a name line
 * and its text. write opens one BufferedWriter, passes it through writeTitlePage and then
 * writeScenes, and closes it. The screenplay style and dialogue capitals settings are read from
 * SettingsManager once per call to writeScenes.
 */
package app.export;

import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import app.editor.SettingsManager.ExportOption;
import app.script.AuthorInfo;
import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.search.AppResources;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public class TextScriptWriter {

	private String pageHeading(Page page){
		ScriptEditor editor=ScriptEditor.getInstance();
		StringBuilder sb=new StringBuilder(AppResources.getInstance().
				getString(R.string.page)+" ");
		// The number is the page's position in the ScriptEditor plus one, not its index in the
		// exported list. In English a page with three panels shows its panel count as THREE,
		// followed by the localized plural word. Other locales give the digit instead.
		sb.append(editor.indexOfPage(page)+1).append(" (");
		int panels=page.getItemCount();
		String num=new NumberWords().toWords(panels);
		sb.append(num.toUpperCase());

		// Only exactly one panel takes the singular word, so zero panels gets the plural.
		if (panels==1)
			sb.append(" "+AppResources.getInstance().getString(R.string.panel));
		else sb.append(" "+AppResources.getInstance().getString(R.string.
				panels));

		sb.append(")");

		return sb.toString();
	}

	private String panelNumber(Page page, Panel panel){
		StringBuilder sb=new StringBuilder(AppResources.getInstance().
				getString(R.string.panelNo)+" ");
		sb.append(page.indexOf(panel)+1).append(".");
		return sb.toString();
	}

	private String panelHeading(Page page, Panel panel){
		StringBuilder sb=new StringBuilder(AppResources.getInstance().
				getString(R.string.panel)+" ");
		sb.append(page.indexOf(panel)+1).append(". ");
		sb.append(panel.getHeader());
		return sb.toString();
	}

	private void writeScenes (BufferedWriter writer, List<Page> scenes) throws
	IOException{
		Page page;
		Panel panel;
		SoundEffect soundFx;
		CharacterElement charElement;

		boolean screenPlay=SettingsManager.getInstance().
				isExportOption(ExportOption.Screenplay_Style);

		boolean capitalize=SettingsManager.getInstance().getDialogueCaps();

		for (int i=0; i<scenes.size(); i++){
			page=scenes.get(i);
			writeNewlines(writer, 3);
			writer.write(pageHeading(page));
			writeNewlines(writer, 1);

			for (int j=0; j<page.getItemCount(); j++){
				writeNewlines(writer, 2);
				panel=(Panel) page.getItem(j);

				// Screenplay style adds the panel's header after its number. Otherwise only the
				// number is written.
				if (screenPlay)
					writer.write(panelHeading(page, panel));
				else
					writer.write(panelNumber(page, panel));

				writeNewlines(writer, 1);
				writer.write(panel.getText());
				writeNewlines(writer, 1);

				for (int k=0; k<panel.getChildCount(); k++){
					writeNewlines(writer, 1);
					// Every child is treated as a SoundEffect, and CharacterElement is one of its
					// subtypes.
					soundFx=(SoundEffect) panel.getChild(k);

					if (soundFx instanceof CharacterElement){
						charElement=(CharacterElement) soundFx;
						String character=charElement.getDisplayName()+":";

						// A non-empty balloon is added in brackets. A character Bob with balloon
						// whisper becomes "Bob: (whisper)", or "BOB: (WHISPER)" with capitals on.
						if(!charElement.getBalloon().isEmpty())
							character=character+" ("+charElement.getBalloon()
							+")";

						if (capitalize)
							writer.write(character.toUpperCase());
						else
							writer.write(character);
					}

					else writer.write(soundFx.getDisplayName()+":");

					writeNewlines(writer, 1);

					// The capitals setting applies to every element's text, but to the name line
					// only for characters.
					if (capitalize)
						writer.write(soundFx.getText().toUpperCase());
					else
						writer.write(soundFx.getText());

					writeNewlines(writer, 1);
				}
			}
		}
	}

	private void writeNewlines (BufferedWriter writer, int nlines)
			throws IOException{
		for (int i=0; i<nlines; i++)
			writer.write("\n");
	}

	private void writeTitlePage (BufferedWriter writer,
			AuthorInfo author) throws IOException{
		writer.write(author.getTitle());
		writeNewlines(writer, 1);
		writer.write(author.getIssue());
		writeNewlines(writer, 1);
		writer.write(author.getDate());
		writeNewlines(writer, 2);
		writer.write(author.getName());
		writeNewlines(writer, 1);
		writer.write(author.getAddress());
		writeNewlines(writer, 1);
		writer.write(author.getPhone());
		writeNewlines(writer, 1);
		writer.write(author.getEmail());
		writeNewlines(writer, 1);
	}

	public boolean write (OutputStream outStream, List<Page> scenes,
			AuthorInfo author){
		boolean ok=true;

		try {
			// No charset is given, so the platform default encoding is used. Closing the writer
			// flushes it before the stream is closed.
			BufferedWriter writer = new BufferedWriter
					(new OutputStreamWriter(outStream));

			writeTitlePage(writer,author);
			writeScenes(writer,scenes);

			writer.close();
			outStream.close();

		} catch (IOException e) {
			ok=false;
			try {outStream.close();} catch (IOException x) {}
		}

		return ok;
	}
}
