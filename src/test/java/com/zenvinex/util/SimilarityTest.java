package com.zenvinex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Voice call and SMS (CallAct, SmsAct) pick a contact by the edit distance of pinyin names and digit strings. */
public class SimilarityTest {

    @Test
    public void distancesOfSpokenNamesAndNumbers() {
        assertEquals(0, Similarity.EditDistance("zhangsan", "zhangsan"));
        assertEquals(1, Similarity.EditDistance("zhangsan", "zhangshan")); // a dropped letter
        assertEquals(1, Similarity.EditDistance("lisi", "lishi"));
        assertEquals(2, Similarity.EditDistance("wangwu", "huangwu")); // w -> h, one inserted
        assertEquals(1, Similarity.EditDistance("13800138000", "13800138001")); // one wrong digit
        assertEquals(2, Similarity.EditDistance("13800138000", "13800183000")); // two digits swapped
        assertEquals(4, Similarity.EditDistance("1380013", "13800138000")); // a number heard short
        assertEquals(5, Similarity.EditDistance("", "zhang"));
    }

    @Test
    public void nearMatchRuleOfCallAct() {
        // CallAct: a distance above 1 still counts when it is under a fifth of the contact's pinyin length
        String contact = "ouyangxiaoming";
        int d = Similarity.EditDistance("ouyanxiaomin", contact);
        assertEquals(2, d);
        assertEquals(true, d > 1 && d / (1.0f + contact.length()) < 0.2f);
        d = Similarity.EditDistance("liming", "lixiaoming");
        assertEquals(4, d);
        assertEquals(false, d / (1.0f + "lixiaoming".length()) < 0.2f);
    }
}
