/*
 * Stand-in for the SendOTP SMS-code library (com.msg91.sendotp.library), which no registry here
 * serves. No SMS gateway exists here: initiate and resend make a random code of the configured
 * length and "send" the message, ##OTP## replaced by the code, to the Android log under the tag
 * SendOtpStandIn with the number. verify accepts only the latest code before it expires.
 */
package com.msg91.sendotp.library;

import android.util.Log;

import java.security.SecureRandom;

public class Verification {

    public static final String TAG = "SendOtpStandIn";

    private final SendOtpVerification.Config config;
    private final VerificationListener listener;
    private final SecureRandom random = new SecureRandom();
    private String code;
    private long expiresAt;

    Verification(SendOtpVerification.Config config, VerificationListener listener) {
        this.config = config;
        this.listener = listener;
    }

    public void initiate() {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(config.otplength); i++) {
            digits.append(random.nextInt(10));
        }
        code = digits.toString();
        expiresAt = System.currentTimeMillis() + Long.parseLong(config.expiry) * 60000L;
        Log.i(TAG, "SMS to " + config.number + ": " + config.message.replace("##OTP##", code));
        listener.onInitiated("code sent to " + config.number);
    }

    /**
     * The channel ("text") is not used: there is only the log.
     */
    public void resend(String channel) {
        initiate();
    }

    public void verify(String code) {
        if (this.code == null || !this.code.equals(code)) {
            listener.onVerificationFailed(new Exception("wrong code"));
        } else if (System.currentTimeMillis() > expiresAt) {
            listener.onVerificationFailed(new Exception("code expired"));
        } else {
            this.code = null;
            listener.onVerified(config.number + " verified");
        }
    }
}
