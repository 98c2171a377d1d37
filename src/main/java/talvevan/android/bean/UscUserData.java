package talvevan.android.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传给语音识别的用户词表（联系人名等），缓存以免重复上传
 */
public class UscUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public List<String> data;

	public UscUserData(int type, List<String> data) {
		this.type = type;
		this.data = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
	}

	/** 与新词表内容相同（顺序无关）则无需再上传 */
	public boolean isSame(List<String> other) {
		if (other == null || other.size() != data.size())
			return false;
		return data.containsAll(other) && other.containsAll(data);
	}
}
