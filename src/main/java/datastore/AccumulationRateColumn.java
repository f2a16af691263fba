package datastore;

import gui.crossplot.Crossplot;

/**
 * The accumulation rate of a depth datapack converted to ages: one depth/rate pair for each pair
 * of consecutive age/depth models of the crossplot, with the smallest and largest rate.
 */
public class AccumulationRateColumn extends DataColumn {

	private static final long serialVersionUID = 1L;

	public static class AccuPair {
		public double depth;
		public double rate;
	}

	public double min = 0;
	public double max = 0;
	public AccuPair[] accuPair = new AccuPair[0];

	public AccumulationRateColumn() {
		super("accumulation rate");
	}

	public AccumulationRateColumn setAccuRateCol(Crossplot crossplot) {
		throw new UnsupportedOperationException("issue 7");
	}
}
