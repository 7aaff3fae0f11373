/*
 * Stand-in for the SendOTP SMS-code library's listener (com.msg91.sendotp.library), which no
 * registry here serves. See SendOtpVerification.
 */
package com.msg91.sendotp.library;

public interface VerificationListener {
    void onInitiated(String response);

    void onInitiationFailed(Exception exception);

    void onVerified(String response);

    void onVerificationFailed(Exception exception);
}
