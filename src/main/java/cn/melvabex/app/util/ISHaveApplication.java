/*
 * Reports whether a package with the given name is installed. It scans the package manager's list
 * of installed applications for an exact package-name match.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class ISHaveApplication {

	private PackageManager pm;
	private Context context;

	public ISHaveApplication(Context context) {
		this.context = context;
		this.pm = context.getPackageManager();
	}

	public boolean isHaveApp(String appName) {
		boolean result = false;
		// The GET_UNINSTALLED_PACKAGES flag also lists apps that were uninstalled but kept their
		// data, so those count as present.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);  

		for (ApplicationInfo packageInfo : packages) {
			String pn = packageInfo.packageName;
			if (pn.equals(appName)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
