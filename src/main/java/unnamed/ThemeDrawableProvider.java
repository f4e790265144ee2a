/*
 * Loads three fixed drawable sets from resources at construction and returns them by type code.
 * Sets 1 and 2 carry a two-entry label array and set 18 carries none. All three share the same
 * title string.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import clock.alarm.digitalclock.R;

public class ThemeDrawableProvider {
	private Resources resources;
	private DrawableSet firstSet;
	private DrawableSet secondSet;
	private DrawableSet thirdSet;

	public ThemeDrawableProvider(Context context) {
		resources = context.getResources();
		int[] labels = new int[2];
		labels[0] = R.string.ba;
		labels[1] = R.string.ba;

		int[] drawables = new int[2];
		drawables[0] = R.drawable.fo;
		drawables[1] = R.drawable.fp;
		Drawable[] firstDrawables = loadDrawables(drawables);
		firstSet = new DrawableSet(1, firstDrawables, labels, R.string.ba);

		// The first and third entries use the same resource id.
		drawables = new int[3];
		drawables[0] = R.drawable.fk;
		drawables[1] = R.drawable.fl;
		drawables[2] = R.drawable.fk;
		labels = new int[2];
		labels[0] = R.string.ba;
		labels[1] = R.string.ba;
		Drawable[] secondDrawables = loadDrawables(drawables);
		secondSet = new DrawableSet(2, secondDrawables, labels, R.string.ba);
		
		drawables = new int[2];
		drawables[0] = R.drawable.fm;
		drawables[1] = R.drawable.fn;
		
		Drawable[] thirdDrawables = loadDrawables(drawables);
		// Labels are null for this set, so readers must check before indexing.
		thirdSet = new DrawableSet(18, thirdDrawables, null, R.string.ba);

	}

	/**
	 * Returns the set built for type 1, 2 or 18, and null for any other value.
	 */
	public DrawableSet getDrawableSet(int type) {
		switch (type) {
		case 1:
			return firstSet;
		case 2:
			return secondSet;
		case 18:
			return thirdSet;
		default:
			break;
		}
		return null;
	}

	/**
	 * Loads one Drawable per id, in the array's order, when called.
	 */
	private Drawable[] loadDrawables(int[] res) {
		Drawable[] drawables = new Drawable[res.length];
		for (int i = 0; i < drawables.length; i++) {
			drawables[i] = resources.getDrawable(res[i]);
		}
		return drawables;
	}

	public class DrawableSet {
		public int type;
		public Drawable[] drawables;
		public int[] labels;
		int titleRes;

		public DrawableSet(int type, Drawable[] drawables, int[] labels,
						   int titleRes) {
			this.type = type;
			this.drawables = drawables;
			this.labels = labels;
			this.titleRes = titleRes;
		}
	}
}
