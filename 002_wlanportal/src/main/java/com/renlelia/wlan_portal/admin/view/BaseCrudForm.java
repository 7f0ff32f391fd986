package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.BaseCrudLogic;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.server.Page;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

/**
 * Base for forms editing one entity beside a CRUD view. The type parameters are those of
 * BaseCrudLogic.
 */
public abstract class BaseCrudForm<E, K, F> extends VerticalLayout {
    
    private static final long serialVersionUID = 1L;
    
    protected final BaseCrudLogic<E, K, F> viewLogic;
    
    protected BaseCrudForm(BaseCrudLogic<E, K, F> viewLogic, String id) {
        this.viewLogic = viewLogic;
        // scrollToTop looks the element up by this id, so the id must be unique within the page.
        setId(id);
    }
    
    protected void scrollToTop() {
        // Scroll the form to top using JavaScript.
        String scrollScript = "window.document.getElementById('" + getId() + "').scrollTop = 0;";
        Page.getCurrent().getJavaScript().execute(scrollScript);
    }
    
    protected void showDirtyNotification() {
        showNotification(Messages.getString("BaseCrudForm.values-changed"));
    }
    
    /**
     * Allows leaving when nothing is unsaved. Otherwise it shows a notice and refuses, keeping the
     * input.
     */
    public boolean permitToLeave() {
        if (!isDirty()) {
            return true;
        }
        showDirtyNotification();
        return false;
    }
    
    /**
     * @return <code>true</code> if an entity is currently being edited.
     */
    public abstract boolean isActive();
    
    /**
     * @return <code>true</code> if values have been changed but not yet written
     * to the entity.
     */
    public abstract boolean isDirty();
    
    /**
     * Either new or existing entity loaded for editing.
     */
    public abstract void editEntity(E entity);
    
    /**
     * Cancels editing of the entity.
     */
    public abstract void cancel();
    
    public static void showNotification(String msg) {
        Notification notification = new Notification(msg, Notification.Type.HUMANIZED_MESSAGE);
        NotificationHelper.show(notification);
    }
    
}
