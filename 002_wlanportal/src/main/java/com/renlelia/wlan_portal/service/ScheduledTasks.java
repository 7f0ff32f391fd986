/*
 * Spring-scheduled job that asks PortalManagement to close unused sessions. It logs the start and
 * the end under the same timestamp label.
 */
package com.renlelia.wlan_portal.service;

import com.renlelia.util.DateUtil;
import com.vaadin.spring.annotation.SpringComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

@SpringComponent
public class ScheduledTasks
{
    private static final Logger LOG = LoggerFactory.getLogger(ScheduledTasks.class);

    @Autowired private PortalManagement portalManagement;

    /**
     * Closes unused sessions.
     */
    @Scheduled(fixedDelay = 600_000, initialDelay = 10_000)
    public void cleanup()
    {
        // The job first runs 10 seconds after startup and then 10 minutes after each previous run
        // finishes; this label ties its two log lines together.
        String job = DateUtil.showTimestamp(System.currentTimeMillis());
        LOG.info("Cleanup started: {}", job);
        portalManagement.closeUnusedSessions();
        LOG.info("Cleanup finished: {}", job);
    }
}
