/*
 * Rejects requests whose URI contains "pubsub" unless the license's DD_DATA_SOURCE feature block
 * enables a matching protocol. preHandle picks the feature to check from URI substrings and passes
 * it to hasLicenseFeature, which reads the license JSON from the lazily injected service. A failed
 * check throws DDDataSourceLicenseException. Requests without "pubsub", or arriving while the
 * service is null, pass unchecked.
 */
package com.galrivio.dd.configuration;

import com.galrivio.ap.components.license.service.ILicenseFeatureService;
import com.galrivio.dd.controller.exception.DDDataSourceLicenseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class PubSubBridgeInterceptor implements HandlerInterceptor
{

    private static final String PUBSUB = "pubsub";
    private static final String OPCUA = "OPCUA";
    private static final String OPCDA = "OPCDA";
    private static final String MODBUSTCP = "MODBUSTCP";
    private static final String MODBUSRTU = "MODBUSRTU";
    private static final String OPCCLASSIC = "opcclassic";
    private static final String TRUSTED_CERTIFICATE = "trustedcertificate";
    private ILicenseFeatureService licenseFeatureService;

    String[] pubsubProtocols = { OPCUA, OPCDA, MODBUSTCP, MODBUSRTU };

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response,
        final Object handler) throws Exception
    {
        final String url = request.getRequestURI();
        boolean isValid = true;
        // contains is case-sensitive, so "PubSub" in a URI skips the license check.
        if (url.contains(PUBSUB) && getLicenseFeatureService() != null) {
            // OPCUA.toLowerCase() yields "opcua"; trusted-certificate URIs are also gated on the
            // OPCUA feature.
            if (url.contains(OPCUA.toLowerCase()) || url.contains(TRUSTED_CERTIFICATE))
                isValid = hasLicenseFeature(OPCUA);
            else if (url.contains(OPCCLASSIC))
                isValid = hasLicenseFeature(OPCDA) ? true : false;
            else {
                // Any one enabled protocol is enough: with OPCUA false and OPCDA true, the loop
                // stops on the second pass with isValid true; if none is enabled, the last result
                // (false) remains.
                for (final String pubsubProtocol : pubsubProtocols) {
                    isValid = hasLicenseFeature(pubsubProtocol);
                    if (isValid)
                        break;
                }
            }
        }

        // A failed check throws instead of returning false, so preHandle only ever returns true.
        if (!isValid)
            throw new DDDataSourceLicenseException();

        return isValid;
    }

    /***
     * Checks whether the given data source feature is enabled in the license
     *
     * @param feature
     * @return
     */
    public boolean hasLicenseFeature(final String feature)
    {
        // org.json's getJSONObject throws if the DD_DATA_SOURCE key is absent, whereas a missing
        // feature key inside it yields false below.
        final JSONObject licenseFeatures =
            licenseFeatureService.getLicenseFeatures().getJSONObject("DD_DATA_SOURCE");
        if (licenseFeatures.has(feature))
            return licenseFeatures.getBoolean(feature);
        return false;
    }

    /**
     * @return the licenseFeatureService
     */
    public ILicenseFeatureService getLicenseFeatureService()
    {
        return licenseFeatureService;
    }

    /**
     * @param licenseFeatureService
     *            the licenseFeatureService to set
     */
    @Autowired
    @Lazy
    public void setLicenseFeatureService(final ILicenseFeatureService licenseFeatureService)
    {
        this.licenseFeatureService = licenseFeatureService;
    }

}
