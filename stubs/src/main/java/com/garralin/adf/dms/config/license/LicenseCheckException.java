// Stand-in for the maker's licence refusal.
package com.garralin.adf.dms.config.license;

public class LicenseCheckException extends RuntimeException {

    public LicenseCheckException(String message) {
        super(message);
    }
}
