/*
 * Supplies a free-text filter for CRUD views whose filter type is String. The text field is
 * extended with ResetButtonForTextField and shows the given hint as its placeholder. Each value
 * change is passed directly to the data provider's setFilter.
 */
package com.renlelia.wlan_portal.admin.view;

import com.renlelia.vaadin.widgetset.samples.ResetButtonForTextField;
import com.renlelia.wlan_portal.admin.model.CommonDataProvider;
import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;

public abstract class TextFilteredView<E, K>
    extends BaseCrudView<E, K, String> {

  private static final long serialVersionUID = 1L;

  protected TextFilteredView(CommonDataProvider<E, K, String> dataProvider) {
    super(dataProvider);
  }

  @Override
  protected Component createFilter( String filterHint ) {
    TextField filter = new TextField();
    filter.setStyleName( "filter-textfield" );
    filter.setPlaceholder( filterHint );
    ResetButtonForTextField.extend( filter );
    filter.addValueChangeListener( (event) ->
      dataProvider.setFilter(event.getValue()) );
    return filter;
  }

}
