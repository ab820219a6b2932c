/*
 * Counts scenes, panels and words in a script and writes a plain-text summary to a stream. export
 * first runs collectStatistics, which resets and refills the counters and the per-character map.
 * It then runs writeSummary, which formats them with localized labels. The fields carry the state
 * between those two steps, so writeSummary reports whatever the last collection found.
 */
package app.export;

import app.script.CharacterElement;
import app.script.Page;
import app.script.Panel;
import app.script.SoundEffect;
import app.script.StoryItem;
import app.script.StoryItem.ItemType;
import app.search.AppResources;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptStatsWriter {
	private int sceneCount;
	private int panelCount;
	private int dialogueWordCount;
	private int actionWordCount;
	/**
	 * Keyed by display name, so two characters with the same name share one entry.
	 */
	private HashMap<String,PageIndex> characters= 
			new HashMap<String,PageIndex>();

	private void collectStatistics(List<Page> scenes){
		Page page;
		Panel panel;
		StoryItem storyItem;
		CharacterElement charElement;

		panelCount=0;
		dialogueWordCount=0;
		actionWordCount=0;
		characters.clear();

		sceneCount=scenes.size();

		for(int i=0;i<sceneCount;i++){
			page=scenes.get(i);
			// Each item of a scene is a Panel, so the panel count is the sum of the scenes' item
			// counts.
			panelCount+=page.getItemCount();

			for(int j=0; j<page.getItemCount(); j++){
				panel=(Panel) page.getItem(j);

				for(int k=0; k<panel.getChildCount(); k++){
					storyItem=panel.getChild(k);

					// Any child not of Character type is read as a SoundEffect and counted as
					// non-spoken words.
					if(storyItem.getType()!=ItemType.Character)
						actionWordCount+=((SoundEffect)storyItem).
						getWordCount();
					else{
						charElement=(CharacterElement) storyItem;
						String name=charElement.getDisplayName();
						if(!characters.containsKey(name))
							characters.put(name, new PageIndex(name));

						PageIndex pages=characters.get(name);
						dialogueWordCount+=charElement.getWordCount();

						pages.addCount(charElement.getWordCount());
						// Pages are 1-based. addPageNumber runs once per dialogue element, so two
						// lines on scene 3 pass 3 twice.
						pages.addPageNumber(i+1);
					}
				}
			}
		}
	}

	private void writeNewlines (BufferedWriter writer, int nlines)
			throws IOException{
		for (int i=0; i<nlines; i++)
			writer.write("\n");
	}

	private void writeSummary(BufferedWriter writer) throws IOException{
		AppResources ar=AppResources.getInstance();

		writer.write(ar.getString(R.string.summary));
		writeNewlines(writer, 1);
		writer.write(ar.getString(R.string.scenes)+" "+sceneCount);
		writeNewlines(writer, 1);
		writer.write(ar.getString(R.string.panelCount)+" "+panelCount);
		writeNewlines(writer, 1);
		writer.write(ar.getString(R.string.characters)+" "+characters.size());
		writeNewlines(writer, 1);
		writer.write(ar.getString(R.string.spoken)+" "+dialogueWordCount);
		writeNewlines(writer, 1);
		writer.write(ar.getString(R.string.noSpeaking)+" "+actionWordCount);
		writeNewlines(writer, 3);
		writer.write(ar.getString(R.string.appearances) );

		// Characters come out in HashMap iteration order, not script order. Each one gets its name
		// and its spoken word count.
		for(Map.Entry<String, PageIndex> entry : characters.entrySet()){
			String name=entry.getKey();
			PageIndex pages=entry.getValue();

			writeNewlines(writer, 2);
			writer.write(name);
			writeNewlines(writer, 1);
			writer.write(ar.getString(R.string.lines)+" "+pages.getCount());
			writeNewlines(writer, 1);
		}
	}

	public boolean export (OutputStream outStream, List<Page> scenes){

		boolean ok=true;
		collectStatistics(scenes);

		try{
			// OutputStreamWriter without a charset uses the platform default. Closing the writer
			// flushes the summary before the stream is closed.
			BufferedWriter writer = new BufferedWriter
					(new OutputStreamWriter(outStream));
			writeSummary(writer);
			writer.close();
			outStream.close();
		} catch (IOException e) {
			ok=false;
			try {outStream.close();} catch (IOException x) {}
		}

		return ok;
	}
}
