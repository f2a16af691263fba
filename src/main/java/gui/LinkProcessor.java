package gui;

import datastore.DataColumn;

import java.io.File;

import util.FileUtils;

/**
 * Turns the links of drawn labels into SVG links, fixed against the datapack's folder.
 */
public class LinkProcessor {
	public DataColumn.FileInfo fileInfo;

	public LinkProcessor(DataColumn.FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}

	/** A URL stays as it is; a file name becomes the file: URL of that file in the datapack's folder. */
	public String fixLink(String href) {
		if (FileUtils.isURL(href))
			return href;
		return new File(fileInfo.workingDir, href).toURI().toString();
	}
}
