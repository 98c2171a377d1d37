package com.zenvinex.util;

/**
 * 相似度：两段文字（姓名拼音、号码数字串）之间的编辑距离
 */
public class Similarity {

	/**
	 * Levenshtein 编辑距离：把 s 变成 t 最少需要的插入、删除、替换次数，0 表示完全相同
	 */
	public static int EditDistance(String s, String t) {
		if (s == null)
			s = "";
		if (t == null)
			t = "";
		int n = s.length(), m = t.length();
		int[] prev = new int[m + 1];
		int[] cur = new int[m + 1];
		for (int j = 0; j <= m; j++)
			prev[j] = j;
		for (int i = 1; i <= n; i++) {
			cur[0] = i;
			for (int j = 1; j <= m; j++) {
				int cost = s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1;
				cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] tmp = prev;
			prev = cur;
			cur = tmp;
		}
		return prev[m];
	}
}
