package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.BaseCrudLogic;
import com.renlelia.wlan_portal.admin.model.CommonDataProvider;
import com.renlelia.wlan_portal.view.NotificationHelper;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewBeforeLeaveEvent;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;

import java.util.Objects;

/**
 * General purpose CRUDL component. Use logic to implement detailed functionality.
 */
public abstract class BaseCrudView<E, K, F> extends CssLayout implements View {

	private static final long serialVersionUID = 1L;

	protected BaseCrudLogic<E,K,F> viewLogic = null;
	protected final CommonDataProvider<E, K, F> dataProvider;
	
	protected DataGrid<E> grid;
	protected BaseCrudForm<E, K, F> form = null;
	
	protected BaseCrudView(CommonDataProvider<E, K, F> dataProvider) {
		this.dataProvider = dataProvider;
	}
	
	protected void init() {
		setSizeFull();
		addStyleName("crud-view");

		final HorizontalLayout topLayout = createTopBar();

		viewLogic = createLogic();
		grid = createGrid();

		grid.setDataProvider(dataProvider);

		form = createForm();
		
		// -----------------------------------------------------------------------------------------------------------------
		// add listeners
		grid.asSingleSelect().addValueChangeListener((event) -> {
			// Only a real user change is checked against the form. The rollback below is
			// programmatic, so it comes back through this listener's else branch.
			if (event.isUserOriginated() && !Objects.equals(event.getValue(), event.getOldValue())) {
				// new entity selected or deselected by the user
				if (form != null && !form.permitToLeave()) {
					// current entity cannot simply be left - roll back the selection
					event.getSource().setValue(event.getOldValue());
				}
				else {
					onSelectionChanged(event.getOldValue(), event.getValue());
				}
			}
			else {
				onSelectionChanged(event.getOldValue(), event.getValue());
			}
		});
		
		Component gridLayout = createBarAndGridLayout(topLayout);

		addComponent(gridLayout);

		if (form != null) {
			addComponent(form);
		}
	}

	/**
	 * Called if the selection in the table changes.
	 * Default implementation closes the form.
	 */
	protected void onSelectionChanged(E oldValue, E newValue) {
		// The form stays open if it is dirty, because editEntity skips dirty forms.
		editEntity(null);
	}

	protected abstract HorizontalLayout createTopBar();
	
	protected abstract Component createFilter(String filterHint);
	
	public void showSaveNotification(String message) {
		NotificationHelper.show(new Notification(message, Notification.Type.HUMANIZED_MESSAGE));
	}
	
	protected VerticalLayout createBarAndGridLayout(Component topLayout) {
		final VerticalLayout barAndGridLayout = new VerticalLayout();

		barAndGridLayout.addComponent(topLayout);
		barAndGridLayout.addComponent(grid);
		barAndGridLayout.setSizeFull();
		barAndGridLayout.setExpandRatio(grid, 1);
		barAndGridLayout.setStyleName("crud-main-layout");
		
		return barAndGridLayout;
	}
	
	/**
	 * With no form, editEntity, beforeLeave and the selection guard do nothing, and the view is
	 * just the grid.
	 */
	protected BaseCrudForm<E, K, F> createForm() {
		return null;
	}

	/**
	 * Initializes the view on first entry and passes the view parameters to the logic.
	 * 
	 * Call this method when overriding.
	 * 
	 * @param event View navigation event (automatically handled by Vaadin)
	 */
	@Override
	public void enter(ViewChangeListener.ViewChangeEvent event) {
		// The first entry builds the view here rather than in the constructor. Subclass fields
		// injected after construction, such as the date helper used by createGrid, are only set by
		// this point.
		if (viewLogic == null) {
			init();
		}
		
		viewLogic.enter(event.getParameters());
	}
	
	@Override
	public void beforeLeave(ViewBeforeLeaveEvent event) {
		// The default implementation performs the navigation. Skipping it keeps the user on this
		// view.
		if (form == null || form.permitToLeave()) {
			View.super.beforeLeave(event);
		}
	}

	public void selectRow(E row) {
		grid.getSelectionModel().select(row);
	}	

	public void clearSelection() {
		grid.getSelectionModel().deselectAll();
	}
	
	/**
	 * Creates a new entity and displays it in the form.
	 */
	public void createEntity() {
        editEntity(dataProvider.createEntity());
    }
	
	/** 
	 * Edits the given entity. Updates the form. 
	 * If this is a new entity, it must have been created prior to calling this method.
	 * Will not edit if there are unsaved changes in the form.
	 *
	 * @param entity
	 *            the entity to edit
	 */
	public void editEntity(final E entity) {
		// A dirty form is left untouched, even when closing it with null. Edits are never
		// discarded silently.
		if (form == null || form.isDirty()) {
			return;
		}
		
		if (entity != null) {
			form.addStyleName("visible");
            form.setEnabled(true);
        }
        else {
        	form.removeStyleName("visible");
        	form.setEnabled(false);
        }

        form.editEntity(entity);
    }
	
	public void updateEntity(final E entity) {
		if (!dataProvider.saveEntity(entity)) {
			showSaveNotification(Messages.getString("BaseCrudView.save-failed"));
		}
    }
	
	public void deleteEntity(final E entity) {
		if (!dataProvider.deleteEntity(entity)) {
			showSaveNotification(Messages.getString("BaseCrudView.delete-failed"));
		}
	}
	
	public void selectAndEditEntity(final E entity) {
		grid.getSelectionModel().select(entity);
		editEntity(entity);
	}
	
	public abstract String getName();
	
	protected abstract BaseCrudLogic<E, K, F> createLogic();
	protected abstract DataGrid<E> createGrid();
	
	/**
	 * Grid with typed single-select access and a way to refresh one row.
	 */
	protected static class DataGrid<E> extends Grid<E> {

		private static final long serialVersionUID = 1L;

		public E getSelectedRow() {
			return asSingleSelect().getValue();
		}
		
		public void refresh(E row) {
			getDataCommunicator().refresh(row);
		}
	}
}
