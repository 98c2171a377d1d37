package talvevan.android.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 分页获取数据
 */
@SuppressWarnings({"rawtypes"})
public class DataServer {

	/**
	 * 分页获取数据
	 * @param listData 查询到的全部数据
	 * @param pageCount 要求的每页个数
	 * @param page 起始下标，超出范围时返回全部数据
	 */
	public static Object getPageData(Object listData, int pageCount, int page){
		List listObj = new ArrayList();
		if(listData == null) return listObj;
		int currentCount=0;//currentCount 已截取个数，与pageCount参数作比较
		// Input that is not a List returns an empty list.
		if(listData instanceof List){
			List list = (List)listData;
			int len = list.size();
			// A start at or past the end returns the input list itself. For example, page 10 of 8
			// items returns all 8.
			if(page >= len) return list;
			for(int i=page; i<len && currentCount<pageCount; i++){
				currentCount++;
				listObj.add(list.get(i));
			}
		}
		return listObj;
	}

}
