/*
 * Opens FAQActivity with and without a "link" extra and reads its header, body and name texts.
 * With link 1 the three views are filled from that entry; without the extra they keep what the
 * layout gives them.
 */
package se.braretro.mentometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.bradavo.resources.R;
import se.braretro.mentometer.activity.FAQActivity;

/**
 * FAQActivity shows the entry its "link" extra picks.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theLinkedEntryIsShown() {
		// The int extra "link" set to 1 picks the entry; its header, the opening words of its text
		// and its signature are checked.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class).putExtra("link", 1);
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
		assertEquals("Varför omröstningar", text(faq, R.id.faq_text_header));
		assertTrue(text(faq, R.id.faq_text).startsWith("För att kunna ställa en stadig prognos"));
		assertEquals("Erik Exempel\nExempelföreningen", text(faq, R.id.faq_name));
	}

	@Test
	public void withoutALinkTheLayoutsTextsStay() {
		FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
		assertEquals("Vanliga frågor", text(faq, R.id.faq_text_header));
		// Without a link nothing fills the body and the name, so both read as empty while the
		// header keeps the layout's title.
		assertEquals("", text(faq, R.id.faq_text));
		assertEquals("", text(faq, R.id.faq_name));
	}
}
