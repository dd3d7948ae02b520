/*
 * Shows one question-and-answer entry, picked by the integer "link" extra on the launching intent.
 * onCreate sets the layout, then prepareContent fills the header, body and signature text views
 * for ids 1 to 5, then the action bar is titled. Any other id, including the -1 default used when
 * the extra is absent, matches no case and leaves the three views with whatever text the layout
 * itself defines.
 */
package se.braretro.mentometer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import se.bradavo.resources.R;

public class FAQActivity extends ActionBarActivity {

    TextView textView;

    String text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before prepareContent, because findViewById looks only in the
        // current content view; called earlier it would return null and the setText calls would
        // throw.
        setContentView(R.layout.faq_view);
        prepareContent();
        prepareActionBar();
    }

    private void prepareContent() {
        // With no "link" extra this yields -1, which falls through the switch without a default
        // branch, so nothing is written.
        int linkID = getIntent().getIntExtra("link", -1);
        switch (linkID) {
            // Each case writes the same three views, and the name view takes a two-line value
            // split by "\n", with the person on the first line and the association on the second.
            case 1:
                ((TextView) findViewById(R.id.faq_text_header)).setText("Varför omröstningar");
                ((TextView) findViewById(R.id.faq_text))
                        .setText("För att kunna ställa en stadig prognos med statistik behöver vi bra underlag. " +
                                "Detta underlag skaffar vi genom att ha frågeställningar hos våre förtroendevalda medlemmar. " +
                                "tillsammans med er kan vi bla bla bla..");
                ((TextView) findViewById(R.id.faq_name)).setText("Erik Exempel\nExempelföreningen");
                break;
            case 2:
                ((TextView) findViewById(R.id.faq_text_header)).setText("Vad sker i framtiden?");
                ((TextView) findViewById(R.id.faq_text)).setText("Lorem ipsum dolor");
                ((TextView) findViewById(R.id.faq_name)).setText("Lorem Ipsum\nExempelföreningen");
                break;
            case 3:
                ((TextView) findViewById(R.id.faq_text_header)).setText("Sparar ni personlig information?");
                ((TextView) findViewById(R.id.faq_text)).setText("Lorem ipsum dolor");
                ((TextView) findViewById(R.id.faq_name)).setText("Lorem Ipsum\nExempelföreningen");
                break;
            case 4:
                ((TextView) findViewById(R.id.faq_text_header)).setText("Hur fungerar statistiken?");
                ((TextView) findViewById(R.id.faq_text)).setText("Lorem ipsum dolor");
                ((TextView) findViewById(R.id.faq_name)).setText("Lorem Ipsum\nExempelföreningen");
                break;
            case 5:
                ((TextView) findViewById(R.id.faq_text_header)).setText("Vilken roll har jag som invald?");
                ((TextView) findViewById(R.id.faq_text)).setText("Lorem ipsum dolor");
                ((TextView) findViewById(R.id.faq_name)).setText("Lorem Ipsum\nExempelföreningen");
                break;
        }
    }

    public void prepareActionBar() {
        // The title comes from a string resource, so it follows the device language, unlike the
        // FAQ texts set in prepareContent.
        getSupportActionBar().setTitle(getString(R.string.contact_ab_text));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
