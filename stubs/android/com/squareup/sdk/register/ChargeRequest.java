/*
 * Stand-in for the Square Register SDK (not served; it hands payments to the Square Register app):
 * Register is not installed here, so no charge can be made and every job stays unpaid.
 */
package com.squareup.sdk.register;

public final class ChargeRequest {
    public final int totalAmount;
    public final CurrencyCode currencyCode;

    private ChargeRequest(int totalAmount, CurrencyCode currencyCode) {
        this.totalAmount = totalAmount;
        this.currencyCode = currencyCode;
    }

    public static final class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        public ChargeRequest build() {
            return new ChargeRequest(totalAmount, currencyCode);
        }
    }

    public enum ErrorCode {
        TRANSACTION_ALREADY_IN_PROGRESS,
        TRANSACTION_CANCELED
    }

    public static final class Success {
        public final String clientTransactionId;

        Success(String clientTransactionId) {
            this.clientTransactionId = clientTransactionId;
        }
    }

    public static final class Error {
        public final ErrorCode code;
        public final String debugDescription;

        Error(ErrorCode code, String debugDescription) {
            this.code = code;
            this.debugDescription = debugDescription;
        }
    }
}
