package talvevan.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;

/** Rules the screens rest on: lunar dates spoken by the assistant, phone and address checks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RulesTest {

	private static String lunar(int y, int m, int d) {
		Lunar lunar = new Lunar(new GregorianCalendar(y, m - 1, d));
		return lunar.cyclical() + lunar.animalsYear() + lunar.datetoString();
	}

	@Test
	public void lunarDates() {
		assertEquals("甲辰龙正月初一", lunar(2024, 2, 10));
		assertEquals("癸卯兔腊月三十", lunar(2024, 2, 9));
		assertEquals("癸卯兔闰二月初一", lunar(2023, 3, 22));
		assertEquals("丙午马正月初一", lunar(2026, 2, 17));
		assertEquals("庚子鼠正月初一", lunar(2020, 1, 25));
		assertEquals("丁卯兔闰六月初一", lunar(1987, 7, 26));
		assertEquals("丁卯兔七月初一", lunar(1987, 8, 24));
	}

	@Test
	public void phoneNumbers() {
		assertTrue(NumberUtil.isCellPhone("13912345678"));
		assertFalse(NumberUtil.isCellPhone("1391234567"));
		assertFalse(NumberUtil.isCellPhone("12345678901"));
		assertFalse(NumberUtil.isCellPhone(null));
		assertFalse(NumberUtil.isCellPhone("张三"));
		assertEquals("13912345678", NumberUtil.getNumber("+86 139-1234-5678"));
		assertEquals("02588886666", NumberUtil.getNumber("025-8888 6666"));
		assertEquals("幺三九", NumberUtil.numberToWord("139"));
	}

	@Test
	public void businessInputChecks() {
		assertTrue(RegularExpression.isNumeric("95588"));
		assertTrue(RegularExpression.isPhoneNumber("+8613912345678"));
		assertTrue(RegularExpression.isWorkPhone("025-88886666"));
		assertTrue(RegularExpression.isWorkPhone("01088886666"));
		assertFalse(RegularExpression.isWorkPhone("88886666-"));
		assertFalse(RegularExpression.isNumeric("139 1234"));
		assertTrue(RegularExpression.isWebUrl("http://www.example.com/shop?id=1"));
		assertTrue(RegularExpression.isWebUrl("shop.example.cn"));
		assertFalse(RegularExpression.isWebUrl("not a site"));
	}
}
