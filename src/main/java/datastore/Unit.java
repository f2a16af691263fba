package datastore;

/**
 * The unit of a datapack's ages, as its "age units:" line gives it (ma for ages; m, ft... for depths).
 */
public class Unit {
	public String name;

	public Unit(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
