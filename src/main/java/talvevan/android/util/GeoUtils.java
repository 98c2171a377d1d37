/*
 * Static planar geometry helpers with no shared state: degree-to-radian conversion, a distance
 * estimate from scaled coordinate differences, and one point's angle relative to another.
 */
package talvevan.android.util;

public class GeoUtils {
	public static enum GaussSphere {
		Beijing54, Xian80, WGS84
	};

	public static double Rad(double d) {
		return d * Math.PI / 180.0;
	}

	
	public static double betweenDistance(double lata, double lona,
			double latb, double lonb) {
		// 经纬度放大100000倍后按平面距离计算
		lata *= 100000.0;
		lona *= 100000.0;
		latb *= 100000.0;
		lonb *= 100000.0;
		// Example: lata 1.0 and latb 1.00003 with equal longitudes give latV about 3, so the
		// result is about 3.
		double latV = Math.abs(lata - latb);
		double lonV = Math.abs(lona - lonb);
		double rls = latV * latV + lonV * lonV;
		double result = Math.sqrt(rls);
		return result;
	}
	// 根据经纬度估算距离，gs未使用
	public static double DistanceOfTwoPoints(double lng1, double lat1,
			double lng2, double lat2, GaussSphere gs) {
		// Arguments arrive longitude first but are passed latitude first, matching
		// betweenDistance's order.
		return betweenDistance(lat1, lng1, lat2, lng2);
	}

	// 在2d平面上，返回第二个点相对第一个点与X轴正方向的夹角（度）。
	public static double getRag(double px1, double py1, double px2, double py2) {

		// 得到两点X的距离
		double x = px2 - px1;

		// 得到两点Y的距离
		double y = py2 - py1;

		// 算出斜边长度
		double hyp = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		// 得到cos值
		double cos = x / hyp;

		// 求弧度
		double rad = Math.acos(cos);

		// 用弧度算出角度
		double deg = 180 / (Math.PI / rad);

		// Example: (0,0) to (1,1) gives 45, negated to -45. Identical points make hyp zero and
		// return NaN.
		if (y > 0) {
			deg = -deg;
		} else if (y == 0 && x < 0) { // 两点纵坐标相等且第一个点在第二个点右方
			deg = 180;
		}
		return deg;
	}
}
