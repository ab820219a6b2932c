/*
 * Base for importers that turn an input stream into a .cbw document, with helpers that derive
 * output names from a source document's name.
 */
package renrenor;

import filebrowser.BackupManager;

import app.documentfile.DocumentFile;

import android.content.Context;

import java.io.InputStream;

public abstract class CbwImporter {
	
	public abstract boolean importFile(InputStream stream, String name, Context c);

	public String getDefaultCbwPath(DocumentFile doc) {
		// The name is cut at its last dot, so 'story.xml' gives 'story.cbw'.
		int index = doc.getName().lastIndexOf(".");
		return doc.getName().substring(0, index) + ".cbw";
	}

	public String getUniqueCbwPath(DocumentFile doc) {
		BackupManager backupManager = BackupManager.getInstance();
		int index = doc.getName().lastIndexOf(".");
		String cbwName = doc.getName().substring(0, index);
		Integer i = 1;
		String tryCbwName = cbwName + "_copy_" + i + ".cbw";
		boolean alreadyPresent = true;
		// Counts up from 1 until BackupManager reports no document of that name, e.g.
		// story_copy_1.cbw, then story_copy_2.cbw.
		while (alreadyPresent) {
			alreadyPresent = backupManager.existsInDocuments(tryCbwName);
			if (alreadyPresent) {
				i++;
				tryCbwName = cbwName + "_copy_" + i + ".cbw";
			}
		}
		return tryCbwName;
	}
}
