package datastore;

import java.io.IOException;
import java.io.Writer;

/**
 * The top column of one open datapack; its unit is the datapack's "age units:".
 */
public class RootColumn extends MetaColumn {

	private static final long serialVersionUID = 1L;

	public RootColumn(String colName, String unit, FileInfo fileInfo, Datastore ds) {
		super(colName);
		this.unit = unit;
		this.fileInfo = fileInfo;
		this.ds = ds;
	}

	/** Writes the whole datapack: the "age units:" line, then every column under the root. */
	public void write(Writer w) throws IOException {
		w.write("age units:\t" + unit + "\r\n\r\n");
		writeSubColumns(w);
	}
}
