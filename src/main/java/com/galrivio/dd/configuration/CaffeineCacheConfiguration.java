/*
 * Builds the application's CacheManager from properties, with one Caffeine cache for each name
 * listed in spring.cache.cache-names. spring.cache.caffeine.allowNullValues controls whether null
 * values may be cached.
 */
package com.galrivio.dd.configuration;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.cache.caffeine.CaffeineCache;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class CaffeineCacheConfiguration {

    private final Environment environment;

    public CaffeineCacheConfiguration(Environment environment) {
        this.environment = environment;
    }

    @Value("${spring.cache.caffeine.allowNullValues:false}")
    private boolean allowNullValues;

    /**
     * This placeholder has no default, so the property must resolve for this configuration bean to
     * be created.
     */
    @Value("${spring.cache.cache-names}")
    private List<String> cacheNames;

    /**
     * Builds a Caffeine cache manager with one cache per configured name, using the
     * per-cache spec if present, otherwise the shared spec.
     *
     * @return the cache manager
     */
    @Bean
    public CacheManager cacheManager() {
        CaffeineCacheManager cacheManager = new CaffeineCacheManager();
        cacheManager.setAllowNullValues(allowNullValues);
        // A missing or empty list of names produces a manager with no custom caches registered.
        if (CollectionUtils.isNotEmpty(cacheNames)) {
            cacheNames.forEach(cacheName -> {
                // For a cache named users, this looks up spring.cache.caffeine.spec.users. If that
                // is null, empty or whitespace, it falls back to the shared
                // spring.cache.caffeine.spec.
                String spec = environment.getProperty("spring.cache.caffeine.spec." + cacheName);
                if (StringUtils.isBlank(spec)) {
                    spec = environment.getProperty("spring.cache.caffeine.spec");
                }
                Cache<Object, Object> caffeine;
                if (StringUtils.isNotBlank(spec)) {
                    // The spec is parsed as a Caffeine spec string such as
                    // maximumSize=500,expireAfterWrite=10m. A malformed spec throws here and fails
                    // bean creation.
                    caffeine = Caffeine.from(spec).build();
                } else {
                // With no spec at all, the cache has no size or expiry limits.
                caffeine = Caffeine.newBuilder().build(); //NOSONAR
                }
                CaffeineCache caffeineCache = new CaffeineCache(cacheName, caffeine);
                // The CaffeineCache wrapper only carries the native cache, and it is the native
                // cache that gets registered under the name.
                cacheManager.registerCustomCache(cacheName, caffeineCache.getNativeCache());
            });
        }
        return cacheManager;
    }

}
