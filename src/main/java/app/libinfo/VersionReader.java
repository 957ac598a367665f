/*
 * Returns the Kotlin runtime version, or null when Kotlin classes are absent at run time.
 */
package app.libinfo;

public final class VersionReader {

	public static String readVersion() {
		String version;
		try {
			version = kotlin.KotlinVersion.CURRENT.toString();
		} catch (NoClassDefFoundError e) {
			version = null;
		}
		return version;
	}

}
