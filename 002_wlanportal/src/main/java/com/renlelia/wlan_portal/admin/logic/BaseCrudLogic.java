package com.renlelia.wlan_portal.admin.logic;

import com.renlelia.wlan_portal.admin.model.CommonDataProvider;
import com.renlelia.wlan_portal.admin.view.BaseCrudView;
import com.renlelia.wlan_portal.service.PortalManagement;
import com.vaadin.server.Page;

import de.steinwedel.messagebox.ButtonOption;
import de.steinwedel.messagebox.MessageBox;

import java.io.Serializable;

/**
 * Shared CRUD flow: E is the entity, K its key and F the filter type. It keeps the URI fragment
 * "!viewName/id" in step with the entity being edited.
 */
public abstract class BaseCrudLogic<E, K, F> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final BaseCrudView<E, K, F> view;

	protected final CommonDataProvider<E, K, F> dataProvider;

	protected final String fragmentPrefix;

	protected BaseCrudLogic(BaseCrudView<E, K, F> view, CommonDataProvider<E, K, F> dataProvider) {
		this.view = view;
		this.dataProvider = dataProvider;
		// The char concatenates as text because the next operand is a String. A view named "users"
		// gives "!users/".
		this.fragmentPrefix = '!' + view.getName() + '/';
	}

	/**
	 * Cancels the current entity editing and programmatically changes the URI
	 * fragment.
	 */
	public void cancelEntity() {
		// The fragment is cleared first, then the editor is closed.
		setFragmentParameter(null);
		view.editEntity(null);
	}

	/**
	 * Saves the specified entity.
	 * @param entity the entity to be saved
	 */
	public void saveEntity(E entity) {
		// The notification is built before the view updates the entity, so the name reflects the
		// entity as passed in.
		view.showSaveNotification(Messages.getString("BaseCrudLogic.updated", nameOfEntity(entity))); //$NON-NLS-1$
		view.editEntity(null);
		view.updateEntity(entity);
		setFragmentParameter(null);
	}

	/**
	 * Deletes the specified entity.
	 * @param entity the entity to be deleted
	 */
	public void deleteEntity(E entity) {
		// When a query is required, deletion waits for Yes. No closes the box without deleting.
		if (mustQuery()) {
			MessageBox mb = MessageBox.createQuestion()
							.withCaption(Messages.getString("BaseCrudLogic.query-title")) //$NON-NLS-1$
							.withMessage(Messages.getString("BaseCrudLogic.delete-query", nameOfEntity(entity))) //$NON-NLS-1$
							.withYesButton(() -> {
								doDeleteEntity(entity);
							}, ButtonOption.caption(Messages.getString("BaseCrudLogic.yes"))) //$NON-NLS-1$
							.withNoButton(ButtonOption.caption(Messages.getString("BaseCrudLogic.no")));  //$NON-NLS-1$
			mb.open();
		} else {
			doDeleteEntity(entity);
		}
	}

	/**
	 * This method is called to really delete the specified entity.
	 * @param entity the entity to be deleted
	 */
	protected void doDeleteEntity(E entity) {
		view.showSaveNotification(Messages.getString("BaseCrudLogic.deleted", nameOfEntity(entity))); //$NON-NLS-1$
		view.editEntity(null);
		view.deleteEntity(entity);
		setFragmentParameter(null);
	}

	/**
	 * Changes the fragment in the URL.
	 * @param id the ID of an entry to be shown in URI
	 */
	protected void setFragmentParameter(String id) {
		String fragmentParameter;
		// A null id yields just the prefix, e.g. "!users/", which enter() ignores.
		if (id == null) {
			fragmentParameter = ""; //$NON-NLS-1$
		} else {
			fragmentParameter = id;
		}

		Page page = Page.getCurrent();
		// false suppresses the fragment-change event, so changing the URI here does not re-enter
		// the view. Page.getCurrent() is bound to the Vaadin request thread.
		page.setUriFragment(fragmentPrefix + fragmentParameter, false);
	}

	/**
	 * Enters a new state and allows UI to react accordingly.
	 * @param param the entity ID referred by the request to enter this view
	 */
	public void enter(String param) {
		// A null or empty parameter leaves the current selection untouched.
		if (param != null && !param.isEmpty()) {
			// findEntity may return null when nothing matches; it is passed to the view unchecked.
			E entity = findEntity(param);
			view.selectAndEditEntity(entity);
		}
	}

	/**
	 * Finds an entity corresponding to the specified URI fragment parameter.
	 * @param id the URI fragment parameter
	 * @return the found entity or null
	 */
	protected E findEntity(String id) {
		return dataProvider.getEntityByParam(id);
	}

	/**
	 * Shows the entity creation UI.
	 */
	public void createEntity() {
		view.createEntity();
	}

	/**
	 * Shows the specified entity for editing.
	 * @param entity entity to be edited.
	 */
	public void editEntity(E entity) {
		if (entity == null) {
			setFragmentParameter(null);
		} else {
			setFragmentParameter(dataProvider.getId(entity));
		}
		view.editEntity(entity);
	}

	/**
	 * Returns true if the specified entity can be deleted.
	 * @param entity the entity to be checked
	 * @return true if the specified entity can be deleted
	 */
	public boolean isDeletable(E entity) {
		// Defaults to false, so only subclasses that override this allow deletion.
		return false;
	}

	/**
	 * Returns the portal management.
	 * @return the portal management
	 */
	public PortalManagement getPortalManagement() {
		return dataProvider.getPortalManagement();
	}

	/**
	 * Override to return false to delete without asking for confirmation.
	 */
	protected boolean mustQuery() {
		return true;
	}

	protected abstract String nameOfEntity(E entity);

}
