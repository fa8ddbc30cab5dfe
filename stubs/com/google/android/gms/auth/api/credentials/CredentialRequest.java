/* Stand-in, see com.google.android.gms.auth.api.Auth: what kinds of saved sign-in the app asks for. */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    public static class Builder {
        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public Builder setAccountTypes(String... types) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
