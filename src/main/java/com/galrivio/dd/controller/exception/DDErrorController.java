/*
 * Serves requests mapped to /error by logging the request URL and servlet error status when one is
 * present, then returning the view or redirect named by the redirect.page property.
 */
package com.galrivio.dd.controller.exception;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMapping;

public class DDErrorController implements ErrorController
{
    public final static Logger LOG         = LoggerFactory.getLogger(DDErrorController.class);
    public static final String REDIRECT_PAGE = "redirect.page";

    @Autowired
    Environment                env;

    @RequestMapping("/error")
    public String handleError(HttpServletRequest request)
    {
        // Null when the request carries no servlet error status, such as a direct call to /error,
        // and then nothing is logged.
        Object status = request.getAttribute("javax.servlet.error.status_code");

        if (status != null)
        {
            LOG.error("Recieved error response from domain {}{}", request.getRequestURL(), "  with Error code " + status.toString());
        }
        // Environment returns null here when redirect.page is not defined.
        return env.getProperty(REDIRECT_PAGE);
    }

}
