/*
 * Declares shared application beans: a four-thread task scheduler, a ModelMapper and a
 * DDEventService. The scheduler is marked @Primary so that it is chosen when several scheduler
 * beans could be injected.
 */
package com.galrivio.dd.configuration;

import com.galrivio.dd.ruleengine.notification.DDEventService;

import org.modelmapper.ModelMapper;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
public class TaskConfiguration
{
    /**
     * To run all dynamic scheduling tasks
     *
     * @return
     */
    @Primary
    @Bean
    public ThreadPoolTaskScheduler threadPoolTaskScheduler()
    {
        final ThreadPoolTaskScheduler threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
        // With four threads, at most four scheduled tasks run at once; further due tasks wait for
        // a free thread.
        threadPoolTaskScheduler.setPoolSize(4);
        return threadPoolTaskScheduler;
    }

    /**
     * Shared object mapper bean
     *
     * @return ModelMapper
     */
    @Bean
    public ModelMapper modelMapper()
    {
        return new ModelMapper();
    }

    /**
     * DD event service bean
     *
     * @return
     */
    @Bean
    public DDEventService ddeventService()
    {
        return new DDEventService();
    }

}
