/*
 * Process-wide registry of page variables, shared through one instance and a static file service.
 * setFileSystemService must be called before deserialize or serialize. serialize writes every
 * variable to the main app's file at once, and deserialize rebuilds the map from it. getValue
 * creates variables on demand, so looking a page up also registers it.
 */
package com.renbemex.uniplatform.navigation;

import com.renbemex.uniplatform.services.IFileSystemService;
import com.renbemex.uniplatform.utils.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The page variables of the main app, by page name. They are stored in STORAGEFILE, one
 * "name=viewed" line each.
 */
public class PageVariableCollection {

	private static final String STORAGEFILE = "DataSources/pageVars.dat";
	private static IFileSystemService fileSystemService;
	private static PageVariableCollection instance = new PageVariableCollection();

	private Hashtable variables = new Hashtable();

	private PageVariableCollection() {
	}

	public static PageVariableCollection getInstance() {
		return instance;
	}

	public static void setFileSystemService(IFileSystemService fileSystemService_) {
		fileSystemService = fileSystemService_;
	}

	/**
	 * Replaces the variables with the stored ones; a missing file leaves them unchanged.
	 */
	public synchronized void deserialize() {
		byte[] bytes = fileSystemService.getFileBytes(STORAGEFILE);
		if (bytes != null) {
			variables.clear();
			StringTokenizer lines = new StringTokenizer(new String(bytes), "\n");
			while (lines.hasMoreTokens()) {
				String line = lines.nextToken();
				// The last '=' splits the line, so a name may itself contain '=', e.g. "a=b=true"
				// gives page "a=b", viewed.
				int pos = line.lastIndexOf('=');
				// Anything other than exactly "true" reads as not viewed.
				getValue(line.substring(0, pos)).setViewed("true".equals(line.substring(pos + 1)));
			}
		}
	}

	/**
	 * @return the variable of the page, created unviewed when the page has none yet
	 */
	public synchronized PageVariable getValue(String name) {
		PageVariable variable = (PageVariable) variables.get(name);
		if (variable == null) {
			variable = new PageVariable();
			variables.put(name, variable);
		}
		return variable;
	}

	/**
	 * @return true when the page has a variable
	 */
	public boolean isPage(String name) {
		return variables.containsKey(name);
	}

	public synchronized void serialize() {
		StringBuffer text = new StringBuffer();
		for (Enumeration names = variables.keys(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// Lines follow the Hashtable's enumeration, so they come out in no fixed order.
			text.append(name).append('=').append(getValue(name).isViewed()).append('\n');
		}
		fileSystemService.saveFileImmediate(STORAGEFILE, text.toString().getBytes());
	}
}
