package gui;

import datastore.DataColumn;

/**
 * Turns the links of drawn labels into SVG links, fixed against the datapack's folder.
 */
public class LinkProcessor {
	public DataColumn.FileInfo fileInfo;

	public LinkProcessor(DataColumn.FileInfo fileInfo) {
		this.fileInfo = fileInfo;
	}
}
