/*
 * Wraps a dot-separated version string and orders two versions by their numeric parts, with
 * compare returning -1, 0 or 1.
 */
package com.dradario.custompromos.segments.conditions.version;

public class Version {

	private String mVersion;

	public Version(String version) {
		mVersion = version;
	}

	public int compare(Version v2) {
		String s1 = mVersion;
		String s2 = v2.mVersion;

		int lenStr1 = s1.split("\\.").length;
		int lenStr2 = s2.split("\\.").length;

		int indexMin = -1;
		int sign = -1;

		String part1;
		String part2;

		String[] p1 = s1.split("\\.");
		String[] p2 = s2.split("\\.");

		// Finds the first position where the parts differ as text; for "1.2.10" against "1.2.9"
		// that is index 2, where 10 versus 9 gives 1.
		for (int i = 0; (i < lenStr1) && (i < lenStr2); i++) {
			if(!p1[i].equals(p2[i])) {
				indexMin = i;
				break;
			}
		}

		if (indexMin == -1) {
			indexMin = p1.length > p2.length ?  p2.length : p1.length;
		}

		// When every part of the shorter string matches, the longer string counts as greater, so
		// "1.2" against "1.2.0" gives -1. Parts that are not integers make Integer.valueOf throw
		// NumberFormatException.
		if (indexMin < lenStr1 && indexMin < lenStr2) {
			part1 = p1[indexMin];
			part2 = p2[indexMin];

			if (isEmpty())
				sign = -1;
			else if (v2.isEmpty())
				sign = 1;
			else
				sign = Integer.valueOf(part1).compareTo(Integer.valueOf(part2));

		}else {
			if (lenStr1 < lenStr2)
				sign = -1;

			else if (lenStr1 > lenStr2)
				sign = 1;
			else
				sign = 0;
		}
		return Integer.signum(sign);
	}

	public boolean isEmpty() {
		return this.mVersion.isEmpty();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final Version version = (Version) o;
		return this.mVersion != null ? this.mVersion.equals(version.mVersion) : version.mVersion == null;
	}

	@Override
	public int hashCode() {
		return this.mVersion != null ? this.mVersion.hashCode() : 0;
	}

	@Override
	public String toString() {
		return mVersion;
	}
}
