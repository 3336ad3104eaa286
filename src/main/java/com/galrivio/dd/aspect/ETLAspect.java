/*
 * Decides whether calls into the four classes named in the pointcut run at all, based on the
 * migrate.db flag. The flag starts from the Spring property, false if unset. While it is true,
 * each intercepted call rereads ./config/application.properties, so setting the key to false there
 * resumes forwarding without a restart. Once the flag is false, the file is no longer read, and
 * false stays in effect for the life of the bean.
 */
package com.galrivio.dd.aspect;

import com.galrivio.ap.fileutils.APFileUtils;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * <h1>ETLAspect</h1>
 * The Aspect that blocks event log calls while a database migration is enabled
 *
 */
@Component
@Aspect
public class ETLAspect {

    /**
     * This is mutable state on a singleton: measure overwrites it on every reload, and all
     * intercepted threads share it.
     */
    @Value("${migrate.db:false}")
    private boolean migrateDb;
    public static final Logger LOGGER = LoggerFactory.getLogger(ETLAspect.class);

    public ETLAspect() {
    }

    @Pointcut("within(com.galrivio.dd.controller.httpsserver.HttpsServerEventLogAuthorizedController) || "
                            + "within(com.galrivio.dd.controller.httpsserver.HttpsServerEventLogController) || "
                            + "within(com.galrivio.dd.mqtt.listener.DDMqttListener) || "
                            + "within(com.galrivio.dd.util.DDRestPoller2)")
    public void entry() {

    }

    @Around("entry()")
    public Object measure(ProceedingJoinPoint joinPoint) throws Throwable {
        //Reloading the property value
        if(migrateDb) {
            PropertiesConfiguration propertiesConfiguration = APFileUtils
                    .readProperties("./config/application.properties");
            // If the key is missing from the file, the current value stays true, so calls stay
            // blocked.
            if (propertiesConfiguration.containsKey("migrate.db")) {
                migrateDb = propertiesConfiguration.getBoolean("migrate.db");
            }
        }
        LOGGER.info("Inside Aspect @Around");
        if(!this.migrateDb) {
            LOGGER.info("Forwarding call from Aspect");
            return joinPoint.proceed();
        }
        LOGGER.info("Call blocked by Aspect");
        // A blocked call never reaches the target method, and its caller receives null as the
        // return value.
        return null;

    }


}
