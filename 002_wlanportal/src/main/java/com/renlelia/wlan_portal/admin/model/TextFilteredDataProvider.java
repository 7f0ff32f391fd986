/*
 * Narrows the common provider to a plain String filter that starts empty and is stored trimmed.
 */
package com.renlelia.wlan_portal.admin.model;

import com.renlelia.wlan_portal.service.PortalManagement;

import java.util.Objects;

public abstract class TextFilteredDataProvider<E,K> extends CommonDataProvider<E,K,String> {
    private static final long serialVersionUID = 1L;

    protected TextFilteredDataProvider(PortalManagement portalManagement,
                                       PortalManagement.EntityManager<E,K,String> entityManager) {
        super(portalManagement, entityManager, "");
    }

    @Override
    public void setFilter(String filterText) {
        Objects.requireNonNull(filterText, "Filter text cannot be null");
        // Compares after trimming, so input that differs only in surrounding spaces, such as " ab
        // " against a stored "ab", causes no refresh.
        if (Objects.equals(this.filter, filterText.trim())) {
            return;
        }
        super.setFilter(filterText.trim());
    }

}
