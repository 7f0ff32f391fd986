/*
 * Admin list screen: a sortable grid of admins with a text filter, plus Edit, Delete and Add
 * buttons in a top bar. The base view calls the create* hooks here to build the AdminForm, the
 * AdminGrid and an AdminLogic built from the view's data provider. Button clicks go to the logic
 * together with the grid's selected row. Selection changes update the form and the enabled state
 * of the buttons.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.wlan_portal.admin.logic.AdminLogic;
import com.renlelia.wlan_portal.admin.model.AdminDataProvider;
import com.renlelia.wlan_portal.entities.Admin;
import com.renlelia.wlan_portal.view.TextHelper;
import com.vaadin.data.ValueProvider;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.data.sort.SortDirection;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;

import org.springframework.beans.factory.annotation.Autowired;

@SpringComponent
@UIScope
public class AdminView extends TextFilteredView<Admin, Long> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Navigator name of this view; AdminMainScreen also registers the menu entry under it.
     */
    public static final String VIEW_NAME = "AdminInventory";
    
    private Button editButton;
    private Button deleteButton;
    private Button addButton;

    @Autowired
    public AdminView(AdminDataProvider dataProvider) {
        super(dataProvider);  
    }
    
    @Override
    protected void onSelectionChanged(Admin oldValue, final Admin value) {
        // If the form is already open, selecting another row switches editing to that admin.
        // Otherwise null is passed, so selection alone does not open the form.
        editEntity(form.isActive() ? value : null);
        // Edit is enabled exactly when a row is selected.
        editButton.setEnabled(value != null);
        // The logic decides whether an admin can be deleted, and it also receives null when
        // nothing is selected.
        deleteButton.setEnabled(viewLogic.isDeletable(value));
    }

    @Override
    protected AdminForm createForm() {
        // The cast requires viewLogic to be an AdminLogic, the type AdminForm's constructor takes.
        return new AdminForm((AdminLogic) viewLogic);
    }

    @Override
    protected AdminGrid createGrid() {
        return new AdminGrid();
    }

    @Override
    protected AdminLogic createLogic() {
        // The logic gets this view and the provider cast back to AdminDataProvider, the type the
        // constructor receives.
        return new AdminLogic(this, (AdminDataProvider) dataProvider);
    }

    @Override
    protected HorizontalLayout createTopBar() {
        Component filter = createFilter(Messages.getString("AdminView.filter-hint"));
        
        editButton = new Button(Messages.getString("AdminView.edit"));
        editButton.addStyleName("primary");
        editButton.setIcon(VaadinIcons.EDIT);
        // Edit and Delete stay disabled until onSelectionChanged sees a selected row; Add is
        // always available.
        editButton.setEnabled(false);        
        editButton.addClickListener(click -> viewLogic.editEntity(grid.getSelectedRow()));
        
        deleteButton = new Button(Messages.getString("AdminView.delete"));
        deleteButton.addStyleName("primary");
        deleteButton.setIcon(VaadinIcons.TRASH);
        deleteButton.setEnabled(false);
        deleteButton.addClickListener(click -> viewLogic.deleteEntity(grid.getSelectedRow()));
        
        addButton = new Button(Messages.getString("AdminView.add"));
        addButton.addStyleName("primary");
        addButton.setIcon(VaadinIcons.PLUS);
        addButton.addClickListener(click -> viewLogic.createEntity());

        HorizontalLayout topLayout = new HorizontalLayout();
        topLayout.setWidth("100%");
        topLayout.addComponent(filter);
        topLayout.addComponent(editButton);
        topLayout.addComponent(deleteButton);
        topLayout.addComponent(addButton);
        topLayout.setComponentAlignment(filter, Alignment.MIDDLE_LEFT);
        // The filter takes all spare width, pushing the three buttons to the right.
        topLayout.setExpandRatio(filter, 1);
        topLayout.setStyleName("top-bar");
        return topLayout;

    }
    
    @Override
    public String getName() {
        return VIEW_NAME;
    }

    private static final class AdminGrid extends BaseCrudView.DataGrid<Admin> {
        private static final long serialVersionUID = 1L;

        public AdminGrid() {
            setSizeFull();
            
            // Sort properties must match Admin property names.
            Grid.Column<Admin, String> nameColumn = addColumn(admin -> admin.getFullName());
            nameColumn.setSortable(true).setSortProperty("fullName")
                .setCaption(Messages.getString("AdminView.full-name"));
            
            addColumn(admin -> admin.getLoginName())
                    .setSortable(true).setSortProperty("loginName")
                    .setCaption(Messages.getString("AdminView.login-name"));
            
            // The column shows yes/no text but sorts on the boolean property, so the order follows
            // the value, not the displayed word.
            addColumn(admin -> TextHelper.yesno(admin.isBlocked()))
                    .setSortable(true).setSortProperty("blocked")
                    .setCaption(Messages.getString("AdminView.blocked"));
            
            addColumn(admin -> TextHelper.yesno(admin.isDoNotify()))
                    .setSortable(true).setSortProperty("doNotify")
                    .setCaption(Messages.getString("AdminView.notify"));

            // Initial order is by full name, ascending.
            sort(nameColumn, SortDirection.ASCENDING);
        }

        
    }
    
}
