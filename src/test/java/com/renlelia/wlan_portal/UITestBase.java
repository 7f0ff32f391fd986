package com.renlelia.wlan_portal;

import com.github.mvysny.kaributesting.mockhttp.MockRequest;
import com.github.mvysny.kaributesting.v8.MockVaadin;
import com.renlelia.wlan_portal.backend.DataService;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServletRequest;
import com.vaadin.spring.internal.UIID;
import com.vaadin.ui.UI;
import com.vaadin.util.CurrentInstance;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Runs a UI of the portal as the program joins it (Spring beans, seeded in-memory database) in a
 * mocked Vaadin environment, without a browser.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(properties = {"spring.datasource.url=jdbc:h2:mem:uitest;DB_CLOSE_DELAY=-1", "smtp.port=3026", "eapcontroller.guest-file="})
public abstract class UITestBase {

	@Autowired
	protected ApplicationContext context;

	@Autowired
	protected DataService data;

	/**
	 * Opens the UI for a request with the given parameters (name, value, name, value, ...).
	 */
	protected void openUI(Class<? extends UI> type, String... parameters) {
		MockVaadin.setup(() -> {
			MockRequest request = (MockRequest) ((VaadinServletRequest) VaadinRequest.getCurrent()).getRequest();
			for (int i = 0; i < parameters.length; i += 2) {
				request.setParameter(parameters[i], parameters[i + 1]);
			}
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			CurrentInstance.set(UIID.class, new UIID(0));
			return context.getBean(type);
		});
	}

	@After
	public void closeUI() {
		MockVaadin.tearDown();
		RequestContextHolder.resetRequestAttributes();
	}
}
