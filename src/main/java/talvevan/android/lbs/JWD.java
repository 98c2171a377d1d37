package talvevan.android.lbs;

/**
 * 经纬度点，用于求两点间的方位角
 */
public class JWD {

	private final double radLon;
	private final double radLat;

	public JWD(double longitude, double latitude) {
		radLon = Math.toRadians(longitude);
		radLat = Math.toRadians(latitude);
	}

	/** 从 A 看 B 的方位角（度，正北为 0，顺时针，0 到 360） */
	public static double angle(JWD A, JWD B) {
		double dLon = B.radLon - A.radLon;
		double y = Math.sin(dLon) * Math.cos(B.radLat);
		double x = Math.cos(A.radLat) * Math.sin(B.radLat)
				- Math.sin(A.radLat) * Math.cos(B.radLat) * Math.cos(dLon);
		double deg = Math.toDegrees(Math.atan2(y, x));
		return (deg + 360) % 360;
	}
}
