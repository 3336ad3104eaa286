package com.galrivio.dd.configuration;

import java.util.Collections;

import org.hibernate.exception.LockAcquisitionException;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

/**
 *
 * Spring-retry configuration of a retry template with exponential back off policy
 * for lock acquisition failures
 *
 */
@Configuration
@EnableRetry
public class RetryConfiguration
{

    @Bean(name = "lockAcquisitionRetry")
    public RetryTemplate lockAcquisitionRetry() {
        final RetryTemplate template = new RetryTemplate();
        // Default settings start at 100 ms and double each time, up to 30 s, giving waits of 100,
        // 200, 400 and 800 ms.
        final ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        // Allows 5 attempts in total (up to 4 retries), and only for LockAcquisitionException. Any
        // other exception fails at once.
        final SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(
            5, Collections.singletonMap(LockAcquisitionException.class, true));

        // Set the backoff policy
        template.setBackOffPolicy(backOffPolicy);

        // Set the retry policy
        template.setRetryPolicy(retryPolicy);
        return template;
    }
}
