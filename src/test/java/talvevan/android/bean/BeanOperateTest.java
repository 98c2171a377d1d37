package talvevan.android.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

/** The portrait replies (NetTaskUtil.getHeadBeanTask / getDetailTask): {"result":[...]} with GBK-encoded values. */
public class BeanOperateTest {

    @Test
    public void headReplyKeepsEachEntryWithItsGbkEncodedValues() throws Exception {
        String name = URLEncoder.encode("张三", "gbk");
        String sign = URLEncoder.encode("一路平安", "gbk");
        String reply = "{\"result\":[{\"friend_name\":\"" + name + "\",\"image_name\":\"zs.jpg\",\"message\":\"" + sign
                + "\"},{\"friend_name\":\"13800000000\",\"image_name\":\"a%2Bb.jpg\"}]}\r\n";

        List<HeadBean> list = BeanOperate.getHeadBeanList(reply);

        assertEquals(2, list.size());
        assertEquals(name, list.get(0).getFriend_name());
        assertEquals("张三", URLDecoder.decode(list.get(0).getFriend_name(), "gbk"));
        assertEquals("一路平安", URLDecoder.decode(list.get(0).getMessage(), "gbk"));
        assertEquals("zs.jpg", list.get(0).getImage_name());
        assertEquals("a+b.jpg", URLDecoder.decode(list.get(1).getImage_name(), "gbk"));
        assertNull(list.get(1).getMessage());
    }

    @Test
    public void anErrorReplyGivesNoList() {
        assertNull(BeanOperate.getHeadBeanList("Error:No Data"));
        assertEquals(0, BeanOperate.getHeadBeanList("{\"result\":[]}").size());
    }
}
