// Stand-in for the ABC (Agricultural Bank of China) pay caller: billing, so it answers unpaid.
// The bank's app is not on this device: isBankABCAvaiable is false and startBankABC opens
// nothing. Only a test, through setTestAnswer, can make the app "installed" and choose the
// result text it hands back to the caller's activity (extra "from_bankabc_param", e.g.
// "STT=0000" for paid), as the bank app does when the payment ends.
package com.example.caller;

import android.content.Context;
import android.content.Intent;

public class BankABCCaller {
    private static boolean installed;
    private static String returnedParam;

    /**
     * For tests only: whether the bank app counts as installed, and the result text it returns
     * to the caller's activity after a payment (null: it never returns).
     */
    public static synchronized void setTestAnswer(boolean bankAppInstalled, String resultParam) {
        installed = bankAppInstalled;
        returnedParam = resultParam;
    }

    public static synchronized boolean isBankABCAvaiable(Context context) {
        return installed;
    }

    public static void startBankABC(Context context, String callbackPackage, String callbackActivity,
                                    String method, String tokenId) {
        String param;
        synchronized (BankABCCaller.class) {
            if (!installed || returnedParam == null) {
                return;
            }
            param = returnedParam;
        }
        Intent intent = new Intent();
        intent.setClassName(callbackPackage, callbackActivity);
        intent.putExtra("from_bankabc_param", param);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
