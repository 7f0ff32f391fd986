/*
 * Edits the EAP controller settings of the current site in one form bound through a
 * BeanValidationBinder. The constructor builds the fields and binder once. Each enter reads the
 * site's controller into the binder. Save writes the fields back into that same object only when
 * all validators pass and then hands it to EAPControllerLogic, while Discard reads it again.
 * currentController holds the edited object between these calls and is cleared on leaving.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.PortalConfiguration;
import com.renlelia.wlan_portal.admin.logic.EAPControllerLogic;
import com.renlelia.wlan_portal.entities.EAPController;
import com.renlelia.wlan_portal.entities.Site;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.data.BeanValidationBinder;
import com.vaadin.data.Binder;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewBeforeLeaveEvent;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Layout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class EAPControllerView extends CssLayout implements View {

	private static final long serialVersionUID = 1L;
	public static final String VIEW_NAME = "EAPControllerEditor"; //$NON-NLS-1$

	private Label heading;
	private TextField description;
	private TextField url;
	private TextField login;
	private TextField pw;
	private TextField redirectUrl;
	private Button save;
	private Button discard;
	private Label errorLabel;
	/**
	 * Null before the first entry and after leaving, which makes Save a no-op at those times.
	 */
	private EAPController currentController = null;
	private EAPControllerLogic viewLogic; 
	private Binder<EAPController> binder;

	@Autowired
	public EAPControllerView(EAPControllerLogic logic) {
		viewLogic = logic;

		setSizeFull();
		addStyleName("controller-view"); //$NON-NLS-1$
		// The id is also the element id that the scroll script in editController looks up.
		setId("controller-view"); //$NON-NLS-1$
		
		Layout form = new VerticalLayout();
		form.addStyleName("controller-form");  //$NON-NLS-1$

		form.addComponent(heading = new Label(Messages.getString("EAPControllerView.eap-controller")));		 //$NON-NLS-1$
		form.addComponent(description= new TextField(Messages.getString("EAPControllerView.description"))); //$NON-NLS-1$
		description.setWidth(25, Sizeable.Unit.EM); 

		form.addComponent(url = new TextField(Messages.getString("EAPControllerView.url"))); //$NON-NLS-1$
		url.setRequiredIndicatorVisible(true);
		url.setWidth(25, Sizeable.Unit.EM); 

		form.addComponent(login = new TextField(Messages.getString("EAPControllerView.user-name"))); //$NON-NLS-1$
		login.setRequiredIndicatorVisible(true);
		login.setWidth(25, Sizeable.Unit.EM); 

		form.addComponent(pw = new PasswordField(Messages.getString("EAPControllerView.password"))); //$NON-NLS-1$
		pw.setRequiredIndicatorVisible(true);
		pw.setWidth(25, Sizeable.Unit.EM); 

		form.addComponent(redirectUrl = new TextField(Messages.getString("EAPControllerView.redirect-url"))); //$NON-NLS-1$
		redirectUrl.setRequiredIndicatorVisible(true);
		redirectUrl.setWidth(25, Sizeable.Unit.EM); 

		// Set as the binder's status label, where bean-level validation errors appear.
		form.addComponent(errorLabel = new Label("")); //$NON-NLS-1$

		Layout buttons = new HorizontalLayout();
		form.addComponent(buttons);
		
		buttons.addComponent(save = new Button(Messages.getString("EAPControllerView.save"))); //$NON-NLS-1$
		save.addClickListener((event) -> {
			// writeBeanIfValid copies the field values into currentController only when every
			// binding and bean validator passes; otherwise nothing is written and saveController
			// is not called.
			if (currentController != null && binder.writeBeanIfValid(currentController)) {
				viewLogic.saveController(currentController);
			}
        });

		buttons.addComponent(discard = new Button(Messages.getString("EAPControllerView.discard"))); //$NON-NLS-1$
		// Discard re-reads the controller from the current site, overwriting any edits in the
		// fields.
		discard.addClickListener((event) -> editController());

		// validation
		RegexpValidator urlValidator = new RegexpValidator(Messages.getString("EAPControllerView.must-be-valid-url"), PortalConfiguration.URL_REGEXP, true); //$NON-NLS-1$
		binder = new BeanValidationBinder<>(EAPController.class);
		binder.forField(description).bind("description"); //$NON-NLS-1$
		binder.forField(url).withValidator(urlValidator).bind("url"); //$NON-NLS-1$
		binder.forField(login).asRequired(Messages.getString("EAPControllerView.username-required")).bind("login"); //$NON-NLS-1$ //$NON-NLS-2$
		binder.forField(pw).asRequired(Messages.getString("EAPControllerView.password-required")).bind("pw"); //$NON-NLS-1$ //$NON-NLS-2$
		binder.forField(redirectUrl).withValidator(urlValidator).bind("redirectUrl"); //$NON-NLS-1$
		binder.setStatusLabel(errorLabel);
		// Save is enabled only when there are unsaved changes and no validation errors, Discard
		// whenever there are changes.
		binder.addStatusChangeListener((event) -> {
			boolean isValid = !event.hasValidationErrors();
			boolean hasChanges = binder.hasChanges();
			save.setEnabled(hasChanges && isValid);
			discard.setEnabled(hasChanges);
		});
		
		addComponent(form);
	}

	private void editController() {
		Site site = viewLogic.getCurrentSite();
		// The site name fills the argument of the localized heading text.
		heading.setValue(Messages.getString("EAPControllerView.eap-controller-for-site", site.getName())); //$NON-NLS-1$
		
		currentController = site.getEapController();
		binder.readBean(currentController);
		
		// scroll to top
		final String script = String.format("window.document.getElementById('%1$s').scrollTop = 0", getId()); //$NON-NLS-1$
		Page.getCurrent().getJavaScript().execute(script); 
	}

	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		editController();
	}
	
	@Override
	public void beforeLeave(ViewBeforeLeaveEvent event) {
		// While the binder holds unsaved edits only a notice is shown and the default beforeLeave,
		// which lets navigation go ahead, is not called, so the user stays on the view.
		if (binder.hasChanges()) {
			Notification notification = new Notification(Messages.getString("EAPControllerView.values-changed"), Notification.Type.HUMANIZED_MESSAGE); //$NON-NLS-1$
			NotificationHelper.show(notification);
		}
		else {
			currentController = null;
			View.super.beforeLeave(event);
		}
	}
}
