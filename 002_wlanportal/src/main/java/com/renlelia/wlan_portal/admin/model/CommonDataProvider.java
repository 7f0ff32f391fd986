/*
 * Adapts an entity manager from PortalManagement to a Vaadin data provider: size and fetch pass
 * the grid query, the current admin site id and the stored filter to the manager. Saving, deleting
 * and changing the filter each go through the manager and then call refreshAll so bound grids
 * query again. Subclasses fix the entity, key and filter types and may add setters that edit the
 * shared filter object in place.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.service.PortalManagement;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.vaadin.data.provider.AbstractDataProvider;
import com.vaadin.data.provider.Query;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonDataProvider<E, K, F> extends AbstractDataProvider<E, String> {
    private static final long serialVersionUID = -8098380711048928050L;
    private static final Logger LOG = LoggerFactory.getLogger(CommonDataProvider.class);

    protected final PortalManagement portalManagement;
    /**
     * Does all reads and writes; subclasses cast it to a narrower manager type for their extra
     * actions.
     */
    protected final PortalManagement.EntityManager<E, K, F> entityManager;
    /**
     * Starts as the constructor's default and is read on every size and fetch call, so a change
     * shows only after a refresh.
     */
    protected F filter;

    protected CommonDataProvider(PortalManagement portalManagement,
                                 PortalManagement.EntityManager<E, K, F> entityManager,
                                 F filterDefault) {
        this.portalManagement = portalManagement;
        this.entityManager = entityManager;
        this.filter = filterDefault;
    }

    public void setFilter(F filter) {
        this.filter = filter;
        refreshAll();
    }

    public PortalManagement getPortalManagement() {
        return portalManagement;
    }

    public E getEntityById(K id) {
        return entityManager.getEntityById(id);
    }

    public E getEntityByParam(String id) {
        return entityManager.getEntityByParam(id);
    }

    @Override
    public String getId(E entity) {
        // Vaadin identifies items by the manager's key turned into a string, so entities whose
        // keys print the same count as one item.
        return entityManager.getId(entity).toString();
    }

    public boolean saveEntity(E entity) {
        boolean result = entityManager.saveEntity(entity);
        refreshAll();
        return result;
    }

    public boolean deleteEntity(E entity) {
        boolean result = entityManager.deleteEntity(entity);
        refreshAll();
        return result;
    }

    /**
     * Tells Vaadin that items are fetched from the backend on demand rather than held in memory.
     */
    public boolean isInMemory() {
        return false;
    }

    @Override
    public int size(Query<E, String> query) {
        return entityManager.countEntities(query, CurrentSite.getAdminSiteId(), filter);
    }

    @Override
    public Stream<E> fetch(Query<E, String> query) {
        final List<E> entities = entityManager.fetch(query, CurrentSite.getAdminSiteId(), filter);
        return entities.stream();
    }

    /**
     * A null email counts as success with nothing sent; a send failure is logged and reported as
     * false instead of thrown.
     */
    public boolean sendMail(final Email email) {
        if (email == null)
            return true;
        try {
            portalManagement.sendMail(email);
            return true;
        } catch (EmailException e) {
            LOG.error("mail failed", e);
            return false;
        }
    }

    public E createEntity() {
        throw new UnsupportedOperationException();
    }
}
