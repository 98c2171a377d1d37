package talvevan.android.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLEncoder;

/**
 * 字符串和可序列化对象的磁盘缓存，每个键一个文件，存于应用的缓存目录
 * 可设有效期（秒），过期的条目读出为null并删除
 */
public class ACache {
	private static ACache instance;
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		if (instance == null || !instance.cacheDir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	public void put(String key, String value) {
		put(key, value, -1);
	}

	public void put(String key, String value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			write(key, value.getBytes("UTF-8"), saveTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			oos.close();
			write(key, bos.toByteArray(), -1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	private File file(String key) {
		try {
			return new File(cacheDir, URLEncoder.encode(key, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalArgumentException(key);
		}
	}

	// 文件内容：过期时刻（毫秒，0为永不过期）+ 数据
	private synchronized void write(String key, byte[] data, int saveTime) throws IOException {
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
		try {
			out.writeLong(deadline);
			out.write(data);
		} finally {
			out.close();
		}
	}

	private synchronized byte[] read(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			byte[] data;
			long deadline;
			try {
				deadline = in.readLong();
				data = new byte[(int) f.length() - 8];
				in.readFully(data);
			} finally {
				in.close();
			}
			if (deadline != 0 && System.currentTimeMillis() > deadline) {
				f.delete();
				return null;
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
