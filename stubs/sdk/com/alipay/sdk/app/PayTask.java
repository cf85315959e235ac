// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing service that cannot be reached here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Answers every payment as not paid (resultStatus 4000), in Alipay's
 * {@code resultStatus={..};memo={..};result={..}} form. Only a test may make the next answer "paid"
 * through {@link #answerNextPaidForTest()}.
 */
public class PayTask {

	private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

	/** The activity would host Alipay's own payment screen; the stand-in shows none. */
	public PayTask(Activity activity) {
	}

	/** Test-only: the next pay() call (once) answers paid (resultStatus 9000); later calls answer unpaid again. */
	public static void answerNextPaidForTest() {
		nextPaid.set(true);
	}

	/** Runs on a worker thread as the SDK requires; showLoading is ignored (there is no payment screen). */
	public String pay(String payInfo, boolean showLoading) {
		if (nextPaid.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
