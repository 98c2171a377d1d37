/*
 * Snapshots the installed application list once at construction and looks up an entry by process
 * name, returning null when the name is null or nothing matches.
 */
package talvevan.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

class PackagesInfo 
{
	private List<ApplicationInfo> appList;
	public PackagesInfo(Context context){
	     appList = context.getApplicationContext().getPackageManager()
					  .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	} 
	public ApplicationInfo getInfo(String processname){ 
		if(processname != null){ 
			Iterator it = appList.iterator();
			ApplicationInfo appinfo;
			while (it.hasNext()) {
				appinfo =(ApplicationInfo)it.next();
				// The first match in list order wins.
				if(processname.equals(appinfo.processName)) return appinfo;
			}
		}
        return null;
	}

}
