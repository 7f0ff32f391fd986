/*
 * Edits one Admin at a time through a Vaadin binder that copies the bean's fullName, loginName,
 * email, blocked and doNotify properties into the form's fields and back. The owning logic object
 * drives the form: editEntity loads an admin, or null to close it. The save button writes the
 * fields into that same admin instance and hands it to the logic, and cancel clears the form and
 * tells the logic. The field current is shared by the binder, the login-name check and
 * isActive/isDirty, so it decides whether the form counts as open.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.AdminLogic;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.util.AdminLoginValidator;
import com.renlelia.wlan_portal.util.CurrentSite;
import com.renlelia.wlan_portal.util.LoginValidator;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.validator.EmailValidator;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;

import java.util.Objects;

public class AdminForm extends BaseCrudForm<Admin, Long, String> {
    private static final long serialVersionUID = 1L;
    private final TextField fullName;
    private final TextField loginName;
    private final TextField email;
    private final CheckBox blocked;
    private final CheckBox doNotify;
    private final Button cancel;
    private final Button save;
    private final Binder<Admin> binder;
    
    /**
     * The admin being edited, or null when the form is closed; save writes into this instance
     * itself.
     */
    private Admin current;
    
    public AdminForm(AdminLogic viewLogic) {
        super(viewLogic, "admin-form");
        
        setWidthUndefined();
        addStyleName("product-form");
        addStyleName("product-form-wrapper");
        
        addComponent(fullName = new TextField(Messages.getString("AdminForm.full-name")));
        addComponent(loginName = new TextField(Messages.getString("AdminForm.login-name")));
        addComponent(email = new TextField(Messages.getString("AdminForm.email")));
        addComponent(blocked = new CheckBox(Messages.getString("AdminForm.blocked")));
        addComponent(doNotify = new CheckBox(Messages.getString("AdminForm.notify")));
         
        HorizontalLayout buttonArea = new HorizontalLayout();
        buttonArea.addComponent(save = new Button(Messages.getString("AdminForm.save")));
        buttonArea.addComponent(cancel = new Button(Messages.getString("AdminForm.cancel")));
        addComponent(buttonArea);
        
        // The predicate tells the validator which existing admin id may already own the entered
        // login name: none (null), or the admin being edited. Saving an admin under its own
        // unchanged login therefore passes.
        LoginValidator loginValidator = new AdminLoginValidator(
                viewLogic.getPortalManagement(), 
                CurrentSite.getAdminSiteId(), 
                adminId -> adminId == null || Objects.equals(adminId, current.getId()));
        
        binder = new BeanValidationBinder<>(Admin.class);
        binder.forField(fullName)
            .asRequired(Messages.getString("AdminForm.input-required"))
            .bind("fullName");
        binder.forField(loginName)
            .asRequired(Messages.getString("AdminForm.input-required"))
            .withValidator(loginValidator)
            .bind("loginName");
        binder.forField(email)
            .asRequired(Messages.getString("AdminForm.input-required"))
            .withValidator(new EmailValidator(Messages.getString("AdminForm.no-valid-email")))
            .bind("email");
        binder.forField(blocked).bind("blocked");
        binder.forField(doNotify).bind("doNotify");
        
        // Save is enabled only when every binding validates and at least one field differs from
        // what readBean loaded, so an unchanged or invalid form cannot be saved.
        binder.addStatusChangeListener(event -> {
            boolean valid = binder.isValid();
            boolean modified = binder.hasChanges();
            save.setEnabled(valid && modified);
        });
        cancel.addClickListener(event -> cancel());
        save.addClickListener(event -> {
            // writeBeanIfValid copies the fields into current only if all validators pass; on
            // failure nothing is written and the logic is not called.
            if (binder.writeBeanIfValid(current)) {
                viewLogic.saveEntity(current);
            }
        });
    }

    @Override
    public boolean isActive() {
        return current != null;
    }

    @Override
    public boolean isDirty() {
        return current != null && binder.hasChanges();
    }

    @Override
    public void editEntity(final Admin admin) {
        // A null argument only marks the form closed; the fields keep their last values.
        if (admin == null) {
            current = null;
        } else if (current == null || !admin.equals(current)) {
            current = admin;
            binder.readBean(current);
            fullName.focus();
            scrollToTop();
        }
    }

    @Override
    public void cancel() {
        // Cleared before notifying the logic, so isActive and isDirty already report a closed form
        // during that call.
        current = null;
        viewLogic.cancelEntity();
    }
     
}
