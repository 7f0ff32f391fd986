/*
 * Admin list view of Principals: a grid with a text filter and a top bar whose edit, activate,
 * refuse and delete buttons act on the selected row through UserLogic. A selection change enables
 * or disables those buttons and reloads the form only while the form is open. activatePrincipal
 * and refusePrincipal build a notification mail, change the principal's state through the data
 * provider, and send the mail only when that change succeeds; each failure shows a notification.
 * The grid shows name, login, blocked and validation-time columns and starts sorted by name.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.util.DateUtil;
import com.renlelia.wlan_portal.admin.logic.UserLogic;
import com.renlelia.wlan_portal.admin.model.UserDataProvider;
import com.renlelia.wlan_portal.entities.Principal;
import com.renlelia.wlan_portal.view.DateHelper;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.renlelia.wlan_portal.view.TextHelper;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.renderers.DateRenderer;
import com.vaadin.ui.themes.ValoTheme;

import java.text.DateFormat;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

//-------------------------------------------------------------------------------------------------
@SpringComponent
@UIScope
public class UserView extends TextFilteredView<Principal, Long>
{
	private static final long            serialVersionUID = 1L;
	private static final Logger          LOG              = LoggerFactory.getLogger(UserView.class);
	public static final String           VIEW_NAME        = "UserInventory";

	/**
	 * Supplies the DateFormat that createGrid passes to UserGrid for the validated-at column.
	 */
	@Autowired
	private DateHelper                   dateHelper;

	private Button                       editButton;
	private Button                       deleteButton;
	private Button                       activateButton;
	private Button                       refuseButton;

	//---------------------------------------------------------------------------------------------
	@Autowired
	public UserView(UserDataProvider dataProvider)
	{
		super(dataProvider);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onSelectionChanged(Principal oldValue, Principal newValue)
	{
		// With the form open, the newly selected principal is loaded into it (null when the
		// selection is cleared); with the form closed, null is passed so no form opens.
		editEntity(form.isActive() ? newValue : null);
		// Only a selected principal with no validatedAt value counts as unvalidated; an already
		// validated selection enables edit but not activate or refuse.
		boolean unvalidated = (newValue != null && newValue.getValidatedAt() == null);
		editButton.setEnabled(newValue != null);
		// isDeletable receives null when nothing is selected.
		deleteButton.setEnabled(viewLogic.isDeletable(newValue));
		activateButton.setEnabled(unvalidated);
		refuseButton.setEnabled(unvalidated);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected UserForm createForm()
	{
		// The cast relies on createLogic below, which builds viewLogic as a UserLogic.
		return new UserForm((UserLogic)viewLogic);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected UserGrid createGrid()
	{
		return new UserGrid(dateHelper.dateFormat());
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected UserLogic createLogic()
	{
		// The logic is given this view and the data provider cast to UserDataProvider.
		return new UserLogic(this, (UserDataProvider)dataProvider);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected HorizontalLayout createTopBar()
	{
		Component filter = createFilter(Messages.getString("UserView.filter-hint"));

		editButton = new Button(Messages.getString("UserView.edit"));
		editButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
		editButton.setIcon(VaadinIcons.EDIT);
		// All four buttons start disabled; onSelectionChanged enables them once a row is selected.
		editButton.setEnabled(false);
		editButton.addClickListener(e -> viewLogic.editEntity(grid.getSelectedRow()));

		deleteButton = new Button(Messages.getString("UserView.delete"));
		deleteButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
		deleteButton.setIcon(VaadinIcons.TRASH);
		deleteButton.setEnabled(false);
		deleteButton.addClickListener(e -> viewLogic.deleteEntity(grid.getSelectedRow()));

		activateButton = new Button(Messages.getString("UserView.activate"));
		activateButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
		activateButton.setIcon(VaadinIcons.CHECK);
		activateButton.setEnabled(false);
		// Activate and refuse pass the grid's selected row to the user-specific methods of
		// UserLogic, so viewLogic is cast here.
		activateButton.addClickListener(
		                e -> ((UserLogic)viewLogic).activatePrincipal(grid.getSelectedRow()));

		refuseButton = new Button(Messages.getString("UserView.refuse"));
		refuseButton.addStyleName(ValoTheme.BUTTON_PRIMARY);
		refuseButton.setIcon(VaadinIcons.BAN);
		refuseButton.setEnabled(false);
		refuseButton.addClickListener(
		                e -> ((UserLogic)viewLogic).refusePrincipal(grid.getSelectedRow()));

		HorizontalLayout topLayout = new HorizontalLayout();
		topLayout.setWidth("100%");
		topLayout.addComponent(filter);
		topLayout.addComponent(editButton);
		topLayout.addComponent(activateButton);
		topLayout.addComponent(refuseButton);
		topLayout.addComponent(deleteButton);
		topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
		// The filter takes all spare width, which pushes the buttons to the right.
		topLayout.setExpandRatio(filter, 1);
		topLayout.setStyleName("top-bar");
		return topLayout;
	}

	//---------------------------------------------------------------------------------------------
	private Email createUserMail(Principal princ, boolean activate)
	{
		String userMail = princ.getEmail();
		// Without an address, no mail is built and null is returned; callers still pass the result
		// to sendMail.
		if(userMail == null || userMail.isEmpty())
			return null;
		try
		{
			Email mail = new SimpleEmail();
			mail.addTo(princ.getEmail(), princ.getFullName());
			// Subject and body both use the site name; the body joins three messages: an opening
			// with the full name, the activation or refusal text with site name and login, and a
			// greeting.
			mail.setSubject(Messages.getString("UserView.mail-subject", princ.getSite().getName()));
			String txt = Messages.getString("UserView.mail-text", princ.getFullName())
			                + (activate
			                                ? Messages.getString("UserView.activated", princ.getSite().getName(),
			                                                princ.getLoginName())
			                                : Messages.getString("UserView.refused", princ.getSite().getName(),
			                                                princ.getLoginName()))
			                + Messages.getString("UserView.greeting");
			mail.setMsg(txt);
			return mail;
		}
		catch(EmailException ex)
		{
			// A failure while building, such as addTo rejecting the address, is logged and yields
			// null instead of propagating.
			LOG.error("Failed to create mail", ex);
			return null;
		}
	}

	//---------------------------------------------------------------------------------------------
	public void activatePrincipal(Principal princ)
	{
		// The mail is built before the state change, from the principal's fields as they are now.
		Email mail = createUserMail(princ, true);
		// Example: when activation returns true, the mail is sent and a false sendMail result
		// shows the send-failed notification; when activation returns false, no mail is sent and
		// activation-failed is shown.
		if(((UserDataProvider)dataProvider).activatePrincipal(princ))
		{
			// send mail when activation was successful
			if(!dataProvider.sendMail(mail))
				NotificationHelper.show(new Notification(Messages.getString("UserView.sendmail-failed")));
		}
		else
		{
			showSaveNotification(Messages.getString("UserView.activation-failed"));
		}
	}

	//---------------------------------------------------------------------------------------------
	public void refusePrincipal(Principal princ)
	{
		Email mail = createUserMail(princ, false);
		// Same flow as activation: the mail goes out only after a successful refusal, and a
		// refusal failure shows refuse-failed.
		if(((UserDataProvider)dataProvider).refusePrincipal(princ))
		{
			// send mail when refusal was successful
			if(!dataProvider.sendMail(mail))
				NotificationHelper.show(new Notification(Messages.getString("UserView.sendmail-failed")));
		}
		else
		{
			showSaveNotification(Messages.getString("UserView.refuse-failed"));
		}
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public String getName()
	{
		return VIEW_NAME;
	}

	//---------------------------------------------------------------------------------------------
	private static final class UserGrid extends DataGrid<Principal>
	{
		private static final long serialVersionUID = 1L;

		public UserGrid(DateFormat dateFormat)
		{
			// The grid fills its container.
			setSizeFull();
			DateRenderer dtRenderer = new DateRenderer(dateFormat);
			Grid.Column<Principal, String> nameColumn;
			nameColumn = addColumn(u -> u.getFullName());
			nameColumn.setSortable(true).setSortProperty("fullName").setCaption(Messages.getString("UserView.full-name"));
			addColumn(u -> u.getLoginName()).setSortable(true)
			                .setSortProperty("loginName").setCaption(Messages.getString("UserView.login-name"));
			addColumn(u -> TextHelper.yesno(u.isBlocked())).setSortable(true)
			                .setSortProperty("blocked").setCaption(Messages.getString("UserView.blocked"));
			// validatedAt is converted with DateUtil.dateFrom so that DateRenderer can show it in
			// the injected format; each setSortProperty names the property to sort by.
			addColumn(u -> DateUtil.dateFrom(u.getValidatedAt()), dtRenderer).setSortable(true)
			                .setSortProperty("validatedAt").setCaption(Messages.getString("UserView.validated-at"));
			// Initial sort is by full name, ascending.
			sort(nameColumn, SortDirection.ASCENDING);
		}
	}
}
