// Stand-in for Google One Tap (j1.b_2 = BeginSignInRequest, with e_2 = PasswordRequestOptions and
// b_3 = GoogleIdTokenRequestOptions). The stand-in client never reads a request, so the builders
// keep nothing.
package j1;

public class b_2 {
    /** = builder() */
    public static Builder A() {
        return new Builder();
    }

    public static class Builder {
        /** = setPasswordRequestOptions */
        public Builder f(e_2 options) {
            return this;
        }

        /** = setGoogleIdTokenRequestOptions */
        public Builder c(b_3 options) {
            return this;
        }

        /** = build() */
        public b_2 a() {
            return new b_2();
        }
    }

    public static class e_2 {
        public static Builder A() {
            return new Builder();
        }

        public static class Builder {
            /** = setSupported */
            public Builder b(boolean supported) {
                return this;
            }

            public e_2 a() {
                return new e_2();
            }
        }
    }

    public static class b_3 {
        public static Builder A() {
            return new Builder();
        }

        public static class Builder {
            /** = setSupported */
            public Builder d(boolean supported) {
                return this;
            }

            /** = setServerClientId */
            public Builder c(String serverClientId) {
                return this;
            }

            /** = setFilterByAuthorizedAccounts */
            public Builder b(boolean filterByAuthorizedAccounts) {
                return this;
            }

            public b_3 a() {
                return new b_3();
            }
        }
    }
}
