package se.braretro.mentometer.utils;

import java.util.StringTokenizer;

public class VersionCompareUtil {

	/**
	 * Returns true when version b is newer than version a. Components are compared as numbers.
	 */
	public static boolean compare(String a, String b){
		boolean update = false;
		StringTokenizer v1 = new StringTokenizer(a, ".");
		StringTokenizer v2 = new StringTokenizer(b, ".");
		while (v1.hasMoreTokens() && v2.hasMoreTokens()) {
			Integer current = Integer.valueOf(v1.nextToken());
			Integer next = Integer.valueOf(v2.nextToken());

			//compare < 0 if the first is smaller

			if(current.compareTo(next) < 0)
				update = true;


			// The first larger component stops the scan. Example: "1.5" against "2.0" has already
			// set update at 1<2, so the result stays true.
			if(current.compareTo(next) > 0)
				break;

			//if current version is bigger than next version, don't need to compare further
			//e.g current: 2.2.32.666
			//   next:     2.2.33

			//if next version is bigger (and larger by depth), need to compare further
			//e.g current: 2.2.32
			//		next: 2.2.32.666  

			if(!v1.hasMoreTokens() && v2.hasMoreTokens())
				update = true;
		}

		return update;
	}

}
