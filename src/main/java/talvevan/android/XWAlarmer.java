package talvevan.android;

/**
 * 重新激活的时刻：处理通知后记下何时（毫秒）应再把应用带回前台
 */
public class XWAlarmer {

	public static long lNeedReactive = 0;
}
