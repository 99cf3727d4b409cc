/*
 * Screen that shows the agreement page. When created, it inflates a layout holding one WebView and
 * loads the address in UrlManage.agreementUrl into that view.
 */
package elvitec.com.noteandmotion.activity;

import android.os.Bundle;
import android.webkit.WebView;

import elvitec.com.noteandmotion.R;
import elvitec.com.noteandmotion.http.UrlManage;

public class AgreementActivity extends BaseActivity {

    private WebView agreement_web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        agreement_web = (WebView) findViewById(R.id.agreement_web);
        agreement_web.getSettings();

        agreement_web.loadUrl(UrlManage.agreementUrl);

    }
}
