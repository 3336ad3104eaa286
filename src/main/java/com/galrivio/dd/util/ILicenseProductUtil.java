/*
 * Declares a single no-argument void license migration operation for implementations to supply.
 */
package com.galrivio.dd.util;

public interface ILicenseProductUtil {

    public void migrateLicense();
}
