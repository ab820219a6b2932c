package renrenor;

import filebrowser.BackupManager;

import K.a_2;

import android.content.Context;

import java.io.InputStream;

public abstract class CbwImporter {
	
	public abstract boolean importFile(InputStream stream, String name, Context c);

	public String getDefaultCbwPath(a_2 doc) {
		int index = doc.g().lastIndexOf(".");
		return doc.g().substring(0, index) + ".cbw";
	}

	public String getUniqueCbwPath(a_2 doc) {
		BackupManager backupManager = BackupManager.getInstance();
		int index = doc.g().lastIndexOf(".");
		String cbwName = doc.g().substring(0, index);
		Integer i = 1;
		String tryCbwName = cbwName + "_copy_" + i + ".cbw";
		boolean alreadyPresent = true;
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
