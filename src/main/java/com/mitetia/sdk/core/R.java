package com.mitetia.sdk.core;

public final class R {
    private R() {}

    public static final class bool {

        public static final int isTablet = 2131034122;

        private bool() {}
    }
}
