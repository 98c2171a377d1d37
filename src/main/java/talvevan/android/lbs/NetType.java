package talvevan.android.lbs;

/**
 * 当前网络的代理设置（移动网络的 wap 代理）
 */
class NetType {

	private String proxy;
	private int port;
	private boolean wap;

	public String getProxy() {
		return proxy;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isWap() {
		return wap;
	}

	public void setWap(boolean wap) {
		this.wap = wap;
	}
}
