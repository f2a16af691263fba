package datastore;

import gui.crossplot.Coordinate2D;
import gui.crossplot.Crossplot;

import java.util.ArrayList;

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

	/**
	 * One pair for each two consecutive models by age: at the depth halfway between them (the
	 * rows of a point column written against depth), the rate is their depth difference over
	 * their age difference (depth units per Ma). min and max are the smallest and largest rate,
	 * 0 with fewer than two models.
	 */
	public AccumulationRateColumn setAccuRateCol(Crossplot crossplot) {
		ArrayList<Coordinate2D> models = new ArrayList<Coordinate2D>(crossplot.age_depth_models);
		models.sort((a, b) -> Double.compare(a.age, b.age));
		accuPair = new AccuPair[Math.max(0, models.size() - 1)];
		for (int i = 0; i < accuPair.length; i++) {
			Coordinate2D upper = models.get(i), lower = models.get(i + 1);
			accuPair[i] = new AccuPair();
			accuPair[i].depth = (upper.depth + lower.depth) / 2;
			accuPair[i].rate = (lower.depth - upper.depth) / (lower.age - upper.age);
			min = i == 0 ? accuPair[i].rate : Math.min(min, accuPair[i].rate);
			max = i == 0 ? accuPair[i].rate : Math.max(max, accuPair[i].rate);
		}
		return this;
	}
}
