package talvevan.android.lbs;

import java.io.Serializable;

/**
 * 一次定位的结果：经纬度、地址、城市、区、街道、来源类型、时间、精度、方向（保存于 location 等文件）
 */
public class MLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	public double Latitude;
	public double Longitude;
	public String Address;
	public String City = "";
	public String Region;
	public String Street;
	public String type;
	public long time;
	public float Radius;
	public float direction;
}
