/*
 * Looks up localized strings by key in the bundle of the same name; a missing key throws
 * MissingResourceException.
 */
package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.util.ResourceBundle;

public class SqlTuningAdvisorArb {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("oracle.dbtools.worksheet.commands.sqltuningadvisor.SqlTuningAdvisorArb");

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
