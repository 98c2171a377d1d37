/*
 * Receives AMap location fixes. For a good fix it converts the coordinates to Baidu's system on a
 * background task, then publishes the converted position into the shared MLocation on
 * MainApplication. After launching the conversion it asks MainApplication to stop AMap
 * positioning. transgpsAsyncTask acts as a guard: while it is non-null, later fixes only update
 * the stored fields and start no new task, and onPostExecute clears it. The shared record is
 * persisted and pushed to XWDataCenter only when the city changed or the last GPS fix is older
 * than one minute.
 */
package talvevan.android.listener;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import talvevan.android.XWDataCenter;
import talvevan.android.act.MainApplication;
import talvevan.android.lbs.MLocation;
import talvevan.android.lbs.MyLocationListenner;
import talvevan.android.util.LocalAnalyzeUtil;
import talvevan.android.util.PersistenceDataUtil;

public class GaoDeNetLocationListener  implements  AMapLocationListener{
	/**
	 * Last fix whose error code was zero.
	 */
	AMapLocation amapLocation = null;
	@Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
        	this.amapLocation=amapLocation;
            fLongitude = amapLocation.getLongitude();
            fLatitude = amapLocation.getLatitude();
            Log.e("XIM","Got GaoDe  position:"+fLongitude+","+fLatitude+",Altitude:"+amapLocation.getAltitude());
            // Only one conversion runs at a time; the task field is cleared again in
            // onPostExecute.
            if(transgpsAsyncTask == null){
            	transgpsAsyncTask = new AsyncTask<Object,Object,Object>(){
            		MLocation loc = new MLocation();
            		boolean bAdressTransformOK = false;
            		@Override
            		protected Object doInBackground(Object... params) {
            			try
            			{
            				loc.Longitude = fLongitude;
            				loc.Latitude = fLatitude;
            				// The returned flag gates publishing, and the converted coordinates
            				// are read back from loc afterwards. If conversion fails or throws,
            				// nothing is written to the shared record.
            				bAdressTransformOK = LocalAnalyzeUtil.GaoDe2BaiDu(loc);
            			}catch(Exception ex2)
            			{
            				ex2.printStackTrace();
            			}
            			return null;
            		}	
                	protected void onPostExecute(Object result) {
                		try
                		{   
                			if (bAdressTransformOK) {
	                			boolean bNeedSave = false;
								fLongitude = loc.Longitude;
								fLatitude = loc.Latitude;
								try {
									MLocation mlocation = MainApplication.getInstance().mLocation;
									mlocation.Latitude = fLatitude;
									mlocation.Longitude = fLongitude;
									mlocation.Radius = amapLocation.getAccuracy();
									// The position is tagged with a fixed type label, the current
									// wall-clock time, and a direction of zero.
									mlocation.type = "网络";
									mlocation.time = System.currentTimeMillis();
									mlocation.direction = 0;
									// Prefixing "" turns a null city, district, road or address
									// into the text "null" rather than a null reference, so the
									// length and equals calls below cannot throw.
									mlocation.City = "" + amapLocation.getCity();
									mlocation.Region = "" + amapLocation.getDistrict();
									mlocation.Street = "" + amapLocation.getRoad();
									mlocation.Address = "" + amapLocation.getAddress();
									// bNeedSave is set only when a non-empty city differs from the
									// remembered one, and the new city is then remembered in
									// MyLocationListenner.City.
									if (mlocation.City.length() > 0) {
										if (!mlocation.City.equals(MyLocationListenner.City)) {
											bNeedSave = true;
											MyLocationListenner.City = mlocation.City;
										}
									}
									Log.e("XIM","Got GaoDe transform position:"+mlocation.Latitude+","+mlocation.Longitude+","+mlocation.City+","+mlocation.Address);
									// Saves when the city changed or more than 60,000 ms have
									// passed since lLastGPSGotTime. For example, the same city
									// with a GPS fix 30 s ago skips both the save and the
									// XWDataCenter update.
									if (bNeedSave|| System.currentTimeMillis() - MainApplication.getInstance().lLastGPSGotTime > 1 * 60 * 1000) {
										try {
											PersistenceDataUtil.setLocation(mlocation);
										} catch (Exception ex) {
											ex.printStackTrace();
										}

										try {
											// Coordinates and the address text, formatted as
											// "address,{city}", are copied only when xwDC exists,
											// but message 21 is sent either way.
											if (XWDataCenter.xwDC != null) {
												XWDataCenter.dLatitude = mlocation.Latitude;
												XWDataCenter.dLongitude = mlocation.Longitude;
												XWDataCenter.sAdderss = mlocation.Address + ",{"+ MyLocationListenner.City + "}";
											}
											XWDataCenter.XWMsghandle.sendEmptyMessage(21);
										}catch(Exception ex){
											ex.printStackTrace();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
                			}
                		}catch(Exception ex)
                			{
                				ex.printStackTrace();
                			}
                		// This runs even when the conversion failed, so the next fix can start a
                		// new task.
                		transgpsAsyncTask = null;
                	}
            	}.execute("");
            	try
            	{
            		// The stop is requested as soon as the task is launched, without waiting for
            		// the conversion to finish.
            		MainApplication.getInstance().StopGaoDePosition();
            	}catch(Exception ex)
            	{
            		ex.printStackTrace();
            	}
            }
        } 
    }
	
    /**
     * Non-null while a conversion is in flight.
     */
    private AsyncTask<Object, Object, Object> transgpsAsyncTask = null;
    /**
     * Hold the raw AMap coordinates, which are overwritten with the converted ones on success.
     */
    public double fLongitude=0;
    public double fLatitude = 0;
	/**
	 * Only the AMapLocation overload does any work; these Location callbacks are empty.
	 */
	@Override
	public void onLocationChanged(Location arg0) {	
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
  
}
