package datastore.loader;

import datastore.Datastore;
import datastore.RootColumn;

import java.io.File;
import java.io.IOException;

/**
 * Reads a tab-separated datapack into a RootColumn of the datastore.
 */
public class DatapackLoader {

	/** Loads the datapack and adds its RootColumn to ds.rootColumn. */
	public static RootColumn load(File file, Datastore ds) throws ParseException, IOException {
		throw new UnsupportedOperationException("issue 3");
	}
}
