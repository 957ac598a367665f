package app.libinfo;

public final class VersionReader {

	/**
	 * Returns null when the class holding the version cannot be loaded.
	 */
	public static String readVersion() {
		String version;
		try {
			version = gh.f_2.t.toString();
		} catch (NoClassDefFoundError e) {
			version = null;
		}
		return version;
	}

}
