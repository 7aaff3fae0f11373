/*
 * Stand-in for the SendOTP SMS-code library (com.msg91.sendotp.library), which no registry here
 * serves. Holds the settings that Verification uses; the others are taken and ignored.
 */
package com.msg91.sendotp.library;

import android.content.Context;

public class SendOtpVerification {

    public static Config config(String number) {
        return new Config(number);
    }

    public static Verification createSmsVerification(Config config, VerificationListener listener) {
        return new Verification(config, listener);
    }

    public static class Config {
        final String number;
        String expiry, otplength, message;

        Config(String number) {
            this.number = number;
        }

        public Config context(Context context) {
            return this;
        }

        public Config autoVerification(boolean autoVerification) {
            return this;
        }

        public Config httpsConnection(boolean httpsConnection) {
            return this;
        }

        public Config expiry(String minutes) {
            expiry = minutes;
            return this;
        }

        public Config senderId(String senderId) {
            return this;
        }

        public Config otplength(String otplength) {
            this.otplength = otplength;
            return this;
        }

        public Config message(String message) {
            this.message = message;
            return this;
        }

        public Config build() {
            return this;
        }
    }
}
