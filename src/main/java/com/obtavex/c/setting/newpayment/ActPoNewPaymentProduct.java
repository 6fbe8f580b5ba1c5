/*
 * Offers one button that buys the premium product and returns the outcome to the caller.
 */
package com.obtavex.c.setting.newpayment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.privenex.billing.BillingService;
import com.privenex.office.link.R;

/**
 * The payment screen: buys the premium plan through the billing service. A completed purchase
 * ends it with RESULT_PURCHASED; anything else with RESULT_CANCELED.
 */
public class ActPoNewPaymentProduct extends Activity {

    /**
     * 200 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers must test for this
     * value.
     */
    public static final int RESULT_PURCHASED = 200;
    public static final String PRODUCT_PREMIUM = "premium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buy = new Button(this);
        buy.setText(R.string.payment_buy_premium);
        buy.setOnClickListener(v -> {
            // purchase returns its outcome directly; false shows a short notice before the
            // canceled result.
            if (BillingService.purchase(this, PRODUCT_PREMIUM)) {
                setResult(RESULT_PURCHASED);
            } else {
                Toast.makeText(this, R.string.payment_not_completed, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
            // The screen closes after every tap; leaving with back instead gives the caller
            // RESULT_CANCELED, the default.
            finish();
        });
        setContentView(buy);
    }
}
